/*
 * Pairs a template identity with a color param item and exposes that item's intensity. Edits go
 * through the clone methods, which build a new instance through createWith and leave this one
 * unchanged.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * A template identity with its color and intensity. Immutable.
 */
public class APLTemplateColorParamImpl {

    private String m_templateIdentity;
    private APLMakeupColorParamItemImpl m_colorParamItem;

    private APLTemplateColorParamImpl() {
    }

    public static APLTemplateColorParamImpl createWith(String templateIdentity, APLMakeupColorParamItemImpl colorParamItem) {
        APLTemplateColorParamImpl param = new APLTemplateColorParamImpl();
        param.m_templateIdentity = templateIdentity;
        param.m_colorParamItem = colorParamItem;
        return param;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    public APLMakeupColorParamItemImpl getColorParamItem() {
        return m_colorParamItem;
    }

    public int getIntensity() {
        // Falls back to 0 when there is no color param item, so a template without color reads as
        // zero intensity.
        return m_colorParamItem == null ? 0 : m_colorParamItem.getIntensity();
    }

    /**
     * Keeps the template identity and swaps in the given color param item; the other clone does
     * the reverse.
     */
    public APLTemplateColorParamImpl cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem) {
        return createWith(m_templateIdentity, colorParamItem);
    }

    public APLTemplateColorParamImpl cloneWithTemplateIdentity(String templateIdentity) {
        return createWith(templateIdentity, m_colorParamItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLTemplateColorParamImpl)) {
            return false;
        }
        APLTemplateColorParamImpl other = (APLTemplateColorParamImpl) o;
        // Both fields are compared through APLMakeupItem.whetherSameObject, so equality needs the
        // identity and the color param to match together.
        return APLMakeupItem.whetherSameObject(m_templateIdentity, other.m_templateIdentity)
                && APLMakeupItem.whetherSameObject(m_colorParamItem, other.m_colorParamItem);
    }

    @Override
    public int hashCode() {
        // Hashes only the template identity, with 0 for null. Two params that differ only in color
        // get the same hash.
        return m_templateIdentity == null ? 0 : m_templateIdentity.hashCode();
    }
}
