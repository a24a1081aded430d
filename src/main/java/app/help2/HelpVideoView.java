/*
 * Shows a help video as a view with a title and a thumbnail, playing a local copy of the video
 * once one exists. The video name given to create is also the URL the download fetches. It is
 * stored under "help_" plus its md5 hash, the same naming showHelp uses, so a video fetched ahead
 * of time by showHelp is found here. initView must run before playVideo, because playVideo may
 * call startVideo at once and that touches videoView and thumbView. If the file is missing, the
 * view subscribes to EventBus and starts the download. onHelpVideoDownloadSuccess then plays it,
 * and stop ends playback and drops the subscription.
 */
package app.help2;

import display.DisplayOptions;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.CustomViewDialog;

import com.SelneTix.tools.Md5Utils;
import com.jalsario.base.widget.NormalRelativeLayout;
import com.jalsario.extra.generalui.videoview.TextureVideoView;
import com.jalsario.video.widget.dialog.video.ResizeVideoView;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import app.config.PathConfig;
import downloader.DownloadManager;
import download.mission.Mission;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.DownloadResult;
import imageloader.ImageLoader;
import video.VideoScaleType;
import com.jalsario.video.R;

/**
 * 帮助视频页面。
 */
public class HelpVideoView extends NormalRelativeLayout implements CustomViewDialog.Stoppable {
    /**
     * Holds the hashed file name set in playVideo, not the raw name; download results are matched
     * against it.
     */
    String videoName;
    ResizeVideoView videoView;
    TextView titleView;
    ImageView thumbView;
    DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.color.help_video_placeholder)
            .error(R.drawable.makeup_placeholder)
            .cache()
            .fade()
            .build();

    public static boolean hasVideoFile(String helpName) {
        String videoPath = PathConfig.helpDir + helpName + ".mp4";
        File videoFile = new File(videoPath);
        return videoFile.exists();
    }

    /**
     * The order matters: initView inflates the layout that startVideo needs, and playVideo can
     * reach startVideo synchronously when the file is already on disk.
     */
    public static HelpVideoView create(Context context, SpannableString title, String videoName, String imageUrl) {
        HelpVideoView helpVideoView = new HelpVideoView(context);
        helpVideoView.initView(title, imageUrl);
        helpVideoView.playVideo(videoName);
        return helpVideoView;
    }

    public static void showHelp(String url) {
        // The local name is "help_" plus the md5 hash of the url, so one url always maps to one
        // file under PathConfig.helpDir.
        String fileName = "help_" + Md5Utils.md5(url);
        downloadHelp(url, fileName, true);
    }

    /**
     * With checkFile false the existence test is skipped, so the download starts even if the file
     * is present. If the mission for this file name is already running, it returns so a second
     * call never starts a parallel download.
     */
    public static void downloadHelp(String url, String fileName, boolean checkFile) {
        if (!checkFile || !hasVideoFile(fileName)) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            Mission mission = downloadManager.getMission(fileName);
            if (mission.isRunning()) {
                return;
            }
            // The target name fileName + ".mp4" in PathConfig.helpDir is exactly the path
            // hasVideoFile and startVideo look for.
            mission.createTask(url, PathConfig.helpDir, fileName + ".mp4", 100).start();
        }
    }

    private HelpVideoView(Context context) {
        super(context);
    }

    private void playVideo(String videoName) {
        String fileName = "help_" + Md5Utils.md5(videoName);
        this.videoName = fileName;
        if (hasVideoFile(fileName)) {
            startVideo(PathConfig.helpDir + fileName + ".mp4");
        } else {
            // The guard prevents a second registration, since EventBus rejects registering the
            // same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // checkFile is false because the file was just found missing.
            downloadHelp(videoName, fileName, false);
        }
    }

    private void initView(SpannableString title, String imageUrl) {
        View view = View.inflate(getContext(), R.layout.view_help_video, this);
        videoView = view.findViewById(R.id.help_video_view);
        titleView = view.findViewById(R.id.help_video_title);
        // A null title hides the title row instead of showing empty text.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        thumbView = view.findViewById(R.id.help_video_thumb);
        // The thumbnail stays visible and the video hidden until a local file is ready to play.
        thumbView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        ImageLoader.getInstance().loadImage(getContext(), imageUrl, thumbView, displayOptions);
    }

    private void startVideo(String videoPath) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoSize(3, 4);
        videoView.setScaleType(VideoScaleType.CENTER_CROP);
        videoView.setVideoPath(videoPath);
        videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

            }

            @Override
            public void onInfo(MediaPlayer mediaPlayer, int what, int i1) {
                // The thumbnail is hidden only when the first frame renders, so there is no blank
                // gap between thumbnail and video.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    thumbView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        videoView.start();
    }

    /**
     * Runs on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHelpVideoDownloadSuccess(DownloadResult result) {
        // Results for other downloads on the shared bus are ignored, and the view stays
        // subscribed.
        if (!TextUtils.equals(videoName, result.key)) {
            return;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        String videoPath = PathConfig.helpDir + videoName + ".mp4";
        // The file is checked again before playing; if it is still missing, the view stays on the
        // thumbnail and is no longer subscribed.
        if (hasVideoFile(videoName)) {
            startVideo(videoPath);
        }
    }

    @Override
    public void stop() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // Unregistering here keeps the bus from holding and calling this view after it is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
