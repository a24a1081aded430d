/*
 * Shows an introduction screen with a cover image, a muted intro video on loop and the user's
 * credit count, and routes the start button to the gallery or to a "no credits" dialog. The intro
 * video plays from a local file. If that file is missing, the screen registers on EventBus, starts
 * a download and builds the player when the matching DownloadResult arrives. Credits are fetched
 * for subscribers, stored through CreditStore and shown through its LiveData observer. The player
 * is built 100 ms after initPlayer runs, and is released either in finish() or in onDestroy.
 */
package com.jalsario.video.feature.ai.visual;

import app.feature.TimeFormatter;

import app.outline.RoundedOutlineProvider;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.analytics.TrackingManager;
import app.ai.network.ApiCallsKt;
import app.common2.SubscriptionPrefs;
import app.config.PathConfig;
import app.help2.HelpVideoView;
import app.insets.BaseActivity;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.Md5Utils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.route.RouteNavigator;

import app.credit.CreditStore;
import display.DisplayOptions;
import imageloader.ImageLoader;
import loading.LoadingDialog;
import events.DownloadResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AI enhance introduction screen — video cover, intro-video player, and the user's credit count.
 */
@Route(path = "/feature/app/aienhanceintro")
public class ElmeToIntroActivity extends BaseActivity {

    private static final String TAG = "ElmeToIntroActivity";
    /**
     * The file name is derived from the MD5 of this URL, both here in prepareIntroVideo and in
     * onIntroDownloadSuccess, so the two must keep building the key the same way.
     */
    private static final String IntroVideoUrl = "https://content.example/resources/other-static/20250319/0807b748-d660-4df5-9707-880acaa2d35e.mp4";

    private LoadingDialog loadingDialog;
    private ImageView coverView;
    private TextView usedCountView;
    /**
     * Set just before initPlayer runs, because the delayed runnable reads it when it builds the
     * media item.
     */
    private String videoPath;
    private ExoPlayer player;

