/*
 * Holds one manual contour area as two point lists, positive and negative; instances come only
 * from createWith, since the constructor is private.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One manual contour area on the photo: the points where paint is allowed and where it is not.
 */
public class APLManuContourValidAreaPoints {

    private final ArrayList<Point> m_positivePoints;
    private final ArrayList<Point> m_negativePoints;

    private APLManuContourValidAreaPoints(ArrayList<Point> positivePoints, ArrayList<Point> negativePoints) {
        // Null lists become new empty lists so the getters never return null; non-null lists are
        // kept by reference, so later edits by the caller show through.
        m_positivePoints = positivePoints != null ? positivePoints : new ArrayList<>();
        m_negativePoints = negativePoints != null ? negativePoints : new ArrayList<>();
    }

    public static APLManuContourValidAreaPoints createWith(ArrayList<Point> positivePoints, ArrayList<Point> negativePoints) {
        return new APLManuContourValidAreaPoints(positivePoints, negativePoints);
    }

    public ArrayList<Point> getPositivePoints() {
        return m_positivePoints;
    }

    public ArrayList<Point> getNegativePoints() {
        return m_negativePoints;
    }
}
