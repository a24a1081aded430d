/*
 * Builds a frame-shaped path from a border rectangle inside a scope: an outer rectangle minus an
 * inner rounded one, filled rather than stroked. buildBorder must run before getPath or getBounds
 * return anything but null, and each call replaces path, bounds and style.
 */
package graphics.shape;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import ui.geometry.AnchoredRect;

public class BorderShape {


    /**
     * Outward push for edges that lie on the scope's border; it starts at 0.
     */
    float inset = 0;

    public
    Paint.Style style;
    public float strokeWidth;
    Path
            path;
    public int
            color;
    public float
            radius;
    RectF

            bounds;
    PathEffect
            effect;

    private void updateBounds(AnchoredRect rect) {
        // Right and bottom are the anchor plus the size.
        bounds = new RectF(rect.getAnchorX(), rect.getAnchorY(), rect.getWidth() + rect.getAnchorX(), rect.getHeight() + rect.getAnchorY());

    }


    // 描边宽度大于0时外扩1
    private float insetForStroke() {

        return strokeWidth > 0 ? 1 : 0;

    }


    public Path buildBorder(AnchoredRect scope, AnchoredRect border) {
        updateBounds(border);


        path = new Path();


        // Edges on the scope's border move out by inset; the other edges move out by
        // insetForStroke.
        float left = getBounds().left == 0 ? getBounds().left - inset : getBounds().left - insetForStroke();


        float top = getBounds().top == 0 ? getBounds().top - inset : getBounds().top - insetForStroke();


        float right = getBounds().right == scope.getWidth() ? getBounds().right + inset : getBounds().right + insetForStroke();


        float bottom = getBounds().bottom == scope.getHeight() ? getBounds().bottom + inset : getBounds().bottom + insetForStroke();


        RectF outer = new RectF(left, top, right, bottom);

        path.addRect(outer, Path.Direction.CW);


        Path innerPath = new Path();


        // The inner rectangle is cut in by the full stroke on scope edges and by half the stroke
        // elsewhere. For example, stroke 4 and a border at 10,10 sized 100x50 in a 200x200 scope
        // give an outer 9,9,111,61 and an inner 12,12,108,58.
        left = getBounds().left == 0 ? getBounds().left + strokeWidth : getBounds().left + strokeWidth / 2;


        top = getBounds().top == 0 ? getBounds().top + strokeWidth : getBounds().top + strokeWidth / 2;


        right = getBounds().right == scope.getWidth() ? getBounds().right - strokeWidth : getBounds().right - strokeWidth / 2;


        bottom = getBounds().bottom == scope.getHeight() ? getBounds().bottom - strokeWidth : getBounds().bottom - strokeWidth / 2;


        RectF inner = new RectF(left, top, right, bottom);

        innerPath.addRoundRect(inner, radius, radius, Path.Direction.CW);
        // Subtracting the inner shape leaves only the frame, which is why the style becomes FILL.
        path.op(innerPath, Path.Op.DIFFERENCE);

        style = Paint.Style.FILL;
        return path;
    }


    public Path getPath() {
        return path;
    }

    public PathEffect getEffect() {
        return effect;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
