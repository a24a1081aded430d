package arcsoft.aisg.selfextui;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The draggable key points over the image: a marker image for normal points, another for the
 * selected one, and the points by id in image coordinates.
 */
class KeyPointsLayer extends GLIVLayer {

    private final SparseArray<Point> m_keyPoints = new SparseArray<>();
    private RawImage m_selectedRawImg;
    private int m_selectedID = -1;

    KeyPointsLayer() {
        super(KEYPOINTS_LAYER_TYPE);
    }

    void setSelectedRawImg(RawImage rawImg) {
        m_selectedRawImg = rawImg;
    }

    RawImage selectedRawImage() {
        return m_selectedRawImg;
    }

    void addKeyPoint(int id, Point point) {
        m_keyPoints.put(id, point == null ? null : new Point(point));
    }

    Point getKeyPointBy(int id) {
        Point p = m_keyPoints.get(id);
        return p == null ? null : new Point(p);
    }

    /** False when there is no point with that id. */
    boolean modifyKeyPointBy(int id, int x, int y) {
        Point p = m_keyPoints.get(id);
        if (p == null) {
            return false;
        }
        p.set(x, y);
        return true;
    }

    void setSelectedID(int id) {
        m_selectedID = id;
    }

    void clearSelectedID() {
        m_selectedID = -1;
    }

    int getSelectedID() {
        return m_selectedID;
    }

    /** The view area a marker centred at (x, y) covers. */
    void getRefreshRect(float x, float y, Rect outRect) {
        RawImage marker = rawImage();
        int w = marker != null ? marker.imageWidth() : 0;
        int h = marker != null ? marker.imageHeight() : 0;
        if (m_selectedRawImg != null) {
            w = Math.max(w, m_selectedRawImg.imageWidth());
            h = Math.max(h, m_selectedRawImg.imageHeight());
        }
        outRect.set((int) Math.floor(x - w / 2f) - 1, (int) Math.floor(y - h / 2f) - 1,
                (int) Math.ceil(x + w / 2f) + 1, (int) Math.ceil(y + h / 2f) + 1);
    }

    @Override
    public void cleanLayer() {
        super.cleanLayer();
        m_keyPoints.clear();
        m_selectedRawImg = null;
        m_selectedID = -1;
    }
}
