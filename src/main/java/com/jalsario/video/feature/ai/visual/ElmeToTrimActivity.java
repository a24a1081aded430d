/*
 * Lets the user pick a segment of a video, at most 30 seconds long at first, on a range slider
 * over a thumbnail strip, and previews it in ExoPlayer looping inside that range. A handler posts
 * message 18 every 30 ms while playing to move the seek thumb and to jump back to the range start
 * when playback leaves the range. startPos, endPos and the playing flag are shared by the slider
 * callbacks, the tick loop and the trim step. Confirming trims the file if the range is not the
 * whole video, asks for a price, uploads, and opens the resolution screen; a RESULT_OK from that
 * screen closes this one too.
 */
package com.jalsario.video.feature.ai.visual;

import app.video.UploadListener;
import app.video.VideoTrimmer;

import app.feature.UiHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ScreenUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.visual.trim.RangeSliderBar;
import com.jalsario.video.feature.route.RouteNavigator;

import app.ai.network.ApiCallsKt;
import app.ai.network.HttpRequestsKt;
import app.analytics.TrackingManager;
import app.config.StorageConfig;
import app.credit.CreditStore;
import loading.LoadingDialog;
import app.insets.BaseActivity;
import trimkit.ThumbnailAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

@Route(path = "/feature/app/aienhancetrim")
public class ElmeToTrimActivity extends BaseActivity implements RangeSliderBar.RangeChangeListener {

    // ─── Intent data ───────────────────────────────────────────────────────
    private String videoPath;
    /**
     * Durations and positions are in milliseconds; the duration comes from a long extra cast to
     * int.
     */
    private int videoDuration;
    private int startPos;
    private int endPos;

    // ─── views ────────────────────────────────────────────────────────────
    private RangeSliderBar rangeSlider;
    private ImageView playPauseIcon;

    // ─── playback state ────────────────────────────────────────────────────
    private ExoPlayer player;
    /**
     * This is this class's own flag, not the player's state; the tick loop runs only while it is
     * true.
     */
    private boolean playing;
    private boolean wasPlayingOnPause = false;
    /**
     * Set on every pause and cleared on resume, so the restore seek happens once per pause.
     */
    private boolean resumeSeekNeeded = false;
    private long lastPosition;
    /**
     * Captured when a thumb is first touched (action 0), so releasing it (action 2) can resume
     * only what was playing.
     */
    private boolean wasPlayingBeforeSeek = false;

    // ─── helpers ───────────────────────────────────────────────────────────
    private PlaybackHandler handler;
    private LoadingDialog loadingDialog;

    /**
     * Holds the activity weakly so pending delayed ticks do not keep a destroyed screen alive, and
     * ignores ticks once the activity is finishing.
     */
    static class PlaybackHandler extends Handler {
        private final WeakReference<ElmeToTrimActivity> activityRef;

        public PlaybackHandler(ElmeToTrimActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ElmeToTrimActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // While playing inside [startPos, endPos], each tick schedules the next one 30 ms
            // later and moves the thumb. Once playback leaves the range, seekToStart restarts it,
            // which makes the loop. Example: range 2000–8000 and position 8010 gives a seek to
            // 2000.
            if (msg.what == 18) {
                if (activity.playing) {
                    if (activity.player.getCurrentPosition() >= activity.startPos &&
                        activity.player.getCurrentPosition() <= activity.endPos) {
                        
                        sendEmptyMessageDelayed(18, 30);
                        activity.rangeSlider.setSeekThumbPos((int) activity.player.getCurrentPosition());
                    } else {
                        // Reset to start position to replay
                        activity.seekToStart();
                    }
                } else {
                    // Ends the tick chain once playback is no longer marked as playing.
                    removeMessages(18);
                }
            }
        }
    }

