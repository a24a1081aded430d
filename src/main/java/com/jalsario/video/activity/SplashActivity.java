/*
 * Launch screen that decides where the app goes next. onCreate picks a container: a
 * SplashContainer for deep links or links LinkTypes.isAppsFlyerLink accepts; otherwise a
 * PopupContainer once the stored splash counter reaches the remote popup threshold and the popup
 * manager allows it; otherwise a SplashContainer that shows the splash. The container reports
 * through onResult: 1 goes home and 0 runs routeOnLaunch, which routes the intent data or opens
 * welcome, onboarding or home. Deep links are handled from onResume via handleDeepLink, and
 * AppsFlyer routes arrive through onAppsFlyerRoute. Each pending flag is cleared on first use, so
 * each kind of link is acted on once.
 */
package com.jalsario.video.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.popupvideo.visual.PopupContainer;
import com.jalsario.video.feature.route.RouteNavigator;

import app.insets.BaseActivity;
import app.config.PrefHelper;
import app.core.ActivityTracker;
import app.core.RemoteConfig;
import linking.LinkTypes;
import app.billing.core.PageState;
import app.makeup4.FeatureSupport;
import app.popup.PopupVideoManager;
import app.server.VideoServerApi;
import app.feature.SettingsPrefs;
import app.toast.ToastHelper;

@SuppressLint({"CustomSplashScreen"})
@Route(
        path = "/feature/makeup/splash"
)
public class SplashActivity extends BaseActivity implements BackgroundContainer.ResultListener {
    // Container chosen in onCreate; it owns the visible content, receives requestFlags and opens
    // routes.
    BackgroundContainer container;
    // Set when the launch data is an AppsFlyer link. While set, routeOnLaunch skips its own data
    // routing; onAppsFlyerRoute clears it, so only the first route delivered is used.
    boolean pendingAppsFlyerRoute;
    // Set when the launch data is a deep link; handleDeepLink clears it on first handling, so
    // later onResume calls do nothing.
    boolean pendingDeepLink;
    // Starts true; onCreate replaces it with the FeatureSupport result, and while it is false
    // routeOnLaunch does nothing.
    boolean splashReady;

    public SplashActivity() {
        this.splashReady = true;
    }

    // Skips the launch when ActivityTracker already holds a HomeActivity, so a splash started over
    // a running task does not stack a second home screen.
    private void navigateHome() {
        if (!ActivityTracker.getInstance().hasActivityOfClass(HomeActivity.class.getName())) {
            (new RouteNavigator.PostcardBuilder("/feature/app/home")).build().launch(this);
        }

    }

    // Acts only once per pending deep link. If the data has a "link" query parameter, the "url"
    // parameter of that nested URL is routed and the splash finishes. For example, data carrying
    // link=X, where X has url=Y, opens Y. Otherwise the full data string is resolved through
    // VideoServerApi, and the callback routes on the UI thread.
    private void handleDeepLink(Intent intent) {
        if (this.pendingDeepLink) {
            this.pendingDeepLink = false;
            String redirectUrl = intent.getData().getQueryParameter("link");
            if (!TextUtils.isEmpty(redirectUrl)) {
                String targetUrl = Uri.parse(redirectUrl).getQueryParameter("url");
                this.container.openRoute(targetUrl);
                this.finish();
            } else {
                VideoServerApi.resolveOriginLink(intent.getDataString(), (url) -> {
                    this.routeOnUiThread(url);
                });
            }

        }
    }

    // Empty routes go home, routes already in the app's own scheme are opened unchanged, and any
    // other URL is opened through its "url" query parameter. The splash finishes in every case.
    private void routeFromAppsFlyer(String route) {
        Logger.logDebug("DevTrace", "appsFlyerRoute:" + route);
        if (TextUtils.isEmpty(route)) {
            this.navigateHome();
        } else if (route.startsWith("com.jalsario.video://")) {
            this.container.openRoute(route);
        } else {
            Uri uri = Uri.parse(route);
            String extractedUrl = uri.getQueryParameter("url");
            this.container.openRoute(extractedUrl);
        }

        this.finish();
    }

    // Handles a resolved deep link: an empty value goes home, otherwise its "url" query parameter
    // is opened. The splash finishes in every case.
    private void routeFromLink(String redirectUrl) {
        if (TextUtils.isEmpty(redirectUrl)) {
            this.navigateHome();
        } else {
            String targetUrl = Uri.parse(redirectUrl).getQueryParameter("url");
            this.container.openRoute(targetUrl);
        }

        this.finish();
    }

    // The VideoServerApi callback is moved onto the UI thread before routing, because routing
    // launches activities and finishes this one.
    private void routeOnUiThread(String redirectUrl) {
        this.runOnUiThread(() -> {
            this.routeFromLink(redirectUrl);
        });
    }

