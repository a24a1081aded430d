package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;

import java.util.ArrayList;

/**
 * Where a texture stick template lands on a face: the similarity transform from the template's
 * feature points to the face's key points, and the template's mask rect through it.
 */
public final class APLCaculateTextureStickRectHelper {

    private APLCaculateTextureStickRectHelper() {
    }

    /**
     * Fits the template feature points (x, y pairs) to the face key points of the same index;
     * [a, b, tx, ty] as in APLAffineImageHelper, null when there are too few points.
     */
    public static ArrayList<Float> getTextureStickAffineMatrix(float[] allKeyPoints, int[] features) {
        if (allKeyPoints == null || features == null) {
            return null;
        }
        int n = Math.min(features.length / 2, allKeyPoints.length / 2);
        ArrayList<Point> src = new ArrayList<>();
        ArrayList<Point> dst = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            src.add(new Point(features[2 * i], features[2 * i + 1]));
            dst.add(new Point(Math.round(allKeyPoints[2 * i]), Math.round(allKeyPoints[2 * i + 1])));
        }
        return APLAffineImageHelper.caculateLeastSquareParam(src, dst);
    }

    /**
     * The mask rect on the photo: through the transform, then scaled and rotated about its centre
     * by the placement and moved by the placement's offset (a fraction of its size).
     */
    public static RectF getTextureStickRect(APLMakeupParamInfo paramInfo, Rect maskRect, ArrayList<Float> affine) {
        RectF rect = new RectF(maskRect != null ? maskRect : new Rect());
        if (affine != null && affine.size() >= 4) {
            float a = affine.get(0), b = affine.get(1);
            Matrix m = new Matrix();
            m.setValues(new float[]{a, -b, affine.get(2), b, a, affine.get(3), 0, 0, 1});
            m.mapRect(rect);
        }
        if (paramInfo != null) {
            Matrix m = new Matrix();
            m.postScale(paramInfo.getScale(), paramInfo.getScale(), rect.centerX(), rect.centerY());
            m.postRotate(paramInfo.getAngle(), rect.centerX(), rect.centerY());
            m.postTranslate(paramInfo.getOffsetX() * rect.width(), paramInfo.getOffsetY() * rect.height());
            m.mapRect(rect);
        }
        return rect;
    }
}
