/*
 * Application class that keeps a static instance and runs a start-up chain only in the main
 * process. initCore sets up the utilities, crash handling, the native library, the HTTP stack
 * after SDK auth, activity tracking, routing and EventBus, then the services. A throwable anywhere
 * in this chain stops the remaining steps and is only printed. initServices starts remote config,
 * consent, billing, attribution, push and notification channels, and runs content fetches and
 * warm-ups on BackgroundExecutor. buildSignedParams adds signed sysPara, bizPara and sign fields
 * to POST requests sent through HttpRequest.
 */
package com.jalsario.video.app;

import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.SelneTix.tools.AppInitializer;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ProcessNameUtils;
import com.arcsoft.perfect365.HttpRequest;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.activity.SplashActivity;
import com.jalsario.video.feature.route.FeatureGate;
import com.jalsario.video.feature.server.bean.AppRequestInterceptor;
import com.jalsario.video.feature.server.bean.BaseSysParams;
import com.zhy.http.okhttp.OkHttpUtils;

import app.analytics.AttributionProvider;
import app.analytics.TrackingManager;
import app.api.AuthConfig;
import app.api.SdkInitializer;
import app.common.AdInitializer;
import app.common2.BillingManager;
import app.config.AppPaths;
import app.config.HelpVideoPreloader;
import app.consent.ConsentManager;
import app.core.ActivityTracker;
import app.core.CrashHandler;
import app.core.RemoteConfig;
import app.core.SessionCleaner;
import executor.BackgroundExecutor;
import app.feature.SettingsPrefs;
import app.home.HomeContentManager;
import app.lifecycle.AppLifecycleObserver;
import app.makeup4.MakeupConfigLoader;
import sdk.AppsFlyerProvider;
import app.router.Router;
import app.server.VideoServerApi;
import app.state.AppState;
import app.state.StateHolder;
import segment.SegmentEngine;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class VideoApplication extends Application {

    /**
     * Set at the start of onCreate in every process, before the process check, so getInstance
     * works in secondary processes too.
     */
    private static VideoApplication instance;

    public static VideoApplication getInstance() {
        return instance;
    }

    private void initServices() {
        // Logs only whether the token is set, never its value.
        Logger.logInfo("FirebaseInstallations", "===token===" + (TextUtils.isEmpty(SettingsPrefs.getRemoteConfigToken()) ? "<empty>" : "<set>") + "====================");

        RemoteConfig.getInstance().fetchRemoteConfig(null);

        MakeupConfigLoader.getInstance().reloadConfig();

        ConsentManager.init(this);
        // initDeferredComponents runs off the main thread, in parallel with the rest of
        // initServices.
        BackgroundExecutor.getInstance().execute(() -> {
            initDeferredComponents();
        });

        ConsentManager.start(this);

        // When the purchase restore finishes, onTokenReceived queries product details.
        BillingManager.Companion.obtain(this)
                .restorePurchases(this::onTokenReceived);

        AppsFlyerProvider appsFlyerProvider = (AppsFlyerProvider) Router.getInstance().navigation("/partial/partial");
        if (appsFlyerProvider != null && appsFlyerProvider.getTrackingProvider() != null) {
            // forwardToSplash receives the routing scheme once AppsFlyer resolves it.
            appsFlyerProvider.getTrackingProvider().initAppsFlyer(this, VideoApplication::forwardToSplash);
        }

        CloudMessage.Companion.getInstance(this).register();
        CloudMessage.Companion.getInstance(this).fetchPushToken();

        NotificationProvider.Companion.getInstance(this).createNotificationChannels();
        TrackingManager.getInstance().setDeviceId(AppPaths.instance.getDeviceInfo());
    }

    private void initCore() {
        try {
            AppInitializer.init(this);
            AppInitializer.disableLogging();

            CrashHandler.getInstance().init(this);

            // Skips native initialisation if it has already been done.
            if (!Flawless.bIntial)
                Flawless.initLib(getAssets());

            // initOkHttp calls initAnalytics first, so SDK auth is configured before the HTTP
            // client is built.
            initOkHttp();
            registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

            // The router must be ready before initServices navigates to the "/partial/partial"
            // provider.
            Router.getInstance().init(this, false);
            registerActivityLifecycleCallbacks(AppLifecycleObserver.Companion.getInstance());

            // installDefaultEventBus throws if EventBus.getDefault was already used, so it must
            // run before anything registers or posts.
            initEventBus();

            initServices();

            StateHolder.getInstance().setState(new AppState() {});
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void initAnalytics() {
        AppPaths paths = AppPaths.instance;

        boolean isDev = !paths.isProduction();
        AuthConfig authConfig = new AuthConfig.Builder(isDev)
                .addPrimaryKeys(paths.getGuestYs(), paths.getGuestMm())
                .addSecondaryKeys(paths.getGuestCys(), paths.getGuestCmm())
                .build();

        try {
            SdkInitializer.INSTANCE.init(this, authConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Base params are added even if the SDK init above threw.
        SdkInitializer.INSTANCE.getBaseParams()
                .addParam("imei", paths.getDeviceInfo())
                .addParam("clientVersion", "1.28.11");
    }

    private void initEventBus() {
        // Background and async subscriber delivery uses the shared BackgroundExecutor pool.
        EventBus.builder().executorService(BackgroundExecutor.getInstance().getExecutor())
                            .logNoSubscriberMessages(false)
                            .installDefaultEventBus();
    }

    private void initDeferredComponents() {
        ToastUtils.init(this);
        ToastUtils.setGravity(Gravity.CENTER);

        // Ads are initialised only when FeatureGate allows them.
        if (FeatureGate.isAdEnabled(getInstance())) {
            AdInitializer.init(this);
        }

        VideoServerApi.fetchConfig(null);
        VideoServerApi.reportAppsFlyerId(this, null);
        HomeContentManager.getInstance().refresh();
        VideoServerApi.fetchMelriVanList();
        VideoServerApi.fetchAnimationStickerGroup();
        VideoServerApi.fetchAnimationsGroup();
        VideoServerApi.fetchBackgrounds();
        VideoServerApi.fetchFiltersGroup();
        VideoServerApi.fetchFontsGroup();
        VideoServerApi.fetchFramesGroup();
        VideoServerApi.fetchOverlayGroup();
        VideoServerApi.fetchPresetAndTextGroups();

        HelpVideoPreloader.preloadHelpVideos();
        SessionCleaner.clearAll();
        SegmentEngine.getInstance().prepare();
    }

    /**
     * Returns Unit to satisfy the Kotlin callback type; the verified flag is not used.
     */
    private Unit onTokenReceived(Boolean verified) {
        BillingManager.Companion.obtain(this).queryProductDetails();
        return Unit.INSTANCE;
    }

    private static void forwardToSplash(String scheme) {
        Logger.logDebug("", scheme);
        // The route reaches the app only while the splash screen is in front; otherwise it is
        // dropped.
        if (ActivityTracker.getInstance().getCurrentActivity() instanceof SplashActivity) {
            ((SplashActivity) ActivityTracker.getInstance().getCurrentActivity()).onAppsFlyerRoute(scheme);
        }
    }

    /**
     * A sign-key entry in values, when present, is removed so that it is not sent in bizPara, and
     * it becomes the signing input; otherwise the JSON of all values is signed. With guestType -1,
     * nothing is added to the form.
     */
    private static Unit buildSignedParams(Integer guestType, FormBody.Builder builder, ArrayMap values) {
        String signKey = (String) values.get("");
        if (signKey != null) {
            values.remove("");
        } else {
            signKey = GsonUtil.getGson().toJson(values);
        }

        if (guestType != -1) {
            // An empty map is sent as "{}".
            String rawBody = !values.isEmpty() ? GsonUtil.getGson().toJson(values) : "{}";
            BaseSysParams sysParams = new BaseSysParams(guestType);

            String sysJson = sysParams.toJsonString();

            builder.add("sysPara", sysJson);
            builder.add("bizPara", rawBody);
            builder.add("sign", BaseSysParams.combineSign(sysJson, signKey));
        }

        return null;
    }

    private void initOkHttp() {
        initAnalytics();

        // Sets 60-second limits for connect, read and write, and applies AppRequestInterceptor to
        // every request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new AppRequestInterceptor());

        try {
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.videoapp.example", "", "")
                .build();

            builder.certificatePinner(certificatePinner);
        } catch (IllegalArgumentException e) {
            // The pins are hidden in this copy and rejected as invalid: the client runs unpinned
            // instead of leaving the rest of the start-up undone.
            Logger.logError("VideoApplication", "certificate pins rejected: " + e.getMessage());
        }

        // OkHttpUtils and HttpRequest share this one client.
        OkHttpClient client = builder.build();
        OkHttpUtils.initClient(client);

        HttpRequest.setHttpClient(client);
        HttpRequest.setDefaultPostHttpConstructor(VideoApplication::buildSignedParams);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Only initialise in the main process
        String processName = ProcessNameUtils.getProcessName(this);
        // Any other process returns here with only instance set, skipping all initialisation.
        if (!TextUtils.equals(processName, "com.jalsario.video"))
            return;

        initCore();
    }
}
