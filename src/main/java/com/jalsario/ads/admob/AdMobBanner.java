/*
 * Shows a standard-size AdMob banner inside a page and ties the banner to the host's lifecycle
 * events. attach must run first: it builds the AdView, makes it the page content and starts one ad
 * request. Pause, resume and destroy events, delivered through the lifecycle annotations, are
 * passed to the view while it exists, and destroy also drops it. An inner listener marks the page
 * active when an ad loads and reports success or failure, tagged 1, to the listener field.
 */
package com.jalsario.ads.admob;

import app.common.AdLog;
import app.common.PageLifecycle;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBanner extends PageLifecycle implements LifecycleObserver {
    static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Static, so it is shared by every instance, and the latest attach overwrites it; an order of
     * 3 gives 3000.
     */
    static int refreshMillis = 0;
    AdView adView;

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void endLife() {
        AdLog.log("AdMobBanner", "endLife");
        super.endLife();
        // Reading into a local and clearing the field makes a second endLife, or one before
        // attach, skip the view.
        BaseAdView view = adView;
        if(view != null){
            view.destroy();
            adView = null;
        }
    }

    @Override
    public void attach(Activity activity, ViewGroup parent) {
        super.attach(activity, parent);
        AdLog.log("AdMobBanner", "startLife");
        adView = new AdView(activity);
        setContentView(adView);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        refreshMillis = getOrder()* 1000;

        // The listener is set before loadAd so this request's callbacks reach it.
        AdListener adListener = new BannerAdListener();
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdLog.log("AdMobBanner", "loadAd");
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pauseLife() {
        AdLog.log("AdMobBanner", "pauseLife");
        super.pauseLife();
        BaseAdView view = adView;
        if(view != null){
            view.pause();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumeLife() {
        AdLog.log("AdMobBanner", "resumeLife");
        super.resumeLife();
        BaseAdView view = adView;
        if(view != null){
            view.resume();
        }
    }

    private class BannerAdListener extends AdListener{
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            setActive(true);
            if(listener != null){
                // Stays empty when the view is gone or has no response info.
                String adInfo = "";
                BaseAdView view = adView;
                if (view != null && view.getResponseInfo() != null) {
                    adInfo = adView.getResponseInfo().toString();
                }
                listener.onLoaded(1, adInfo);
            }
            AdLog.log("AdMobBanner", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if(listener != null){
                // Failures reuse code 1 and leave the active state unchanged.
                listener.onFailed(1, loadAdError.toString());
            }
            AdLog.log("AdMobBanner", "onAdFailedToLoad");
        }
    }
}
