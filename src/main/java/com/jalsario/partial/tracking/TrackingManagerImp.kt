/*
 * Tracking provider, found through ARouter, that forwards events, the user id, user properties, ad
 * consent and exceptions to one lazily created FirebaseTracker. Calls that carry an empty or null
 * string are dropped before they reach the tracker, while ad consent and exceptions always pass
 * through.
 */
package com.jalsario.partial.tracking

import android.content.Context
import android.os.Bundle
import app.analytics.TrackingManager
import app.analytics.FirebaseTracker
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider

@Route(path = "/partial/tracking")
class TrackingManagerImp : TrackingManager(), IProvider {

    /**
     * Created on first use, so a provider that is never called never builds a tracker.
     */
    private val tracker by lazy {
        FirebaseTracker()
    }

    private val className = this::class.java.simpleName

    override fun logEvent(msg: Bundle, key: String) {
        if (key.isEmpty()) return
        tracker.logEvent(msg, key, true)
    }

    override fun logEventWithParam(eventName: String, key: String, value: String) {
        // All three strings must be non-empty, and one empty value discards the whole event.
        if (eventName.isEmpty() || key.isEmpty() || value.isEmpty()) return
        tracker.logEventWithParam(eventName, key, value, true)
    }

    override fun setUserId(id: String?) {
        if (id.isNullOrEmpty()) return
        tracker.setUserId(id, true)
    }

    override fun setAdConsent(haveAdConsent: Boolean) {
        tracker.setAdConsent(haveAdConsent)
    }

    override fun setUserProperty(name: String, value: String) {
        if (name.isEmpty() || value.isEmpty()) return
        tracker.setUserProperty(name, value, true)
    }

    override fun recordException(e: Throwable) {
        tracker.recordException(e)
    }

    override fun init(context: Context) {

    }
}
