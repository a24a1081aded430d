package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Placement of a face decoration (glasses, hair decoration) template on the photo.
 */
public final class APLFaceDecorationHelper {

    private APLFaceDecorationHelper() {
    }

    /**
     * Maps template pixels onto the photo: scaled by originScale into the rect, then scaled by the
     * user's scale and rotated by angle (degrees) about the rect's centre, then moved by the offset.
     */
    public static Matrix getFaceDecorationRenderMatrix(Rect rect, float originScale, float scale, float angle,
                                                       float offsetX, float offsetY) {
        Matrix matrix = new Matrix();
        if (rect == null) {
            return matrix;
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        matrix.postScale(originScale, originScale);
        matrix.postTranslate(rect.left, rect.top);
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(angle, cx, cy);
        matrix.postTranslate(offsetX, offsetY);
        return matrix;
    }
}
