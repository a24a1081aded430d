package layer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import effect.Effect;
import effect.EffectTiming;

/**
 * An effect layer of the engine that shows its data through a view over the GL layout. Messages
 * sent to handler run handleMessage on the main thread, where the layer's views live.
 */
public abstract class EffectDataLayer<T> extends Effect<T> {
    /** The effect slot (6 overlay, 7 stickers, 8 text) and its key. */
    protected int effectType;
    protected int key;
    protected long timeMs;
    protected int rotation;
    protected final Object stateLock = new Object();
    /** Set when new data waits to be applied by the next render. */
    protected final AtomicBoolean needsRefresh = new AtomicBoolean();
    protected final Handler handler;
    private boolean visible;
    private boolean released;

    protected EffectDataLayer(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });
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

    public void handleMessage(Message msg) {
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
        EffectTiming timing = pipeline != null ? pipeline.getRenderer() : null;
        return timing != null && timing.editing;
    }

    public boolean isLooping() {
        EffectTiming timing = pipeline != null ? pipeline.getRenderer() : null;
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
