/*
 * Holds one color value, its intensity and a normal-color flag, and makes changed copies through
 * the clone methods. A cleared copy has color 0 and the flag off. Setting a color value turns the
 * flag back on, and initWithColorValue sets it to true. The subclasses read and write these
 * package-private fields directly and override the clone methods so that their copies keep the
 * subclass type.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

/**
 * A color and its intensity (0..100). A cleared color keeps the intensity but is not a normal color.
 */
public class APLMakeupColorParamItemImpl {

    /**
     * Package-private so the subclasses in this package can fill them in their own copy helpers.
     */
    int m_colorValue;
    int m_intensity;
    boolean m_normalColor;

    /**
     * A bare instance has color 0, intensity 0 and the normal flag off until initWithColorValue
     * runs.
     */
    public APLMakeupColorParamItemImpl() {
    }

    public static APLMakeupColorParamItemImpl createWith(int colorValue, int intensity) {
        APLMakeupColorParamItemImpl item = new APLMakeupColorParamItemImpl();
        item.initWithColorValue(colorValue, intensity);
        return item;
    }

    /**
     * Changes this instance in place and returns it, unlike the clone methods.
     */
    public APLMakeupColorParamItemImpl initWithColorValue(int colorValue, int intensity) {
        m_colorValue = colorValue;
        m_intensity = intensity;
        m_normalColor = true;
        return this;
    }

    public int getColorValue() {
        return m_colorValue;
    }

    public int getIntensity() {
        return m_intensity;
    }

    public boolean isNormalColor() {
        return m_normalColor;
    }

    public boolean isValidParam() {
        return m_intensity >= 0 && m_intensity <= 100;
    }

    /**
     * Always builds the base class. This is why the subclasses override the clone methods rather
     * than inherit them, since inherited clones would lose the extra intensities.
     */
    APLMakeupColorParamItemImpl copyWith(int colorValue, int intensity, boolean normalColor) {
        APLMakeupColorParamItemImpl item = new APLMakeupColorParamItemImpl();
        item.m_colorValue = colorValue;
        item.m_intensity = intensity;
        item.m_normalColor = normalColor;
        return item;
    }

    public APLMakeupColorParamItemImpl cloneWithClearColor() {
        // Clearing keeps the intensity. Example: color 5 at intensity 40 becomes color 0 at 40
        // with the normal flag off.
        return copyWith(0, m_intensity, false);
    }

    public APLMakeupColorParamItemImpl cloneWithIntensity(int intensity) {
        return copyWith(m_colorValue, intensity, m_normalColor);
    }

    public APLMakeupColorParamItemImpl cloneWithColorValue(int colorValue) {
        // Any color value set here counts as normal, including 0.
        return copyWith(colorValue, m_intensity, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means a base item never equals a subclass item with the same
        // values. It also lets the subclasses cast safely after calling this.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        APLMakeupColorParamItemImpl other = (APLMakeupColorParamItemImpl) o;
        return m_colorValue == other.m_colorValue && m_intensity == other.m_intensity
                && m_normalColor == other.m_normalColor;
    }

    @Override
    public int hashCode() {
        // Example: color 5, intensity 10, normal gives (5*31 + 10)*2 + 1 = 331; the same values
        // with the flag off give 330.
        return (m_colorValue * 31 + m_intensity) * 2 + (m_normalColor ? 1 : 0);
    }
}
