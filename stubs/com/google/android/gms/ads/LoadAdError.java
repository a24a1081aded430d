// Stand-in for Google Mobile Ads (play-services-ads, not served by a reachable registry): loads no
// ad; every load reports a failure (code 3, no fill) on the main thread.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The error every stand-in load reports. */
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show (stand-in loads no ads).", "com.google.android.gms.ads");
    }
}
