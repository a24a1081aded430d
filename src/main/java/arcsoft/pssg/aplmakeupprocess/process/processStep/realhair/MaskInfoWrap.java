package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

/**
 * Carries a mask info out of a call: the ready mask found on the way.
 */
public class MaskInfoWrap<T> {
    public T readyMaskInfo;
}