    // ─── lifecycle ─────────────────────────────────────────────────────────
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_trim);

        initFromIntent();
        setupTimeline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausePlayback, because that call clears playing.
        wasPlayingOnPause = playing;
        if (playing) pausePlayback();

        if (!isFinishing() && player != null) {
            lastPosition = player.getCurrentPosition();
            // Keep the position at least 100 ms before the end.
            if (player.getDuration() - lastPosition < 100) {
                // Example: duration 30000 and position 29950 leave 50 ms, so the saved and sought
                // position becomes 29850.
                lastPosition -= 100;
                player.seekTo(lastPosition);
            }
        }

        resumeSeekNeeded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved position, and resumes playback only if it was running at pause time.
        if (resumeSeekNeeded && player != null) {
            player.seekTo(lastPosition);
            if (wasPlayingOnPause) startPlayback();
        }

        resumeSeekNeeded = false;
    }

    @Override
    public void finish() {
        super.finish();
        release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finishing activity has already released the player in finish().
        if (!isFinishing()) release();
    }

    /**
     * Release the player and its resources.
     */
    private void release() {
        // The player stays null when setupTimeline returned early for a near-zero duration.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 99 is the request used to open the resolution screen, which returns RESULT_OK once
        // it moves on to processing.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /* ───────────────── UI init / helpers ───────────────── */
    protected void initFromIntent() {
        videoPath = getIntent().getStringExtra("videoPath");
        // A missing extra gives 0, which later makes setupTimeline skip all setup.
        videoDuration = (int) getIntent().getLongExtra("duration", 0);
        startPos = 0;
        // The initial range is capped at 30 s: a 45000 ms video starts as 0–30000, a 12000 ms one
        // as 0–12000.
        endPos = Math.min(videoDuration, 30000);
        handler = new PlaybackHandler(this);
        loadingDialog = new LoadingDialog(activity);
    }

    protected void setupTimeline() {
        // For durations of 0 or 1 ms, the slider, icon and player are never created.
        if (videoDuration <= 1) return;

        /* --- thumbnail strip ----------------------------------------------------- */
        int thumbSize = (ScreenUtil.getShortSide() - (int) DensityUtils.dpToPx(116.0F)) / 6;
        ThumbnailAdapter adapter = new ThumbnailAdapter(activity, thumbSize,
                6, videoPath, videoDuration);
        RecyclerView rv = findViewById(R.id.id_timer_square_rv);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(adapter);

        /* --- range slider -------------------------------------------------------- */
        rangeSlider = findViewById(R.id.rv_slider);
        // The maximum is the initial endPos, so a selection never exceeds min(duration, 30000) ms;
        // the minimum is 1 s.
        rangeSlider.setMaxDuration(endPos);
        rangeSlider.setMinDuration(1000);
        rangeSlider.setTickCount(videoDuration);
        rangeSlider.setRange(startPos, endPos);
        rangeSlider.setRangeChangeListener(this);

        playPauseIcon = findViewById(R.id.play_pause_icon);

        /* --- init player --------------------------------------------------------- */
        initPlayer();
    }

    private void initPlayer() {
        PlayerView playerView = findViewById(R.id.umun_player_exo);

        player = new ExoPlayer.Builder(activity).build();
        // Playback begins once prepared; onIsPlayingChanged then marks it playing and starts the
        // tick loop.
        player.setPlayWhenReady(true);
        MediaItem mediaItem = MediaItem.fromUri(videoPath);

        player.setMediaItem(mediaItem);
        // With repeat off, reaching the end of the media raises STATE_ENDED, which is handled
        // below as a return to the range start.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        playerView.setPlayer(player);

        player.prepare();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                 // Covers a range that ends at the very end of the video, where no tick sees a
                 // position past endPos.
                 if (playbackState == Player.STATE_ENDED) {
                     seekToStart();
                 } 
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Only the start of playback is mirrored here; pausing clears playing through
                // pausePlayback, not through this listener.
                if (isPlaying) {
                    if (!playing) {
                        playing = true;
                        showPlayingState();
                    }
                }
            }
        });
    }

    private void seekToStart() {
        // Cancels any pending tick first, so only one tick chain runs after the seek.
        handler.removeMessages(18);
        player.seekTo(startPos);
        handler.sendEmptyMessageDelayed(18, 30);
    }

    /**
     * Start or resume playback.
     */
    private void startPlayback() {
        player.play();
        playing = true;

        showPlayingState();
    }

    private void showPlayingState() {
        UiHelper.setKeepScreenOn(this, true);

        // Removing before posting keeps a single 30 ms tick chain even if this runs while one is
        // pending.
        handler.removeMessages(18);
        playPauseIcon.setImageResource(R.drawable.ic_alm_59_edit);
        handler.sendEmptyMessageDelayed(18, 30);
    }

    /**
     * 暂停视频播放
     */
    private void pausePlayback() {
        player.pause();
        playing = false;

        showPausedState();
    }

    private void showPausedState() {
        UiHelper.setKeepScreenOn(this, false);

        playPauseIcon.setImageResource(R.drawable.ic_alm_58_edit);
        handler.removeMessages(18);
    }
    
    public void onSwitchPlayPause(View v) {
        if (playing) {
            pausePlayback();
        } else {
            // Playing from at or past the range end, or at or before its start, restarts from the
            // range start.
            if (player.getCurrentPosition() >= endPos || player.getCurrentPosition() <= startPos) {
                player.seekTo(startPos);
                rangeSlider.setSeekThumbPos(startPos);
            }
            startPlayback();
            handler.sendEmptyMessageDelayed(18, 30);
        }
    }

    /* ───────────────── seek / drag callbacks ───────────────── */
    @Override
    public void onSeekChanged(RangeSliderBar bar, int posMs) {
        // Scrubbing seeks directly and pauses any running playback, which also stops the tick
        // loop.
        player.seekTo(posMs);
        if (player.isPlaying()) pausePlayback();
    }

    /**
     * Callback invoked when the user does an action for a thumb.
     * Action 0 pauses playback; for any thumb other than type 2 the player returns
     * to the range start and, on action 2, resumes if it was playing before.
     *
     * @param action    touch action code
     * @param thumbType type of the touched thumb
     */
    @Override
    public void onThumbAction(int action, int thumbType) {
        if (action == 0) {
            wasPlayingBeforeSeek = player.isPlaying();
            pausePlayback();
        }

        if (2 != thumbType) {
            player.seekTo(startPos);
            rangeSlider.setSeekThumbPos(startPos);
            // Calls player.play() directly, so playing is set back, and the tick loop restarted,
            // through the onIsPlayingChanged listener.
            if (2 == action && wasPlayingBeforeSeek) player.play();
        }
    }

    @Override
    public void onRangeChanged(RangeSliderBar bar, int startIndex, int endIndex, int segmentCount) {
        // The slider values are stored as millisecond positions, which the tick loop, the play
        // check and the trim use.
        startPos = startIndex;
        endPos = endIndex;
    }

    /* ───────────────── trim → upload → enhance ───────────────── */
    public void onBack(View v) {
        if (playing) pausePlayback();
        finish();
    }

    public void onStartTrim(View v) {
        pausePlayback();
        // Only a range covering the whole video skips trimming. Because endPos is capped at 30000,
        // any video longer than 30 s is always trimmed.
        if (videoDuration == endPos && startPos == 0) {
            processTrimmedFile(videoPath);
        } else {
            loadingDialog.show();
            VideoTrimmer.trim(videoPath, videoDuration, startPos, endPos,
                    new UploadListener() {
                        // VideoTrimmer calls back on its worker thread; the dialog and the next
                        // steps run on the UI thread.
                        @Override public void onStart() {
                            runOnUiThread(loadingDialog::show);
                        }
                        @Override public void onProgress(int progress) { }
                        @Override public void onComplete(int code, String msg) {
                            // Runs on the UI thread; the result is dropped if the screen is
                            // finishing.
                            runOnUiThread(() -> {
                            if(!isFinishing()) {
                                loadingDialog.dismiss();
                                // The trimmed output is read from StorageConfig.trimmedTempPath.
                                // This is skipped if the screen is finishing or trimming failed.
                                if (code == 0) processTrimmedFile(StorageConfig.trimmedTempPath);
                            }
                            });
                        }
                        @Override public void onUploadCancelled() {
                            runOnUiThread(loadingDialog::dismiss);
                        }
                    });
        }
    }

    private void processTrimmedFile(String unsafePath) {
        // The file check rejects a missing or empty output with a toast; otherwise the dialog
        // stays up until onPriceResult dismisses it.
        if(isFinishing()) return;
        
        File unsafePathFile = new File(unsafePath);
        if (!unsafePathFile.exists() || unsafePathFile.length() <= 0) {
            ToastUtils.show(R.string.text_shoot_5_10s);
            return;
        }
        loadingDialog.show();

        // The price lookup sends the file's metadata, and the path is carried into the callback so
        // it can be uploaded afterwards.
        ApiCallsKt.getPriceInfo(this,
                CreditStore.getVideoMetadata(unsafePath),
                result -> onPriceResult(unsafePath, result));
    }

    private void openResolutionActivity(String unsafePath, String token, boolean isHD) {
        new RouteNavigator
                .PostcardBuilder("/feature/app/aienhanceresolution")
                .putString("extra_file_name", unsafePath)
                .putString("extra_upload_token", token)
                .putBoolean("extra_is_HD", isHD)
                .withRequestCode(99)
                .build()
                .launch(this);
    }

    private void onPriceResult(String unsafePath, Pair result) {
        loadingDialog.dismiss();
        
        // A code of 0 with a list proceeds; a list of more than one entry enables HD. With one
        // entry, the resolution screen hides its HD option.
        if((Integer) result.getFirst() == 0 && result.getSecond() != null) {
            uploadVideo(unsafePath, ((List<?>) result.getSecond()).size() > 1);
        } else {
            int stringId;
            // Known codes map to specific messages. Anything else, including code 0 with no list,
            // shows the generic unavailable message.
            switch ((Integer) result.getFirst()) {
                case 40033: stringId = R.string.text_shoot_5_10s; break;
                case 40034: stringId = R.string.ar_210_video_too_short; break;
                case 40035: stringId = R.string.aivideo_onetouch_error_2; break;
                case 40036: stringId = R.string.aivideo_onetouch_error_3; break;
                case 40037: stringId = R.string.aivideo_onetouch_error_4; break;
                default: stringId = R.string.error_unavailable_aivideo; break;
            }

            ToastUtils.show(stringId);
        }
    }

    private void uploadVideo(String unsafePath, boolean isHD) {
        // An exception while starting the upload is only logged; the user gets no message.
        try {
            File unsafePathFile = new File(unsafePath);
            TrackingManager.getInstance().show(
                    getString(R.string.loading),
                    getString(R.string.loading_generating),
                    getString(R.string.loading_generating_tip_1));

            HttpRequestsKt.uploadWithProgressDialog(this,
                    Uri.fromFile(unsafePathFile),
                    token -> onUploadResult(unsafePath, isHD, token));
        } catch (Exception e) {
            Logger.logError("ElmeToTrimActivity", "uploadVideoNow e=" + e.getMessage());
        }
    }

    private Unit onUploadResult(String unsafePath, boolean isHD, String token) {
        // A null or empty token means the upload failed. Otherwise the resolution screen opens
        // with request code 99, so its RESULT_OK reaches onActivityResult and closes this screen.
        if(!TextUtils.isEmpty(token)) {
            openResolutionActivity(unsafePath, token, isHD);
        } else {
            ToastUtils.show(R.string.server_error);
        }

        return null;
    }
}
