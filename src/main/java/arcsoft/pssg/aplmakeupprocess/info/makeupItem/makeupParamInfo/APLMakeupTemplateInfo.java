/*
 * Holds one template layer: its identity, its placement, its intensity and the identity that means
 * "no template". Fields are set only in createWith, and each clone or createWithTemplateIntensity
 * call builds a new instance through createWith with one value replaced. isNormalTemplate tells a
 * real template from the empty one, while isValidParam checks only that an identity is set and the
 * intensity range. Equality compares identity, intensity and placement through
 * APLMakeupItem.whetherSameObject.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * One template layer of a multi-template item: template identity, placement, intensity, and the
 * identity that stands for "no template" for its item type. Immutable.
 */
public class APLMakeupTemplateInfo {

    private String m_templateIdentity;
    private APLMakeupParamInfo m_paramInfo;
    private int m_intensity;
    private String m_emptyTemplateIdentity;

    private APLMakeupTemplateInfo() {
    }

    public static APLMakeupTemplateInfo createWith(String templateIdentity, APLMakeupParamInfo paramInfo, int intensity,
                                                   String emptyTemplateIdentity) {
        APLMakeupTemplateInfo info = new APLMakeupTemplateInfo();
        info.m_templateIdentity = templateIdentity;
        // A null placement becomes the default placement, so getParamInfo and getMakeupParamInfo
        // do not return null.
        info.m_paramInfo = paramInfo != null ? paramInfo : APLMakeupParamInfo.createWithDefualtParam();
        info.m_intensity = intensity;
        info.m_emptyTemplateIdentity = emptyTemplateIdentity;
        return info;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    /**
     * Returns the empty-template identity; getParamInfo and getMakeupParamInfo below likewise
     * return the same placement.
     */
    public String getEmptyTemplateIdenity() {
        return m_emptyTemplateIdentity;
    }

    public APLMakeupParamInfo getParamInfo() {
        return m_paramInfo;
    }

    public APLMakeupParamInfo getMakeupParamInfo() {
        return m_paramInfo;
    }

    public int getIntensity() {
        return m_intensity;
    }

    /** A real template: set and not the empty template. */
    public boolean isNormalTemplate() {
        // An empty string or the empty-template identity counts as no template; a null
        // empty-template identity matches nothing.
        return m_templateIdentity != null && m_templateIdentity.length() > 0
                && !m_templateIdentity.equals(m_emptyTemplateIdentity);
    }

    public boolean isValidParam() {
        // Intensity must lie in 0..100, both ends included. An empty or empty-template identity
        // still passes, so callers that need a real template also check isNormalTemplate.
        return m_templateIdentity != null && m_intensity >= 0 && m_intensity <= 100;
    }

    public APLMakeupTemplateInfo cloneWithTemplateIdentity(String templateIdentity) {
        return createWith(templateIdentity, m_paramInfo, m_intensity, m_emptyTemplateIdentity);
    }

    /** New template with the default placement. */
    public APLMakeupTemplateInfo cloneWithDefualtParamInfo(String templateIdentity) {
        // Unlike cloneWithTemplateIdentity, this drops the current placement, so a newly chosen
        // template starts centred at scale 1.
        return createWith(templateIdentity, APLMakeupParamInfo.createWithDefualtParam(), m_intensity, m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateInfo cloneWithParamInfo(APLMakeupParamInfo paramInfo) {
        return createWith(m_templateIdentity, paramInfo, m_intensity, m_emptyTemplateIdentity);
    }

    /**
     * Keeps the identity, placement and empty identity, and replaces only the intensity.
     */
    public APLMakeupTemplateInfo createWithTemplateIntensity(int intensity) {
        return createWith(m_templateIdentity, m_paramInfo, intensity, m_emptyTemplateIdentity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLMakeupTemplateInfo)) {
            return false;
        }
        APLMakeupTemplateInfo other = (APLMakeupTemplateInfo) o;
        // The empty-template identity is not compared, so two layers that differ only in it are
        // equal.
        return m_intensity == other.m_intensity
                && APLMakeupItem.whetherSameObject(m_templateIdentity, other.m_templateIdentity)
                && APLMakeupItem.whetherSameObject(m_paramInfo, other.m_paramInfo);
    }

    @Override
    public int hashCode() {
        // Hashes only the identity and intensity. Equal objects share both, so this agrees with
        // equals even though the placement is left out.
        return (m_templateIdentity == null ? 0 : m_templateIdentity.hashCode()) * 31 + m_intensity;
    }
}
