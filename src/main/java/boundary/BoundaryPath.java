package boundary;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import ui.geometry.AnchoredRect;

/**
 * One body boundary found by the segmentation engine, kept as its points (x, y pairs).
 */
public class BoundaryPath {
    private final List<Point> points = new ArrayList<>();

    public BoundaryPath(int[] xy) {
        if (xy != null) {
            for (int i = 0; i + 1 < xy.length; i += 2) {
                points.add(new Point(xy[i], xy[i + 1]));
            }
        }
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * The body's bounding rectangle in the engine's 256x256 space, or null when there are no
     * points.
     */
    public AnchoredRect getOutline() {
        if (points.isEmpty()) {
            return null;
        }
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (Point p : points) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        return new AnchoredRect(left, top, right - left, bottom - top);
    }
}
