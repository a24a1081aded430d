package layer;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import effect.Effect;
import effect.EffectTiming;

/**
 * An effect layer of the engine that shows its data through a view over the GL layout. Messages
 * sent to Effect's handler run handleMessage on the main thread, where the layer's views live.
 */
public abstract class EffectDataLayer<T> extends Effect<T> {
    protected long timeMs;
    protected int rotation;
    /** Effect's lock and dirty flag under the names the sticker layers use. */
    protected final Object stateLock = lock;
    /** Set when new data waits to be applied by the next render. */
    protected final AtomicBoolean needsRefresh = dirty;
    private boolean visible;
    private boolean released;

    protected EffectDataLayer(Context context) {
        super(context);
    }

    /** New data for the layer; the engine's setData hands it here. */
    public void onEffectSet(T data) {
        super.setData(data);
    }

    @Override
    public void setData(T data) {
        released = false;
        onEffectSet(data);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** The playback time moved (seeking: a seek is in progress). */
    public void onSeek(long timeMs, boolean seeking) {
        this.timeMs = timeMs;
    }

    @Override
    public void updateTime(long timeMs, boolean paused) {
        onSeek(timeMs, paused);
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The layer's view is shown for editing. */
    public boolean isShown() {
        return isEditing();
    }

    public boolean isViewShown() {
        return isShown();
    }

    public boolean isEditing() {
        EffectTiming timing = pipeline != null ? pipeline.getTiming() : null;
        return timing != null && timing.editing;
    }

    public boolean isLooping() {
        EffectTiming timing = pipeline != null ? pipeline.getTiming() : null;
        return timing != null && timing.looping;
    }

    public boolean isReady() {
        return !released;
    }

    /** Makes the next render apply the layer's data again. */
    public void updateView() {
        needsRefresh.set(true);
    }

    @Override
    public void reset() {
        super.reset();
        onCleared();
    }

    public void onCleared() {
    }

    public void stopEffect() {
    }

    public void onRelease() {
    }

    public void onDestroy() {
    }

    @Override
    public void release() {
        super.release();
        released = true;
        handler.removeCallbacksAndMessages(null);
        stopEffect();
        onRelease();
    }

    @Override
    public void destroy() {
        super.destroy();
        onDestroy();
    }
}
