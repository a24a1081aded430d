package app.analytics

import android.app.Application
import android.content.Context
import com.SelneTix.tools.Logger
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult

/**
 * AppsFlyer init wiring.
 */
object AppsFlyerManager : AttributionProvider {

    /**
     * Deferred deep-link one-shot guard. Set once a deep-link value has been
     * dispatched to the listener; a deferred deep link that arrives while it
     * is set is skipped and the guard is cleared.
     */
    var isDeferredHandled: Boolean = false

    private var listener: AppsFlyerConversionListener? = null

    private fun subscribeDeepLink(onDeepLinkObtainedListener: DeepLinkCallback?) {
        AppsFlyerLib.getInstance().subscribeForDeepLink(DeepLinkHandler(onDeepLinkObtainedListener))
    }

    override fun initAppsFlyer(
        application: Application,
        onDeepLinkObtainedListener: DeepLinkCallback?
    ) {
        if (Logger.isDebugEnabled()) {
            AppsFlyerLib.getInstance().setDebugLog(true)
            // With a zero minimum gap, every launch in a debug build counts as a new session.
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0)
        }

        // The deep-link listener is registered before init and start, so a deep link resolved
        // during start already has a receiver.
        subscribeDeepLink(onDeepLinkObtainedListener)
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, application)
        AppsFlyerLib.getInstance().start(application)
    }

    /**
     * Returns the AppsFlyer (AF) UID for attribution, or "null" when it is
     * unavailable.
     */
    override fun getUid(context: Context): String = try {
        // A null UID and any exception both map to the literal string "null", so callers never get
        // a Kotlin null.
        AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: "null"
    } catch (_: Exception) {
        "null"
    }

    private class DeepLinkHandler(private val callback: DeepLinkCallback?) : DeepLinkListener {
        override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
            when (deepLinkResult.status) {
                DeepLinkResult.Status.FOUND -> {
                    val deepLink = deepLinkResult.deepLink
                    // if This deepLink clicked when user enters the app after install (deferred deep link)
                    if (deepLink.isDeferred == true) {
                        if (isDeferredHandled) {
                            isDeferredHandled = false
                            // A deep link was already handled; skip this deferred one.
                            return
                        }
                    }

                    var value: String? = null
                    try {
                        // The guard is set before the value is read. Even if the read throws, the
                        // guard stays set and the callback still gets null. Non-deferred links
                        // also set it, so the next deferred link is skipped once.
                        isDeferredHandled = true
                        value = deepLink.deepLinkValue
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    callback?.onResult(value)
                }

                // NOT_FOUND and ERROR both report null, so the callback still gets exactly one
                // result.
                DeepLinkResult.Status.NOT_FOUND -> callback?.onResult(null)
                DeepLinkResult.Status.ERROR -> callback?.onResult(null)
            }
        }
    }
}
