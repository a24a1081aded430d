/*
 * Holds the per-area templates for one side of contour shading and reads the text template files
 * that describe them. addTemplate appends entries under keys 0, 1, 2 and so on, so
 * getItemParameter can be walked with indices from 0 up to getItemparameterNumber; clearTemplates
 * empties the list but keeps the container. The two static readers decode the UTF-8 bytes of a
 * template file line by line: one looks for a nonzero "newContour" flag, the other collects the
 * "(x,y)" pairs on "KeyPoint" lines into a flat x,y array.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLContourParameter {

    /**
     * Created on the first addTemplate, so it is null until then, and the getters treat null the
     * same as empty.
     */
    private SparseArray<ContourTemplateParam> m_itemParams;

    public static class ContourTemplateParam {
        public int[] m_features;
        public RawImage m_templateImage;
        public RawImage m_maskImage;
        public int m_nColor;
        public int m_intensity;
    }

    public APLContourParameter () {
        super();
    }

    /**
     * The contour area type argument is not stored. The template image may be null; only a missing
     * mask or feature array is refused.
     */
    public boolean addTemplate(RawImage templateImage, RawImage maskImage, int[] features, int nColor, int intensity, APLItemsEditSessionInterface.APLMakeupContourAreaType m_contour) {

        if (maskImage == null || features == null) {
            return false;
        }

        ContourTemplateParam param = new ContourTemplateParam();
        param.m_features = features;
        param.m_maskImage = maskImage;
        param.m_templateImage = templateImage;
        param.m_nColor = nColor;
        param.m_intensity = intensity;

        boolean bRet = false;
        if (m_itemParams == null)
            m_itemParams = new SparseArray<ContourTemplateParam>();

        // Using the current size as the key appends the entry: with two entries already under 0
        // and 1, the new one goes under 2.
        int size = m_itemParams.size();
        if (size >= 0) {
            m_itemParams.put(size, param);
        }

        if (size >= 0) {
            bRet = true;
        }
        return bRet;
    }

    public void clearTemplates() {
        if (m_itemParams != null) {
            m_itemParams.clear();
        }
    }

    public ContourTemplateParam getItemParameter (int i) {
        if (m_itemParams == null || m_itemParams.size() <= 0) {
            return null;
        }
        // An index with no entry gives null.
        return m_itemParams.get(i);
    }

    public int getItemparameterNumber () {
        if (m_itemParams == null || m_itemParams.size() <= 0) {
            return 0;
        }
        return m_itemParams.size();

    }
    /**
     * Any line containing "newContour" whose first digit after "=" is not 0 makes the result true,
     * and later lines cannot turn it back to false. For example, "newContour = 1" captures 1 and
     * gives true. Null, empty or unreadable data gives false.
     */
    public static boolean isNewContourOf(byte[] departed_templatePoints) {
        if (departed_templatePoints == null) {
            return false;
        }
        boolean result = false;
        try {
            String str = new String(departed_templatePoints, "UTF-8");
            if (str.length() > 0)
            {
                BufferedReader reader = new BufferedReader(new StringReader(str));
                // \((\d+),\s*(\d+)\) stands for match the pattern like (575,358)
                String regEx = "\\((\\d+),\\s*(\\d+)\\)";
                String testitem = null;
                Pattern p = Pattern.compile(regEx);

                while (true) {
                    testitem = reader.readLine();
                    if (testitem == null)
                        break;

                    if (testitem.contains("newContour")) {
                        Pattern isoBoolVal = Pattern.compile("=\\s*(\\d)");
                        Matcher m = isoBoolVal.matcher(testitem);
                        if (m.find()){
                            String valStr = m.group(1);
                            if (valStr != null && !valStr.equals("0")){
                                result = true;
                            }
                        }
                    }

                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Spaces are allowed inside the brackets, so "( 575 , 358 )" yields 575 and 358. Points from
     * all KeyPoint lines are joined in file order: two lines holding (1,2) and (3,4) give
     * {1,2,3,4}.
     */
    public static int[] readKeyPointsFrom (byte[] departed_templatePoints) {
        if (departed_templatePoints == null) {
            return null;
        }
        int[] resultPoints = null;
        try {
            String str = new String(departed_templatePoints, "UTF-8");
            if (str.length() > 0)
            {
                // The buffer holds 100 points; a 101st point throws inside the try, the exception
                // is swallowed and null is returned.
                int[] points_array = new int[200];
                BufferedReader reader = new BufferedReader(new StringReader(str));
                // matches a point like ( 575 , 358 ), spaces allowed around the numbers
                String regEx = "\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)";
                int num_points = 0;
                String testitem = null;
                Pattern p = Pattern.compile(regEx);

                while (true) {
                    testitem = reader.readLine();
                    if (testitem == null)
                        break;

                    if (testitem.contains("KeyPoint")) {

                        Matcher m = p.matcher(testitem);
                        while (m.find()) {
                            String _x = m.group(1);
                            String _y = m.group(2);
                            if (_x != null && _y != null){
                                points_array[num_points++] = Integer.parseInt(_x);
                                points_array[num_points++] = Integer.parseInt(_y);
                            }
                        }
                    }

                }
                // Finding no pairs gives null rather than an empty array.
                if (num_points > 0) {

                    resultPoints = new int[num_points];
                    System.arraycopy(points_array, 0, resultPoints, 0, num_points);
                }
                return resultPoints;
            }
        } catch (Exception e) {
        }
        return resultPoints;
    }
}
