@file:JvmName("PrivacyConsent")

package app.common

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.vungle.ads.VunglePrivacySettings

/**
 * Sets GDPR consent status and relays it to the AppLovin, Vungle and Mintegral SDKs.
 */
fun setGdprConsent(context: Context, consent: Boolean) {
    val sdkVersion = "v1.0.0"

    // AppLovin
    AppLovinPrivacySettings.setHasUserConsent(consent, context)

    // Vungle
    VunglePrivacySettings.setGDPRStatus(consent, sdkVersion)

    // Mintegral
    MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
        context,
        if (consent) 1 else 0
    )
}

/**
 * Sets CCPA Do Not Sell status and relays it to the AppLovin, Vungle and Mintegral SDKs.
 */
fun setCcpaConsent(context: Context, consent: Boolean) {
    // AppLovin
    AppLovinPrivacySettings.setDoNotSell(!consent, context)

    // Vungle
    VunglePrivacySettings.setCCPAStatus(consent)

    // Mintegral
    MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(!consent)
}

fun setConsent(tag: String?, gdprConsent: Boolean, ccpaConsent: Boolean) {
    // Intentionally does nothing.
}
