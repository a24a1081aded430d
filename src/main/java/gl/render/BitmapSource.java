package gl.render;

import android.graphics.Bitmap;

import effect.EffectStatus;

/**
 * Here getBitmap() returns the layer's current picture and getFrame() an EffectStatus.
 */
public interface BitmapSource {
    EffectStatus getFrame();

    void observeLayout();

    Bitmap getBitmap();
}
