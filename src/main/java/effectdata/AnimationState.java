package effectdata;

import com.jalsario.animation.data.AnimationConfig;
import com.jalsario.aplbase.data.EffectData;

/**
 * The particle animation on the video (effect 2): the item's folder (path, sourceType 0 = assets,
 * 2 = downloaded), its parsed config.json and the speed the particles move at.
 */
public class AnimationState extends EffectData {
    public AnimationConfig config;
    public float speedFactor = 1f;
}
