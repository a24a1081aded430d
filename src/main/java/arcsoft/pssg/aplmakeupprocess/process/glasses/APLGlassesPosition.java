/*
 * Holds where a glasses overlay sits, as an anchor point, a scale and a rotation, set once through
 * initWith and read back by getters; the Point is kept by reference, so later changes to it show
 * here.
 */
package arcsoft.pssg.aplmakeupprocess.process.glasses;

import android.graphics.Point;

public class APLGlassesPosition {
    private Point anchor;
    private float scale;
    private float rotation;

    APLGlassesPosition(Point anchor, float scale, float rotation) {
        this.anchor = anchor;
        this.scale = scale;
        this.rotation = rotation;
    }

    public static APLGlassesPosition initWith(Point anchor, float scale, float rotation) {
        return new APLGlassesPosition(anchor, scale, rotation);
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public Point getAnchor() {
        return anchor;
    }
}
