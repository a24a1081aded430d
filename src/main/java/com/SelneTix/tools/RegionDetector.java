package com.SelneTix.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class RegionDetector {

    /**
     * The SIM country, else the network country (ISO codes); "" when neither is known.
     */
    public static String getPhoneRegion(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String region = manager.getSimCountryIso();
        if (region == null || region.isEmpty()) {
            region = manager.getNetworkCountryIso();
        }
        return region == null ? "" : region;
    }

    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }
}
