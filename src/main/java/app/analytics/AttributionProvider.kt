package app.analytics

import android.app.Application
import attribution.UidProvider

/** Composition of [UidProvider] attribution + AppsFlyer init wiring. */
interface AttributionProvider : UidProvider {
    /**
     * The callback may be null. Implementations pass deep-link results to it.
     */
    fun initAppsFlyer(application: Application, callback: DeepLinkCallback?)
}
