/*
 * Runs the video makeup editor at the "/feature/makeup/video" route. onCreate binds the GL surface
 * and header buttons, then builds a MakeupController renderer and a MakeupEditorController editor
 * on it and loads the video from the intent. When the load callback reports success, the selected
 * look is applied and the player is seeked. Header clicks lead to exit, to the gallery, or to
 * export. Export opens the share screen, whose callback sets pendingSave, so the next onResume
 * restarts playback and shows a success toast.
 */
package com.jalsario.video.feature.makeup.visual;

import app.feature.UiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import arcsoft.aisg.selfextui.GLLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import app.insets.BaseActivity;
import com.jalsario.video.R;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;

import app.insets.InsetsHelper;
import app.config.PrefHelper;
import com.jalsario.video.feature.overlay.EditGuideOverlay;

import java.util.Arrays;

import kotlin.Unit;

import listener.DebouncedClickListener;
import app.makeup4.MakeupController;
import app.makeup4.MakeupEditorController;
import app.makeup4.EffectManager;
import app.video.playback.PlaybackController;
import app.core.ActivityTracker;
import app.analytics.TrackingManager;

/**
 * Video makeup editing screen.
 */
@Route(path = "/feature/makeup/video")
public class VideoMakeupActivity extends BaseActivity {

    /**
     * Supplies the edit session, the video source and the look repository used across this screen;
     * created in initEditor.
     */
    MakeupController renderer;
    MakeupEditorController editor;
    /**
     * Bound in bindViews before initEditor, which needs its GL image view.
     */
    GLLayout glLayout;
    /**
     * Set only when pausePreview stopped a playing editor. resumePreview clears it.
     */
    boolean paused;
    /** Set after returning from the share screen; handled on the next resume. */
    boolean pendingSave;

    // =========================================================================
    // Click dispatch
    // =========================================================================

    private void requestExit() {
        // The editor receives navigateHome as its callback and later calls it with a Boolean.
        editor.requestSaveHint(this::navigateHome);
    }

    private void confirmLeave() {
        // In pro mode leaving needs confirmation; otherwise the gallery opens at once.
        if (editor.isProMode()) {
            UiHelper.showMessageDialog(this,
                R.string.toast_leave_makeup,
                this::onDiscardConfirmed);
            return;
        }

        openGallery();
    }

    private void navigateHome(Boolean save) {
        // When false, nothing happens and this screen stays open.
        if (save) {
            new RouteNavigator.PostcardBuilder("/feature/app/home")
                .build()
                .launch(this);
            // Runs after launching home, so the home screen is started before the others are
            // closed.
            ActivityTracker.getInstance().finishAllExcept(HomeActivity.class.getName());
        }
    }

    private void onDiscardConfirmed(View view) {
        openGallery();
    }

    private void onVideoLoaded(Boolean loaded) {
        if (!loaded) return;
        // The selected look is applied only when applyBlush is false. The flag is cleared either
        // way, so at most one load skips the look.
        if (!editor.applyBlush) {
            EffectManager.getInstance().applyLook(renderer.lookRepository.getSelectedLook(), true, null);
        }
        editor.applyBlush = false;
        // Seeks and resizes only after the look step, for a successful load only.
        editor.seekPlayer(renderer.getVideoSource(), renderer.getVideoDuration());
        renderer.updateAspectRatio();
    }

    private void onShareReturned(RouteResult result) {
        // Only records the return; onResume checks this flag and does the restart.
        pendingSave = true;
    }

    @Override
    public void setupEdgeToEdge() {
        // Not fullscreen; bindViews gives the header a top margin from the insets.
        enableEdgeToEdgeWithInsets(/* fullscreen= */ false, /* strictInsets= */ true);
    }

    private void restartPlayback() {
        // The edit session is passed for both arguments.
        PlaybackController.getInstance().attach(renderer.getEditSession(), renderer.getEditSession());
        PlaybackController.getInstance().replay();
        // The timestamp is divided by 1000 with integer division; for example, 12345 gives 12.
        editor.seekTo((int) (PlaybackController.getInstance().getTimestamp() / 1000L));
        resumePreview();
    }

    private static void handleGalleryResult(RouteResult result) {
    }

    private void pausePreview() {
        // When the editor isn't playing, paused stays false and resumePreview has nothing to
        // clear.
        if (!editor.isPlaying()) return;

        renderer.resetPreview();
        paused = true;
    }

    private void resumePreview() {
        // Runs on every call, whether or not pausePreview set the flag.
        renderer.refreshIfChanged();

        if (paused) {
            paused = false;
        }
    }

