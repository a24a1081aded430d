/*
 * Screen where the user picks a millisecond range of a video, previews it in a loop and trims it.
 * onCreate reads the path, media store id and duration from the intent, then builds the player,
 * range slider and thumbnail strip. A TrimHandler polls playback every 30 ms to move the seek
 * thumb, and seeks back to startPos once playback leaves [startPos, endPos]. Without a
 * subscription or unlockedFlag, the default range stops at 20 s. In high-quality mode, a longer
 * selection shows an upgrade button and an options dialog. A purchase, subscription or the unlock
 * clip grants the unlock, and a pending trim then continues. doTrim hands the range to
 * VideoTrimmer with a TrimProgressListener.
 */
package com.jalsario.video.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.config.StorageConfig;
import app.dialogs.DialogFactory;
import app.dialogs.DialogOption;
import app.feature.MediaUtils;
import app.feature.UiHelper;
import app.insets.BaseActivity;
import app.video.VideoTrimmer;
import app.videoplayer.exo.ExoVideoPlayerFactory;
import ui.dialog.LoadingPopup;
import loading.LoadingDialog;
import trimkit.ThreadUtils;
import trimkit.ThumbnailAdapter;
import viewmodel.TrimViewModel;
import viewmodel.ViewEvent;

import com.SelneTix.tools.UuidFormatUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.trim.RangeSliderBar;

import java.lang.ref.WeakReference;

/**
 * Video trimmer screen.  Lets the user pick a [start, end] range of the
 * video, preview it, and trim it before opening the makeup editor.
 */
@Route(path = "/feature/makeup/trim")
@Deprecated
public class TrimVideoActivity extends BaseActivity {

    // Thumbnail strip: eight frames across the screen width minus 90dp.
    private static final int contentWidth = MediaUtils.getScreenWidth() - MediaUtils.dpToPx(90);
    /**
     * Integer division drops any remainder, so eight thumbnails can fall a few pixels short of
     * contentWidth.
     */
    private static final int thumbWidth = contentWidth / 8;
    private static final int thumbHeight = MediaUtils.dpToPx(50);

    // Why the unlock options dialog was opened; only the trim request
    // continues with the trim once unlocked.
    static int OPTION_TRIM_LIMIT = 1;
    static int OPTION_TRIM_CONFIRM = 2;

    // ---- UI --------------------------------------------------------

    private RelativeLayout playerContainer;
    private RecyclerView thumbnailRecycler;
    private ImageView playPauseIcon;
    private VideoView videoView;
    private RangeSliderBar rangeSlider;
    AppCompatTextView trimButton;

    /**
     * Posts message 1 every 30 ms while playing; pausePlaybackUi removes it.
     */
    private TrimHandler uiHandler;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Trim progress popup; TrimProgressListener and TrimExportCallback set its progress, and
     * onBackPressed checks whether it is showing.
     */
    LoadingPopup progressHelper;

    Dialog optionsDialog;
    LoadingDialog loadingDialog;

    // ---- State -----------------------------------------------------

    private Uri          videoUri;
    TrimViewModel        unlockViewModel;

    /**
     * Read from the "duration" extra, and 0 when that extra is absent; it is also the slider's
     * tick count, so slider positions are milliseconds.
     */
    private long    durationMs;
    /**
     * Selected range in milliseconds, kept current by the slider; the handler, playback, trim and
     * durationLabel all read it.
     */
    private int     startPos;
    private int     endPos;

    private String  videoPath;

    /**
     * Set by showOptionDialog to OPTION_TRIM_LIMIT or OPTION_TRIM_CONFIRM and read by
     * onUnlockGranted.
     */
    int     pendingOption;
    /**
     * Set after a purchase or a RESULT_OK from the unlock clip; it lasts only as long as this
     * activity instance, unlike the subscription state that isUnlocked also checks.
     */
    boolean unlockedFlag;

    private boolean playing = false;
    /**
     * Whether the video was playing when a slider thumb action began, so that the release can
     * restart it.
     */
    boolean wasPlaying;

    Bundle extras; // intent extras, forwarded to the makeup screen after trimming

