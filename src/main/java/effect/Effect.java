package effect;

import android.content.Context;
import android.graphics.Bitmap;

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
