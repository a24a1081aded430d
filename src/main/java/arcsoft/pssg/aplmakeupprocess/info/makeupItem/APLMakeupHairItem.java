/*
 * Models the hair item: a hair type, a template identity, hair color parameters and wig control
 * points. The item type is always Hair. Each change returns a new item built through copyWith,
 * which keeps the hair type, enabled flag, template identity and RT special flag. isValidParam
 * rejects a missing or None hair type, out-of-range color params, and a wig without a template.
 * The color getters fall back to a cleared color and 0 intensities when no color params are set.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupHairType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;

/**
 * The hair item: none, real hair (recolored) or a wig (template + control points), with its hair
 * color params. Immutable; the clone methods return changed copies.
 */
public class APLMakeupHairItem extends APLMakeupItem {

    /**
     * Null or None here makes the item invalid in isValidParam.
     */
    private APLMakeupHairType m_hairType;
    private String m_templateIdentity;
    /**
     * May be null. The getters below then report a cleared color, 0 intensities and not normal.
     */
    private APLMakeupColorParamHairItemImpl m_colorParamItem;
    /**
     * May be null. Scaling then leaves it null.
     */
    private APLWigControlPointsInfo m_wigControlPointsInfo;

    APLMakeupHairItem() {
    }

    /**
     * The item type is fixed to Hair whatever the arguments say; the color params and control
     * points are stored exactly as given.
     */
    public static APLMakeupHairItem createWith(APLMakeupHairType hairType, boolean enabled, String extraTag,
                                               String templateIdentity,
                                               APLMakeupColorParamHairItemImpl colorParamItem,
                                               APLWigControlPointsInfo wigControlPointsInfo) {
        APLMakeupHairItem item = new APLMakeupHairItem();
        item.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, enabled, extraTag);
        item.m_hairType = hairType;
        item.m_templateIdentity = templateIdentity;
        item.m_colorParamItem = colorParamItem;
        item.m_wigControlPointsInfo = wigControlPointsInfo;
        return item;
    }

    /**
     * The RT special flag is copied by hand because createWith does not take it. Without this line
     * each clone would lose the flag.
     */
    private APLMakeupHairItem copyWith(String extraTag, APLMakeupColorParamHairItemImpl colorParamItem,
                                       APLWigControlPointsInfo wigControlPointsInfo) {
        APLMakeupHairItem item = createWith(m_hairType, m_enabled, extraTag, m_templateIdentity, colorParamItem,
                wigControlPointsInfo);
        item.setRTSpecialFlag(getRTSpecialFlag());
        return item;
    }

    public APLMakeupHairType getHairType() {
        return m_hairType;
    }

    public APLMakeupHairType hairType() {
        return m_hairType;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    /** A wig with a template. */
    public boolean isNormalTemplate() {
        // Only a wig can have a normal template, and only with a non-empty identity; real hair
        // never does.
        return m_hairType == APLMakeupHairType.APLMakeupHairType_Wig && m_templateIdentity != null
                && m_templateIdentity.length() > 0;
    }

    public APLMakeupColorParamHairItemImpl colorParamItem() {
        return m_colorParamItem;
    }

    public APLMakeupColorParamHairItemImpl getColorParamItem() {
        return m_colorParamItem;
    }

    public APLHairColor getHairColor() {
        // With no color params, this and the next three getters report no color rather than null.
        return m_colorParamItem != null ? m_colorParamItem.getHairColor() : APLHairColor.clearHairColor();
    }

    public int getIntensity() {
        return m_colorParamItem != null ? m_colorParamItem.getIntensity() : 0;
    }

    public int getLightIntensity() {
        return m_colorParamItem != null ? m_colorParamItem.getLightIntensity() : 0;
    }

    public boolean isNormalColor() {
        return m_colorParamItem != null && m_colorParamItem.isNormalColor();
    }

    public APLWigControlPointsInfo wigControlPointsInfo() {
        return m_wigControlPointsInfo;
    }

    /** A null extra tag keeps the current one. */
    public APLMakeupHairItem cloneWithReplaceColorParamItem(APLMakeupColorParamHairItemImpl colorParamItem, String extraTag) {
        return copyWith(extraTag != null ? extraTag : extraTag(), colorParamItem, m_wigControlPointsInfo);
    }

    public APLMakeupHairItem cloneWithReplaceWigControlPointsInfo(APLWigControlPointsInfo wigControlPointsInfo) {
        return copyWith(extraTag(), m_colorParamItem, wigControlPointsInfo);
    }

    /** The wig's control points go back to the template's own. */
    public APLMakeupHairItem cloneWithResetWigCtrlPtsColor() {
        // Returns null instead of a copy when the hair is not a wig, so callers must check for
        // null.
        if (m_hairType != APLMakeupHairType.APLMakeupHairType_Wig) {
            return null;
        }
        return copyWith(extraTag(), m_colorParamItem, APLWigControlPointsInfo.createResetInfo());
    }

    /**
     * Despite the name, both axes are scaled by the control points' own clone. Absent points stay
     * absent, and the color and template carry over unchanged.
     */
    public APLMakeupHairItem cloneWithScaleX(float x, float y) {
        APLWigControlPointsInfo info = m_wigControlPointsInfo != null ? m_wigControlPointsInfo.cloneWithScale(x, y) : null;
        return copyWith(extraTag(), m_colorParamItem, info);
    }

    @Override
    public boolean isValidParam() {
        // Rules are checked in order: the base checks, then a present and not-None hair type, then
        // valid color params when present, and last a template for wigs. Example: a real-hair item
        // with null color params passes.
        if (!super.isValidParam() || m_hairType == null || m_hairType == APLMakeupHairType.APLMakeupHairType_None) {
            return false;
        }
        if (m_colorParamItem != null && !m_colorParamItem.isValidParam()) {
            return false;
        }
        return m_hairType != APLMakeupHairType.APLMakeupHairType_Wig || isNormalTemplate();
    }

    @Override
    public boolean equals(Object o) {
        // Each field is compared with whetherSameObject, so two nulls in the same field compare as
        // the same.
        if (!super.equals(o) || !(o instanceof APLMakeupHairItem)) {
            return false;
        }
        APLMakeupHairItem other = (APLMakeupHairItem) o;
        return m_hairType == other.m_hairType
                && whetherSameObject(m_templateIdentity, other.m_templateIdentity)
                && whetherSameObject(m_colorParamItem, other.m_colorParamItem)
                && whetherSameObject(m_wigControlPointsInfo, other.m_wigControlPointsInfo);
    }

    @Override
    public int hashCode() {
        // The hash uses only the item type, so every hair item shares one hash while equals still
        // tells them apart by field.
        return getItemType().hashCode();
    }
}
