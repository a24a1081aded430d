package com.SelneTix.tools;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

    /**
     * The device's Android id, "" when none is available.
     */
    public static String getDeviceToken(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
