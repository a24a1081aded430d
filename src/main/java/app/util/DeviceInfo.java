package app.util;

import android.content.Context;
import android.os.Build;

/**
 * The device the SDK runs on: maker, model and Android version.
 */
public final class DeviceInfo {
    private static String manufacturer;
    private static String model;
    private static int sdkVersion;

    private DeviceInfo() {
    }

    public static void init(Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
    }
}
