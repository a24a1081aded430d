/*
 * Stores a face's 226 landmarks as x,y floats plus an occlusion array, and keeps a reduced integer
 * copy for the native effects. Every factory and clone fills the float points and then calls
 * cacheIntKeyPoints, so the integer copy follows them. getDisplayKeyPoints and
 * cloneWithDisplayKeyPoints convert between the full landmark set and 40 editable display points.
 * In that set, each of the two eyebrow middle points stands for a pair of upper and lower eyebrow
 * landmarks. Equality and hashing use only the float points.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.Arrays;

public class APLFaceOutline {
    public static final int FOT_LANDMARKS = 226;

    private float[] mkeyPoints = null;
    private float[] shelters = null;
    private int[] m_intKeyPoints;

    private APLFaceOutline() {
        super();
    }

    private static final int FACEIDX = 19;
    private static final int NOSEIDX = 75;

    private static final int EYEBROW_RIGHT_UPPER_POINT_INDEX = 63;
    private static final int EYEBROW_RIGHT_LOWER_POINT_INDEX = 71;
    private static final int EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX = 36;
    private static final int EYEBROW_LEFT_UPPER_POINT_INDEX = 41;
    private static final int EYEBROW_LEFT_LOWER_POINT_INDEX = 53;
    private static final int EYEBROW_LEFT_MIDDLE_POINT_DISPLAY_INDEX = 33;

    /**
     * Each entry is the landmark shown at that display position. There are 40 entries, so display
     * arrays hold 80 ints. Positions 33 and 36 list landmarks 41 and 63, but those positions are
     * handled through the eyebrow pairs instead.
     */
    static int[] s_displayKeyPointsIndex = {
            0, 6, 12, 18, 24, 30, 36,
            77, 83, 89, 95, 101, 107, 113, 119,
            133, 139, 148, 150,
            152, 154, 156, 158,
            160, 162, 164, 168, 170, 172, 176, 180, 184, 37, 41, 47, 57, 63, 67, 188, 189
    };

    /**
     * Keeps 95 of the first 187 landmarks as truncated ints and packs them in order into 190
     * slots: the even ones from 0 to 36, the odd ones from 37 to 147 and the even ones from 148 to
     * 186. For instance landmark 37 lands in slots 38 and 39, right after landmark 36 in slots 36
     * and 37.
     */
    private void cacheIntKeyPoints() {
        if (mkeyPoints == null) {
            m_intKeyPoints = null;
            return;
        }

        if (m_intKeyPoints == null) {
            int dx = mkeyPoints.length / FOT_LANDMARKS;
            // 452 floats divided by 226 gives 2 values per point, so the array holds 190 ints.
            m_intKeyPoints = new int[dx * 95 ];
        }
        for (int i = 0; i < 187; i++) {
            if (i < 37 && i % 2 == 0) {
                m_intKeyPoints[i] = (int)mkeyPoints[i*2];
                m_intKeyPoints[i+1] = (int)mkeyPoints[(i*2 + 1)];

            } else if (i >= 37 && i < 148 && i % 2 == 1) {
                m_intKeyPoints[(i/2+1)*2] = (int)mkeyPoints[i*2];
                m_intKeyPoints[(i/2+1)*2 + 1] = (int)mkeyPoints[(i*2 + 1)];
            } else if (i >= 148 && i < 187 && i % 2 == 0) {
                m_intKeyPoints[(i/2+1)*2] = (int)mkeyPoints[i*2];
                m_intKeyPoints[(i/2+1)*2 + 1] = (int)mkeyPoints[(i*2 + 1)];
            }

        }
    }

    public static APLFaceOutline createWith(float[] keyPoints, float[] shelters) {
        if (keyPoints == null) {
            return null;
        }

        // Any length other than 452 values is refused.
        if (keyPoints.length != FOT_LANDMARKS * 2) {
            return null;
        }
        APLFaceOutline outline = new APLFaceOutline();
        outline.mkeyPoints = Arrays.copyOf(keyPoints, keyPoints.length);
        outline.shelters = Arrays.copyOf(shelters, shelters.length);
        outline.cacheIntKeyPoints();
        return outline;
    }

    public static APLFaceOutline createWithInts(int[] keyPoints) {
        if (keyPoints == null) {
            return null;
        }
        APLFaceOutline retOutline = null;

        if (keyPoints.length == FOT_LANDMARKS * 2) {
            retOutline = new APLFaceOutline();

            retOutline.mkeyPoints = new float[keyPoints.length];
            // Integer input brings no occlusion data, so one zero entry is made per landmark.
            retOutline.shelters = new float[keyPoints.length / 2];

            for (int i = 0; i < keyPoints.length; i++) {
                retOutline.mkeyPoints[i] = keyPoints[i];
            }

            retOutline.cacheIntKeyPoints();

        }
        return retOutline;
    }

    /**
     * Scales x values by rateW and y values by rateH: (100,50) with rates 0.5 and 2 becomes
     * (50,100). The new outline shares this one's shelters array.
     */
    public APLFaceOutline cloneWith(float rateW, float rateH) {

        if (this.mkeyPoints == null) {
            return null;
        }

        float[] newKeyPoints = Arrays.copyOf(mkeyPoints, mkeyPoints.length);

        for (int i = 0; i < FOT_LANDMARKS; i++) {
            newKeyPoints[i * 2] *= rateW;
            newKeyPoints[i * 2 + 1] *= rateH;
        }

        APLFaceOutline result = new APLFaceOutline();
        result.mkeyPoints = newKeyPoints;
        result.shelters = shelters;
        result.cacheIntKeyPoints();
        return result;
    }


    /**
     * Writes 80 display values onto a copy of the current landmarks, or onto zeros if there are
     * none; landmarks not on the display list keep their values. Any other input length gives
     * null.
     */
    public APLFaceOutline cloneWithDisplayKeyPoints(int[] points) {

        if (points == null || points.length != s_displayKeyPointsIndex.length * 2) {

            return null;
        }

        float[] newKeyPoints = getAllKeyPoints() != null ? Arrays.copyOf(mkeyPoints, mkeyPoints.length) : new float[FOT_LANDMARKS * 2];

        int pIndex = 0;
        for (int i = 0, l = s_displayKeyPointsIndex.length; i < l; i++) {
            int index = s_displayKeyPointsIndex[i] * 2;

            // An eyebrow middle point moves its upper and lower landmarks together so that their
            // midpoint lands on the given point. For example, upper (10,20) and lower (10,30) with
            // target (14,25) become (14,20) and (14,30).
            if (i == EYEBROW_LEFT_MIDDLE_POINT_DISPLAY_INDEX || i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX) {
                int upper = i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX ? EYEBROW_RIGHT_UPPER_POINT_INDEX : EYEBROW_LEFT_UPPER_POINT_INDEX;
                int lower = i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX ? EYEBROW_RIGHT_LOWER_POINT_INDEX : EYEBROW_LEFT_LOWER_POINT_INDEX;
                int upperX = upper * 2;
                int upperY = upperX + 1;
                int lowerX = lower * 2;
                int lowerY = lowerX + 1;

                float x1 = newKeyPoints[upperX];
                float y1 = newKeyPoints[upperY];

                float x2 = newKeyPoints[lowerX];
                float y2 = newKeyPoints[lowerY];

                float x = points[pIndex];
                float y = points[pIndex+1];

                float ox = ( x1 + x2 ) / 2.0f;
                float oy = ( y1 + y2 ) / 2.0f;
                x1 = x - ox + x1;
                y1 = y - oy + y1;
                x2 = x - ox + x2;
                y2 = y - oy + y2;

                newKeyPoints[upperX] = x1;
                newKeyPoints[upperY] = y1;
                newKeyPoints[lowerX] = x2;
                newKeyPoints[lowerY] = y2;

            } else {

                newKeyPoints[index] = points[pIndex];
                newKeyPoints[index + 1] = points[pIndex + 1];
            }

            pIndex += 2;
        }

        APLFaceOutline result = new APLFaceOutline();
        result.mkeyPoints = newKeyPoints;
        result.shelters = shelters;
        result.cacheIntKeyPoints();

        return result;
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this outline.
     */
    public float[] getAllKeyPoints() {
        return mkeyPoints;
    }

    public int[] getAllIntKeyPoints() { return m_intKeyPoints; }

    public float[] getKeyPointShelters() {
        return shelters;
    }

    public int[] getDisplayKeyPoints() {
        if (mkeyPoints == null) {
            return null;
        }
        int[] result = new int[s_displayKeyPointsIndex.length * 2];
        int pIndex = 0;
        for (int i = 0, l = s_displayKeyPointsIndex.length; i < l; i++) {
            int index = s_displayKeyPointsIndex[i] * 2;
            // Eyebrow positions report the midpoint of the pair. The cast applies to the sum
            // before the integer division, so 10.6 + 11.7 = 22.3 becomes 22 and then 11.
            if (i == EYEBROW_LEFT_MIDDLE_POINT_DISPLAY_INDEX || i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX) {
                int upper = i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX ? EYEBROW_RIGHT_UPPER_POINT_INDEX : EYEBROW_LEFT_UPPER_POINT_INDEX;
                int lower = i == EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX ? EYEBROW_RIGHT_LOWER_POINT_INDEX : EYEBROW_LEFT_LOWER_POINT_INDEX;
                int upperX = upper * 2;
                int upperY = upperX + 1;
                int lowerX = lower * 2;
                int lowerY = lowerX + 1;

                float x1 = mkeyPoints[upperX];
                float y1 = mkeyPoints[upperY];

                float x2 = mkeyPoints[lowerX];
                float y2 = mkeyPoints[lowerY];
                result[pIndex] = (int) (x1 + x2) / 2;
                result[pIndex + 1] = (int) (y1 + y2) / 2;

            } else {
                result[pIndex] = (int) mkeyPoints[index];
                result[pIndex + 1] = (int) mkeyPoints[index + 1];
            }

            pIndex += 2;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof APLFaceOutline)){
            return false;
        }

        APLFaceOutline ou = (APLFaceOutline) obj;

        return (Arrays.equals(ou.mkeyPoints, this.mkeyPoints));

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mkeyPoints);
    }

}
