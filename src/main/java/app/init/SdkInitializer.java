/*
 * Static entry point over one shared SdkCore; init always passes on the application Context of the
 * Context it is given.
 */
package app.init;

import android.content.Context;

public final class SdkInitializer {
    private static SdkCore core = new SdkCore();

    public static void init(Context context) {
        core.initialize(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return core.isInitialized();
    }
}
