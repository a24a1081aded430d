package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The real hair mask of a face (gray image), once detected or adjusted.
 */
public class APLRealHairMaskInfo extends APLAdjustPointsRealHairMaskInfo<APLRealHairMaskInfo> {

    protected APLRealHairMaskInfo() {
    }

    public static APLRealHairMaskInfo createWith(RawImage maskImage) {
        APLRealHairMaskInfo info = new APLRealHairMaskInfo();
        info.setMaskImageModel(maskImage);
        return info;
    }
}
