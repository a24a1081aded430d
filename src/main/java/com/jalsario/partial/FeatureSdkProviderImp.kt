package com.jalsario.partial

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import consent.ConsentHelper
import consent.ConsentProvider
import sdk.AppsFlyerProvider
import app.analytics.AppsFlyerManager
import app.analytics.TrackingProvider

@Route(path = "/partial/partial")
class FeatureSdkProviderImp : AppsFlyerProvider, IProvider {

    /**
     * Every read returns AppsFlyerManager itself, so nothing is created per call.
     */
    override val trackingProvider: TrackingProvider
        get() = AppsFlyerManager

    override fun init(context: Context?) {
    }

    /**
     * A new ConsentHelper is created on every read of this property.
     */
    override val consentProvider: ConsentProvider
        get() = ConsentHelper()
}
