/*
 * Reads template key points from UTF-8 config text and pairs them with a template image. Each line
 * mentioning KeyPoint contributes its "(x,y)" pairs, and the used part of the buffer becomes
 * mFeatures. A parse error still returns an object, but its image is null.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLTemplateConfigParameter {
    public RawImage mTemplateImage;
    public int[] mFeatures;

    public static APLTemplateConfigParameter createWith(byte[] data, RawImage templateImage) {
        if (data == null || templateImage == null) {
            return null;
        }

        int[] templateFeatures = null;

        //parse config file content
        try {
            String content = new String(data, "UTF-8");
            if (content.length() > 0) {

                // Holds two points. A third pair throws ArrayIndexOutOfBoundsException, which the
                // catch turns into a null template image.
                int[] tempFeatures = new int[4];
                int featureNum = 0;
                BufferedReader bfReader = new BufferedReader(new StringReader(content));
                String line;
                // Unlike the other parsers, this pattern allows spaces around both numbers, so "(
                // 3 , 4 )" matches.
                Pattern pointReg = Pattern.compile("\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

                while ((line = bfReader.readLine()) != null) {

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
                    }
                }

                //copy keyPoint feature
                if (featureNum > 0) {
                    templateFeatures = new int[featureNum];
                    System.arraycopy(tempFeatures, 0, templateFeatures, 0, featureNum);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            templateImage = null;
        }

        // Empty content or no key points gives null mFeatures while keeping the image.
        APLTemplateConfigParameter templateConfigParameter = new APLTemplateConfigParameter();
        templateConfigParameter.mTemplateImage = templateImage;
        templateConfigParameter.mFeatures = templateFeatures;
        return templateConfigParameter;
    }
}
