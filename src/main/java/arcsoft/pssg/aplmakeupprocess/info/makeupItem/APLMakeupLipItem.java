/*
 * A lip makeup item: a color item that always has a null extra tag plus a lip type. Every change
 * goes through createWith and returns a new item, leaving the receiver untouched; the color
 * parameter object is cloned for intensity and clear-color changes but reused as is when only the
 * lip type changes.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupLipItem extends APLMakeupColorItem {
    APLMakeupLipItem() {
    }

    public static APLMakeupLipItem createWith(APLMakeupItemType itemType, boolean enabled, APLItemsEditSessionInterface.APLMakeupLipType lipType, APLMakeupColorParamItemImpl colorParamItem) {
        APLMakeupLipItem item = new APLMakeupLipItem();
        item.initWith(itemType, enabled, lipType, colorParamItem);

        return item;
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float styleFactor) {
        // Scales the intensity by the factor, rounds, and caps at 100: intensity 60 with factor
        // 1.5 gives 90, while factor 2 gives 120, which is capped to 100. Only the upper end is
        // capped.
        int intensity = Math.min(100, Math.round(this.m_colorParamItem.getIntensity() * styleFactor));
        return this.itemWithIntensity(intensity);
    }

    @Override
    public boolean equals(Object o) {
        // The parent comparison runs first, so a mismatch in color or base state returns before
        // the lip types are compared by reference.
        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof APLMakeupLipItem)) {
            return false;
        }

        APLMakeupLipItem item = (APLMakeupLipItem)o;
        return this.lType == item.lType;
    }

    @Override
    public int getColorValue() {
        return super.getColorValue();
    }

    @Override
    public int getIntensity() {
        return super.getIntensity();
    }

    public APLItemsEditSessionInterface.APLMakeupLipType getLipType() {
        return this.lType;
    }

    void initWith(APLMakeupItemType itemType, boolean enabled, APLItemsEditSessionInterface.APLMakeupLipType lipType, APLMakeupColorParamItemImpl colorParamItem) {
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        // The extra tag is always passed as null, so lip items built through createWith carry no
        // tag.
        super.initWith(itemType, enabled, null, colorParamItem);
        this.lType = lipType;
    }

    @Override
    public boolean isNormalColor() {
        return super.isNormalColor();
    }

    @Override
    public boolean isValidParam() {
        return super.isValidParam();
    }

    public APLMakeupLipItem itemWithClearColor() {
        APLMakeupColorParamItemImpl colorParamItem = this.m_colorParamItem.cloneWithClearColor();
        // Keeps the type, enabled flag and lip type; only the color parameter is swapped for its
        // clear-color clone.
        return APLMakeupLipItem.createWith(this.itemType(), m_enabled, this.getLipType(), colorParamItem);
    }

    public APLMakeupLipItem itemWithIntensity(int intensity) {
        APLMakeupColorParamItemImpl colorParamItem = this.m_colorParamItem.cloneWithIntensity(intensity);
        return APLMakeupLipItem.createWith(this.itemType(), m_enabled, this.getLipType(), colorParamItem);
    }

    public APLMakeupLipItem itemWithLipType(APLItemsEditSessionInterface.APLMakeupLipType lipType) {
        // The new item shares this item's color parameter object rather than receiving a clone of
        // it.
        return APLMakeupLipItem.createWith(this.itemType(), m_enabled, lipType, this.m_colorParamItem);
    }

    private APLItemsEditSessionInterface.APLMakeupLipType lType;
}
