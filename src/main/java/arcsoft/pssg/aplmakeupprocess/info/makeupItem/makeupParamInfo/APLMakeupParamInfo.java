/*
 * Holds a placement of scale, x and y offset and angle, with scale defaulting to 1 and the rest to
 * 0. Every clone method starts from copy() and then changes one field. A subclass overrides
 * copy(), so cloning keeps its runtime class and its extra fields. Equality compares the exact
 * class and all four floats.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

/**
 * Placement of an accessory or texture: scale, offset (fractions of the image size) and angle in
 * degrees. Immutable; the clone methods return changed copies.
 */
public class APLMakeupParamInfo {

    /**
     * Default scale is 1 so that a default placement leaves the template at its own size; the
     * offsets and angle default to 0.
     */
    protected float m_scale = 1.0f;
    protected float m_offsetX;
    protected float m_offsetY;
    protected float m_angle;

    protected APLMakeupParamInfo() {
    }

    public static APLMakeupParamInfo createWithDefualtParam() {
        return new APLMakeupParamInfo();
    }

    public static APLMakeupParamInfo createWith(float scale, float offsetX, float offsetY, float angle) {
        APLMakeupParamInfo info = new APLMakeupParamInfo();
        info.m_scale = scale;
        info.m_offsetX = offsetX;
        info.m_offsetY = offsetY;
        info.m_angle = angle;
        return info;
    }

    /**
     * Subclasses override this so that cloneWithScale, cloneWithOffset and cloneWithAngle return
     * their own type with their extra fields copied, not a plain base instance.
     */
    protected APLMakeupParamInfo copy() {
        return createWith(m_scale, m_offsetX, m_offsetY, m_angle);
    }

    public float getScale() {
        return m_scale;
    }

    public float getOffsetX() {
        return m_offsetX;
    }

    public float getOffsetY() {
        return m_offsetY;
    }

    /**
     * Returns the same value as getAngle.
     */
    public float getAngel() {
        return m_angle;
    }

    public float getAngle() {
        return m_angle;
    }

    public APLMakeupParamInfo cloneWithScale(float scale) {
        APLMakeupParamInfo info = copy();
        info.m_scale = scale;
        return info;
    }

    public APLMakeupParamInfo cloneWithOffset(float offsetX, float offsetY) {
        APLMakeupParamInfo info = copy();
        info.m_offsetX = offsetX;
        info.m_offsetY = offsetY;
        return info;
    }

    public APLMakeupParamInfo cloneWithAngle(float angle) {
        APLMakeupParamInfo info = copy();
        info.m_angle = angle;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match, not instanceof, so a base placement never equals a subclass
        // placement, and a subclass equals can cast after calling this.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        APLMakeupParamInfo other = (APLMakeupParamInfo) o;
        return m_scale == other.m_scale && m_offsetX == other.m_offsetX && m_offsetY == other.m_offsetY
                && m_angle == other.m_angle;
    }

    @Override
    public int hashCode() {
        // Weighted sum of the raw float bits. Equal fields give equal bits, so equal objects hash
        // alike.
        return Float.floatToIntBits(m_scale) * 31 + Float.floatToIntBits(m_offsetX) * 17
                + Float.floatToIntBits(m_offsetY) * 7 + Float.floatToIntBits(m_angle);
    }
}
