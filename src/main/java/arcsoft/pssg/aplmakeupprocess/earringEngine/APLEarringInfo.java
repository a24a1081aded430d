package arcsoft.pssg.aplmakeupprocess.earringEngine;

/**
 * Where a face's earrings go: the cheek width they are scaled by, the left and right anchors and
 * whether each earring shows (one hidden behind the face is not drawn).
 */
public class APLEarringInfo {
    private float m_cheekWidth;
    private boolean m_leftVisible;
    private boolean m_rightVisible;
    private APLPoint m_leftAnchor;
    private APLPoint m_rightAnchor;
    private boolean m_valid;

    private APLEarringInfo() {
    }

    public static APLEarringInfo createWith(float cheekWidth, boolean leftVisible, boolean rightVisible,
                                            APLPoint leftAnchor, APLPoint rightAnchor, boolean valid) {
        APLEarringInfo info = new APLEarringInfo();
        info.m_cheekWidth = cheekWidth;
        info.m_leftVisible = leftVisible;
        info.m_rightVisible = rightVisible;
        info.m_leftAnchor = leftAnchor;
        info.m_rightAnchor = rightAnchor;
        info.m_valid = valid;
        return info;
    }

    public float cheekWidth() {
        return m_cheekWidth;
    }

    public boolean isLeftVisible() {
        return m_leftVisible;
    }

    public boolean isRightVisible() {
        return m_rightVisible;
    }

    public APLPoint leftAnchor() {
        return m_leftAnchor;
    }

    public APLPoint rightAnchor() {
        return m_rightAnchor;
    }

    public boolean isValid() {
        return m_valid;
    }
}
