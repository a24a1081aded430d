/*
 * Holds a wig's control points as a flat array of x, y pairs, the pan/zoom display rect, and a
 * flag saying the points go back to the template's own. The factories copy their inputs, and
 * cloneWithScale builds a rescaled copy.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import java.util.Arrays;

/**
 * Control points of a wig (x, y pairs), the display rect of its pan/zoom, and whether the points
 * were reset to the template's own. Immutable.
 */
public class APLWigControlPointsInfo implements APLMakeupAppProvide.APLWigControlPoints {

    private int[] m_controlPoints;
    private RectF m_panZoomDispRect;
    private boolean m_resetCtrlPts;

    private APLWigControlPointsInfo() {
    }

    public static APLWigControlPointsInfo createWith(int[] controlPoints, RectF panZoomDispRect) {
        APLWigControlPointsInfo info = new APLWigControlPointsInfo();
        // The array and rect are copied, so later changes by the caller do not reach this info. A
        // null rect becomes an empty RectF, so m_panZoomDispRect is never null, which
        // cloneWithScale and equals rely on.
        info.m_controlPoints = controlPoints == null ? null : controlPoints.clone();
        info.m_panZoomDispRect = panZoomDispRect == null ? new RectF() : new RectF(panZoomDispRect);
        return info;
    }

    /** Info saying the points go back to the template's own. */
    public static APLWigControlPointsInfo createResetInfo() {
        // Builds an info with no points and an empty rect, marked as a reset.
        APLWigControlPointsInfo info = createWith(null, null);
        info.m_resetCtrlPts = true;
        return info;
    }

    @Override
    public int[] controlPoints() {
        return m_controlPoints;
    }

    public RectF panZoomDispRect() {
        return m_panZoomDispRect;
    }

    public boolean isResetCtrlPts() {
        return m_resetCtrlPts;
    }

    public APLWigControlPointsInfo cloneWithScale(float x, float y) {
        int[] pts = null;
        if (m_controlPoints != null) {
            pts = new int[m_controlPoints.length];
            for (int i = 0; i < pts.length; i++) {
                // Even indices are x values and scale by x; odd ones are y values and scale by y;
                // each result is rounded. For example, points {10, 20} with x 1.5 and y 0.5 become
                // {15, 10}.
                pts[i] = Math.round(m_controlPoints[i] * ((i % 2 == 0) ? x : y));
            }
        }
        // The rect scales the same way: left and right by x, top and bottom by y. The reset flag
        // then carries over.
        RectF rect = new RectF(m_panZoomDispRect.left * x, m_panZoomDispRect.top * y,
                m_panZoomDispRect.right * x, m_panZoomDispRect.bottom * y);
        APLWigControlPointsInfo info = createWith(pts, rect);
        info.m_resetCtrlPts = m_resetCtrlPts;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLWigControlPointsInfo)) {
            return false;
        }
        APLWigControlPointsInfo other = (APLWigControlPointsInfo) o;
        // Arrays.equals treats two null point arrays as equal, so two infos from createResetInfo
        // compare equal.
        return m_resetCtrlPts == other.m_resetCtrlPts && Arrays.equals(m_controlPoints, other.m_controlPoints)
                && m_panZoomDispRect.equals(other.m_panZoomDispRect);
    }

    @Override
    public int hashCode() {
        // Only the points are hashed. Equal infos have equal points, so this agrees with equals.
        return Arrays.hashCode(m_controlPoints);
    }
}
