package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

/**
 * How a manual stroke changes the hair mask: add to it or erase from it.
 */
public enum APLAdjustPenType {
    APLAdjustPenType_Brush,
    APLAdjustPenType_Eraser
}
