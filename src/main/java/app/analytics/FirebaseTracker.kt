package app.analytics

import android.app.Application
import android.os.Bundle
import android.util.Log
import com.SelneTix.tools.Logger
import com.alibaba.android.arouter.launcher.ARouter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.properties.Delegates
import app.base.ResourceProvider

/**
 * Firebase Analytics business tracker:
 * - logEvent(Bundle, tag) / logEventWithParam — the business event paths.
 * - setAdConsent / setUserId / setUserProperty.
 * - recordException — Crashlytics non-fatal logging.
 */
class FirebaseTracker {
    /**
     * Reading this before it is assigned throws IllegalStateException. It is assigned only when
     * the router path resolves to a ResourceProvider.
     */
    private var appApplication: Application by Delegates.notNull()

    init {
        val resourceService = ARouter.getInstance().build("/base/resource").navigation()
        // If the route yields anything else, every tracker method that needs the application
        // throws.
        if (resourceService is ResourceProvider) {
            appApplication = resourceService.getApplication()
        }
    }

    // ========== Logger helper ==========

    /**
     * Lazily resolves once per instance whether the "trackingTag" log tag is
     * enabled at DEBUG level.
     */
    private val debugLogEnabled: Boolean by lazy {
        // This is evaluated once per instance, so later changes to the tag's log level are not
        // picked up.
        Log.isLoggable("trackingTag", Log.DEBUG)
    }

    /**
     * Logs through Logger under "FlurryEvent", only when the "trackingTag"
     * log tag is enabled at DEBUG level.
     */
    private fun logDebugEvent(message: String) {
        if (debugLogEnabled) {
            Logger.logInfo("FlurryEvent", message)
        }
    }

    // ========== Trackers ==========

    fun recordException(throwable: Throwable?) {
        try {
            // A null throwable fails the !! and is swallowed by the catch, so null records
            // nothing. Crashlytics errors are swallowed as well.
            FirebaseCrashlytics.getInstance().recordException(throwable!!)
        } catch (_: Exception) {}
    }

    fun logEvent(bundle: Bundle, eventName: String, debugInfo: Boolean) {
        // The event is always sent; the debug flags only gate local logging.
        FirebaseAnalytics.getInstance(appApplication).logEvent(eventName, bundle)
        // Logging needs three things: Logger debug enabled, debugInfo set, and the trackingTag tag
        // loggable at DEBUG.
        if (Logger.isDebugEnabled() && debugInfo) {
            logDebugEvent("[eventName] = $eventName, [Value] = $bundle")
        }
    }

    /** Single-parameter [logEvent] convenience overload. */
    fun logEventWithParam(eventName: String, propertyName: String, propertyValue: String, debugInfo: Boolean) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(appApplication)
        val bundle = Bundle()
        bundle.putString(propertyName, propertyValue)
        firebaseAnalytics.logEvent(eventName, bundle)
        if (Logger.isDebugEnabled() && debugInfo) {
            logDebugEvent("[eventName] = $eventName, [key] = $propertyName,  [Value] = $propertyValue")
        }
    }

    fun setAdConsent(granted: Boolean) {
        // One status applies to both ad personalization and ad user data consent.
        val status = if (granted) FirebaseAnalytics.ConsentStatus.GRANTED
        else FirebaseAnalytics.ConsentStatus.DENIED
        FirebaseAnalytics.getInstance(appApplication).setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to status,
                FirebaseAnalytics.ConsentType.AD_USER_DATA to status
            )
        )
    }

    fun setUserId(userId: String, debugInfo: Boolean) {
        FirebaseAnalytics.getInstance(appApplication).setUserId(userId)
        if (Logger.isDebugEnabled() && debugInfo) {
            logDebugEvent("[userId] = $userId")
        }
    }

    fun setUserProperty(propertyName: String, value: String, debugInfo: Boolean) {
        FirebaseAnalytics.getInstance(appApplication).setUserProperty(propertyName, value)
        if (Logger.isDebugEnabled() && debugInfo) {
            logDebugEvent("[propertyName] = $propertyName, [propertyValue] = $value")
        }
    }
}
