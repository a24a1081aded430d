/*
 * Holds one paired-accessory item: its template identity, the identity that means "no template", a
 * placement that carries a standard paint size, and an intensity. Instances come only from
 * createWith, and nothing changes a field after that. cloneWidthScale builds a new item with a
 * rescaled paint size and leaves this one as it is. Equality ignores the empty-template identity,
 * and hashCode uses only the item type, so two items that are equal also hash alike.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;

/**
 * A paired accessory (earrings): template, placement with standard paint size, intensity.
 * Immutable.
 */
public class APLMakeupTwiceAccessoryItem extends APLMakeupItem {

    private String m_templateIdentity;
    private String m_emptyTemplateIdentity;
    private APLMakeupTwiceAccessoryParamInfo m_paramInfo;
    private int m_intensity;

    APLMakeupTwiceAccessoryItem() {
    }

    public static APLMakeupTwiceAccessoryItem createWith(APLMakeupItemType itemType, boolean enabled, String templateIdentity,
                                                         APLMakeupTwiceAccessoryParamInfo paramInfo,
                                                         String emptyTemplateIdentity, int intensity) {
        APLMakeupTwiceAccessoryItem item = new APLMakeupTwiceAccessoryItem();
        item.baseInitWith(itemType, enabled, null);
        item.m_templateIdentity = templateIdentity;
        // A null placement becomes the default one (scale 1, zero offsets, angle and paint size),
        // so getParamInfo and cloneWidthScale never see null.
        item.m_paramInfo = paramInfo != null ? paramInfo : APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam();
        item.m_emptyTemplateIdentity = emptyTemplateIdentity;
        item.m_intensity = intensity;
        return item;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    public String getEmptyTemplateIdentity() {
        return m_emptyTemplateIdentity;
    }

    public APLMakeupTwiceAccessoryParamInfo getParamInfo() {
        return m_paramInfo;
    }

    public int getIntensity() {
        return m_intensity;
    }

    /**
     * True only for a non-empty identity that differs from the empty-template identity; a null
     * empty-template identity therefore never matches.
     */
    public boolean isNormalTemplate() {
        return m_templateIdentity != null && m_templateIdentity.length() > 0
                && !m_templateIdentity.equals(m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        // Adds the template check to the base validity, so an item whose template is the empty
        // template is not valid even when enabled.
        return super.isValidParam() && isNormalTemplate();
    }

    /** Scales the standard paint size with the image (x, y: new size / old size). */
    public APLMakeupTwiceAccessoryItem cloneWidthScale(float x, float y) {
        // The two factors are averaged, so the size follows the mean scale: size 200 with x 0.5
        // and y 1.5 stays 200, and x = y = 2 gives 400.
        APLMakeupTwiceAccessoryParamInfo info = m_paramInfo.cloneWithStandardPaintSize(
                m_paramInfo.getStandardPaintSize() * (x + y) / 2f);
        return createWith(getItemType(), m_enabled, m_templateIdentity, info, m_emptyTemplateIdentity, m_intensity);
    }

    @Override
    public boolean equals(Object o) {
        // The base check runs first, and the instanceof test then guards the cast below.
        if (!super.equals(o) || !(o instanceof APLMakeupTwiceAccessoryItem)) {
            return false;
        }
        APLMakeupTwiceAccessoryItem other = (APLMakeupTwiceAccessoryItem) o;
        return m_intensity == other.m_intensity && whetherSameObject(m_templateIdentity, other.m_templateIdentity)
                && whetherSameObject(m_paramInfo, other.m_paramInfo);
    }

    @Override
    public int hashCode() {
        // Equal items share an item type, so hashing on the type alone agrees with equals.
        return getItemType().hashCode();
    }
}
