package subscriber;

import android.view.View;

/**
 * A party that listens for the app's events on behalf of a view on screen.
 */
public interface EventSubscriber {
    View getHostView();
}
