// Stand-in for Google Mobile Ads (play-services-ads, not served by a reachable registry): loads no
// ad; every load reports a failure (code 3, no fill) on the main thread.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
