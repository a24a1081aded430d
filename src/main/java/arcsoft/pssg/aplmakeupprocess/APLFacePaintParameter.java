/*
 * Parses a face-paint template and holds it together with its template and mask images. The
 * constructor reads the UTF-8 template text line by line. "(x,y)" pairs on KeyPoint lines become a
 * flat x,y feature array, and an OpenMouth line whose first digit after "=" is not 0 sets the
 * open-mouth flag. createWith checks its three inputs for null before constructing, and
 * APLBeardParameter reuses the protected constructor the same way.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLFacePaintParameter {
    private int[] m_features;
    private RawImage m_templateImage;
    private RawImage m_maskImage;
    public int m_intensity;
    private boolean m_openMouth = false;
    public RawImage m_hairMaskImage = null;

    protected APLFacePaintParameter(byte[] departed_templatePoints,
                                 RawImage templateImage, RawImage maskImage) {
        super();
        try {
            String str = new String(departed_templatePoints, "UTF-8");
            if (str.length() > 0)
            {
                // Room for 100 points; a 101st point throws, which is caught and leaves the
                // features null.
                int[] points_array = new int[200];
                BufferedReader reader = new BufferedReader(new StringReader(str));
                // \((\d+),\s*(\d+)\) stands for match the pattern like (575,358)
                String regEx = "\\((\\d+),\\s*(\\d+)\\)";
                int num_points = 0;
                String testitem = null;
                Pattern p = Pattern.compile(regEx);

                while (null != (testitem = reader.readLine())) {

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
                    }else if (testitem.contains("OpenMouth")) {
                        String regEx2 = "=\\s*(\\d)";
                        Pattern p2 = Pattern.compile(regEx2);
                        Matcher m = p2.matcher(testitem);
                        if (m.find()){
                            String valStr = m.group(1);
                            if (valStr != null && !valStr.equals("0")){
                                m_openMouth = true;
                            }
                        }
                    }
                }
                // If no pair is found, the features stay null.
                if (num_points > 0) {

                    m_features = new int[num_points];
                    System.arraycopy(points_array, 0, m_features, 0, num_points);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_features = null;
        }

        // The images are stored even when parsing failed.
        this.m_templateImage = templateImage;
        this.m_maskImage = maskImage;

    }

    public static APLFacePaintParameter createWith (byte[] departed_templatePoints,
                                                     RawImage templateImage, RawImage maskImage) {
        if (departed_templatePoints == null || templateImage == null || maskImage == null) {
            return null;
        }

        return new APLFacePaintParameter(departed_templatePoints, templateImage, maskImage);
    }

    public RawImage getMaskImage() {
        return m_maskImage;
    }

    public RawImage getTemplateImage() {
        return m_templateImage;
    }
}
