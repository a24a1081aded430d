/*
 * Coordinates AdMob ads: it performs one shared SDK initialization, owns a banner for each
 * instance, and passes interstitial and rewarded calls to their shared singletons. initialize runs
 * MobileAds.initialize on BackgroundExecutor, and the static initialized flag becomes true only in
 * the completion callback. The load methods refuse to load until then, start initialization when
 * autoInit is set, and report an error at once. showBanner creates the banner once; its listener
 * places the banner view into the top container each time a load reports status. The paused flag
 * hides the bottom container and blocks showBanner and attachBanner.
 */
package app.admob;

import app.common.AdLog;
import app.common.PageLifecycle;
import app.common.StatusListener;
import app.common.ViewCallback;

import callback.ResultCallback;

import executor.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.jalsario.ads.admob.AdMobBanner;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobManager {
    /**
     * Set only in onInitComplete and never cleared here.
     */
    public static boolean initialized;
    /**
     * Blocks overlapping initialize calls. It is cleared when MobileAds.initialize returns or
     * throws, which can happen before onInitComplete runs.
     */
    static AtomicBoolean initializing = new AtomicBoolean(false);

    private boolean autoInit = true;

    StatusListener bannerListener;
    AdMobBanner banner;

    /**
     * Set true when showBanner starts a load and false on any status or error from the banner
     * listener.
     */
    private boolean bannerLoaded;
    private boolean paused;

    public void resetInterstitial() {
        AdmobInterstitial.getInstance().reset();
    }

    public void setPaused(boolean set) {
        // Pausing hides the bottom container. Unpausing does not show it again; a later banner
        // status does that through attachBanner.
        if(set) {
            if(banner != null
                    && banner.getBottomContainer().getVisibility() == View.VISIBLE) {
                banner.getBottomContainer().setVisibility(View.GONE);
            }
        }
        paused = set;
    }

    public boolean isInterstitialReady() {
        return AdmobInterstitial.getInstance().isReady();
    }

    public boolean isBannerLoaded() {
        return bannerLoaded;
    }

    public void showBanner(FragmentActivity activity, ViewGroup iconContainer, ViewGroup textContainer) {
        if(!initialized) {
            return;
        }
        if(paused) {
            return;
        }
        // The banner, its lifecycle observer and the listener are created on the first call. The
        // listener captures that first activity, which later calls reuse for attaching.
        if(banner == null) {
            banner = new AdMobBanner();
            activity.getLifecycle().addObserver(banner);
            bannerListener = new StatusListener() {
                @Override
                public void onStatus(int adType, final String message) {
                    AdLog.log("AdmobManager", message);
                    bannerLoaded = false;
                    // A status report attaches the banner view. An error report only clears
                    // bannerLoaded.
                    attachBanner(activity, banner);
                }

                @Override
                public void onError(int adType, String what) {
                    AdLog.log("AdmobManager", what);
                    bannerLoaded = false;
                }
            };
        }

        bannerLoaded = true;
        banner.setTextContainer(textContainer);
        banner.setListener(bannerListener);
        banner.load(activity, iconContainer);
    }

    private void attachBanner(final Activity activity, final PageLifecycle banner) {
        if(paused) {
            return;
        }
        // Three cases: the view is already in the top container, the view sits in another parent,
        // or the view has no parent.
        final ViewParent parent = banner.getContentView().getParent();
        // The view is already in place, so only the bottom container needs showing.
        if (parent == banner.getTopContainer()) {
            banner.getBottomContainer().setVisibility(View.VISIBLE);
            return;
        }
        if(parent != null) {
            // A parent that is not a ViewGroup cannot have the view removed, so attaching is
            // abandoned.
            if(!(parent instanceof ViewGroup)) {
                return;
            }
            ((ViewGroup) parent).removeView(banner.getContentView());
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        // Converts 50 dp to pixels. For example, a density of 2.0 gives 100 px, and 2.625 gives
        // 131.25, which rounds to 131.
        int height = Math.round(50 * dm.density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        banner.getContentView().setLayoutParams(lp);
        banner.getTopContainer().addView(banner.getContentView());
        banner.getBottomContainer().setVisibility(View.VISIBLE);
    }

    /** Loading only if ad not ready and return ad ready status. */
    public boolean loadInterstitial(Context context, StatusListener listener) {
        if(!initialized) {
            // Initialization runs in the background, so this call still fails, and the caller must
            // call again after initialization completes.
            if(autoInit) {
                AdmobManager.initialize(context, null);
            }
            if(listener != null) {
                listener.onError(3,"Admob init failed!");
            }
            AdLog.log("AdmobManager", "Admob init failed!");
            return false;
        }
        // Returns true without loading when an ad is already held. It returns false both when a
        // load starts and when an earlier load is still pending.
        boolean ready = AdmobInterstitial.getInstance().isReady();
        if(!ready) {
            AdmobInterstitial.getInstance().load(context.getApplicationContext(), listener);
        }
        return ready;
    }

    /** Loading only if ad not ready and return ad ready status. */
    public boolean loadRewarded(Context context, StatusListener listener) {
        if(!initialized) {
            if(autoInit) {
                AdmobManager.initialize(context, null);
            }
            if(listener != null) {
                // Rewarded errors use code 2, where interstitial errors use code 3.
                listener.onError(2,"Admob init failed!");
            }
            AdLog.log("AdmobManager", "Admob init failed!");
            return false;
        }
        boolean ready = RewardedAdManager.getInstance().isReady();
        if(!ready) {
            RewardedAdManager.getInstance().load(context.getApplicationContext(), listener);
        }
        return ready;
    }

    public void setAutoInit(boolean autoInit) {
        this.autoInit = autoInit;
    }

    /** Show interstitial if ready and return show status. */
    public boolean showInterstitial(AppCompatActivity activity, ViewCallback callback) {
        // Checking readiness here means the interstitial's own "Not ready" message is not sent
        // through this path.
        boolean ready = AdmobInterstitial.getInstance().isReady();
        if(ready) {
            AdmobInterstitial.getInstance().show(activity, callback);
        }
        return ready;
    }

    /** Show rewarded if ready and return show status. */
    public boolean showRewarded(Activity activity, ViewCallback callback) {
        boolean ready = RewardedAdManager.getInstance().isReady();
        if(ready) {
            RewardedAdManager.getInstance().show(activity, callback);
        }
        return ready;
    }

    public static synchronized void initialize(final Context context, final ResultCallback<Boolean> result) {
        // A call made while initialization is in progress returns without ever invoking its result
        // callback.
        if(initializing.get()) {
            return;
        }
        initializing.set(true);
        final BackgroundExecutor executor = BackgroundExecutor.getInstance();
        executor.execute(() -> doInitialize(context, result));
    }

    private static void doInitialize(Context context, ResultCallback<Boolean> result) {
        try {
            MobileAds.initialize(context, initializationStatus -> onInitComplete(result, initializationStatus));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            initializing.set(false);
        }
    }

    private static void onInitComplete(ResultCallback<Boolean> result, InitializationStatus initializationStatus) {
        // The InitializationStatus is ignored; completion alone marks success.
        initialized = true;
        if(result != null) {
            // result is called after initialized is set to true.
            result.accept(true);
        }
        AdLog.log("AdmobManager", "init");
    }
}
