package sdk

import app.analytics.AttributionProvider
import privacy.ConsentController

/**
 * The partner-SDK service registered under `/partial/partial`: attribution and consent.
 */
interface AppsFlyerProvider {
    val trackingProvider: AttributionProvider

    val consentProvider: ConsentController
}
