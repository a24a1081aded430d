package processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import app.assets.PathUtils;
import effect.Effect;
import effect.EffectTiming;
import effect.FrameData;
import filter.FilterChain;
import gl.render.GlContextHolder;
import renderer.SegmentRenderer;

/**
 * An effect that works on the GL texture of each frame: the engine hands it an input texture
 * (process) and takes the returned texture on to the next processor. effectType is the effect
 * slot (also its id in the engine), effectKey its key.
 */
public abstract class BaseProcessor<D, R> extends Effect<D> {
    protected SegmentRenderer renderer;
    protected FilterChain filterChain;
    protected GlContextHolder glContextHolder;
    protected final TexturePool texturePool = new TexturePool();
    protected final AtomicBoolean pendingLoad = new AtomicBoolean();
    protected final AtomicBoolean dataChanged = new AtomicBoolean();
    private final AtomicBoolean released = new AtomicBoolean();
    private final AtomicBoolean renderRequested = new AtomicBoolean();
    private boolean showingOriginal;
    private boolean active = true;

    protected BaseProcessor(Context context) {
        super(context);
    }

    /**
     * Renders the request's texture and returns the output texture, or the input when there is
     * nothing to do.
     */
    public abstract int process(R request);

    public int getEffectType() {
        return effectType;
    }

    public int getEffectKey() {
        return effectKey;
    }

    public void setGlContext(GlContextHolder holder) {
        this.glContextHolder = holder;
        if (renderer != null) {
            renderer.setGlContext(holder);
        }
        if (filterChain != null) {
            filterChain.setGlContextHolder(holder);
        }
    }

    @Override
    public void setData(D data) {
        super.setData(data);
        released.set(false);
    }

    /**
     * Hands the chain's last output texture back once the next stage has used it.
     */
    public void releaseOutput() {
        if (filterChain != null && PathUtils.isValidId(filterChain.outputTexture)) {
            texturePool.release(filterChain.outputTexture);
            filterChain.outputTexture = -1;
        }
    }

    /**
     * Marks that the settings changed; the engine redraws the current frame when it reads it.
     */
    public void requestRender() {
        renderRequested.set(true);
    }

    public boolean takeRenderRequest() {
        return renderRequested.getAndSet(false);
    }

    public void showOriginal(boolean original) {
        showingOriginal = original;
    }

    public boolean isShowingOriginal() {
        return showingOriginal;
    }

    public boolean hasEffect() {
        return getData() != null;
    }

    public boolean needsMask() {
        return false;
    }

    public boolean canProcess() {
        return hasEffect();
    }

    public boolean isEnabled() {
        return active;
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active && !isReleased() && canProcess();
    }

    public boolean isReady() {
        return !isReleased();
    }

    public boolean isReleased() {
        return released.get();
    }

    public boolean isVideoMode() {
        EffectTiming timing = pipeline != null ? pipeline.getTiming() : null;
        return timing != null && timing.videoMode;
    }

    public boolean isPaused() {
        EffectTiming timing = pipeline != null ? pipeline.getTiming() : null;
        return timing != null && timing.paused;
    }

    public void handleMessage(Message message) {
    }

    public void prepare() {
        onPrepare();
    }

    public void onPrepare() {
    }

    public void onTypeChanged(int type) {
    }

    public void onRender(long duration, boolean needBitmap) {
    }

    public void onSeek(long timeMs, boolean paused) {
    }

    @Override
    public void updateTime(long timeMs, boolean paused) {
        onSeek(timeMs, paused);
    }

    public void onFrameTime(long presentationTime, boolean isInit) {
    }

    public void onEffectLoaded() {
    }

    public void onStop() {
    }

    public Bitmap getBitmap(FrameData frame) {
        return null;
    }

    public Bitmap getFrameBitmap(FrameData frame) {
        return getBitmap(frame);
    }

    public Bitmap loadBitmap(FrameData frame) {
        return getFrameBitmap(frame);
    }

    @Override
    public void reset() {
        super.reset();
        pendingLoad.set(false);
        dataChanged.set(false);
    }

    /**
     * Frees the GL objects; the processor builds them again on next use.
     */
    public void releaseResources() {
        releaseGl();
    }

    public void releaseGl() {
        detachScene();
        releaseHelper();
    }

    private void detachScene() {
        if (filterChain != null) {
            filterChain.release();
        }
    }

    protected void destroyFilterChain(FilterChain chain) {
        if (chain != null) {
            chain.release();
        }
    }

    private void releaseHelper() {
        if (renderer != null) {
            renderer.release();
        }
    }

    public void onRelease() {
    }

    @Override
    public void release() {
        released.set(true);
        releaseResources();
        onRelease();
    }

    /**
     * Returns textures the processor no longer needs to the engine, or deletes them.
     */
    public class TexturePool {
        public void release(int texture) {
            if (!PathUtils.isValidId(texture)) {
                return;
            }
            if (glContextHolder != null) {
                glContextHolder.deleteTexture(texture);
            } else {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
    }
}
