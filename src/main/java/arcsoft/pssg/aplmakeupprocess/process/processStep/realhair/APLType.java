package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

/**
 * What a mask adjustment applies to.
 */
public enum APLType {
    REALHAIR
}
