/*
 * Plays a bundled clip and reports back to the caller. Once the player reports state 2, a 15 s
 * countdown shows the remaining seconds on the label each second. The label stays disabled until
 * the countdown finishes, then switches to a confirm text. When the player reports state 5, the
 * activity finishes with RESULT_OK, which TrimVideoActivity treats as an unlock. Tapping the
 * enabled label releases the player and finishes without setting a result. Playback pauses in
 * onPause and starts again in onRestart, while onStop releases the player and cancels the
 * countdown.
 */
package com.jalsario.video.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.analytics.TrackingManager;
import app.insets.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;

/**
 * Plays the unlock clip.  The confirm button is enabled once the
 * countdown ends; finishing the clip returns RESULT_OK.
 */
@Route(path = "/feature/makeup/unlock")
public class VideoUnlockActivity extends BaseActivity {

    private static final long COUNTDOWN_MS  = 15_000;
    private static final long COUNTDOWN_TICK = 1_000;

    private TextView countdownLabel;
    private VideoView videoView;

    /** Updates the countdown text and enables the button when it ends. */
    private final CountDownTimer countdownTimer = new CountDownTimer(COUNTDOWN_MS, COUNTDOWN_TICK) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining seconds, truncated. For example, 14999 ms shows 14.
            int seconds = (int) (millisUntilFinished / 1000);
            // The string resource is a format that takes the seconds count.
            String text = String.format(getString(R.string.str_10s_integer2), seconds);
            countdownLabel.setText(text);
        }

        @Override
        public void onFinish() {
            countdownLabel.setText(getResources().getString(R.string.i_understand));
            countdownLabel.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_unlock);
        setupViews();
        setupVideo();
        TrackingManager.getInstance().logEvent(getString(R.string.ev_unlock_page));
    }

    protected void setupViews() {
        countdownLabel = findViewById(R.id.countdownLabel);
        countdownLabel.setOnClickListener(this);
        countdownLabel.setEnabled(false);
        videoView = findViewById(R.id.demoVideo);
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 5) {
                    setResult(RESULT_OK);
                    finish();
                } else if (playState == 2) {
                    countdownTimer.start();
                }
            }

            @Override
            public void onPlayerStateChanged(int playState) {}
        });
    }

    protected void setupVideo() {
        // The clip is loaded from the app's raw resources through an android.resource URI.
        String videoUrl = "android.resource://"+getPackageName()+"/"+ R.raw.unlock_tips;
        videoView.setUrl(videoUrl);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.release();
        // Cancelling the timer here stops a countdown from running on after the screen is left.
        countdownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.countdownLabel) {
            // Finishes without setResult, so the caller gets the default cancelled result and does
            // not unlock.
            videoView.release();
            finish();
        }
    }
}
