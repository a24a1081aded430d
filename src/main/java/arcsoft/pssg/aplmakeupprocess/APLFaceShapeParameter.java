/*
 * Immutable holder for one 3D face paint: the constructor stores model name, template name, item
 * tag, template image and intensity as given, with no null or range checks, and the getters hand
 * them back unchanged.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * A 3D face paint parameter (face shape, freckle, dimple, beauty spot): model, template, item tag,
 * template image and intensity.
 */
public class APLFaceShapeParameter {

    private final String m_modelName;
    private final String m_templateName;
    private final String m_itemTag;
    private final RawImage m_templateImg;
    private final int m_intensity;

    public APLFaceShapeParameter(String modelName, String templateName, String itemTag, RawImage templateImg, int intensity) {
        m_modelName = modelName;
        m_templateName = templateName;
        m_itemTag = itemTag;
        // The template image is kept by reference, so later changes to that same RawImage object
        // show through the getter.
        m_templateImg = templateImg;
        m_intensity = intensity;
    }

    public String getModelName() {
        return m_modelName;
    }

    public String getTemplateName() {
        return m_templateName;
    }

    public String getItemTag() {
        return m_itemTag;
    }

    public RawImage getTemplateImg() {
        return m_templateImg;
    }

    public int getIntensity() {
        return m_intensity;
    }
}
