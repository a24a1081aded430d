package app.core;

import android.content.Context;

/**
 * The SDK's monitor of the app's views, started with the application context.
 */
public final class ViewMonitor {
    private static final ViewMonitor INSTANCE = new ViewMonitor();

    private Context context;

    private ViewMonitor() {
    }

    public static ViewMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
