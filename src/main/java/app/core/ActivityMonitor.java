package app.core;

import android.content.Context;

/**
 * The SDK's monitor of the app's activities, started with the application context.
 */
public final class ActivityMonitor {
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private Context context;

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