    private void openGallery() {
        // Stop playback before navigating away
        renderer.getEditSession().stopPreview();

        // Request code 1, distinct from the share screen's 11.
        new RouteNavigator.PostcardBuilder("/feature/makeup/gallery")
            .withRequestCode(1)
            .setCallback(VideoMakeupActivity::handleGalleryResult)
            .build()
            .launch(this);
    }

    protected void initEditor() {
        renderer = new MakeupController(this, glLayout.getGLImageView());
        editor = new MakeupEditorController(this, renderer);
        // Effects are enabled at intensity 1f before the video load starts.
        EffectManager.getInstance().setEnabled(true);
        EffectManager.getInstance().setIntensity(1f);

        // A failed load finishes the screen and returns, so handleIntent does not run.
        if (!renderer.loadVideoFromIntent(glLayout, getIntent(), this::onVideoLoaded)) {
            finish();
            return;
        }
        editor.handleIntent(getIntent());
        // Reached only after a successful load and after the intent has been handled.
        showEditGuide();
    }

    /**
     * The editor's first-run walkthrough over its tabs, the tab's content, the makeup actions and
     * export, once (its flag); posted, so that the controls are laid out when the pages read where
     * they are. OK on the last page closes it.
     */
    private void showEditGuide() {
        // The flag is written before the guide shows, so it appears at most once even if never
        // closed.
        if (PrefHelper.isHelpInfoShown(this, "edit_guide")) return;
        PrefHelper.setHelpInfoShown(this, "edit_guide");
        EditGuideOverlay guide = findViewById(R.id.edit_guide_overlay);
        guide.post(() -> guide.showGuide(Arrays.asList(findViewById(R.id.f_makeup_menu_tab),
                findViewById(R.id.makeup_panel_container), findViewById(R.id.makeup_actions),
                findViewById(R.id.layout_header_export)), () -> {
            // Returns Unit.INSTANCE because the close callback is a Kotlin function type.
            guide.setVisibility(View.GONE);
            return Unit.INSTANCE;
        }));
    }

    // =========================================================================
    // Initialization
    // =========================================================================

    protected void bindViews() {
        glLayout = (GLLayout) this.findViewById(R.id.gl_layout);

        ConstraintLayout headerContainer =
            (ConstraintLayout) this.findViewById(R.id.layout_header_container);
        // Needed because this screen is edge-to-edge but not fullscreen.
        InsetsHelper.INSTANCE.applyTopMargin(headerContainer);

        // One debounced listener serves all three header buttons and forwards to onClick, which
        // dispatches on the view id.
        DebouncedClickListener debounce = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VideoMakeupActivity.this.onClick(v);
            }
        };
        findViewById(R.id.layout_header_back).setOnClickListener(debounce);
        findViewById(R.id.layout_header_close).setOnClickListener(debounce);
        findViewById(R.id.layout_header_export).setOnClickListener(debounce);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the header back button.
        requestExit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_header_back) {
            requestExit();
        } else if (id == R.id.layout_header_close) {
            confirmLeave();
        } else if (id == R.id.layout_header_export) {
            // Playback stops before leaving; the share screen gets the video path under
            // "videoPath" with request code 11.
            renderer.getEditSession().stopPreview();
            TrackingManager.getInstance().showToast(getString(R.string.dialog_loading));
            new RouteNavigator.PostcardBuilder("/feature/makeup/share")
                .putString("videoPath", renderer.getVideoSource().path)
                .withRequestCode(11)
                .setCallback(this::onShareReturned)
                .build()
                .launch(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_up_video);
        bindViews();
        initEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GL view is paused and recycled before the renderer and editor are released.
        if (glLayout.getGLImageView() != null) {
            glLayout.getGLImageView().onPause();
            glLayout.getGLImageView().recycleData();
        }
        if (renderer != null) {
            renderer.releaseAll();
        }
        if (editor != null) {
            editor.release();
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the existing editor; the video is not reloaded.
        editor.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is reset before the GL view itself is paused.
        pausePreview();
        glLayout.getGLImageView().pause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view is unpaused before any preview work happens.
        glLayout.getGLImageView().pause(false);
        editor.hideRootIfVip();

        if (pendingSave) {
            // Stops the session that restartPlayback later reattaches and replays.
            renderer.stopSession();

            // post queues restartPlayback on the view's message queue, so it runs after onResume
            // returns.
            glLayout.getGLImageView().post(this::restartPlayback);
            // Cleared at once so a later resume does not restart again; the restart is already
            // queued.
            pendingSave = false;
            TrackingManager.getInstance().showToast(getString(R.string.video_export_success));
        } else {
            resumePreview();
        }
    }
}
