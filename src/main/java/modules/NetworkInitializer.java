package modules;

import android.content.Context;

/**
 * The start-up step of the app's networking. It runs once and keeps the application context.
 */
public final class NetworkInitializer {
    private static final NetworkInitializer INSTANCE = new NetworkInitializer();

    private Context context;

    private NetworkInitializer() {
    }

    public static NetworkInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
