package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

/**
 * Receives the result of a mask adjust session: the session, its mask info and what it applies to.
 */
public interface APLAdjustSessionParamReceiver {
    void adjustSession(Object session, Object maskInfo, APLType type);
}