    // Runs when the container reports 0. With intent data, deep links go to handleDeepLink. Other
    // data is left alone while an AppsFlyer route is pending, just finishes when the request came
    // from home, and otherwise is opened by the container, falling back to home when openRoute
    // returns false. Without data, a first run shows welcome; a first run for the onboarding key
    // shows onboarding and clears that key, so it appears once; otherwise home opens unless the
    // launch came from home.
    private void routeOnLaunch() {
        if (this.splashReady) {
            Intent launchIntent = this.getIntent();
            if (launchIntent != null && launchIntent.getData() != null) {
                if (LinkTypes.isDeepLink(launchIntent.getData())) {
                    this.handleDeepLink(launchIntent);
                } else if (!this.pendingAppsFlyerRoute) {
                    if (PageState.HOME == this.fromWhere) {
                        this.finish();
                    } else {
                        boolean opened = this.container.openRoute(launchIntent.getDataString());
                        if (!opened) {
                            this.navigateHome();
                        }

                        this.finish();
                    }
                }
            } else {
                if (SettingsPrefs.isAppRunFirst()) {
                    this.openWelcome();
                } else if (SettingsPrefs.isAppRunFirstFor("1.0.11")) {
                    this.openOnboarding();
                    SettingsPrefs.setAppRunFirstFor("1.0.11", false);
                } else if (PageState.HOME != this.fromWhere) {
                    this.openHome();
                }

                this.finish();
            }

        }
    }

    private void openHome() {
        (new RouteNavigator.PostcardBuilder("/feature/app/home")).build().launch(this);
    }

    private void openOnboarding() {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/onboarding")).build().launch(this);
    }

    private void openWelcome() {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/welcome")).build().launch(this);
    }

    @Override
    public void setupEdgeToEdge() {
        this.enableTransparentEdgeToEdge();
    }

    // Ignored unless an AppsFlyer link was detected in onCreate and no route has been taken yet;
    // the routing itself is posted to the UI thread.
    public void onAppsFlyerRoute(String url) {
        if (this.pendingAppsFlyerRoute) {
            this.pendingAppsFlyerRoute = false;
            this.runOnUiThread(() -> {
                this.routeFromAppsFlyer(url);
            });
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class creates
        // itself.
        this.setPermissionChecked(true);
        super.onCreate(savedInstanceState);
        // A launcher MAIN tap without data, in a task where this is not the root, finishes at once
        // without creating any container.
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action) && this.getIntent().getData() == null) {
                    this.finish();
                    return;
                }
            }
        }

        this.pendingDeepLink = LinkTypes.isDeepLink(this.getIntent().getData());
        this.pendingAppsFlyerRoute = LinkTypes.isAppsFlyerLink(this.getIntent().getData());
        // By operator precedence this reads as (intent non-null and AppsFlyer link) or deep link.
        // Link launches bypass the splash counter and get a SplashContainer without a showSplash
        // call.
        if (this.getIntent() != null && this.pendingAppsFlyerRoute || this.pendingDeepLink) {
            this.container = new SplashContainer(this, this);
        } else {
            // splash_count counts plain launches. With a threshold of 3: the very first launch
            // only sets splash_shown and leaves the count at 0; the next launches move it to 1, 2,
            // 3; the launch that reads 3, with canShow true, resets it to 0 and shows the popup.
            // If canShow is false, the count keeps growing.
            int count = PrefHelper.getInt(this, "record", "splash_count", 0);
            if (count >= RemoteConfig.getInstance().getPopupTimes() && PopupVideoManager.getInstance().canShow(this)) {
                PrefHelper.setInt(this, "record", "splash_count", 0);
                this.container = new PopupContainer(this, this);
            } else {
                if (PrefHelper.isSet(this, "record", "splash_shown")) {
                    PrefHelper.setInt(this, "record", "splash_count", count + 1);
                } else {
                    PrefHelper.setBoolean(this, "record", "splash_shown", true);
                }

                SplashContainer splash = new SplashContainer(this, this);
                this.container = splash;
                splash.showSplash();
            }
        }

        // requestFlags passes fromWhere to the container, which ignores content taps when it is
        // HOME.
        this.container.requestFlags = this.fromWhere;
        // Checked after the container exists, so the splash still appears; on an unsupported
        // device a toast is shown and routeOnLaunch does nothing.
        this.splashReady = FeatureSupport.isSupported();
        if (!this.splashReady) {
            ToastHelper.getInstance().show(this.getString(R.string.device_not_supported), 2000);
        }

    }

    // Stores the new intent so that the next onResume reads its data in handleDeepLink; the
    // pending flags are not recomputed here.
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    // Runs on every resume, but handleDeepLink acts only while pendingDeepLink is set.
    @Override
    protected void onResume() {
        super.onResume();
        this.handleDeepLink(this.getIntent());
    }

    // Container results: 1 goes straight home, 0 continues with routeOnLaunch, and any other code
    // is ignored.
    @Override
    public void onResult(int resultCode) {
        if (1 == resultCode) {
            this.navigateHome();
        } else if (resultCode == 0) {
            this.routeOnLaunch();
        }

    }
}
