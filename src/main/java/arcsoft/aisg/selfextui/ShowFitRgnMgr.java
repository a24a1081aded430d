package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Works out how the image is fitted into the view: the base image-to-view matrix (the oriented
 * image fitted into the fitting bound, centred), the scale/offset that shows the whole image or
 * the active face best, and the offset that keeps a moved image inside the bound.
 */
class ShowFitRgnMgr {

    /** What the manager reads from its view. */
    interface FitRgnMgrCallback {
        int getCtrlWidth();

        int getCtrlHeight();

        RawImage RawImageObj();

        Matrix getWorldMatrix();

        Rect getShadowMargin();
    }

    /** The face is shown this many times its own size. */
    private static final float FACE_SHOW_FACTOR = 2.0f;

    private FitRgnMgrCallback m_callback;
    private Rect m_activeFaceRect;
    private Rect m_targetRegion;
    private GLImageView.GLIVMinShowType m_minShowType = GLImageView.GLIVMinShowType.FITIN;

    ShowFitRgnMgr(FitRgnMgrCallback callback) {
        m_callback = callback;
    }

    void recycle() {
        m_callback = null;
        m_activeFaceRect = null;
        m_targetRegion = null;
    }

    Rect getActiveFaceRect() {
        return m_activeFaceRect;
    }

    void setActiveFaceRect(Rect faceRect) {
        m_activeFaceRect = (faceRect == null || faceRect.isEmpty()) ? null : new Rect(faceRect);
    }

    /** True when the region changed. */
    boolean setTargetRegion(Rect region) {
        Rect newRegion = (region == null || region.isEmpty()) ? null : new Rect(region);
        if (newRegion == null ? m_targetRegion == null : newRegion.equals(m_targetRegion)) {
            return false;
        }
        m_targetRegion = newRegion;
        return true;
    }

    /** True when the type changed. */
    boolean setMinShowType(GLImageView.GLIVMinShowType minShowType) {
        if (minShowType == null || minShowType == m_minShowType) {
            return false;
        }
        m_minShowType = minShowType;
        return true;
    }

    /** The view area the image is fitted into: the target region, else the view less the shadow margin. */
    Rect retrieveFittingBound() {
        if (m_targetRegion != null) {
            return new Rect(m_targetRegion);
        }
        Rect bound = new Rect(0, 0, ctrlWidth(), ctrlHeight());
        Rect margin = m_callback != null ? m_callback.getShadowMargin() : null;
        if (margin != null) {
            bound.left += margin.left;
            bound.top += margin.top;
            bound.right -= margin.right;
            bound.bottom -= margin.bottom;
        }
        return bound;
    }

    private int ctrlWidth() {
        return m_callback != null ? m_callback.getCtrlWidth() : 0;
    }

    private int ctrlHeight() {
        return m_callback != null ? m_callback.getCtrlHeight() : 0;
    }

    private RawImage image() {
        RawImage img = m_callback != null ? m_callback.RawImageObj() : null;
        return (img != null && img.imageWidth() > 0 && img.imageHeight() > 0) ? img : null;
    }

    /** Rotation of the raw image by its orientation, moved back to the positive quadrant. */
    private static Matrix orientMatrix(RawImage img) {
        Matrix m = new Matrix();
        int deg = img.getCWDegree();
        m.setRotate(deg);
        RectF r = new RectF(0, 0, img.imageWidth(), img.imageHeight());
        m.mapRect(r);
        m.postTranslate(-r.left, -r.top);
        return m;
    }

    /** Matrix fitting the image region (raw image coordinates) into the bound, centred. */
    private Matrix fitMatrix(RawImage img, RectF imgRegion, boolean fitOut) {
        Matrix m = orientMatrix(img);
        RectF r = new RectF(imgRegion);
        m.mapRect(r);
        Rect bound = retrieveFittingBound();
        if (r.width() <= 0 || r.height() <= 0 || bound.isEmpty()) {
            return m;
        }
        float sx = bound.width() / r.width();
        float sy = bound.height() / r.height();
        float s = fitOut ? Math.max(sx, sy) : Math.min(sx, sy);
        m.postScale(s, s);
        m.postTranslate(bound.centerX() - r.centerX() * s, bound.centerY() - r.centerY() * s);
        return m;
    }

