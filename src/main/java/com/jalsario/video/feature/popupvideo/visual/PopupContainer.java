/*
 * Shows a full-screen popup that plays the pending item's video with its text, and lets the user
 * follow its deep link or skip to home. initViews sets the layout, then initData takes the pending
 * item from PopupVideoManager (finishing at once if there is none) and builds a 3-second
 * countdown. initListeners reads popupItem and countDownTimer, so it relies on initData having run
 * first; it binds the views and starts playback. The countdown starts only when the first video
 * frame renders, and skipping is refused until it ends. Lifecycle events pause or resume the video
 * and release the manager and timer on destroy.
 */
package com.jalsario.video.feature.popupvideo.visual;

import app.popup.PopupVideoManager;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import me.grantland.widget.AutofitTextView;
import com.jalsario.extra.generalui.videoview.TextureVideoView;
import com.jalsario.video.R;
import com.jalsario.video.activity.BackgroundContainer;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.popupvideo.bean.PopupVideoData;
import com.jalsario.video.feature.route.RouteNavigator;

import app.analytics.TrackingManager;
import app.billing.core.PageState;
import app.core.ActivityTracker;
import app.insets.InsetsHelper;

/**
 * @Description 视频弹窗
 */

public class PopupContainer extends BackgroundContainer {

    PopupVideoData.PopupItem popupItem;
    TextureVideoView videoView;
    AutofitTextView headerText;
    AutofitTextView titleText;
    AutofitTextView profileText;
    AutofitTextView actionButton;
    AutofitTextView countdownText;

    CountDownTimer countDownTimer;

    /**
     * Set only by the timer's onFinish; goHome ignores clicks until then, and onInfo will not
     * start the timer again once it is true.
     */
    boolean countdownFinished;  //倒计时结束

    /**
     * Tags the container with the popup-video page state and a source string read from resources.
     */
    public PopupContainer(AppCompatActivity activity, ResultListener resultListener) {
        super(activity, resultListener);

        fromType = PageState.POPUP_VIDEO;
        source = activity.getString(R.string.j1_with_deepLink);
    }

    /**
     * 跳转到 deep-link
     */
    private void openDeepLink() {
        // finished blocks a second click while the route opens and is reset after
        // activity.finish(), so the guard covers only this call; nothing happens while
        // requestFlags equals PageState.BLOCKED.
        if (!finished && PageState.BLOCKED != requestFlags) {
            finished = true;

            // Playback pauses and the click is logged with the item's trackName before routing
            // away.
            videoView.pause();
            TrackingManager.getInstance().trackEvent(activity.getString(R.string.general), activity.getString(R.string.J8_click), popupItem.trackName);

            openRoute(popupItem.deepLink);

            activity.finish();
            finished = false;
        }
    }

    /**
     * 回到首页
     * 前提：已展示至少3s
     */
    private void goHome() {
        // Skip clicks are ignored until the 3-second countdown has run out.
        if (!countdownFinished) {
            return;
        }

        // Home is launched only when the tracker holds no HomeActivity, which avoids a second home
        // instance; the popup closes either way.
        if (!ActivityTracker.getInstance().hasActivityOfClass(HomeActivity.class.getName())) {
            new RouteNavigator.PostcardBuilder("/feature/app/home").build().launch(activity);     //打开首页
        }
        activity.finish();
    }

    /**
     * 释放资源
     */
    private void releaseAd() {
        // Runs on ON_DESTROY: releases the manager for this activity and cancels the countdown, so
        // onTick and onFinish stop touching views after destruction.
        PopupVideoManager.getInstance().release(activity);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        onCleared();
    }

    private void adjustGuideline() {
        Guideline guideline = activity.findViewById(R.id.guidelineTop);
        // Moves the top guideline down by the current top inset so the layout starts below the
        // status area.
        guideline.setGuidelineBegin(InsetsHelper.INSTANCE.getTopInset());
    }

    private void onCleared() {
    }

    @Override
    protected void initViews() {
        activity.setContentView(R.layout.activity_popup_video);
    }

    @Override
    protected void initData() {
        // A null pending item means there is nothing to show, so the activity finishes and setup
        // stops here.
        popupItem = PopupVideoManager.getInstance().getPendingItem();

        if (null == popupItem) {
            activity.finish();
            return;
        }

        // The item is marked shown as soon as it is taken, before any frame plays.
        popupItem.isShown = true;

        //3s后可跳过
        countDownTimer = new CountDownTimer(3_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is rounded up to whole seconds: 2,400 ms gives ceil(2.4) = 3 and
                // 900 ms gives 1, so the label counts 3, 2, 1 before onFinish swaps in the skip
                // text.
                int second = (int) Math.ceil(millisUntilFinished * 1.0f / 1000);
                if (second > 0) {
                    countdownText.setText(String.format(activity.getString(R.string.j7_from_to), second));
                }
            }

            @Override
            public void onFinish() {
                countdownText.setText(R.string.J9_skip);
                countdownFinished = true;
            }
        };
    }

    @Override
    protected void initListeners() {
        headerText = activity.findViewById(R.id.text_header);
        // The header is optional and is hidden when empty; title, profile and button text are set
        // as given.
        if (TextUtils.isEmpty(popupItem.header)) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setText(popupItem.header);
        }
        titleText = activity.findViewById(R.id.text_title);
        titleText.setText(popupItem.title);
        profileText = activity.findViewById(R.id.text_profile);
        profileText.setText(popupItem.profile);

        actionButton = activity.findViewById(R.id.text_try);
        // The action button and the countdown label both send their clicks to onClick below.
        actionButton.setOnClickListener(this);
        actionButton.setText(popupItem.buttonText);

        countdownText = activity.findViewById(R.id.text_counting);
        countdownText.setOnClickListener(this);
        // Shows 3 up front so the label is filled before the first tick arrives.
        countdownText.setText(String.format(activity.getString(R.string.j7_from_to), 3));

        //视频播放
        videoView = activity.findViewById(R.id.video_view);
        videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
            }

            @Override
            public void onInfo(MediaPlayer mp, int what, int extra) {
                // The countdown waits for the first rendered frame, so buffering does not eat into
                // the 3 seconds; the flag check stops it from restarting after it has finished.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (!countdownFinished) {
                        // 3秒才后可跳过
                        countDownTimer.start();
                    }
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
        // The playback path is resolved by the manager for this item rather than read straight
        // from the item's video field.
        videoView.setVideoPath(PopupVideoManager.getInstance().getVideoPath(popupItem));
        videoView.start();

        // Logs a show event with the item's trackName once playback has been started.
        TrackingManager.getInstance().trackEvent(activity.getString(R.string.general), activity.getString(R.string.J8_show), popupItem.trackName);

        // Posted to the video view's queue so the guideline is adjusted after this setup pass has
        // finished.
        videoView.post(() -> adjustGuideline());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // text_try follows the deep link; text_counting tries to go home, which does nothing until
        // the countdown ends.
        int id = v.getId();
        if (id == R.id.text_try) {
            openDeepLink();             //跳转 deep-link

        } else if (id == R.id.text_counting) {
            goHome();                   //退出，回到首页
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        // Only resume, pause and destroy do work: the video follows the foreground state, and
        // everything is released on destroy.
        if (event == Lifecycle.Event.ON_CREATE) {
        } else if (event == Lifecycle.Event.ON_START) {
        } else if (event == Lifecycle.Event.ON_RESUME) {
            videoView.resume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            videoView.pause();
        } else if (event == Lifecycle.Event.ON_STOP) {
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            releaseAd();
        }
    }
}
