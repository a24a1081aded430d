package gl.render;

import android.graphics.Bitmap;

import effect.EffectStatus;

/**
 * Here isTargetVisible() returns a Bitmap and getFrame() an EffectStatus.
 */
public interface BitmapSource {
    EffectStatus getFrame();

    void observeLayout();

    Bitmap isTargetVisible();
}
