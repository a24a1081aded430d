// Stand-in for the Vungle (Liftoff) ads SDK (com.vungle.ads, not served by a reachable registry):
// no ad network is contacted; the privacy flags the app hands over are only kept here.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static volatile Boolean gdprConsent;
    private static volatile String gdprConsentMessageVersion;
    private static volatile Boolean ccpaStatus;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
        gdprConsentMessageVersion = consentMessageVersion;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }
}
