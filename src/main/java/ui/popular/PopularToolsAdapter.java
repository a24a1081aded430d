/*
 * Binds a list of tool items into RecyclerView rows that show a title, a pro badge and either a
 * still image or a video preview behind a cover thumbnail. The adapter owns the item list, the
 * click listener, the autoPlay flag and a position-to-video-view map, and each ToolViewHolder
 * reads them directly. With autoPlay off, bind loads an available video into the row and records
 * its view in the map; callers get holders as VideoHolder through createAccessor to call activate
 * or deactivate, and pauseAll and resumeAll walk the map. When the first video frame renders, the
 * thumbnail fades out to reveal the video.
 */
package ui.popular;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import me.grantland.widget.AutofitTextView;
import com.jalsario.extra.generalui.videoview.TextureVideoView;
import com.jalsario.extra.generalui.work.BaseAssistant;
import com.jalsario.openapi.response.PopularToolsResponse;

import holder.VideoHolder;
import layout.AccessorFactory;
import display.DisplayOptions;
import imageoptions.ImageCallback;
import imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class PopularToolsAdapter extends RecyclerView.Adapter<PopularToolsAdapter.ToolViewHolder> implements AccessorFactory {

    /**
     * Holds one row's views and playback state; style from the assistant's config is applied once
     * in the constructor, while bind replaces content for each item.
     */
    @SuppressLint("NotifyDataSetChanged")
    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, VideoHolder, ViewPropertyAnimatorListener, TextureVideoView.MediaPlayerCallback {
        private final TextView title;
        private final ImageView thumbnail;
        /**
         * Starts as cached and fit-center; the constructor may add a placeholder and error image
         * before building options once.
         */
        private final DisplayOptions.DisplayOptionsBuilder optionsBuilder = new DisplayOptions.DisplayOptionsBuilder().cache().fitCenter();
        private final DisplayOptions options;
        private final AutofitTextView nameView;
        private final View overlay;
        public TextureVideoView videoView;
        AppCompatImageView proIcon;
        private  LinearLayout container;
        // 0: idle, 1: activated, 2: deactivated
        private int playState;

        private String path;
        private PopularToolsResponse.PopularToolItem item;

        /**
         * Image load results go to updateOverlay, which hides the container only for a successful
         * load with a positive size.
         */
        private  final ImageCallback callback = (visible, width, height) -> updateOverlay(visible,width,height);

        ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            playState = 0;

            thumbnail = itemView.findViewById(ViewIds.thumbnail);
            videoView = itemView.findViewById(ViewIds.videoView);
            // The holder receives the player's events, and onInfo uses them to reveal the first
            // frame.
            videoView.setMediaPlayerCallback(this);
            title = itemView.findViewById(ViewIds.title);
            container = itemView.findViewById(ViewIds.container);
            nameView = itemView.findViewById(ViewIds.nameView);
            overlay = itemView.findViewById(ViewIds.overlay);
            proIcon = itemView.findViewById(ViewIds.proIcon);
            // Style is applied only when both config and style exist; otherwise the layout's own
            // colours, text and backgrounds remain.
            if(assistant.getConfig() != null && assistant.getConfig().getStyle() != null) {
                if(assistant.getConfig().getStyle().hasCustomTextColor()) {
                    nameView.setTextColor(assistant.getConfig().getStyle().getTextColor());
                    title.setTextColor(assistant.getConfig().getStyle().getTextColor());
                }
                nameView.setText(assistant.getConfig().getStyle().getName());
                // -1 means no placeholder; the same resource serves as both loading and error
                // image.
                if(assistant.getConfig().getStyle().getPlaceholderRes() != -1) {
                    optionsBuilder.placeholder(assistant.getConfig().getStyle().getPlaceholderRes()).error(assistant.getConfig().getStyle().getPlaceholderRes());
                }
                if(-1 != assistant.getConfig().getStyle().getOverlayBackgroundRes()) {
                    overlay.setBackgroundResource(assistant.getConfig().getStyle().getOverlayBackgroundRes());
                }

            }
            // Built after the style step so the placeholder is included.
            options = optionsBuilder.build();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onAnimationStart(View view) {
        }

        private void cancelAnimation(final View view) {
            ViewCompat.animate(view).cancel();
        }
        /**
         * Marks the row deactivated; only with autoPlay off is playback stopped and the cover
         * restored, so a later activate starts from the thumbnail.
         */
        @Override
        public void deactivate(View view, int position) {
            this.playState = 2;
            if (!autoPlay) {

                this.videoView.stop();
                this.resetToThumbnail();
            }
        }

        /**
         * Starts playback only when a path is set and its extension maps to a video MIME type,
         * e.g. "clip.mp4" gives "mp4", which MimeTypeMap maps to "video/mp4". playState becomes 1
         * even when nothing plays, so a later setPath on this holder starts the video at once.
         */
        @Override
        public void activate(View view, int position) {
            playState = 1;
            if (this.path != null) {
                String extension = this.path.substring(this.path.lastIndexOf(".") + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType != null && mimeType.startsWith("video")) {
                    videoView.setVideoPath(this.path);
                    videoView.start();
                }
            }
        }

        /**
         * Fires when the thumbnail fade-out ends; removing the thumbnail from layout leaves the
         * video in view until resetToThumbnail shows it again.
         */
        @Override
        public void onAnimationEnd(View view) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(View view) {

        }

        /**
         * Called on the first rendered frame: the video becomes opaque and any running thumbnail
         * animation is cancelled before the fade starts.
         */
        public void showFrame() {
            videoView.setAlpha(1.0f);
            cancelAnimation(thumbnail);
            fadeOut(thumbnail);
        }

        /**
         * Stores the path and loads it when its MIME type starts with "video" in any case, playing
         * at once only if the row is activated; idle or deactivated rows wait for activate. A null
         * path just clears it.
         */
        public void setPath(String path) {
            this.path = path;
            if (path != null) {
                String extension = this.path.substring(this.path.lastIndexOf(".") + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType != null && mimeType.toLowerCase().startsWith("video")) {
                    videoView.setVideoPath(this.path);
                    if (playState == 1) {
                        videoView.start();
                    }
                }
            }
        }

        /**
         * The running fade is cancelled before alpha and visibility are restored, so the animation
         * cannot lower the thumbnail's alpha again afterwards.
         */
        public void resetToThumbnail() {
            this.cancelAnimation(thumbnail);
            thumbnail.setAlpha(1.0f);
            videoView.setAlpha(0f);
            thumbnail.setVisibility(View.VISIBLE);
        }

        /**
         * Picks content from two tests, whether the assistant reports the item available and its
         * file type (TOOL_VIDEO or TOOL_IMAGE). Available videos with autoPlay off load from the
         * assistant's file path and register in videoViews; every video case shows the cover
         * image. Unavailable images load from the item's file value instead of a path. Other types
         * change no media view except, when unavailable, the thumbnail's visibility.
         */
        private void bind(int position, PopularToolsResponse.PopularToolItem item) {
            this.item = item;
            if (assistant.isAvailable(this.item)) {

                // Read once here for the image branch; the video branch asks the assistant again.
                final String filePath = assistant.getFilePath(this.item);
                if (item.getFileType() == TOOL_VIDEO) {


                    if (autoPlay) {
                        videoView.setVisibility(View.GONE);
                        thumbnail.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(context, this.item.getFileCover(), thumbnail,  options,callback);
                    } else {
                        // Stops the previous video and clears the path, since a recycled holder
                        // may still hold the last item's file.
                        this.releasePlayer();
                        // playState is kept from earlier activate or deactivate calls, so a holder
                        // last activated starts this video immediately.
                        this.setPath(assistant.getFilePath(this.item));
                        if (videoViews == null) {
                            videoViews = new HashMap<>();
                        }
                        // videoViews keeps one video view per adapter position. If a different
                        // view was registered for this position, it is stopped before being
                        // replaced. Any entry this view still holds for an earlier position is
                        // dropped first.
                        videoViews.values().remove(videoView);
                        if (videoViews.get(position) != null && videoView != videoViews.get(position)) {
                            videoViews.get(position).stop();
                        }
                        videoViews.put(position, videoView);
                        // The video stays transparent until onInfo reports the first frame, so the
                        // cover shows meanwhile.
                        this.videoView.setAlpha(0f);
                        videoView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(context, this.item.getFileCover(), thumbnail, options,callback);
                    }
                } else if (item.getFileType() == TOOL_IMAGE) {
                    videoView.setVisibility(View.GONE);
                    thumbnail.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadFile(context, filePath, thumbnail, options,callback);
                }
            } else {
                if (item.getFileType() == TOOL_VIDEO) {
                    if (autoPlay) {
                        videoView.setVisibility(View.GONE);
                        ImageLoader.getInstance().load(context, this.item.getFileCover(), thumbnail, options,callback);
                    } else {
                        this.releasePlayer();
                        videoView.setAlpha(0f);
                        videoView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(context, this.item.getFileCover(), thumbnail,  options,callback);
                    }
                } else if (item.getFileType() == TOOL_IMAGE) {
                    videoView.setVisibility(View.GONE);
                    ImageLoader.getInstance().load(context, this.item.getFile(), thumbnail,  options,callback);
                }
                // Applies to every file type in the unavailable case.
                thumbnail.setVisibility(View.VISIBLE);
            }
            title.setText(this.item.getTitle());
            if (this.item.getPro()) {
                proIcon.setVisibility(View.VISIBLE);
                // As in the constructor, the style is read only when present. -1 keeps the
                // layout's default icon.
                if(assistant.getConfig() != null && assistant.getConfig().getStyle() != null && -1 != assistant.getConfig().getStyle().getProIconRes()) {
                    proIcon.setImageResource(assistant.getConfig().getStyle().getProIconRes());
                }
            } else {
                proIcon.setVisibility(View.GONE);
            }
        }


        /**
         * container is looked up by id and may be missing from the layout, hence the null check.
         * E.g. a failed load, or one reporting width 0, keeps the container shown; a success at
         * 300x200 hides it.
         */
        private void updateOverlay(boolean result, int width, int height)  {
            if (container != null) {
                if (result && width > 0 && height > 0) {
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Clearing the path means a later activate has nothing stale to start.
         */
        private void releasePlayer() {
            this.videoView.stop();
            this.path = null;
            this.resetToThumbnail();
        }

        private void fadeOut(final View view) {
            // The holder is the listener, so onAnimationEnd removes the faded view from layout
            // afterwards.
            ViewCompat.animate(view).setDuration(50).setListener(this).alpha(0.0f);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

        }

        /**
         * Reports the item last bound; nothing happens while no listener is set.
         */
        @Override
        public void onClick(View view) {
           if(listener != null) {
               listener.onItemClick(this.item);
           }
        }


        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // first video frame rendered
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                this.showFrame();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

        }

    }

    /**
     * File type codes compared with getFileType in bind.
     */
    private final static int TOOL_VIDEO = 1;
    private final static int TOOL_IMAGE = 2;
    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * Created lazily in bind; maps an adapter position to the video view last bound there, and
     * bind removes a view's older entries before adding it, so each view sits under at most one
     * position.
     */
    private HashMap<Integer, TextureVideoView> videoViews;

    private  ItemClickListener listener;
    /**
     * When true, bind hides the video view and shows only covers, and deactivate does not stop
     * playback.
     */
    private boolean autoPlay;


    public interface ItemClickListener {
        void onItemClick(PopularToolsResponse.PopularToolItem popularToolItem);
    }
    private List<PopularToolsResponse.PopularToolItem> tools;
    BaseAssistant assistant;

    public PopularToolsAdapter(BaseAssistant assistant, RecyclerView recyclerView) {
        this.context = assistant.getContext();
        this.recyclerView = recyclerView;
        this.assistant = assistant;
    }

    /**
     * A position with no laid-out holder also gives null, since the instanceof test fails on null.
     */
    @Override
    public VideoHolder createAccessor(final int position) {
        // Returns null when the holder found for position is not a VideoHolder.
        final RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof VideoHolder) {
            return (VideoHolder) viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final ToolViewHolder toolViewHolder, final int position) {
        // tools must be set before binding; while it is null getItemCount reports 0, so no bind
        // happens.
        toolViewHolder.bind(position, this.tools.get(position));
    }

    @Override
    public int getItemCount() {
        final List<PopularToolsResponse.PopularToolItem> tools = this.tools;
        if (tools != null) {
            return tools.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        // Each holder reads the style once here, so config changes reach only holders created
        // afterwards.
        return new ToolViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.layoutId, viewGroup, false));
    }

    /**
     * Visits positions 0 to getItemCount() minus 1 and pauses each registered view that is
     * playing; map entries at positions beyond the current count are skipped.
     */
    public void pauseAll() {
        for (int i = 0; i < this.getItemCount(); ++i) {
            if (this.videoViews != null) {
                if (this.videoViews.get(i) != null) {
                    final TextureVideoView textureVideoView = this.videoViews.get(i);
                    if (textureVideoView != null && textureVideoView.isPlaying()) {
                        textureVideoView.pause();
                    }
                }
            }
        }
    }

    /**
     * Resumes only views that report paused, so stopped or never-started views stay as they are.
     */
    public void resumeAll() {
        for (int i = 0; i < this.getItemCount(); ++i) {
            if (this.videoViews != null) {
                if (this.videoViews.get(i) != null) {
                    final TextureVideoView textureVideoView = this.videoViews.get(i);
                    if (textureVideoView != null && textureVideoView.isPaused()) {
                        textureVideoView.resume();
                    }
                }
            }
        }
    }

    /**
     * Keeps the list by reference and rebinds every row; videoViews is not cleared, so old entries
     * stay until bind overwrites them.
     */
    public void setTools(List<PopularToolsResponse.PopularToolItem> tools) {
        this.tools = tools;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on rows bound afterwards and on the next deactivate; it does not rebind.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
