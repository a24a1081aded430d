/*
 * Hosts the home screen at the "/feature/app/home" route. onCreate inflates the layout, runs the
 * shared activity initializer, builds a HomeController and a HomeViewContainer bound to it, then
 * hands the launching intent to the controller. Later intents reach the same controller through
 * onNewIntent, and Back asks for confirmation before finishing.
 */
package com.jalsario.video.feature.home.visual;

import app.feature.UiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import app.insets.BaseActivity;
import com.jalsario.video.R;
import com.jalsario.video.feature.home.model.HomeViewContainer;
import com.jalsario.video.feature.makeup.visual.ExtraFeaturesInitialization;

import app.home.HomeController;
import setup.ActivityInitializer;

/**
 * Home screen activity.
 */
@Route(path = "/feature/app/home")
public class HomeActivity extends BaseActivity {

    HomeViewContainer viewContainer;
    /**
     * Set in initViews during onCreate; onDestroy checks it for null before releasing it.
     */
    HomeController homePresenter;

    /**
     * Confirm callback of the exit dialog; the dialog view is ignored and the activity finishes.
     */
    private void finishActivity(View dialog) {
        finish();
    }

    @Override
    public void setupEdgeToEdge() {
        // Fullscreen here, unlike the video makeup screen, which passes false.
        enableEdgeToEdgeWithInsets(/* fullscreen= */ true, /* strictInsets= */ true);
    }

    protected void initViews() {
        // Runs before the controller and view container are built.
        new ExtraFeaturesInitialization(this.getApplication()).initFeatures();
        homePresenter = new HomeController(this);
        // The container takes the controller, so the controller must be created first.
        viewContainer = new HomeViewContainer(this, homePresenter);
    }

    protected void initExtras() {
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog.
        UiHelper.showMessageDialog(this, R.string.app_exit, dialog -> finishActivity(dialog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Runs after the layout is set and before initViews.
        new ActivityInitializer(this).initialize(this);

        initViews();
        initExtras();
        // fromWhere is not declared in this class, so it comes from BaseActivity.
        homePresenter.startActivityFrom(getIntent(), fromWhere);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homePresenter != null) homePresenter.release();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes to the existing controller rather than a fresh one.
        homePresenter.startActivityFrom(intent, fromWhere);
    }

}
