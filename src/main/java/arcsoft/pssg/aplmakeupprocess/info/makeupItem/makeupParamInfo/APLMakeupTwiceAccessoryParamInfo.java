/*
 * Adds to the placement a standard paint size, the size the accessory template is drawn for, which
 * defaults to 0. It overrides copy(), so every inherited clone method also carries the paint size
 * across. cloneWithStandardPaintSize is the only way to set the size. Equality and hashing extend
 * the base with the size.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

/**
 * Placement of a paired accessory (earrings): the single-accessory placement plus the standard
 * paint size the template was drawn for.
 */
public class APLMakeupTwiceAccessoryParamInfo extends APLMakeupParamInfo {

    /**
     * Defaults to 0 in a default placement. Scaling then keeps it at 0, because the item
     * multiplies it by the mean scale.
     */
    private float m_standardPaintSize;

    protected APLMakeupTwiceAccessoryParamInfo() {
    }

    public static APLMakeupTwiceAccessoryParamInfo createWithDefualtParam() {
        return new APLMakeupTwiceAccessoryParamInfo();
    }

    @Override
    protected APLMakeupTwiceAccessoryParamInfo copy() {
        // Builds this subclass directly instead of calling the base createWith, which would lose
        // the paint size and return a base instance.
        APLMakeupTwiceAccessoryParamInfo info = new APLMakeupTwiceAccessoryParamInfo();
        info.m_scale = m_scale;
        info.m_offsetX = m_offsetX;
        info.m_offsetY = m_offsetY;
        info.m_angle = m_angle;
        info.m_standardPaintSize = m_standardPaintSize;
        return info;
    }

    public float getStandardPaintSize() {
        return m_standardPaintSize;
    }

    public APLMakeupTwiceAccessoryParamInfo cloneWithStandardPaintSize(float standardPaintSize) {
        APLMakeupTwiceAccessoryParamInfo info = copy();
        info.m_standardPaintSize = standardPaintSize;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is safe because the base equals returns true only for the exact same class.
        return super.equals(o) && m_standardPaintSize == ((APLMakeupTwiceAccessoryParamInfo) o).m_standardPaintSize;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Float.floatToIntBits(m_standardPaintSize);
    }
}
