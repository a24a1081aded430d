package arcsoft.aisg.selfextui;

import android.graphics.PointF;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The magnifier shown while a key point is dragged: a round view of the image around the source
 * pivot, drawn in the top corner away from the finger.
 */
class MagnifierLayer extends GLIVLayer {

    private final int m_radius;
    private final PointF m_srcPivot = new PointF();
    private final PointF m_dstCenter = new PointF();
    private RawImage m_frameRawImg;

    MagnifierLayer(int radius) {
        super(MAGNIFIER_LAYER_TYPE);
        m_radius = radius;
    }

    /** The frame image of the magnifier and the image it magnifies. */
    void setMagnifierRes(RawImage frameRawImg, RawImage magnifyRawImg) {
        m_frameRawImg = frameRawImg;
        setRawImg(magnifyRawImg);
    }

    RawImage frameRawImage() {
        return m_frameRawImg;
    }

    int getRadius() {
        return m_radius;
    }

    /** Source point in view coordinates; the magnifier sits in the top corner on the other side. */
    void setSrcPivot(float x, float y, int ctrlWidth, int ctrlHeight) {
        m_srcPivot.set(x, y);
        float margin = m_radius * 0.2f;
        float cy = margin + m_radius;
        float cx = (x < ctrlWidth / 2f) ? ctrlWidth - margin - m_radius : margin + m_radius;
        if (y < cy + m_radius && Math.abs(x - cx) < 2 * m_radius) {
            cy = ctrlHeight - margin - m_radius;
        }
        m_dstCenter.set(cx, cy);
    }

    PointF getSrcPivot() {
        return new PointF(m_srcPivot.x, m_srcPivot.y);
    }

    PointF getDstCenter() {
        return new PointF(m_dstCenter.x, m_dstCenter.y);
    }

    /** The view area the magnifier covers. */
    void getRefreshRect(Rect outRect) {
        outRect.set((int) (m_dstCenter.x - m_radius) - 1, (int) (m_dstCenter.y - m_radius) - 1,
                (int) (m_dstCenter.x + m_radius) + 1, (int) (m_dstCenter.y + m_radius) + 1);
    }

    @Override
    public void cleanLayer() {
        super.cleanLayer();
        m_frameRawImg = null;
    }
}
