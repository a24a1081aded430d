package modules;

import android.content.Context;

/**
 * The start-up step of the app's logging. It runs once and keeps the application context.
 */
public final class LogInitializer {
    private static final LogInitializer INSTANCE = new LogInitializer();

    private Context context;

    private LogInitializer() {
    }

    public static LogInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
