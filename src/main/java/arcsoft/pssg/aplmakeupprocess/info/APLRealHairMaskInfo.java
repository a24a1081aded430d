package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The real hair mask of a face (gray image), once detected or adjusted.
 */
public class APLRealHairMaskInfo {

    protected RawImage m_maskImage;

    protected APLRealHairMaskInfo() {
    }

    public static APLRealHairMaskInfo createWith(RawImage maskImage) {
        APLRealHairMaskInfo info = new APLRealHairMaskInfo();
        info.m_maskImage = maskImage;
        return info;
    }

    public RawImage maskImage() {
        return m_maskImage;
    }

    public void setMaskImage(RawImage maskImage) {
        m_maskImage = maskImage;
    }

    public void recycle() {
        if (m_maskImage != null) {
            m_maskImage.destroyData();
            m_maskImage = null;
        }
    }
}
