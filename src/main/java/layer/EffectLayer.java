package layer;

import android.view.View;
import android.view.ViewGroup;

import gl.render.BitmapSource;

/**
 * The view side of an effect layer: a view laid over the GL layout, told about the frame by its
 * source (the effect layer that owns it).
 */
public class EffectLayer {
    /** The effect slot and its key, copied from the owning layer. */
    public int effectType;
    public int key;
    public BitmapSource source;

    protected void attachView(ViewGroup layout, View view, ViewGroup.LayoutParams params) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, params);
    }
}
