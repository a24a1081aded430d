package arcsoft.pssg.aplmakeupprocess.api;

/**
 * Photo image effects (contrast, exposure, saturation...).
 */
public interface APLImageEffectProcessPublic {

    /** An image effect session on an image. */
    interface APLImageEffectProcessBehavior {
    }
}
