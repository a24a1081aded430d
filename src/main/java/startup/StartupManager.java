/*
 * Static front for one StartupInitializer created at class load; it passes the application
 * context, so setup runs once per loaded class.
 */
package startup;

import android.content.Context;

public final class StartupManager {
    private static StartupInitializer initializer;

    static {
        StartupManager.initializer = new StartupInitializer();
    }

    public static void initialize(final Context context) {
        StartupManager.initializer.initialize(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return StartupManager.initializer.isInitialized();
    }
}
