package arcsoft.pssg.aplmakeupprocess.session;

/**
 * What a paint session paints.
 */
public enum APLPaintType {
    CONTOUR,
    HIGHLIGHT,
    COLORCONCEALER
}
