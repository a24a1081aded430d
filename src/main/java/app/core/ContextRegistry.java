/*
 * Holds one eagerly created instance whose init keeps the application context rather than the
 * passed one, so passing an activity does not retain it.
 */
package app.core;

import android.content.Context;

/**
 * Keeps the application context for the SDK's parts.
 */
public final class ContextRegistry {
    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private Context context;

    private ContextRegistry() {
    }

    public static ContextRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
