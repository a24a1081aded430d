/*
 * A lip-line item that pairs a two-intensity colour parameter with a lip-line type. It is created
 * only through createWith, which asserts that the parameter is present, runs baseInitWith and
 * stores both values. The colour-change and style-scaling clones carry the type and enabled flag
 * over. Equality needs the same parameter and type before the base comparison.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * 唇线,双色强度
 */
public class APLLiplineItem extends APLMakeupItem {

    /**
     * 颜色相关表述
     */
    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;
    /**
     * The lip-line type is copied into the clones and compared with == in equals.
     */
    private APLItemsEditSessionInterface.APLLiplineType lipType;

    private APLLiplineItem() {
        super();
    }

    static public APLLiplineItem createWith(APLMakeupItemType itemType,
                                            boolean isEnabled,
                                            APLItemsEditSessionInterface.APLLiplineType lipType,
                                            String extraDescriptor,
                                            APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        // The colour getters use the parameter without a null check.
        DebugAssert.debug_NSParameterAssert(null != colorParamItem);
        APLLiplineItem result = new APLLiplineItem();
        result.baseInitWith(itemType, isEnabled, extraDescriptor);
        result.m_colorParamItem = colorParamItem;
        result.lipType = lipType;

        return result;
    }

    public APLLiplineItem cloneWithColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem,
                                                  String extraDescriptor) {
        // The item type, enabled flag and lip type are kept, and only the parameter and descriptor
        // change.
        return APLLiplineItem.createWith(this.itemType(), this.m_enabled, this.lipType, extraDescriptor, colorParamItem);
    }

    public APLMakeupColorParamTwoIntensityItemImpl colorParamItem() {
        return this.m_colorParamItem;
    }

    @Override
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }

        if (null != x && x instanceof APLLiplineItem) {
            APLLiplineItem item = (APLLiplineItem) x;

            // 颜色强度信息
            if (APLMakeupItem.whetherSameObject(this.m_colorParamItem, item.m_colorParamItem) &&
                    this.lipType == item.getLiplineType()) {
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

    public APLItemsEditSessionInterface.APLLiplineType getLiplineType() {
        return this.lipType;
    }

    public int getThickIntensity() {
        return m_colorParamItem.getThickIntensity();
    }

    public boolean isNormalColor() {
        // This is false whenever the item is disabled.
        return (isEnabled() && this.m_colorParamItem.isNormalColor());
    }

    public boolean isValidParam() {
        return (super.isValidParam() && this.m_colorParamItem.isValidParam());
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // For example, intensity 70 with factor 1.2 gives 84. Any result above 100 is cut to 100.
        int newIntensity = Math.min(100, (int) Math.round(this.colorParamItem().getIntensity() * factor));
        APLMakeupColorParamTwoIntensityItemImpl colorParamItem = this.colorParamItem().cloneWithIntensity(newIntensity);
        // extraTag is passed on so the scaled item keeps its descriptor.
        return APLLiplineItem.createWith(this.itemType(), this.m_enabled , this.lipType, this.extraTag(), colorParamItem);
    }
}
