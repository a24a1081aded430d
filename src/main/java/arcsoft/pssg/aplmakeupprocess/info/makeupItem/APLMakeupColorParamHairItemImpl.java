/*
 * Holds hair color parameters: a hair color plus a color intensity and a light intensity. Every
 * change goes through createWith, which gives back a new object, so existing instances are never
 * modified. createWith replaces a null color with the cleared hair color, so an item built there
 * always has a color to compare and hash. isValidParam checks that both intensities are within
 * 0..100 but does not check the color.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;

/**
 * Hair color with its intensity and light intensity (0..100). Immutable.
 */
public class APLMakeupColorParamHairItemImpl {

    /**
     * Never null once built by createWith, which the clone methods also use.
     */
    private APLHairColor m_hairColor;
    private int m_intensity;
    private int m_lightIntensity;

    /**
     * Package-private, so code outside this package must use createWith or createSelfDefault.
     */
    APLMakeupColorParamHairItemImpl() {
    }

    public static APLMakeupColorParamHairItemImpl createWith(APLHairColor hairColor, int intensity, int lightIntensity) {
        APLMakeupColorParamHairItemImpl item = new APLMakeupColorParamHairItemImpl();
        // A null color becomes the cleared color instead of being stored as null, which keeps the
        // equals, hashCode and isNormalColor calls on this field from failing.
        item.m_hairColor = hairColor != null ? hairColor : APLHairColor.clearHairColor();
        item.m_intensity = intensity;
        item.m_lightIntensity = lightIntensity;
        return item;
    }

    /** No color, intensities 0. */
    public static APLMakeupColorParamHairItemImpl createSelfDefault() {
        return createWith(APLHairColor.clearHairColor(), 0, 0);
    }

    public APLHairColor getHairColor() {
        return m_hairColor;
    }

    public int getIntensity() {
        return m_intensity;
    }

    public int getLightIntensity() {
        return m_lightIntensity;
    }

    public boolean isNormalColor() {
        // A color counts as normal when its type is anything other than None. The intensities play
        // no part here.
        return m_hairColor.colorType() != APLHairColor.APLHairColorType.APLHairColorType_None;
    }

    public boolean isValidParam() {
        // Both bounds are inclusive. Example: intensity 100 and light intensity 0 is valid, while
        // 101 or -1 in either field is not.
        return m_intensity >= 0 && m_intensity <= 100 && m_lightIntensity >= 0 && m_lightIntensity <= 100;
    }

    public APLMakeupColorParamHairItemImpl cloneWithClearColor() {
        // Clearing drops only the color; both intensities carry over to the new item.
        return createWith(APLHairColor.clearHairColor(), m_intensity, m_lightIntensity);
    }

    public APLMakeupColorParamHairItemImpl cloneWithHairColor(APLHairColor hairColor) {
        return createWith(hairColor, m_intensity, m_lightIntensity);
    }

    public APLMakeupColorParamHairItemImpl cloneWithIntensity(int intensity) {
        return createWith(m_hairColor, intensity, m_lightIntensity);
    }

    public APLMakeupColorParamHairItemImpl cloneWithLightIntensity(int lightIntensity) {
        return createWith(m_hairColor, m_intensity, lightIntensity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLMakeupColorParamHairItemImpl)) {
            return false;
        }
        APLMakeupColorParamHairItemImpl other = (APLMakeupColorParamHairItemImpl) o;
        return m_intensity == other.m_intensity && m_lightIntensity == other.m_lightIntensity
                && m_hairColor.equals(other.m_hairColor);
    }

    @Override
    public int hashCode() {
        // Example: intensity 50 and light intensity 20 add 350 + 20 = 370 to 31 times the color's
        // hash.
        return m_hairColor.hashCode() * 31 + m_intensity * 7 + m_lightIntensity;
    }
}
