/*
 * A solid-colour lip or eyebrow item that holds a two-intensity colour parameter on top of the
 * shared base-item state. Items are built only through createWith, which runs baseInitWith and
 * then attaches the parameter. Changes such as a new colour or a style scaling produce a new item
 * through createWith rather than changing this one. The colour value and both intensities are read
 * from the parameter, and equality needs matching parameters before the base comparison decides.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * 纯色唇彩、纯色眉妆
 */
public class APLColorTwiceIntensityItem extends APLMakeupItem {

    /**
     * 颜色相关表述
     */
    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;

    /**
     * Private, so every instance goes through createWith and is initialised by baseInitWith.
     */
    private APLColorTwiceIntensityItem() {
        super();
    }

    static public APLColorTwiceIntensityItem createWith(APLMakeupItemType itemType,
                                                        boolean isEnabled,
                                                        String extraDescriptor,
                                                        APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        // The colour-value and intensity getters use the parameter without a null check, so it has
        // to be present from creation on.
        DebugAssert.debug_NSParameterAssert(null != colorParamItem);

        APLColorTwiceIntensityItem result = new APLColorTwiceIntensityItem();
        result.baseInitWith(itemType, isEnabled, extraDescriptor);
        result.m_colorParamItem = colorParamItem;

        return result;
    }

    public APLColorTwiceIntensityItem cloneWithColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem,
                                                              String extraDescriptor) {
        // The item type and enabled flag are kept, while the descriptor is replaced by the
        // caller's value instead of being copied from extraTag.
        return APLColorTwiceIntensityItem.createWith(this.itemType(), this.m_enabled, extraDescriptor, colorParamItem);
    }

    public APLMakeupColorParamTwoIntensityItemImpl colorParamItem() {
        return this.m_colorParamItem;
    }

    @Override
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }

        if (null != x && x instanceof APLColorTwiceIntensityItem) {
            APLColorTwiceIntensityItem item = (APLColorTwiceIntensityItem) x;

            // 颜色强度信息
            if (APLMakeupItem.whetherSameObject(this.m_colorParamItem,
                    item.m_colorParamItem)) {
                // This is reached only when both colour parameters match, so the base-class fields
                // decide the final result.
                return super.equals(item);
            }
        }
        return false;
    }

    public int getColorValue() {
        return m_colorParamItem.getColorValue();
    }

    public int getIntensity() {
        return m_colorParamItem.getIntensity();
    }

    public int getThickIntensity() {
        return m_colorParamItem.getThickIntensity();
    }

    public boolean isNormalColor() {
        // A disabled item never reports a normal colour, whatever its parameter holds.
        return (isEnabled() && this.m_colorParamItem.isNormalColor());
    }

    public boolean isValidParam() {
        return (super.isValidParam() && this.m_colorParamItem.isValidParam());
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Only the upper limit is applied. For example, intensity 60 with factor 1.5 gives 90, and
        // with factor 2 it gives 120, which is cut to 100.
        int newIntensity = Math.min(100, (int) Math.round(this.colorParamItem().getIntensity() * factor));
        APLMakeupColorParamTwoIntensityItemImpl colorParamItem = this.colorParamItem().cloneWithIntensity(newIntensity);
        return APLColorTwiceIntensityItem.createWith(this.itemType(), this.m_enabled, this.extraTag(), colorParamItem);
    }
}
