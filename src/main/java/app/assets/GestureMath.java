package app.assets;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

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

    /** Whether the point lies inside the polygon (even-odd rule, by casting a ray along x). */
    public static boolean contains(List<? extends PointF> polygon, PointF point) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
