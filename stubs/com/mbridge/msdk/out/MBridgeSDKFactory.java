// Stand-in for the Mintegral ads SDK (com.mbridge.msdk, not served by a reachable registry): no ad
// network is contacted; the privacy flags the app hands over are only kept here.
package com.mbridge.msdk.out;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
