/*
 * Parses UTF-8 config text into three integer point lists. Lines that mention KeyPoint,
 * LeftEyeColorConcealer or RightEyeColorConcealer each add every "(x,y)" pair they contain to
 * their own list. createWith fills fixed 200-int buffers, then copies only the used part into the
 * public fields. Key points also go through convertStickKeyPoint, which keeps 22 selected points.
 * A field stays null when no pair of its kind was read.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLManuPaintParameter {
    // key point indices picked by convertStickKeyPoint
    static int[] stickKeyPointIdx = {
            30, 33, 36,
            0,  2,  3,
            5,  6,  7,  8,
            9,  10, 11, 12, 13, 17,
            15,
            18, 20, 22, 26, 28
    };

    public int[] m_features;
    public int[] m_leftPoints;
    public int[] m_rightPoints;

    private APLManuPaintParameter() {
    }

    /**
     * Inputs shorter than 74 ints come back as the same array, unconverted.
     */
    public static int[] convertStickKeyPoint(int[] in_features) {
        if (in_features.length < 74)
            return in_features;

        int stickFeatureLen = 44;
        int[] stickFeatures = new int[stickFeatureLen];
        int stickPtNum = stickFeatureLen / 2;

        //copy template stick face data to stick_features;
        for (int i = 0; i < stickPtNum; i++) {
            // Point k sits at ints 2k and 2k+1. For example, the last slot, i = 21, takes point
            // 28, copying in_features[56] and [57] into stickFeatures[42] and [43].
            stickFeatures[2 * i] = in_features[stickKeyPointIdx[i] * 2];
            stickFeatures[2 * i + 1] = in_features[stickKeyPointIdx[i] * 2 + 1];

        }
        return stickFeatures;
    }

    public static APLManuPaintParameter createWith(byte[] dataBytes) {
        // A null input gives null. Empty content instead gives an object whose three fields are
        // all null.
        if (dataBytes == null) {
            return null;
        }

        APLManuPaintParameter result = new APLManuPaintParameter();

        //parse config file content
        try {
            String content = new String(dataBytes, "UTF-8");
            if (content.length() <= 0) {
                return result;
            }
            // Each buffer holds 100 pairs. A 101st pair of one kind throws
            // ArrayIndexOutOfBoundsException, which the catch below absorbs, and every field stays
            // null.
            int[] tempFeatures = new int[200];
            int[] leftPoints = new int[200];
            int[] rightPoints = new int[200];
            int featureNum = 0;
            int leftNum = 0;
            int rightNum = 0;

            BufferedReader bfReader = new BufferedReader(new StringReader(content));
            String line;
            // Only unsigned digits match, and no space is allowed before the comma. "(12, 34)"
            // matches, but "(12 , 34)" and "(-1,2)" do not. A number too large for int makes
            // parseInt throw, which the catch handles.
            Pattern pointReg = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");

            while ((line = bfReader.readLine()) != null) {

                // The branches are tested in order, so a line naming KeyPoint is read as key
                // points even if it also names an eye concealer.
                if (line.contains("KeyPoint")) {
                    Matcher matcher = pointReg.matcher(line);
                    while (matcher.find()) {
                        String group1 = matcher.group(1);
                        String group2 = matcher.group(2);

                        if (group1 != null && group2 != null) {
                            tempFeatures[featureNum++] = Integer.parseInt(group1);
                            tempFeatures[featureNum++] = Integer.parseInt(group2);
                        }
                    }
                } else if (line.contains("LeftEyeColorConcealer")) {
                    Matcher matcher = pointReg.matcher(line);
                    while (matcher.find()) {
                        String group1 = matcher.group(1);
                        String group2 = matcher.group(2);

                        if (group1 != null && group2 != null) {
                            leftPoints[leftNum++] = Integer.parseInt(group1);
                            leftPoints[leftNum++] = Integer.parseInt(group2);
                        }
                    }
                } else if (line.contains("RightEyeColorConcealer")) {
                    Matcher matcher = pointReg.matcher(line);
                    while (matcher.find()) {
                        String group1 = matcher.group(1);
                        String group2 = matcher.group(2);

                        if (group1 != null && group2 != null) {
                            rightPoints[rightNum++] = Integer.parseInt(group1);
                            rightPoints[rightNum++] = Integer.parseInt(group2);
                        }
                    }
                }
            }

            //copy template feature
            if (featureNum > 0) {
                // The whole 200-int buffer is passed, not just featureNum ints. Its length always
                // passes the 74 check, so the result is always 44 ints. If fewer than 37 points
                // were read, slots whose index was never filled come through as zeros.
                int[] tsFeatures = convertStickKeyPoint(tempFeatures);
                result.m_features = new int[tsFeatures.length];
                System.arraycopy(tsFeatures, 0, result.m_features, 0, tsFeatures.length);
            }
            if (leftNum > 0) {
                result.m_leftPoints = new int[leftNum];
                System.arraycopy(leftPoints, 0, result.m_leftPoints, 0, leftNum);
            }
            if (rightNum > 0) {
                result.m_rightPoints = new int[rightNum];
                System.arraycopy(rightPoints, 0, result.m_rightPoints, 0, rightNum);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // This also covers an encoding failure in the String constructor. The partly built
            // object is still returned, not null.
            result.m_features = null;
        }

        return result;
    }

}