    /**
     * Keeps the seek thumb in sync with playback and loops playback
     * inside the selected range.
     */
    static class TrimHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep a finished activity reachable;
         * once it is cleared, messages are dropped.
         */
        private final WeakReference<TrimVideoActivity> activityRef;
        public TrimHandler(TrimVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TrimVideoActivity activity = activityRef.get();
            if (activity == null || msg.what != 1) return;
            // Polling stops while the player is paused; startPlaybackUi or resumeFromStart must
            // post again to restart it.
            if (!activity.videoView.isPlaying()) {
                removeMessages(1);
                return;
            }
            // Jump back to the range start once playback leaves the range.
            boolean inRange = activity.videoView.getCurrentPosition() >= activity.startPos
                    && activity.videoView.getCurrentPosition() <= activity.endPos;
            if (!inRange) {
                activity.resumeFromStart();
            } else {
                // Re-posts itself every 30 ms while in range; resumeFromStart also re-posts after
                // seeking, so the loop keeps going.
                sendEmptyMessageDelayed(1, 30);
                activity.rangeSlider.setSeekThumbPos((int) activity.videoView.getCurrentPosition());
            }
        }
    }

    private void onLoadingCancelled(DialogInterface dialog) { dismissLoadingDialog(); }

    /**
     * Event 1 shows the loading dialog; event 2 closes it and starts a subscription; event 3
     * closes it and opens the unlock clip screen.
     */
    private void handleLoadEvent(ViewEvent event) {
        if (1 == event.action) {
            getLoadingDialog().show();
        } else if (2 == event.action) {
            dismissLoadingDialog();
            unlockViewModel.startSubscription(this);
        } else if (3 == event.action) {
            dismissLoadingDialog();
            openUnlockActivity();
        }
    }

    /**
     * Event 1 is ignored; event 2 marks the activity unlocked, hides the button and may trim, then
     * calls completeUnlock; event 3 only calls completeUnlock.
     */
    private void handlePurchaseEvent(ViewEvent event) {
        if (1 == event.action) return;
        if (2 == event.action) {
            unlockedFlag = true;
            onUnlockGranted();
            unlockViewModel.completeUnlock(this);
        } else if (3 == event.action) {
            unlockViewModel.completeUnlock(this);
        }
    }

    // ---- Thumbnail pipeline (media store URI + file path) ----------

    private void showThumbnail(Bitmap bitmap) { thumbnailAdapter.addThumbnail(bitmap); }

    /**
     * Null frames are skipped; other frames are posted under the "videoThumbnail" tag with no
     * delay, then appended to the strip.
     */
    private void onVideoThumbnail(Bitmap bitmap, Integer index) {
        if (bitmap == null) return;
        ThreadUtils.postDelayed("videoThumbnail", () -> showThumbnail(bitmap), 0);
    }

    private void showThumbnailFrame(Bitmap bitmap) { thumbnailAdapter.addThumbnail(bitmap); }

    /**
     * Same as onVideoThumbnail, for frames read through the file path.
     */
    private void onFrameThumbnail(Bitmap bitmap, Integer index) {
        if (bitmap == null) return;
        ThreadUtils.postDelayed("videoThumbnail", () -> showThumbnailFrame(bitmap), 0);
    }

    // ---- UI wiring -------------------------------------------------

    private void onOptionSelected(int which) {
        // Option 1 logs the unlock choice and starts a purchase through the view model; option 2
        // logs the other choice and opens the subscribe screen, whose result onPermissionResult
        // checks.
        int option = which;
        if (1 == option) {
            TrackingManager.getInstance().logEventWithParams(getString(R.string.ev_trim_dialog), getString(R.string.key_trim_option), getString(R.string.val_trim_unlock));
            unlockViewModel.startPurchase(this);
        } else if (2 == option) {
            TrackingManager.getInstance().logEventWithParams(getString(R.string.ev_trim_dialog), getString(R.string.key_trim_option), getString(R.string.val_trim_not_now));
            String source = getString(R.string.trim_subscribe_source);
            SubscribeRouter.launchSubscribe(this, source,
                result -> onPermissionResult(result));
        }
    }

    /**
     * Only updates the UI state and stops polling; the player itself is paused by the caller or
     * has already paused.
     */
    private void pausePlaybackUi() {
        playing = false;
        playPauseIcon.setImageResource(R.drawable.play);
        uiHandler.removeMessages(1);
    }

    private void startPlaybackUi() {
        playing = true;
        playPauseIcon.setImageResource(R.drawable.pause);
        uiHandler.sendEmptyMessageDelayed(1, 30);
    }

    private void setupRange() {
        // Ticks equal durationMs, so each slider index is one millisecond and indices go straight
        // to seekTo.
        rangeSlider.setTickCount((int) durationMs);
        // The shorter of the video and StorageConfig.maxDurationMs(), read as milliseconds. For
        // example, a 90000 ms video with a 60000 limit gives 60000.
        int maxDuration = durationMs <= StorageConfig.maxDurationMs()
            ? (int) durationMs : StorageConfig.maxDurationMs();
        rangeSlider.setMaxDuration(maxDuration);
        // A selection can never be shorter than 1000 ms.
        rangeSlider.setMinDuration(1000);

        startPos = 0;
        if (isUnlocked()) {
            endPos = maxDuration;
        } else {
            // Locked users start with at most 20000 ms: a 12000 ms video gets its full length,
            // while a 45000 ms one gets 0 to 20000.
            endPos = durationMs <= 20000L
                ? (int) durationMs : 20000;
        }
        rangeSlider.setRangeIndices(0, endPos);

        // .mp4 files are read through their media store URI, anything
        // else through the file path.
        if (videoPath != null && videoPath.toLowerCase().endsWith("mp4")) {
            // Eight thumbnails spread across 0 to durationMs, each thumbWidth by thumbHeight.
            VideoTrimmer.extractThumbnailsFromUri(activity, videoUri, 8, 0, durationMs,
                thumbWidth, thumbHeight, (bitmap, index) -> onVideoThumbnail(bitmap, index));
        } else {
            VideoTrimmer.extractThumbnails(videoPath, 8, 0, durationMs,
                thumbWidth, thumbHeight, (bitmap, index) -> onFrameThumbnail(bitmap, index));
        }
    }

    public void doTrim() {
        // Passes the full duration and the selected range; TrimProgressListener receives the
        // progress and completion callbacks.
        VideoTrimmer.trim(videoPath, (int) durationMs, startPos, endPos,
            new TrimProgressListener(this));
    }

    /** Whether the selected range is longer than 20 seconds. */
    private boolean isRangeTooLong() {
        // The test is strictly greater, so a range of exactly 20000 ms is not too long.
        return (endPos - startPos) > 20000;
    }

    /**
     * Used when playback leaves the range or completes; it seeks back and restarts polling without
     * calling start.
     */
    private void resumeFromStart() {
        videoView.seekTo(startPos);
        uiHandler.sendEmptyMessageDelayed(1, 30);
    }

    private void showOptionDialog(int option) {
        // Recorded on every call, but the dialog is built once and reused, so its options stay as
        // first built.
        pendingOption = option;
        if (optionsDialog == null) {
            // Option 1's text is formatted with the maximum duration in minutes; both choices
            // reach onOptionSelected with ids 1 and 2.
            optionsDialog = DialogFactory.createOptionsDialog(this,
                new DialogOption(UuidFormatUtils.formatSafely(getString(R.string.player_unlock_option1), StorageConfig.getMaxDurationMinutes()), getString(R.string.player_unlock_option1_tips), 1),
                new DialogOption(getString(R.string.player_unlock_option2), getString(R.string.player_unlock_option2_tps), 2), option1 -> onOptionSelected(option1));
        }
        optionsDialog.show();
    }

    /** Shows the trim button with a zoom-in animation. */
    private void showTrimButton() {
        // Returns early when the button is already visible, so the zoom-in does not replay.
        if (trimButton.getVisibility() == View.VISIBLE) return;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_in);
        trimButton.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) { trimButton.setVisibility(View.VISIBLE); }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        trimButton.clearAnimation();
        trimButton.startAnimation(anim);
    }

    private void onPermissionResult(RouteResult result) {
        // Only the current subscription state decides; the result object is never read.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(this)) onUnlockGranted();
    }

    private void openUnlockActivity() {
        // Request code 9 matches the check in onActivityResult.
        new RouteNavigator.PostcardBuilder("/feature/makeup/unlock").withRequestCode(9).build().launch(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        readIntentExtras();
        initViews();
        uiHandler = new TrimHandler(this);
        extras = getIntent().getExtras();
    }

    private void onUnlockGranted() {
        hideTrimButton();
        if (OPTION_TRIM_LIMIT == pendingOption) doTrim();
    }

    final void dismissProgress() {
        // Also clears the keep-screen-on flag that TrimProgressListener set when the trim began.
        progressHelper.dismiss();
        UiHelper.setKeepScreenOn(this, false);
    }

    @Override
    public void onBackPressed() {
        // Block the back key while the trim progress is showing.
        if (progressHelper.isShowing()) return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VideoUnlockActivity returns RESULT_OK when its clip reaches state 5; tapping its label
        // finishes without setting a result.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            unlockedFlag = true;
            onUnlockGranted();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.trim_ctr) {
            TrackingManager.getInstance().logEvent(getString(R.string.ev_trim_upgrade_click));
            // The upgrade button only opens the dialog; unlocking from here does not start a trim.
            showOptionDialog(OPTION_TRIM_CONFIRM);
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) videoView.release();
        thumbnailAdapter.release();
        super.onDestroy();
    }

    /** Analytics bucket the user falls into based on the trim length. */
    final String durationLabel() {
        // Whole seconds, truncated: a 5999 ms range gives 5 and lands in "1sec_5sec", while 6000
        // ms gives 6 and lands in "6sec-10sec".
        int seconds = (endPos - startPos) / 1000;
        if (seconds <= 1) return "0sec-1sec";
        if (seconds <= 5) return "1sec_5sec";
        if (seconds <= 10) return "6sec-10sec";
        if (seconds <= 20) return "11-20sec";
        if (seconds <= 30) return "21sec-30sec";
        if (seconds <= 60) return "31sec-1minute";
        if (seconds <= 120) return "1min1sec-2min";
        if (seconds <= 180) return "2min1sec-3min";
        if (seconds <= 240) return "3min1sec-4min";
        if (seconds <= 300) return "4min1sec-5min";
        if (seconds <= 600) return "5min1sec-10min";
        if (seconds <= 1200) return "10min1sec-20min";
        if (seconds <= 1800) return "20min1sec-30min";
        if (seconds <= 2700) return "30min1sec-45minutes";
        if (seconds <= 3600) return "45minute1sec-1hour";
        if (seconds <= 7200) return "1hour1sec-2hours";
        return ">2hours";
    }

    // ---- Utilities -------------------------------------------------

    private LoadingDialog getLoadingDialog() {
        // Created lazily on first use; cancelling it just dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnCancelListener(dialog -> onLoadingCancelled(dialog));
        }
        return loadingDialog;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** Hides the trim button with a zoom-out animation. */
    private void hideTrimButton() {
        // Does nothing when the button is already hidden; the view becomes GONE only when the
        // zoom-out ends.
        if (trimButton.getVisibility() != View.VISIBLE) return;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) { trimButton.setVisibility(View.GONE); }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        trimButton.clearAnimation();
        trimButton.startAnimation(anim);
    }

    private boolean isUnlocked() {
        // True for an active subscription or for an unlock earned in this activity instance.
        return SubscriptionPrefs.INSTANCE.isSubscribing(this) || unlockedFlag;
    }

    protected void readIntentExtras() {
        videoPath = getIntent().getStringExtra("videoPath");
        String videoId = getIntent().getStringExtra("videoId");
        // videoId is appended to the external video content URI, which is also the URI the player
        // plays.
        videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
        durationMs = getIntent().getLongExtra("duration", 0);

        unlockViewModel = new TrimViewModel(this);
        unlockViewModel.getDialogEvents().observe(this, event -> handleLoadEvent(event));
        unlockViewModel.getUnlockEvents().observe(this, event -> handlePurchaseEvent(event));
    }

    protected void initViews() {
        playerContainer = findViewById(R.id.playerContainer);
        // The player area is the screen height minus 280dp; the cast requires the container's
        // parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        lp.height = MediaUtils.getScreenHeight() - MediaUtils.dpToPx(280);
        playerContainer.setLayoutParams(lp);

        thumbnailRecycler = findViewById(R.id.videoThumbnail);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(activity, thumbWidth);
        thumbnailRecycler.setAdapter(thumbnailAdapter);

        rangeSlider = findViewById(R.id.rangeSlider);
        playPauseIcon = findViewById(R.id.play_pause_switch);
        videoView = findViewById(R.id.playerView);
        trimButton = findViewById(R.id.trim_ctr);
        trimButton.setOnClickListener(this);
        progressHelper = new LoadingPopup(activity);

        videoView.setPlayerFactory(ExoVideoPlayerFactory.create());
        // The range and thumbnails are set up before playback starts.
        setupRange();
        videoView.setUrl(videoUri.toString());
        videoView.start();

        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Prepared starts the polling loop, paused stops it, and completed seeks back to
                // startPos.
                if (playState == VideoView.STATE_PREPARED) startPlaybackUi();
                if (playState == VideoView.STATE_PAUSED) pausePlaybackUi();
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) resumeFromStart();
            }

            @Override
            public void onPlayerStateChanged(int playState) {}
        });

        // Wire the range slider — on drag-move we reposition the video
        // to that time so the user can preview the range.
        rangeSlider.setRangeChangeListener(new RangeSliderBar.RangeChangeListener() {
            @Override
            public void onSeekChanged(RangeSliderBar view, int tickIndex) {
                // Dragging the seek thumb previews that millisecond and pauses playback.
                videoView.seekTo(tickIndex);
                if (videoView.isPlaying()) videoView.pause();
                videoView.getCurrentPosition();
            }

            @Override
            public void onRangeChanged(RangeSliderBar view, int leftIndex, int rightIndex, int tickInterval) {
                startPos = leftIndex;
                endPos = rightIndex;
                new StringBuilder().append("left=").append(startPos).append(";right=").append(endPos);
                // The upgrade button applies only in high-quality mode for locked users: it shows
                // for ranges over 20 s and hides otherwise.
                if (StorageConfig.isHighQuality() && !isUnlocked()) {
                    if (isRangeTooLong()) showTrimButton();
                    else hideTrimButton();
                }
            }

            @Override
            public void onThumbAction(int event, int thumbIndex) {
                // Event 0 records whether playback was running; event 2 seeks, then restarts
                // playback if it was running before and has since stopped.
                if (event == 0) {
                    wasPlaying = videoView.isPlaying();
                } else if (2 == event) {
                    // Unless thumbIndex is 2, releasing jumps playback back to startPos.
                    if (2 != thumbIndex) videoView.seekTo(startPos);
                    if (wasPlaying && !videoView.isPlaying()) {
                        videoView.start();
                        startPlaybackUi();
                    }
                }
            }

            @Override
            public void onLimitReached() {}

        });
    }

    public void onClosePopup(View view) {
        finish();
    }

    public void onStartTrim(View view) {
        TrackingManager.getInstance().logEventWithParams(getString(R.string.ev_trim_video), getString(R.string.event_action_adjust), getString(R.string.val_edit_video));
        videoView.pause();
        pausePlaybackUi();
        // Locked users in high-quality mode with a range over 20 s must unlock first; the dialog
        // records OPTION_TRIM_LIMIT, so a successful unlock resumes this trim.
        if (StorageConfig.isHighQuality() && isRangeTooLong() && !isUnlocked()) {
            showOptionDialog(OPTION_TRIM_LIMIT);
            return;
        }
        doTrim();
    }

    public void onSwitchPlayPause(View view) {
        if (playing) {
            videoView.pause();
        } else {
            // Reset to startPos if playing stopped outside the range.
            if (videoView.getCurrentPosition() >= endPos || videoView.getCurrentPosition() <= startPos) {
                videoView.seekTo(startPos);
                rangeSlider.setSeekThumbPos(startPos);
            }
            videoView.start();
            startPlaybackUi();
        }
    }

}
