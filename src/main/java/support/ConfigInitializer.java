package support;

import android.content.Context;

/**
 * The start-up step of the app's configuration. It runs once and keeps the application context.
 */
public final class ConfigInitializer {
    private static Context context;

    private ConfigInitializer() {
    }

    public static void initialize(Context context) {
        if (ConfigInitializer.context == null) {
            ConfigInitializer.context = context.getApplicationContext();
        }
    }
}