    /**
     * The default background is shown both while the cover loads and if it fails; the image is
     * centre-cropped, faded in and cached.
     */
    private final DisplayOptions coverOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.bg_default)
            .error(R.drawable.bg_default)
            .centerCrop()
            .fade()
            .cache()
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_intro);
        // initViews must run first: the credit observer writes to usedCountView, and
        // prepareIntroVideo may reach initPlayer, which uses coverView.
        initViews();
        initData();
        TrackingManager.getInstance().track(getString(R.string.ai_enhance_slug), getString(R.string.Open_slug),
                getString(R.string.ai_enhance_intro_slug));
    }

    protected void initViews() {
        coverView = findViewById(R.id.cover_view);
        // The cover stays on screen until the player's listener reports that playback has started.
        ImageLoader.getInstance().loadUrl(activity, "ai/ai_enhance_cover.webp", coverView, coverOptions);
        // coverView is assigned above because initPlayer, reachable from here, posts to and hides
        // it.
        prepareIntroVideo();
        // Each button routes to onClick, which dispatches by view id.
        findViewById(R.id.back_view).setOnClickListener(this);
        findViewById(R.id.start_layout).setOnClickListener(this);
        findViewById(R.id.history_btn).setOnClickListener(this);

        usedCountView = findViewById(R.id.used_count_view);
        // INVISIBLE keeps its layout space while hiding it until showUnusedCount receives its
        // first credit value.
        usedCountView.setVisibility(View.INVISIBLE);
    }

    protected void initData() {
        loadingDialog = new LoadingDialog(activity);
        // loadingDialog must exist before loadCredits shows it.
        loadCredits();
        // Bound to this activity's lifecycle, so values arrive only while it is started and the
        // observer is dropped on destroy.
        CreditStore.creditLiveData.observe(this, this::showUnusedCount);
    }

    /** Use cached intro video if present, otherwise download it. */
    private void prepareIntroVideo() {
        // For example, the key is "help_" followed by the hex digest; the path below appends
        // ".mp4" inside PathConfig.helpDir.
        String fileName = "help_" + Md5Utils.md5(IntroVideoUrl);
        if (HelpVideoView.hasVideoFile(fileName)) {
            videoPath = PathConfig.helpDir + fileName + ".mp4";
            initPlayer();
        } else {
            // EventBus throws if a subscriber registers twice, so registration is guarded. The
            // subscription lasts until the matching download event, finish() or onDestroy.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            // Completion is not awaited here; it arrives later as a DownloadResult event handled
            // by onIntroDownloadSuccess.
            HelpVideoView.downloadHelp(IntroVideoUrl, fileName, false);
        }
    }

    /** Round the player view and play the intro video muted on repeat; the cover hides once playback starts. */
    private void initPlayer() {
        PlayerView playerView = findViewById(R.id.playerView);
        // Rounds the corners to 20 dp converted to pixels; setClipToOutline is what makes the
        // video content follow that outline.
        playerView.setOutlineProvider(new RoundedOutlineProvider(DensityUtils.dpToPx(20.0F)));
        playerView.setClipToOutline(true);

        // Create the player after a short delay.
        coverView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception during setup is logged and swallowed; if it happens
                            // before the listener is added, the cover is never hidden.
                            player = new ExoPlayer.Builder(activity).build();
                            player.setPlayWhenReady(true);
                            MediaItem mediaItem = MediaItem.fromUri(videoPath);
                            player.setMediaItem(mediaItem);
                            // REPEAT_MODE_ONE loops the single item endlessly, and a volume of 0
                            // mutes it.
                            player.setRepeatMode(Player.REPEAT_MODE_ONE);
                            player.setVolume(0f);
                            playerView.setPlayer(player);
                            // Because playWhenReady was set earlier, playback begins as soon as
                            // preparation finishes.
                            player.prepare();
                            player.addListener(new Player.Listener() {
                                @Override
                                public void onIsPlayingChanged(boolean isPlaying) {
                                    // The isShown check makes the hide happen once; later
                                    // play/pause cycles from onPause and onResume leave the view
                                    // alone.
                                    if (isPlaying && coverView.isShown()) {
                                        coverView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logError(TAG, "initPlayer error=" + e.getMessage());
                        }
                    }
                }, 100L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player stays null until the delayed runnable has built it, and after finish() or
        // onDestroy releases it.
        if (player != null) player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null player (not built yet, or already released) is skipped, the same as in onPause.
        if (player != null) player.play();
    }

    /**
     * MAIN delivery lets this handler call initPlayer, which touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntroDownloadSuccess(DownloadResult result) {
        String fileName = "help_" + Md5Utils.md5(IntroVideoUrl);
        // Results for other keys are ignored and the subscription stays active, waiting for this
        // video's event.
        if (!TextUtils.equals(fileName, result.key)) return;
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        videoPath = PathConfig.helpDir + fileName + ".mp4";
        // The file is re-checked before playing; if it is absent the player is not built and the
        // cover stays visible.
        if (HelpVideoView.hasVideoFile(fileName)) initPlayer();
    }

    /** Fetch the user's credits and cache them when any are available. */
    private void loadCredits() {
        // Non-subscribers trigger no request and no dialog; the count view is only ever filled
        // through CreditStore.creditLiveData.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            loadingDialog.show();
            ApiCallsKt.getCreditList(this, this::onCreditsLoaded);
        }
    }

    private void onCreditsLoaded(@Nullable CreditResult result) {
        // The dialog is dismissed for every outcome, including a null result.
        loadingDialog.dismiss();
        // A null result or a total of 0 leaves the stored credit untouched.
        if (result != null && result.getTotal() > 0) CreditStore.saveCredit(result);
    }

    private void openHistory() {
        // Request code 99 is shared with openGallery, so onActivityResult refreshes credits after
        // either page returns OK.
        new RouteNavigator.PostcardBuilder("/feature/app/aienhancehistory").withRequestCode(99).build().launch(this);
    }

    /** Pick a local video from the gallery. */
    private void openGallery() {
        // Uses the same request code 99 as the history page.
        new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").putInt("extra_from_where", 11)
                .withRequestCode(99).build().launch(this);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.back_view) {
            finish();
        } else if (viewId == R.id.start_layout) {
            checkCreditAndStart();
        } else if (viewId == R.id.history_btn) {
            openHistory();
        }
    }

    /** Open the gallery when an upload token is cached or the user isn't subscribed; otherwise tell when credits renew. */
    private void checkCreditAndStart() {
        // The tap is tracked before any subscription or credit check.
        TrackingManager.getInstance().track(getString(R.string.ai_enhance_slug), getString(R.string.Open_slug), getString(R.string.ai_enhance_intro_start_slug));
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            // A cached upload token counts as having credit, and goes straight to the gallery.
            if (!TextUtils.isEmpty(CreditStore.getUploadToken())) {
                openGallery();
            } else if (CreditStore.getCachedCredit() != null) {
                String message;
                // A renewal time in the future produces a message with a day count; a past or
                // present time uses the message without days.
                if (CreditStore.getCachedCredit().getNextSendTimeMs() > System.currentTimeMillis()) {
                    int days = TimeFormatter.daysUntil(CreditStore.getCachedCredit().getNextSendTimeMs());
                    message = String.format(getString(R.string.sub_no_credit_days), days);
                } else {
                    message = getString(R.string.sub_no_credit_nodays);
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        } else {
            // Non-subscribers skip every credit check.
            openGallery();
        }
    }

    /** Show the unused and total credit counts. */
    private void showUnusedCount(CreditResult credit) {
        // For example, 3 unused entries out of a total of 10 fill the sub_ai_used format with 3
        // and 10.
        String text = String.format(getString(R.string.sub_ai_used), credit.getUnused().size(), credit.getTotal());
        usedCountView.setText(text);
        usedCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the history or gallery page with a result — refresh the credits.
        if (requestCode == 99 && resultCode == RESULT_OK) loadCredits();
    }

    @Override
    public void finish() {
         // The player is released here, and in onDestroy for a screen destroyed without finish().
         // Nulling it makes the onPause/onResume checks skip it afterwards.
         if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The player is released before super.finish() so that it stops as the screen closes, not
        // later in onDestroy.
        super.finish();
        // This covers leaving the screen while the intro download is still pending.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finish(), e.g. on a configuration change, lets go of its
        // player and its download subscription here; after finish() both are already gone.
        if (player != null) {
            // Unlike finish(), this path releases the player without calling stop() first.
            player.release();
            player = null;
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
