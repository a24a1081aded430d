/*
 * Beard variant of the face-paint parameter: the parent constructor parses the key points, this
 * class adds a colour field, and createWith returns null unless points, template and mask are all
 * non-null.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

public class APLBeardParameter extends APLFacePaintParameter{
    /**
     * Stays 0 until a caller assigns a colour.
     */
    public int mColor = 0x00000000;

    private APLBeardParameter(byte[] departed_templatePoints,
                              RawImage templateImage, RawImage maskImage) {
        super (departed_templatePoints, templateImage, maskImage);
    }

    public static APLBeardParameter createWith (byte[] departed_templatePoints,
                                                     RawImage templateImage, RawImage maskImage) {
        if (departed_templatePoints == null || templateImage == null || maskImage == null) {
            return null;
        }

        return new APLBeardParameter(departed_templatePoints, templateImage, maskImage);
    }

}
