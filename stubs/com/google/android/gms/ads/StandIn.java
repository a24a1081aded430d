// Stand-in for Google Mobile Ads (play-services-ads, not served by a reachable registry): loads no
// ad; every load reports a failure (code 3, no fill) on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts the stand-in's results on the main thread, as the real SDK does. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static <T> void failLoad(AdLoadCallback<T> callback) {
        if (callback != null) {
            post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }
}
