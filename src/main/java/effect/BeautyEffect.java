package effect;

import android.content.Context;

import com.jalsario.aplbase.data.EffectData;

/**
 * The engine's face/lookup filter layer (slot 5): the filter it shows (its EffectData) and the
 * strength, 0 to 100.
 */
public class BeautyEffect extends Effect<EffectData> {
    protected int intensity = 100;

    public BeautyEffect(Context context) {
        super(context);
    }

    public EffectData getEffectData() {
        return getData();
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
