// Stand-in for the Mintegral ads SDK (com.mbridge.msdk, not served by a reachable registry): no ad
// network is contacted; the privacy flags the app hands over are only kept here.
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDK {
    private volatile int consentStatus = -1;
    private volatile boolean doNotTrack;

    MBridgeSDK() {
    }

    /** 1 = consent given, 0 = refused. */
    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }
}
