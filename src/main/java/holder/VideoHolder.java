package holder;

import android.view.View;

/**
 * A list item that plays while it is the most exposed item of its list.
 */
public interface VideoHolder {
    /** The item became the most exposed one: start its video. */
    void activate(View view, int position);

    /** Another item took over, or this one left the screen. */
    void deactivate(View view, int position);
}
