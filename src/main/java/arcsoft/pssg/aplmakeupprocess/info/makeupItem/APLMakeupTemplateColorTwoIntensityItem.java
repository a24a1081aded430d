/*
 * Same template scheme as the plain template color item, but it extends the base item directly and
 * keeps its own two-intensity color parameter, which also supplies a thick intensity. Color value
 * and both intensities are read straight from that parameter object. An item is normal only when
 * its identity differs from the empty identity, it is enabled and the parameter reports a normal
 * color; validity also requires the parameter's own isValidParam.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTemplateColorTwoIntensityItem extends APLMakeupItem {
    private APLMakeupTemplateColorTwoIntensityItem() {
    }

    public static APLMakeupTemplateColorTwoIntensityItem createWith(APLMakeupItemType itemType, boolean enabled, String extraTag, String templateIdentity, APLMakeupColorParamTwoIntensityItemImpl colorParamItem, String emptyTemplateIdentity) {
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        DebugAssert.debug_NSParameterAssert(emptyTemplateIdentity != null);

        APLMakeupTemplateColorTwoIntensityItem item = new APLMakeupTemplateColorTwoIntensityItem();
        // Base state is set first, then the identity, parameter and empty identity are assigned
        // directly on the new object.
        item.baseInitWith(itemType, enabled, extraTag);
        item.m_templateIdentity = templateIdentity;
        item.m_colorParamItem = colorParamItem;
        item.m_emptyTemplateIdentity = emptyTemplateIdentity;

        return item;
    }

    public APLMakeupTemplateColorTwoIntensityItem cloneWithColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        return APLMakeupTemplateColorTwoIntensityItem.createWith(this.itemType(), m_enabled, this.extraTag(), this.m_templateIdentity, colorParamItem, this.m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateColorTwoIntensityItem cloneWithEmptyTemplate() {
        // Drops the extra tag and switches to the empty identity, so the copy fails
        // isNormalTemplate and with it isValidParam.
        return APLMakeupTemplateColorTwoIntensityItem.createWith(this.itemType(), m_enabled, null, this.m_emptyTemplateIdentity, this.m_colorParamItem, this.m_emptyTemplateIdentity);
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float styleFactor) {
        // Only the value from getIntensity is scaled here: 70 with factor 1.2 gives 84, while 90
        // with factor 1.2 gives 108, capped to 100.
        int intensity = Math.min(100, Math.round(getIntensity() * styleFactor));
        APLMakeupColorParamTwoIntensityItemImpl colorParamItem = colorParamItem().cloneWithIntensity(intensity);

        return cloneWithColorParamItem(colorParamItem);
    }

    public APLMakeupColorParamTwoIntensityItemImpl colorParamItem() {
        return this.m_colorParamItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof APLMakeupTemplateColorTwoIntensityItem)) return false;

        APLMakeupTemplateColorTwoIntensityItem item = (APLMakeupTemplateColorTwoIntensityItem)o;
        // Identity and parameter object are compared first, then the base fields; the empty
        // identity is not part of the comparison.
        if (!APLMakeupItem.whetherSameObject(this.m_templateIdentity, item.m_templateIdentity) ||
                !APLMakeupItem.whetherSameObject(this.m_colorParamItem, item.m_colorParamItem)) {
            return false;
        }

        return super.equals(item);
    }

    public int getColorValue() {
        return this.m_colorParamItem.getColorValue();
    }

    public int getIntensity() {
        return m_colorParamItem.getIntensity();
    }

    public String getTemplateIdentity() {
        return this.m_templateIdentity;
    }

    public int getThickIntensity() {
        return this.m_colorParamItem.getThickIntensity();
    }

    public boolean isNormalColor() {
        return this.isNormalTemplate() && this.isEnabled() && this.m_colorParamItem.isNormalColor();
    }

    public boolean isNormalTemplate() {
        return APLMakeupItem.whetherSameObject(this.m_templateIdentity, m_emptyTemplateIdentity) == false;
    }

    @Override
    public boolean isValidParam() {
        // Checks run in the order enabled, template, parameter, so the parameter check is skipped
        // once an earlier one fails.
        return (super.isValidParam() && this.isNormalTemplate() && this.m_colorParamItem.isValidParam());
    }

    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;
    private String m_templateIdentity;
    private String m_emptyTemplateIdentity;
}
