/*
 * Callbacks for a crop view: hit-testing touches, moving indexed points or edges, bitmap changes.
 */
package graphics.shape;

import android.graphics.Bitmap;
import android.graphics.PointF;

public interface CropListener {
    void onPointMoved(PointF delta, int index);

    int hitTest(float x, float y);

    void onEdgeMoved(float x, int index);

    void onBitmapChanged(Bitmap bitmap);
}
