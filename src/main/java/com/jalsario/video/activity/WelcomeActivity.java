/*
 * Welcome screen that loops a bundled video and offers agree, privacy and terms actions. onCreate
 * marks permissions as checked before the base onCreate runs, requests permissions, then sets up
 * the player and starts playback; onPause and onRestart pause and resume it. onAgree clears the
 * first-run flag, opens onboarding once per version tag and otherwise home, then finishes. The
 * privacy and terms buttons open the web view route with a title and url.
 */
package com.jalsario.video.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.RouteNavigator;

import app.config.StorageConfig;
import app.feature.SettingsPrefs;
import app.insets.BaseActivity;

@Route(path = "/feature/makeup/welcome")
public class WelcomeActivity extends BaseActivity {

    private VideoView videoView;

    private void openHome() {
        new RouteNavigator.PostcardBuilder("/feature/app/home").build().launch(this);
    }

    private void openOnboarding() {
        new RouteNavigator.PostcardBuilder("/feature/makeup/onboarding").build().launch(this);
    }

    protected void setVideoSource() {
        String uri = "android.resource://" + getPackageName() + "";
        videoView.setUrl(uri);
        videoView.start();
    }

    protected void initVideoView() {
        videoView = findViewById(R.id.video_view);

        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Restart playback when the play state reaches 5
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    videoView.start();
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
            }
        });
    }

    public void onAgree(View view) {
        SettingsPrefs.setAppRunFirst(false);

        // Onboarding shows only while the flag for "1.0.11" is still set; it is cleared right
        // after, so every later agree goes straight to home.
        if (SettingsPrefs.isAppRunFirstFor("1.0.11")) {
            openOnboarding();
            SettingsPrefs.setAppRunFirstFor("1.0.11", false);
        } else {
            openHome();
        }

        // Finishing removes the welcome screen, so pressing back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while BaseActivity's onCreate
        // runs.
        setPermissionChecked(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        requestPermissionsIfNeeded();

        initVideoView();
        setVideoSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback resumes in onRestart, which runs only after the activity was stopped; a pause
        // without a stop leaves the video paused.
        videoView.pause();
    }

    public void onPrivacy(View view) {
        // The "title" and "url" keys match the extras that WebViewActivity.onCreate reads.
        new RouteNavigator.PostcardBuilder("/feature/makeup/webview")
            .putString("title", getString(R.string.sw_privacy_policy))
            .putString("url", StorageConfig.getPrivacyPolicyUrl())
            .build().launch(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onTermsApp(View view) {
        new RouteNavigator.PostcardBuilder("/feature/makeup/webview")
            .putString("title", getString(R.string.sw_terms_of_service))
            .putString("url", StorageConfig.getTermsUrl())
            .build().launch(this);
    }
}
