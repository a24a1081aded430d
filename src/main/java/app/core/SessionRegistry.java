package app.core;

import android.content.Context;

import java.util.UUID;

/**
 * Starts the SDK's session: a new id and the time it began.
 */
public final class SessionRegistry {
    private static final SessionRegistry INSTANCE = new SessionRegistry();

    private String sessionId;
    private long startTime;

    private SessionRegistry() {
    }

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
    }
}
