/*
 * Models an accessory with one template: a template identity, the identity that stands for "no
 * template", a placement (scale and angle), and an intensity. The extra tag is always null. Each
 * change returns a new item through createWith. The template counts as normal only when it is
 * non-empty and differs from the empty identity, and a valid item also needs an intensity within
 * 0..100.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;

/**
 * An accessory with one template (glasses, hair decoration): template, placement and intensity.
 * Immutable.
 */
public class APLMakeupSingleAccessoryItem extends APLMakeupItem {

    String m_templateIdentity;
    /**
     * Used only to decide isNormalTemplate; equals does not compare it.
     */
    String m_emptyTemplateIdentity;
    /**
     * Never null after createWith, which falls back to the default param info.
     */
    APLMakeupParamInfo m_paramInfo;
    int m_intensity;

    APLMakeupSingleAccessoryItem() {
    }

    /**
     * Always passes a null extra tag, so no accessory item built here has one.
     */
    public static APLMakeupSingleAccessoryItem createWith(APLMakeupItemType itemType, boolean enabled, String templateIdentity,
                                                          APLMakeupParamInfo paramInfo, String emptyTemplateIdentity,
                                                          int intensity) {
        APLMakeupSingleAccessoryItem item = new APLMakeupSingleAccessoryItem();
        item.baseInitWith(itemType, enabled, null);
        item.m_templateIdentity = templateIdentity;
        item.m_paramInfo = paramInfo != null ? paramInfo : APLMakeupParamInfo.createWithDefualtParam();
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

    public APLMakeupParamInfo getParamInfo() {
        return m_paramInfo;
    }

    public float getScale() {
        return m_paramInfo.getScale();
    }

    public float getAngle() {
        return m_paramInfo.getAngle();
    }

    public int getIntensity() {
        return m_intensity;
    }

    public boolean isNormalTemplate() {
        // Example: with empty identity "E", the templates "E", "" and null are all not normal.
        return m_templateIdentity != null && m_templateIdentity.length() > 0
                && !m_templateIdentity.equals(m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        // Bounds are inclusive: intensity 0 and 100 pass, while -1 and 101 fail.
        return super.isValidParam() && isNormalTemplate() && m_intensity >= 0 && m_intensity <= 100;
    }

    public APLMakeupSingleAccessoryItem cloneWithTemplateIdentity(String templateIdentity) {
        // Picking a template always turns the item on, whatever the previous enabled flag was.
        return createWith(getItemType(), true, templateIdentity, m_paramInfo, m_emptyTemplateIdentity, m_intensity);
    }

    public APLMakeupSingleAccessoryItem cloneWithParamInfo(APLMakeupParamInfo paramInfo) {
        // Only the placement changes; the enabled flag, template and intensity carry over.
        return createWith(getItemType(), m_enabled, m_templateIdentity, paramInfo, m_emptyTemplateIdentity, m_intensity);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o) || !(o instanceof APLMakeupSingleAccessoryItem)) {
            return false;
        }
        APLMakeupSingleAccessoryItem other = (APLMakeupSingleAccessoryItem) o;
        // The empty template identity is not compared, so items differing only in it count as
        // equal.
        return m_intensity == other.m_intensity && whetherSameObject(m_templateIdentity, other.m_templateIdentity)
                && whetherSameObject(m_paramInfo, other.m_paramInfo);
    }

    @Override
    public int hashCode() {
        // Only the item type feeds the hash, so every accessory of one type shares a hash while
        // equals compares the fields.
        return getItemType().hashCode();
    }
}
