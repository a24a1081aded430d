/*
 * Keeps a single shared interstitial ad behind getInstance and drives it through load, then show.
 * The loading flag and the held interstitialAd together form the state: isReady needs a held ad
 * and no pending load, and load is ignored while either is set. Load results go to the
 * StatusListener under code 3. show attaches a FullScreenContentCallback that reports to the
 * ViewCallback stored in the callback field. Showing the ad or failing to show it calls reset, so
 * a new load is needed before the next show.
 */
package app.admob;

import app.common.AdLog;
import app.common.StatusListener;
import app.common.ViewCallback;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitial {
    static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Cleared by each load callback and by reset. Callbacks check it to decide whether their
     * result still applies.
     */
    boolean loading;
    InterstitialAd interstitialAd;

    StatusListener listener;
    /**
     * Replaced on every show call; the full-screen callbacks read this field when they fire, not a
     * captured copy.
     */
    ViewCallback callback;
    /**
     * Wall-clock milliseconds recorded when the ad content appears.
     */
    long lastShownTime;

    protected static AdmobInterstitial getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Class initialization creates the instance only once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        static final AdmobInterstitial instance = new AdmobInterstitial();
    }

    /**
     * Besides dropping the ad, clearing loading makes a still-pending load callback discard its
     * result.
     */
    public void reset() {
        interstitialAd = null;
        loading = false;
    }

    public boolean isReady() {
        return !loading && interstitialAd != null;
    }

    public void load(Context context, StatusListener statusListener) {
        // A second call while loading, or while an ad is held, does not start a request and does
        // not store its listener.
        if(loading || interstitialAd != null) {
            return;
        }
        loading = true;
        this.listener = statusListener;
        InterstitialAd.load(context.getApplicationContext(), adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                // If reset ran while the request was pending, loading is false and this late ad is
                // dropped.
                if(!loading) {
                    return;
                }
                interstitialAd = ad;
                loading = false;
                if(statusListener != null) {
                    statusListener.onStatus(3, ad.getResponseInfo().toString());
                }
                AdLog.log("AdmobInterstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Same as in onAdLoaded: a failure that arrives after reset is ignored.
                if(!loading) {
                    return;
                }
                interstitialAd = null;
                loading = false;
                if(statusListener != null) {
                    statusListener.onError(3, loadAdError.getMessage());
                }
                AdLog.log("AdmobInterstitial", "onAdFailedToLoad");
            }
        });
    }

    /** Check ready first using {@link AdmobInterstitial#isReady()}. */
    public void show(AppCompatActivity activity, ViewCallback callback) {
        // Stored before the readiness check, so even a failed call replaces the listener that
        // later full-screen events use.
        this.callback = callback;
        if(!isReady()) {
            if(callback != null) {
                callback.onMessage(3, "Not ready");
            }
            return;
        }
        // The callback must be attached before show so that the show, dismiss and failure events
        // reach it.
        attachFullScreenCallback(interstitialAd);
        interstitialAd.show(activity);
    }

    private void attachFullScreenCallback(InterstitialAd ad){
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if(callback != null) {
                    // On dismissal the listener receives onHide and then onShow, both with code 3.
                    callback.onHide(3);
                }
                if(callback != null) {
                    callback.onShow(3);
                }
                AdLog.log("AdmobInterstitial","onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Clearing the state lets the next load start a fresh request.
                reset();
                if(callback != null) {
                    callback.onMessage(3, adError.toString());
                }
                AdLog.log("AdmobInterstitial","onAdFailedToShowFullScreenContent");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdLog.log("AdmobInterstitial","onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // The ad is dropped as soon as it appears, so isReady turns false while it is
                // still on screen.
                reset();
                lastShownTime = System.currentTimeMillis();
                AdLog.log("AdmobInterstitial","onAdShowedFullScreenContent");
            }
        });
    }
}
