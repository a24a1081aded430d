// Stand-in for Google Mobile Ads (play-services-ads, not served by a reachable registry): loads no
// ad; every load reports a failure (code 3, no fill) on the main thread.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
