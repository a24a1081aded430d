package app.common;

import android.app.Application;

import app.admob.AdmobManager;

/**
 * Starts the ad SDK once ads are enabled for the user.
 */
public final class AdInitializer {
    private AdInitializer() {
    }

    public static void init(Application application) {
        AdmobManager.initialize(application, null);
    }
}
