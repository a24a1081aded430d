/*
 * Holds one process-wide, live list of event subscribers, reached through getInstance; changes
 * made through the returned collection are seen by every caller.
 */
package registry;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import subscriber.EventSubscriber;

/**
 * Keeps the event subscribers of the app.
 */
public final class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    /**
     * Copy-on-write lets threads iterate while others add or remove, since each change copies the
     * array.
     */
    private final Collection<EventSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public Collection<EventSubscriber> getSubscribers() {
        return subscribers;
    }
}
