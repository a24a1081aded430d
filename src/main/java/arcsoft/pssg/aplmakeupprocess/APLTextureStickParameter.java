/*
 * Parses a texture sticker's UTF-8 config into key points, an adjustable flag and a mask
 * rectangle, and bundles them with the template and mask images. createWith reads each line by
 * keyword, then copies the read key points into m_features. When there are at least 37 points,
 * convertStickKeyPoint reduces them to the 22 sticker points in m_tsFeatures. The getters expose
 * the result.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLTextureStickParameter {
    /**
     * Equals the length of stickKeyPointIdx and sets the 44-int output of convertStickKeyPoint.
     */
    private static int SKNumber = 22; // 贴图点个数
    private static int[] stickKeyPointIdx = {
            30, 33, 36,
            0, 2, 3,
            5, 6, 7, 8,
            9, 10, 11, 12, 13, 17,
            15,
            18, 20, 22, 26, 28
    };
    private int[] m_tsFeatures; // 真正用的贴图点
    /**
     * Stays a zero rect unless a maskLocation line holds four numbers.
     */
    private Rect m_maskRect = new Rect(0, 0, 0, 0);
    /**
     * Set only by a SupportAdjust line whose digit is not 0.
     */
    private boolean m_canAdjust = false; // 贴图是否可调整
    private int[] m_features; // 库内贴图类型点
    private RawImage m_templateImage; // 库内贴图类型
    private RawImage m_maskImage; // 库内的贴图mask,有rect来标定mask的位置


    private APLTextureStickParameter() {

    }


    /**
     * Inputs shorter than 74 ints come back as the same array, so m_tsFeatures and m_features may
     * share storage. Longer inputs are cut to 22 points picked by stickKeyPointIdx: slot 0 takes
     * point 30, which is in_features[60] and [61].
     */
    private int[] convertStickKeyPoint(int[] in_features) {
        if (in_features.length < 74)
            return in_features;

        int stickFeatureLen = SKNumber * 2;
        int[] stickFeatures = new int[stickFeatureLen];

        //copy template stick face data to stick_features;
        for (int i = 0; i < SKNumber; i++) {
            stickFeatures[2 * i] = in_features[stickKeyPointIdx[i] * 2];
            stickFeatures[2 * i + 1] = in_features[stickKeyPointIdx[i] * 2 + 1];

        }
        return stickFeatures;
    }

    /**
     * @param templateImage 库内贴图类型
     * @param maskImage     库内的贴图mask,有rect来标定mask的位置
     */
    public static APLTextureStickParameter createWith(byte[] dataBytes, RawImage templateImage, RawImage maskImage) {
        // Any null argument gives null. Otherwise an object is always returned, even after a parse
        // failure.
        if (dataBytes == null || templateImage == null || maskImage == null) {
            return null;
        }

        APLTextureStickParameter result = new APLTextureStickParameter();

        //parse config file content
        try {
            String content = new String(dataBytes, "UTF-8");
            if (content.length() > 0) {
                // Holds 100 points. A 101st pair throws, and the catch leaves both feature arrays
                // null.
                int[] tempFeatures = new int[200]; //template StickFeatures
                int featureNum = 0;
                BufferedReader bfReader = new BufferedReader(new StringReader(content));
                String line;
                Pattern pointReg = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
                Pattern maskReg;

                while ((line = bfReader.readLine()) != null) {

                    if (line.contains("KeyPoint")) {
                        maskReg = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
                        Matcher matcher = maskReg.matcher(line);
                        while (matcher.find()) {
                            String group1 = matcher.group(1);
                            String group2 = matcher.group(2);

                            if (group1 != null && group2 != null) {
                                tempFeatures[featureNum++] = Integer.parseInt(group1);
                                tempFeatures[featureNum++] = Integer.parseInt(group2);
                            }
                        }
                    } else if (line.contains("SupportAdjust")) {
                        // Only the first digit after "=" is read: "SupportAdjust = 1" enables
                        // adjusting and "= 0" does not. Later lines can only turn the flag on,
                        // never off.
                        maskReg = Pattern.compile("=\\s*(\\d)");
                        Matcher matcher = maskReg.matcher(line);
                        if (matcher.find()) {
                            String group1 = matcher.group(1);
                            if (group1 != null && !group1.equals("0")) {
                                result.m_canAdjust = true;
                            }
                        }
                    } else if (line.contains("maskLocation")) {
                        // The four numbers go to Rect as left, top, right and bottom. If several
                        // rectangles match, the last one wins.
                        maskReg = Pattern.compile("\\((\\d+),\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\)");
                        Matcher matcher = maskReg.matcher(line);
                        while (matcher.find()) {
                            String group1 = matcher.group(1);
                            String group2 = matcher.group(2);
                            String group3 = matcher.group(3);
                            String group4 = matcher.group(4);

                            if (group1 != null && group2 != null && group3 != null && group4 != null) {
                                result.m_maskRect = new Rect(Integer.parseInt(group1), Integer.parseInt(group2),
                                        Integer.parseInt(group3), Integer.parseInt(group4));
                            }
                        }
                    }
                }

                //copy template feature
                if (featureNum > 0) {
                    result.m_features = new int[featureNum];
                    System.arraycopy(tempFeatures, 0, result.m_features, 0, featureNum);
                    // Runs after all lines are read, so key points spread over several lines are
                    // converted together.
                    result.m_tsFeatures = result.convertStickKeyPoint(result.m_features);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Fields already set by earlier lines, such as m_canAdjust or m_maskRect, stay as
            // read.
            result.m_features = null;
        }
        // The images are attached whether or not parsing succeeded.
        result.m_templateImage = templateImage;
        result.m_maskImage = maskImage;
        return result;
    }

    public RawImage getMaskImage() {
        return m_maskImage;
    }

    public Rect getMaskRect() {
        return m_maskRect;
    }

    public RawImage getTemplateImage() {
        return m_templateImage;
    }

    public int[] getTextureStickFeatures() {
        // This is null when no key point was read or parsing failed.
        return m_tsFeatures;
    }

    public boolean isCanAdjust() {
        return m_canAdjust;
    }

}
