package support;

import android.content.Context;

/**
 * The start-up step of the app's image loading. It runs once and keeps the application context.
 */
public final class ImageInitializer {
    private static Context context;

    private ImageInitializer() {
    }

    public static void initialize(Context context) {
        if (ImageInitializer.context == null) {
            ImageInitializer.context = context.getApplicationContext();
        }
    }
}
