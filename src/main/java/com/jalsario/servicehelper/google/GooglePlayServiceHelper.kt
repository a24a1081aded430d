/*
 * ARouter provider that checks whether Google Play services are usable and reads the device's
 * advertising ID.
 */
package com.jalsario.servicehelper.google

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import services.ServiceHelper

@Route(path = "/servicehelper/core")
class GooglePlayServiceHelper : ServiceHelper, IProvider {

    override fun isServiceAvailable(context: Context): Boolean {
        // Only SUCCESS counts as available; states such as missing or outdated services return
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
    }

    override fun getAdvertisingId(context: Context): String? {
        // getAdvertisingIdInfo blocks and must run off the main thread. Any exception, including
        // the one thrown on the main thread, is printed and turned into null.
        return try {
            val adInfo =
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun init(context: Context?) {
    }
}
