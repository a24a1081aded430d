package arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a brush: the points the finger went through and the line width.
 */
public class APLTrack {
    private final List<PointF> m_points = new ArrayList<>();
    private final float m_lineWidth;

    public APLTrack(float lineWidth) {
        m_lineWidth = lineWidth;
    }

    public void addPoint(float x, float y) {
        m_points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return m_points;
    }

    public float getLineWidth() {
        return m_lineWidth;
    }
}
