package app.assets;

import android.view.MotionEvent;

/**
 * Geometry of touch gestures.
 */
public class GestureMath {

    /** Distance between the first two pointers of the event. */
    public static float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
