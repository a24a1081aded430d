package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * A mask info whose mask is a painted (gray) image; the mask is done once its image is set.
 */
public class APLPaintMaskInfo extends APLBaseMaskInfo {

    private RawImage m_maskImageModel;

    protected APLPaintMaskInfo() {
    }

    public RawImage getMaskImageModel() {
        return m_maskImageModel;
    }

    public void setMaskImageModel(RawImage mask_image_model) {
        m_maskImageModel = mask_image_model;
        if (mask_image_model != null)
            maskReady();
    }

    @Override
    public void recycle() {
        if (m_maskImageModel != null) {
            m_maskImageModel.destroyData();
            m_maskImageModel = null;
        }
    }
}
