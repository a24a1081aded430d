/*
 * Extends the base color parameters with a texture intensity and a texture-area intensity, both
 * checked against 0..100 alongside the main intensity. Each copy is built by copyKeepingTexture,
 * which carries the two extra intensities over unchanged. So clearing the color or changing the
 * color or main intensity never resets them, and the copy keeps this subclass type. Equality and
 * hashing include both extra fields.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

/**
 * A color with three intensities (eye color): main, texture and texture area, 0..100.
 */
public class APLMakeupColorParamThreeIntensityItemImpl extends APLMakeupColorParamItemImpl {

    /**
     * Written only by initWithColorValue or copied across by copyKeepingTexture; no method here
     * changes them alone.
     */
    int m_textureIntensity;
    int m_areaIntensity;

    public APLMakeupColorParamThreeIntensityItemImpl() {
    }

    /**
     * The base init runs first, so the normal flag is set to true and the main color and intensity
     * are filled before the two extra intensities.
     */
    public APLMakeupColorParamThreeIntensityItemImpl initWithColorValue(int colorValue, int intensity, int textureIntensity,
                                                                        int areaIntensity) {
        initWithColorValue(colorValue, intensity);
        m_textureIntensity = textureIntensity;
        m_areaIntensity = areaIntensity;
        return this;
    }

    public int getTextureIntensity() {
        return m_textureIntensity;
    }

    public int getAreaIntensity() {
        return m_areaIntensity;
    }

    @Override
    public boolean isValidParam() {
        return super.isValidParam() && m_textureIntensity >= 0 && m_textureIntensity <= 100
                && m_areaIntensity >= 0 && m_areaIntensity <= 100;
    }

    /**
     * The two extra intensities always come from this instance; only color, main intensity and the
     * normal flag vary between callers.
     */
    private APLMakeupColorParamThreeIntensityItemImpl copyKeepingTexture(int colorValue, int intensity, boolean normal) {
        APLMakeupColorParamThreeIntensityItemImpl item = new APLMakeupColorParamThreeIntensityItemImpl();
        item.m_colorValue = colorValue;
        item.m_intensity = intensity;
        item.m_textureIntensity = m_textureIntensity;
        item.m_areaIntensity = m_areaIntensity;
        item.m_normalColor = normal;
        return item;
    }

    /**
     * Gives the same result as cloneWithIntensity: only the main intensity changes.
     */
    public APLMakeupColorParamThreeIntensityItemImpl itemWithIntensity(int intensity) {
        return copyKeepingTexture(m_colorValue, intensity, m_normalColor);
    }

    @Override
    public APLMakeupColorParamThreeIntensityItemImpl cloneWithClearColor() {
        // Example: color 7, intensities 60/30/20 becomes color 0, not normal, still 60/30/20.
        return copyKeepingTexture(0, m_intensity, false);
    }

    @Override
    public APLMakeupColorParamThreeIntensityItemImpl cloneWithIntensity(int intensity) {
        return copyKeepingTexture(m_colorValue, intensity, m_normalColor);
    }

    @Override
    public APLMakeupColorParamThreeIntensityItemImpl cloneWithColorValue(int colorValue) {
        return copyKeepingTexture(colorValue, m_intensity, true);
    }

    @Override
    public boolean equals(Object o) {
        // The superclass check requires the exact same class, so this cast cannot fail once it
        // passes.
        if (!super.equals(o)) {
            return false;
        }
        APLMakeupColorParamThreeIntensityItemImpl other = (APLMakeupColorParamThreeIntensityItemImpl) o;
        return m_textureIntensity == other.m_textureIntensity && m_areaIntensity == other.m_areaIntensity;
    }

    @Override
    public int hashCode() {
        // Example: a base hash of 331, texture 30 and area 20 give (331*31 + 30)*31 + 20 =
        // 319,071.
        return (super.hashCode() * 31 + m_textureIntensity) * 31 + m_areaIntensity;
    }
}
