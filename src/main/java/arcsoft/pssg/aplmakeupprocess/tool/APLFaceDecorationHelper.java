package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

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

    /**
     * The face points a hair decoration template's key points stand for. Templates list their key
     * points in the face's landmark order, so these are the face's landmarks as they are (a copy);
     * the fit pairs them with the template's by index.
     */
    public static ArrayList<Point> getHairDecorationStandardPts(ArrayList<Point> facePoints) {
        return facePoints == null ? new ArrayList<>() : new ArrayList<>(facePoints);
    }
}
