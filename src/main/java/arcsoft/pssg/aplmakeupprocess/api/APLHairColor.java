/*
 * Immutable value for a hair color choice. The static factories fix the kind, and equality,
 * hashing and the cache key all derive from the kind plus the template identity, so two instances
 * built from the same inputs are interchangeable.
 */
package arcsoft.pssg.aplmakeupprocess.api;

/**
 * A hair color: its kind and the identity of its color template. Immutable.
 */
public class APLHairColor {

    /** In the order of the style file's hair color type 0..4. */
    public enum APLHairColorType {
        APLHairColorType_None,
        APLHairColorType_Normal,
        APLHairColorType_Rainbow,
        APLHairColorType_Rainbow_Bright,
        APLHairColorType_HighLights
    }

    private final APLHairColorType m_colorType;
    private final String m_templateIdentity;

    /**
     * Private, so every instance goes through a factory; clearHairColor passes a null template,
     * and the other factories pass their argument through unchecked, so they accept null too.
     */
    private APLHairColor(APLHairColorType colorType, String templateIdentity) {
        m_colorType = colorType;
        m_templateIdentity = templateIdentity;
    }

    public static APLHairColor clearHairColor() {
        return new APLHairColor(APLHairColorType.APLHairColorType_None, null);
    }

    public static APLHairColor normalHairColorWithTemplate(String templateIdentity) {
        return new APLHairColor(APLHairColorType.APLHairColorType_Normal, templateIdentity);
    }

    /**
     * Despite the name, this gives the plain Rainbow kind, while rainbowHairColorWithTemplate
     * below gives Rainbow_Bright.
     */
    public static APLHairColor rainbowNormalHairColorWith(String templateIdentity) {
        return new APLHairColor(APLHairColorType.APLHairColorType_Rainbow, templateIdentity);
    }

    public static APLHairColor rainbowHairColorWithTemplate(String templateIdentity) {
        return new APLHairColor(APLHairColorType.APLHairColorType_Rainbow_Bright, templateIdentity);
    }

    public static APLHairColor highLightsHairColorWith(String templateIdentity) {
        return new APLHairColor(APLHairColorType.APLHairColorType_HighLights, templateIdentity);
    }

    public APLHairColorType colorType() {
        return m_colorType;
    }

    public String templateIdentity() {
        return m_templateIdentity;
    }

    /** Key of this color in caches: type and template. */
    public String getHashKey() {
        // The enum ordinal leads the key, so reordering APLHairColorType changes every key. For
        // example, Normal with template "brown" gives "1_brown", and the cleared color gives "0_".
        return m_colorType.ordinal() + "_" + (m_templateIdentity == null ? "" : m_templateIdentity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLHairColor)) {
            return false;
        }
        APLHairColor other = (APLHairColor) o;
        return m_colorType == other.m_colorType
                && (m_templateIdentity == null ? other.m_templateIdentity == null : m_templateIdentity.equals(other.m_templateIdentity));
    }

    @Override
    public int hashCode() {
        // Hashes the same key string that is built from the two fields equals compares, so equal
        // colors always hash alike.
        return getHashKey().hashCode();
    }
}
