/*
 * Shows a horizontal RecyclerView strip of video thumbnails, one itemWidth-wide cell each. The
 * five-argument constructor starts a background thread that pulls frames with
 * MediaMetadataRetriever and scales each so its shorter side equals itemWidth. It then posts each
 * frame to the main thread, where addThumbnail appends it and notifies the adapter. The released
 * flag is shared by both threads: it stops extraction early and makes late thumbnails be recycled
 * instead of shown.
 */
package trimkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of video thumbnails, each {@code itemWidth} px wide, appended as they are
 * extracted.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbHolder> {

    private final Context context;
    private final int itemWidth;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Volatile so the extraction thread sees release() without a lock; the loop checks it before
     * each frame.
     */
    private volatile boolean released;

    public ThumbnailAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    /** Fills the strip itself with {@code count} frames spread evenly over the video's first durationMs. */
    public ThumbnailAdapter(Context context, int itemWidth, int count, String videoPath, int durationMs) {
        this(context, itemWidth);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                for (int i = 0; i < count && !released; i++) {
                    // Sample i sits at durationMs*i/count, converted to microseconds. For example,
                    // count 4 and durationMs 8000 give 0, 2, 4 and 6 seconds, so no sample falls
                    // on the very end.
                    long timeUs = (long) durationMs * 1000L * i / count;
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) continue;
                    // Dividing by the shorter side makes that side itemWidth. A 1920x1080 frame
                    // with itemWidth 120 becomes 213x120.
                    float scale = (float) itemWidth / Math.min(frame.getWidth(), frame.getHeight());
                    int thumbWidth = Math.max(1, Math.round(frame.getWidth() * scale));
                    int thumbHeight = Math.max(1, Math.round(frame.getHeight() * scale));
                    Bitmap thumb = Bitmap.createScaledBitmap(frame, thumbWidth, thumbHeight, true);
                    // Adapter changes must run on the main thread, hence the post; thumb is a
                    // fresh local each pass, so each lambda adds its own bitmap.
                    main.post(() -> addThumbnail(thumb));
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /** After release the bitmap is recycled instead, so late extractions leave nothing behind. */
    public void addThumbnail(Bitmap bitmap) {
        if (released) {
            bitmap.recycle();
            return;
        }
        thumbnails.add(bitmap);
        notifyItemInserted(thumbnails.size() - 1);
    }

    /** Recycles every thumbnail and empties the strip. */
    public void release() {
        // Set before recycling, so any post still queued recycles its bitmap in addThumbnail
        // rather than showing it.
        released = true;
        for (Bitmap bitmap : thumbnails) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cell has a fixed itemWidth and the parent's height; CENTER_CROP fills it and trims
        // the frame's overflow evenly.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(thumbnails.get(position));
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
