/*
 * Extends the base color parameters with a thick intensity, checked against 0..100 with the main
 * intensity. Every copy goes through a four-argument copyWith that keeps the thick intensity and
 * this subclass type, so clearing or changing the color or main intensity leaves the thick
 * intensity as it was. cloneWithThickIntensity is the one way to change it on a copy.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

/**
 * A color with two intensities: the main one and the thick (second) one, 0..100.
 */
public class APLMakeupColorParamTwoIntensityItemImpl extends APLMakeupColorParamItemImpl {

    /**
     * Kept across every clone except cloneWithThickIntensity.
     */
    int m_thickIntensity;

    public APLMakeupColorParamTwoIntensityItemImpl() {
    }

    /**
     * Sets the normal flag to true through the base init, then the thick intensity.
     */
    public APLMakeupColorParamTwoIntensityItemImpl initWithColorValue(int colorValue, int intensity, int thickIntensity) {
        initWithColorValue(colorValue, intensity);
        m_thickIntensity = thickIntensity;
        return this;
    }

    public int getThickIntensity() {
        return m_thickIntensity;
    }

    @Override
    public boolean isValidParam() {
        return super.isValidParam() && m_thickIntensity >= 0 && m_thickIntensity <= 100;
    }

    /**
     * An overload with one more parameter than the base class's package-private copyWith. It
     * builds this subclass so the thick intensity survives the copy.
     */
    private APLMakeupColorParamTwoIntensityItemImpl copyWith(int colorValue, int intensity, int thick, boolean normal) {
        APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
        item.m_colorValue = colorValue;
        item.m_intensity = intensity;
        item.m_thickIntensity = thick;
        item.m_normalColor = normal;
        return item;
    }

    @Override
    public APLMakeupColorParamTwoIntensityItemImpl cloneWithClearColor() {
        // Example: color 9 at 50 with thick 70 becomes color 0 at 50, thick 70, not normal.
        return copyWith(0, m_intensity, m_thickIntensity, false);
    }

    @Override
    public APLMakeupColorParamTwoIntensityItemImpl cloneWithIntensity(int intensity) {
        return copyWith(m_colorValue, intensity, m_thickIntensity, m_normalColor);
    }

    @Override
    public APLMakeupColorParamTwoIntensityItemImpl cloneWithColorValue(int colorValue) {
        return copyWith(colorValue, m_intensity, m_thickIntensity, true);
    }

    public APLMakeupColorParamTwoIntensityItemImpl cloneWithThickIntensity(int thickIntensity) {
        return copyWith(m_colorValue, m_intensity, thickIntensity, m_normalColor);
    }

    @Override
    public boolean equals(Object o) {
        // The superclass check requires the exact same class, so the cast only runs on a matching
        // object.
        return super.equals(o) && m_thickIntensity == ((APLMakeupColorParamTwoIntensityItemImpl) o).m_thickIntensity;
    }

    @Override
    public int hashCode() {
        // Example: a base hash of 331 and thick 70 give 331*31 + 70 = 10,331.
        return super.hashCode() * 31 + m_thickIntensity;
    }
}
