package arcsoft.pssg.aplmakeupprocess.info;

/**
 * What a makeup change lets the processing keep: the skin mid result, the current wig's preview
 * mid result, and whether key points or the real hair mask changed.
 */
public class APLMidResultChangeContext {

    public boolean m_reserveSkinMidResult;
    public boolean m_reserveCurWigPrevImageMidResult;
    public boolean m_bKeyPtsOrRhMaskModified;

    public APLMidResultChangeContext() {
    }

    /** Nothing can be kept: everything is made up again. */
    public void allReMakeup() {
        m_reserveSkinMidResult = false;
        m_reserveCurWigPrevImageMidResult = false;
        m_bKeyPtsOrRhMaskModified = true;
    }
}
