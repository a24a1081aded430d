/*
 * The base for single-value intensity items. It stores an integer intensity clamped to -100..100,
 * a flag that records whether that value had to be clamped, and a float intensity that is stored
 * unchecked. The four-argument initWithItemType sends the same integer as the float value to the
 * five-argument one. The integer intensity is the value used by equals, validity and style
 * scaling.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

//强度值
public class APLMakeupIntensityItem extends APLMakeupItem {
    //强度：-100～100，超出范围时截断并标记为无效。
    private int m_intensity;
    /**
     * Only the five-argument initializer sets this, and it is never clamped.
     */
    private float floatIntensity;
    private boolean mIsValidIntensity;

    private void setIntensity(int intensity) {
        // For example, 150 is stored as 100 and -130 as -100. In both cases the intensity is
        // marked invalid.
        if (intensity > 100) {
            mIsValidIntensity = false;
            intensity = 100;
        } else if (intensity < -100) {
            mIsValidIntensity = false;
            intensity = -100;
        } else {
            mIsValidIntensity = true;
        }
        this.m_intensity = intensity;
    }

    private void setFloatIntensity(float floatIntensity) {
        this.floatIntensity = floatIntensity;
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // For example, -70 with factor 2 gives -140, which becomes -100.
        int newIntensity = Math.max(-100,Math.min(100, (int) Math.round(this.intensity() * factor)));
        // Built with the four-argument initializer, so the float intensity becomes the new integer
        // value.
        APLMakeupIntensityItem newItem = new APLMakeupIntensityItem();
        newItem.initWithItemType(this.itemType(),this.m_enabled,this.extraTag(),newIntensity);
        return newItem;
    }

    @Override
    public boolean equals(Object x) {
        if (x == null) {
            return false;
        }

        if (!(x instanceof APLMakeupIntensityItem)) {
            return false;
        }

        APLMakeupIntensityItem item = (APLMakeupIntensityItem) x;
        // Only the type, enabled flag and integer intensity are compared. The descriptor and float
        // intensity are ignored, and the base-class equals is not called.
        if (this.itemType() != item.itemType()
                || this.m_enabled != item.m_enabled
                || this.m_intensity != item.m_intensity) {
            return false;
        }

        return true;
    }

    public float getFloatIntensity() {
        return this.floatIntensity;
    }

    public int getIntensity() {
        return this.m_intensity;
    }

    public void initWithItemType(APLMakeupItemType itemType, boolean isEnabled, String extraDescriptor, int intensity) {
        this.initWithItemType(itemType, isEnabled, extraDescriptor, intensity, intensity);
    }

    public int intensity() {
        return this.m_intensity;
    }

    public boolean isValidIntensity() {
        return mIsValidIntensity;
    }

    @Override
    public boolean isValidParam() {
        // An intensity of 0 makes the item invalid even when the base checks pass.
        return (super.isValidParam() && this.m_intensity != 0);
    }

    public void initWithItemType(APLMakeupItemType itemType, boolean isEnabled, String extraDescriptor, int intensity, float floatIntensity) {
        this.baseInitWith(itemType, isEnabled, extraDescriptor);
        // baseInitWith runs first, and then setIntensity clamps the value and updates the validity
        // flag.
        this.setIntensity(intensity);
        this.setFloatIntensity(floatIntensity);
    }
}
