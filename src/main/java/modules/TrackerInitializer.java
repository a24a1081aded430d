package modules;

import android.content.Context;

/**
 * The start-up step of the app's event tracking. It runs once and keeps the application context.
 */
public final class TrackerInitializer {
    private static final TrackerInitializer INSTANCE = new TrackerInitializer();

    private Context context;

    private TrackerInitializer() {
    }

    public static TrackerInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
