/*
 * A makeup item that carries only colour information through a single colour parameter, as used
 * for eyeliner, eyeshadow and blush. The constructor and initWith are package-private, so the
 * factory and other classes in this package share one initialisation path. whetherSameIntensity
 * compares two items by intensity and normal-colour state, and it also accepts nulls. The clone
 * methods produce new items with the parameter changed.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * 只有颜色信息的项目，眼线、眼影、胭脂等。
 */
public class APLMakeupColorItem extends APLMakeupItem {

    /**
     * 颜色相关表述
     */
    APLMakeupColorParamItemImpl m_colorParamItem;

    /**
     * Package-private so that createWith and classes in this package can build instances and then
     * call initWith.
     */
    APLMakeupColorItem() {
        super();
    }

    static public APLMakeupColorItem createWith(APLMakeupItemType itemType,
                                                boolean isEnabled,
                                                String extraDescriptor,
                                                APLMakeupColorParamItemImpl colorParamItem) {
        APLMakeupColorItem result = new APLMakeupColorItem();
        result.initWith(itemType, isEnabled, extraDescriptor,
                colorParamItem);
        return result;
    }

    /**
     * A null item counts as intensity 0 and not normal. For example, null compared with a disabled
     * item whose intensity is 0 gives true, because a disabled item reports isNormalColor as
     * false.
     */
    static public boolean whetherSameIntensity(APLMakeupColorItem X1, APLMakeupColorItem X2) {
        if (X1 == X2) {
            return true;
        } else {
            int intensity1 = 0;
            boolean isNormalColor1 = false;
            if (null != X1) {
                intensity1 = X1.getIntensity();
                isNormalColor1 = X1.isNormalColor();
            }

            int intensity2 = 0;
            boolean isNormalColor2 = false;
            if (null != X2) {
                intensity2 = X2.getIntensity();
                isNormalColor2 = X2.isNormalColor();
            }

            boolean result = true;
            if (intensity1 != intensity2 || isNormalColor1 != isNormalColor2) {
                result = false;
            }
            return result;
        }
    }

    public APLMakeupColorItem cloneWithClearColor() {
        // The descriptor is dropped by passing null, and the colour is cleared through the
        // parameter's own clone.
        return APLMakeupColorItem.createWith(this.itemType(),
                this.m_enabled,
                null,
                this.m_colorParamItem.cloneWithClearColor());
    }

    public APLMakeupColorItem cloneWithIntensity(int intensity) {
        // The enabled flag and extraTag are kept, and only the intensity changes.
        return APLMakeupColorItem.createWith(this.itemType(),
                this.m_enabled,
                this.extraTag(),
                this.m_colorParamItem.cloneWithIntensity(intensity));
    }

    public APLMakeupColorParamItemImpl colorParamItem() {
        return this.m_colorParamItem;
    }

    @Override
    public boolean equals(Object x) {

        // The base-class equality runs first, and the colour parameters are compared only after it
        // passes.
        if (super.equals(x) && x instanceof APLMakeupColorItem) {
            APLMakeupColorItem item = (APLMakeupColorItem) x;

            // 颜色强度信息
            return APLMakeupItem.whetherSameObject(this.m_colorParamItem,
                    item.m_colorParamItem);
        } else {
            return false;
        }
    }

    public int getColorValue() {
        return m_colorParamItem.getColorValue();
    }

    public int getIntensity() {
        return m_colorParamItem.getIntensity();
    }

    //初始化
    void initWith(APLMakeupItemType itemType,
                  boolean isEnabled,
                  String extraDescriptor,
                  APLMakeupColorParamItemImpl colorParamItem) {
        // getColorValue and getIntensity use the parameter without a null check.
        DebugAssert.debug_NSParameterAssert(null != colorParamItem);

        this.baseInitWith(itemType, isEnabled, extraDescriptor);
        this.m_colorParamItem = colorParamItem;
    }

    public boolean isNormalColor() {
        // The null check covers a missing parameter, and a disabled item is never a normal colour.
        if (null != this.m_colorParamItem && this.isEnabled()) {
            return this.m_colorParamItem.isNormalColor();
        } else {
            return false;
        }
    }

    public boolean isValidParam() {
        return (super.isValidParam() && this.m_colorParamItem.isValidParam());
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // For example, intensity 50 with factor 2.5 gives 125, which is cut to 100.
        int newIntensity = Math.min(100, (int) Math.round(this.colorParamItem().getIntensity() * factor));
        APLMakeupColorParamItemImpl colorParamItem = this.colorParamItem().cloneWithIntensity(newIntensity);
        return APLMakeupColorItem.createWith(this.itemType(), this.m_enabled, this.extraTag(), colorParamItem);
    }
}
