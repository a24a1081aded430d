package arcsoft.pssg.aplmakeupprocess.api;

/**
 * Photo image effects (contrast, exposure, saturation...).
 */
public interface APLImageEffectProcessPublic {

    /** An image effect session on an image. */
    interface APLImageEffectProcessBehavior {
    }

    /** The effects an image effect item applies (APLImageEffectProcessor's). */
    enum APLImageEffectProcessEditItemType {
        Contrast, Crop, Exposure, Fade, Flip, NoiseReduction, Rotate, Saturation, Sharpen, Temperature, Tint
    }

    enum APLImageEffectProcessEditBehaviorType {
        Value
    }

    /** Edits one image effect item. */
    interface APLImageEffectProcessEditBehavior {
        APLImageEffectProcessEditBehaviorType getBehaviorType();

        APLImageEffectProcessEditItemType getEditItemType();
    }
}
