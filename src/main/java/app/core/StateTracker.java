package app.core;

import android.content.Context;

/**
 * The SDK's tracker of the app's state, started with the application context.
 */
public final class StateTracker {
    private static final StateTracker INSTANCE = new StateTracker();

    private Context context;

    private StateTracker() {
    }

    public static StateTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