    private Matrix baseMatrix(RawImage img) {
        return fitMatrix(img, new RectF(0, 0, img.imageWidth(), img.imageHeight()),
                m_minShowType == GLImageView.GLIVMinShowType.FITOUT);
    }

    /** Image-to-view matrix: the base fit followed by the view's world (pan/zoom) matrix. */
    Matrix makeImg2ViewMatrix(Matrix toViewMatrix) {
        Matrix result = toViewMatrix != null ? toViewMatrix : new Matrix();
        RawImage img = image();
        if (img == null) {
            result.reset();
        } else {
            result.set(baseMatrix(img));
        }
        if (m_callback != null && m_callback.getWorldMatrix() != null) {
            result.postConcat(m_callback.getWorldMatrix());
        }
        return result;
    }

    private static float scaleOf(Matrix m) {
        return m.mapRadius(1.0f);
    }

    /** out[0]: current zoom relative to the whole-image fit; out[1], out[2]: the world offset. */
    boolean calcCurrentScaleOffset(float[] out) {
        if (out == null || out.length < 3 || image() == null || m_callback == null) {
            return false;
        }
        Matrix world = m_callback.getWorldMatrix() != null ? m_callback.getWorldMatrix() : new Matrix();
        float[] v = new float[9];
        world.getValues(v);
        out[0] = scaleOf(world);
        out[1] = v[Matrix.MTRANS_X];
        out[2] = v[Matrix.MTRANS_Y];
        return true;
    }

    /**
     * Scale and offset that, applied after the current view (scale about the origin, then move),
     * show the face rect best, or the whole image when faceRect is null: io[0] scale, io[1], io[2]
     * offset in view pixels.
     */
    boolean calcScaleOffset(Rect faceRect, float[] io) {
        RawImage img = image();
        if (io == null || io.length < 3 || img == null) {
            return false;
        }
        Matrix target;
        if (faceRect != null && !faceRect.isEmpty()) {
            float half = Math.max(faceRect.width(), faceRect.height()) * FACE_SHOW_FACTOR / 2f;
            RectF region = new RectF(faceRect.exactCenterX() - half, faceRect.exactCenterY() - half,
                    faceRect.exactCenterX() + half, faceRect.exactCenterY() + half);
            target = fitMatrix(img, region, false);
            Matrix whole = baseMatrix(img);
            if (scaleOf(target) < scaleOf(whole)) {
                target = whole;
            }
        } else {
            target = baseMatrix(img);
        }
        Matrix current = makeImg2ViewMatrix(null);
        float s = scaleOf(target) / scaleOf(current);
        float[] t = new float[9];
        float[] c = new float[9];
        target.getValues(t);
        current.getValues(c);
        io[0] = s;
        io[1] = t[Matrix.MTRANS_X] - s * c[Matrix.MTRANS_X];
        io[2] = t[Matrix.MTRANS_Y] - s * c[Matrix.MTRANS_Y];
        return true;
    }

    /**
     * The move that brings the shown image (after an optional extra scale about the origin) into
     * the fitting bound: centred on an axis where it is smaller than the bound, else no gap at
     * either edge.
     */
    PointF calcOffsetForBestShowBy(Matrix curImgView, Float preScale) {
        PointF offset = new PointF(0, 0);
        RawImage img = image();
        if (img == null || curImgView == null) {
            return offset;
        }
        Matrix m = new Matrix(curImgView);
        if (preScale != null) {
            m.postScale(preScale, preScale);
        }
        RectF shown = new RectF(0, 0, img.imageWidth(), img.imageHeight());
        m.mapRect(shown);
        Rect bound = retrieveFittingBound();
        offset.x = axisOffset(shown.left, shown.right, bound.left, bound.right);
        offset.y = axisOffset(shown.top, shown.bottom, bound.top, bound.bottom);
        return offset;
    }

    private static float axisOffset(float start, float end, float boundStart, float boundEnd) {
        if (end - start <= boundEnd - boundStart) {
            return (boundStart + boundEnd) / 2f - (start + end) / 2f;
        }
        if (start > boundStart) {
            return boundStart - start;
        }
        if (end < boundEnd) {
            return boundEnd - end;
        }
        return 0;
    }
}
