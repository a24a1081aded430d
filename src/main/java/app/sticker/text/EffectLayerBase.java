/*
 * Abstract base for effect-data layers typed by an EffectData subtype that also serve as a
 * BitmapSource; it only passes the context to the parent constructor.
 */
package app.sticker.text;

import android.content.Context;

import com.jalsario.aplbase.data.EffectData;

import gl.render.BitmapSource;

public abstract class EffectLayerBase<T extends EffectData> extends layer.EffectDataLayer<T> implements BitmapSource {
    protected EffectLayerBase(Context context) {
        super(context);
    }
}
