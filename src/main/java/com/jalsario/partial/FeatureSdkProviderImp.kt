/*
 * ARouter-registered provider that exposes the shared AppsFlyerManager object as the attribution
 * tracker, along with a consent controller; init does nothing.
 */
package com.jalsario.partial

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import consent.ConsentHelper
import privacy.ConsentController
import sdk.AppsFlyerProvider
import app.analytics.AppsFlyerManager
import app.analytics.AttributionProvider

@Route(path = "/partial/partial")
class FeatureSdkProviderImp : AppsFlyerProvider, IProvider {

    override val trackingProvider: AttributionProvider
        get() = AppsFlyerManager

    override fun init(context: Context?) {
    }

    /**
     * Each read constructs a new ConsentHelper, and no instance is cached.
     */
    override val consentProvider: ConsentController
        get() = ConsentHelper()
}
