package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import gl.render.RenderPipeline;

/**
 * One effect layer of the live engine, holding its data. The engine renders the layers in
 * order (render, then onFrameEnd) and finds them by id.
 */
public abstract class Effect<T> {
    /**
     * The effect slot the engine finds this layer by.
     */
    public int id;
    /**
     * Draw order: the engine keeps its layers sorted by it.
     */
    public int order;
    /**
     * The engine this layer was added to; set by the engine's addEffect.
     */
    public RenderPipeline pipeline;
    protected Context context;
    protected T data;
    protected int mode;
    protected boolean stylePreview;
    /** The effect type (slot) and its key ({@code IndexLookup.findKey(effectType)}). */
    protected int effectType;
    protected int effectKey;
    /** Set when the data changed and the layer's output must be rebuilt. */
    protected final AtomicBoolean dirty = new AtomicBoolean();
    protected final Object lock = new Object();
    /** Runs handleMessage on the main thread, where the layer's views live. */
    protected final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    /** Frames per second the engine asked this layer to update at. */
    protected int renderRate;
    private boolean active = true;
    private volatile boolean released;

    protected Effect(Context context) {
        this.context = context;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isMakeup() {
        return false;
    }

    public boolean isSegment() {
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The layer's picture for one frame, or null when it draws nothing.
     */
    public Bitmap render(FrameData frameData) {
        return null;
    }

    public void onFrameEnd() {
    }

    /**
     * The playback time moved to timeMs (paused: the player stands still there).
     */
    public void updateTime(long timeMs, boolean paused) {
    }

    public void reset() {
        data = null;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** Shows (true) or hides the layer. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return !active;
    }

    public void applyFrameRate(int rate) {
        renderRate = rate;
    }

    /** The layer's output is out of date: it is rebuilt on the next render. */
    public void requestRefresh() {
        dirty.set(true);
    }

    /** Handles the messages sent to {@link #handler}. */
    public void handleMessage(Message msg) {
    }

    /**
     * The engine is shutting down: frees what the layer holds.
     */
    public void destroy() {
        release();
    }

    /**
     * While a style is only previewed, layers may show it without keeping it.
     */
    public void setStylePreview(boolean preview) {
        this.stylePreview = preview;
    }
}
