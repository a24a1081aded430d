/*
 * Holds a rectangle twice: as an anchor point plus a size, and as left/top/right/bottom edges with
 * a RectF copy. The constructor fills both forms from the same numbers. The fields are public, so
 * edits to one form do not update the other. Getters that read the anchor or size return 0 when
 * that field is null.
 */
package ui.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

public class AnchoredRect {
    public PointF anchor;
    public Pair2<Float> size;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public RectF bounds;

    public AnchoredRect(float x, float y, float width, float height) {
        anchor = new PointF(x, y);
        size = new Pair2<>(width, height);
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
        bounds = new RectF(left, top, right, bottom);
    }

    public static AnchoredRect scaleCentered(AnchoredRect rect, float scale) {
        // A null rect or a scale of zero or less returns the same instance unchanged.
        if (rect == null || scale <= 0f) {
            return rect;
        }

        // Rounding up can shift the center slightly. For example, a 10x10 rect at (0,0) scaled by
        // 1.5 gets width 15 and left ceil(5 - 7.5) = -2, so its center moves from 5 to 5.5.
        double width = Math.ceil(rect.getWidth() * scale);
        double height = Math.ceil(rect.getHeight() * scale);
        double left = Math.ceil(rect.getCenterX() - (width / 2.0));
        double top = Math.ceil(rect.getCenterY() - (height / 2.0));

        float l = (float) left;
        float w = (float) width;
        float t = (float) top;
        float h = (float) height;
        return new AnchoredRect(l, t, w, h);
    }

    /**
     * The center comes from the edge fields, while getWidth and getHeight read size. The two agree
     * only until a field is changed directly.
     */
    public float getCenterX() {
        return (left + right) / 2.0f;
    }

    public float getCenterY() {
        return (top + bottom) / 2.0f;
    }

    public RectF toRectF() {
        return new RectF(left, top, right, bottom);
    }

    public float getHeight() {
        if (size != null) {
            return size.second;
        }
        return 0f;
    }

    /**
     * Computed from anchor plus size, not from the right field.
     */
    public float getRightEdge() {
        if (anchor != null && size != null) {
            return anchor.x + size.first;

        }
        return 0f;
    }

    public float getBottomEdge() {
        if (anchor != null && size != null) {
            return anchor.y + size.second;

        }
        return 0f;
    }

    public float getAnchorX() {
        if (anchor != null) {
            return anchor.x;
        }
        return 0f;
    }

    public float getAnchorY() {
        if (anchor != null) {
            return anchor.y;
        }
        return 0f;
    }

    public AnchoredRect scale(float scale) {
        return scaleCentered(this, scale);
    }

    public float getWidth() {
        if (size != null) {
            return size.first;
        }
        return 0f;
    }
}
