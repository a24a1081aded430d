package support;

import android.content.Context;

/**
 * The start-up step of the app's resources. It runs once and keeps the application context.
 */
public final class ResourceInitializer {
    private static Context context;

    private ResourceInitializer() {
    }

    public static void initialize(Context context) {
        if (ResourceInitializer.context == null) {
            ResourceInitializer.context = context.getApplicationContext();
        }
    }
}
