package subscriber;

import android.view.View;

/**
 * A party that listens for the app's events on behalf of a view on screen.
 */
public interface EventSubscriber {
    View getHostView();

    /** The subscriber's id: the report tasks reach the subscribers whose ids they name. */
    String getId();

    /** Where this subscriber's events and reports go. */
    EventPublisher getPublisher();
}
