package arcsoft.pssg.aplmakeupprocess.info;

/**
 * The real hair mask as first detected for a face, with or without hard edges (the hard-edge one
 * is used under face paint).
 */
public class APLOriginalRealHairMaskInfo extends APLRealHairMaskInfo {

    private boolean m_hardEdgeMask;

    private APLOriginalRealHairMaskInfo() {
    }

    public static APLOriginalRealHairMaskInfo initWithHardEdgeMask(boolean hardEdgeMask) {
        APLOriginalRealHairMaskInfo info = new APLOriginalRealHairMaskInfo();
        info.m_hardEdgeMask = hardEdgeMask;
        return info;
    }

    public boolean isHardEdgeMask() {
        return m_hardEdgeMask;
    }
}
