/*
 * Shows falling bitmap particles over the GL image, one ParticleEmitter for each resource in the
 * AnimationState config, all drawn inside an OverlayLayer container. setConfig, stopEffect and
 * setSpeedFactor set the dirty flag, and the next render then calls updateFrame. updateFrame
 * queues handler messages: what=2 clears and recycles the old bitmaps and emitters, and what=1
 * shows or hides the container. After a clear the handler calls scheduleLoad, as does
 * observeLayout once the overlay has been sized. scheduleLoad posts loadParticles to the container
 * only when the layer is dirty and updating, no clear is pending and the overlay is attached.
 * Looping emitters get their time from render's frame timestamp.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import app.assets.BitmapUtils;
import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.animation.data.AnimationConfig;

import effectdata.AnimationState;

import gl.render.BitmapSource;

import layer.EffectDataLayer;

import effect.EffectState;
import effect.EffectStatus;
import effect.EffectTiming;
import effect.FrameData;

import lookup.IndexLookup;

import particle.ParticleEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParticleOverlay extends EffectDataLayer<AnimationState> implements BitmapSource {

    /**
     * Taken from the pipeline timing; it selects emitter mode 2 over 1 and makes render drive the
     * emitters' time.
     */
    boolean looping;

    long loopDuration;

    /**
     * Set by updateFrame and cleared once loading finishes or there is nothing to load; while it
     * is true, stopEffect does nothing.
     */
    boolean updating;

    /**
     * True while a what=2 clear is queued; it blocks scheduleLoad so new emitters are not built
     * before the old ones are recycled.
     */
    boolean rebuildPending;

    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Copy-on-write lets setTime and setParticlesPaused iterate while the handler clears or
     * refills the list, without ConcurrentModificationException.
     */
    public List<ParticleEmitter> particles = new CopyOnWriteArrayList<>();

    AtomicBoolean resourcesLoaded = new AtomicBoolean(false);

    AtomicBoolean scheduled = new AtomicBoolean(false);

    OverlayLayer overlay;

    /**
     * Multiplies each resource's birthrate into an emitter count; for example, a birthrate of 0.5
     * gives 600.
     */
    int maxParticles = 1200;


    public ParticleOverlay(Context context) {
        super(context);
        effectType = 2;
        effectKey = IndexLookup.findKey(effectType);
        // A static call, so the interval applies to the emitter class rather than to one emitter.
        ParticleEmitter.setUpdateInterval(6);
    }

    private boolean isResourceReady() {
        return (hasResources());
    }

    /**
     * Returns null unless the container exists, is visible and the config has resources; otherwise
     * it draws the container into a bitmap at the frame size.
     */
    private Bitmap captureFrame(FrameData frameData) {
        if (this.overlay == null) return null;
        if (this.overlay.getContainer() == null ||
                this.overlay.getContainer().getVisibility() != View.VISIBLE || !hasResources())
            return null;

        return BitmapUtils.viewToBitmap(this.overlay.getContainer(), frameData.width, frameData.height);
    }

    private ParticleEmitter createParticle(AnimationConfig.ResourceBean resourceBean, Bitmap bitmap, float timeScale, boolean first) {
        // 以 1080 为基准，按画布大小等比换算素材缩放
        int containerWidth = overlay.getContainer().getWidth();
        int containerHeight = overlay.getContainer().getHeight();

        // Landscape uses the height; portrait uses the height capped at 16/9 of the width. For
        // example, 1920x1080 gives 1080, and 1080x2400 gives min(2400, 1920) = 1920.
        double rawScale;
        if (containerWidth > containerHeight) {
            rawScale = containerHeight;
        } else {
            rawScale = (int) Math.min(containerHeight, containerWidth * 16f / 9f);
        }
        // The average of the config scales is multiplied by rawScale/1080. With rawScale 1920 and
        // scales 0.5 to 1.5, scale = 1.78 * 1.0 = 1.78. The span of 0.5 is half the raw config
        // range and is not multiplied by the canvas factor.
        float scale = (float) rawScale * 1f / 1080 * (float) ((resourceBean.getScale_min() + resourceBean.getScale_max()) / 2.0);
        float scaleSpan = (float) ((resourceBean.getScale_max() - resourceBean.getScale_min()) / 2.0);
        float scaleMin = scale - scaleSpan;
        float scaleMax = scale + scaleSpan;


        // Speeds are read as thousandths of the container height. With speed_y 100 to 300 and
        // height 2000, speed = 400 and span = 200, giving 200 to 600; the lower bound never drops
        // below 0.01.
        float speed = (float) ((resourceBean.getSpeed_y_min() + resourceBean.getSpeed_y_max()) * (double) containerHeight / 2.0 / 1000.0);
        float speedSpan = (float) ((resourceBean.getSpeed_y_max() - resourceBean.getSpeed_y_min()) * (double) containerHeight / 2.0 / 1000.0);
        float speedMin = Math.max(speed - speedSpan, 0.01f);
        float speedMax = speed + speedSpan;

        float spin = (resourceBean.getSpin_min() + resourceBean.getSpin_max()) / 2.0f;
        float spinSpan = (resourceBean.getSpin_max() - resourceBean.getSpin_min()) / 2.0f;
        float spinMax = spin + spinSpan;

        int angleMin, angleMax;

        // Twice the half-width angle, in degrees. For a 1080x1920 container, atan(540/1920) is
        // about 15.7, doubled and truncated to 31, so emission spans 59 to 121 degrees around
        // straight down (90).
        int angleSpan = (int) (Math.toDegrees(Math.atan((double) containerWidth / 2 / (double) containerHeight)) * 2);
        angleMin = 90 - angleSpan;
        angleMax = 90 + angleSpan;

        Random r = new Random();
        r.nextInt(4);



        // The emitter count is birthrate * maxParticles. The duration is loopDuration/1000 when
        // looping, and otherwise maxParticles * 1000 = 1200000.
        ParticleEmitter emitter = new ParticleEmitter(this.overlay.getContainer(), (int) (resourceBean.getBirthrate() * getMaxParticles())
                , bitmap, (looping ? this.loopDuration / 1000 : getMaxParticles() * 1000), containerHeight);

        emitter.setTimeScale(timeScale);

        int mode = (looping ? 2 : 1);

        emitter.setMode(mode);


        // The emitter starts paused or running to match the preview state; with no pipeline or no
        // state it is left as the constructor made it.
        EffectState source = null;
        if (this.pipeline != null) {
            source = this.pipeline.getPreviewState();
        }
        if (source != null) {
            if (source.playing) {
                emitter.resume();
            } else {
                emitter.pause();
            }
        }

        // Emission starts at the horizontal center, at y 0, spread over a third of the container
        // width (w * 2/3 / 2 on each side).
        emitter.addAngleModifier(speedMin, speedMax, angleMin, angleMax)
                .addSpinModifier(spin - spinSpan, spinMax)
                .addScaleModifier(scaleMin, scaleMax)
                .setSpread((int) (containerWidth * 2.0f / 3.0f / 2.0f))
                .start(this.overlay.getContainer().getWidth() / 2,0,
                        resourceBean.getBirthrate());

        return emitter;
    }

    private boolean createParticles() {
        boolean success = false;
        for (int i = 0; i < getData().config.getResourceList().size(); ++i) {
            AnimationConfig.ResourceBean resourceBean = getData().config.getResourceList().get(i);
            // Each icon is decoded from the data path plus the icon name. A resource whose bitmap
            // fails to decode is skipped, and success means at least one emitter was built.
            Bitmap bitmap = BitmapUtils.decodeBitmap(this.context, getData().path + resourceBean.getIcon(), (getData().sourceType == 0));

            if (bitmap != null) {
                this.bitmaps.add(bitmap);


                particles.add(createParticle(resourceBean, bitmap, getData().speedFactor, i == 0));
                success = true;
            }
        }
        return success;
    }

    /**
     * Runs from the container's post. scheduled is always cleared so a later render can start
     * another attempt.
     */
    private void loadParticles() {
        // If every bitmap fails to decode, updating stays true and resourcesLoaded stays false.
        if (this.hasResources()) {
            if (this.createParticles()) {
                this.updating = false;
                this.resourcesLoaded.set(true);
            }
        } else {
            this.updating = false;
        }
        scheduled.set(false);
    }

    private void setParticlesPaused(boolean value) {
        if(particles != null)
            for (ParticleEmitter item: particles) {
                if (value) {
                    item.pause();
                } else {
                    item.resume();
                }
            }
    }

    private void updateFrame(FrameData frameData) {
        // The early return applies only while a load is already scheduled; otherwise every dirty
        // render starts the update again.
        if (this.scheduled.get()) {
            if (this.updating || !this.dirty.get() || this.overlay == null) {
                return;
            }
        }
        this.updating = true;
        // With old bitmaps present, a clear is queued; scheduleLoad then waits for the handler's
        // what=2 step, which retries the load after recycling.
        if (this.bitmaps != null && !this.bitmaps.isEmpty()) {
            this.sendClearMessage();
        }

        // frameData is not read here, which lets setConfig call this with null.
        if (this.pipeline != null) {
            EffectTiming timing = this.pipeline.getTiming();

            // Without a timing with a positive duration the container is hidden and nothing
            // loads.
            if (timing != null && timing.duration > 0) {
                looping = timing.looping;
                loopDuration = timing.duration;
            } else {
                sendUpdateMessage(false, false);
                updating = false;
                return;
            }
        }
        if (!this.hasResources()) {
            sendUpdateMessage(false, false);
            updating = false;
        } else {
            // Shows the container first; a load only starts once the overlay is attached,
            // otherwise observeLayout triggers it after sizing.
            sendUpdateMessage(true, false);
            scheduleLoad();
        }

    }

    private void scheduleLoad() {

        // dirty stays true when the overlay is not yet attached, so render keeps calling
        // updateFrame until a load is posted.
        if (dirty.get() && this.updating && !rebuildPending) {
            if (this.overlay != null) {
                if (overlay.isAttached()) {
                    // Cleared and set before posting so render cannot start a second load
                    // meanwhile.
                    dirty.set(false);
                    scheduled.set(true);

                    ParticleOverlay self = this;
                    this.overlay.getContainer().post(() -> {

                        self.loadParticles();
                    });
                }
            }
        }
    }

    private void sendClearMessage() {
        // Removing pending clears first collapses repeated calls into a single queued clear.
        this.handler.removeMessages(2);
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 2;
        rebuildPending = true;
        this.handler.sendMessage(obtainMessage);
    }

    private void recycleBitmaps() {
        // Emitters are ended before their bitmaps are recycled, since they draw those bitmaps.
        this.releaseParticles();
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.size(); ++i) {
                BitmapUtils.recycle(bitmaps.get(i));
            }
            this.bitmaps.clear();
        }
    }

    private void sendUpdateMessage(boolean visible, boolean remove) {
        // Only the latest show/hide request is kept: arg1 carries visible and arg2 carries remove.
        this.handler.removeMessages(1);
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 1;
        obtainMessage.arg1 = visible ? 1 : 0;
        obtainMessage.arg2 = remove ? 1 : 0;
        this.handler.sendMessage(obtainMessage);
    }


    private void releaseParticles() {
        if (this.particles != null) {
            for (int i = 0; i < this.particles.size(); ++i) {
                // Each emitter is ended and then cancelled before the list is emptied.
                this.particles.get(i).endNow();
                this.particles.get(i).cancel();
            }
            this.particles.clear();
        }
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public EffectStatus getFrame() {
        return null;
    }

    @Override
    public void reset() {
        // Hides and removes the container and queues a clear, but does not set dirty, so render
        // does not rebuild on its own.
        updating = false;
        sendClearMessage();
        sendUpdateMessage(false, true);
    }

    @Override
    public void observeLayout() {
        // Called by OverlayLayer.refreshLayout once the container is sized, which is when a load
        // waiting for attachment can start.
        scheduleLoad();
    }


    @Override
    public void stopEffect() {
        synchronized (this.lock) {
            // Does nothing while an update is running or a rebuild is already pending; otherwise
            // it hides and removes the container and marks the layer dirty so the next render
            // rebuilds from the same data.
            if (updating) return;
            if (this.dirty.get()) return;

            this.sendClearMessage();
            this.sendUpdateMessage(false, true);

            if (this.getData() != null) {
                this.dirty.set(true);
                this.resourcesLoaded.set(false);
                this.scheduled.set(false);
            }
        }

    }


    @Override
    public void setRotation(int orientation) {
        // Acts only when the rotation value changes; non-looping emitters then pause or resume to
        // match the preview state.
        if (this.rotation != orientation) {
            this.rotation = orientation;
            if (shouldPause() && !isPauseExempt()) {
                setParticlesPaused(true);
            } else if (shouldResume()) {
                setParticlesPaused(false);
            }
        }
    }

    /** The player stands still: the emitters should stop. */
    private boolean shouldPause() {
        EffectState source = pipeline != null ? pipeline.getPreviewState() : null;
        return source != null && !source.playing;
    }

    private boolean shouldResume() {
        EffectState source = pipeline != null ? pipeline.getPreviewState() : null;
        return source != null && source.playing;
    }

    /** Looping emitters follow the frame time (render), so they are not paused here. */
    private boolean isPauseExempt() {
        return looping;
    }

    public void attachLayout(GLLayout layout) {
        // Only the first layout creates the overlay; later calls keep the existing one.
        if (this.overlay == null) {
            OverlayLayer overlayLayer = new OverlayLayer(layout);
            overlay = overlayLayer;
            overlayLayer.key = effectKey;
            overlayLayer.source = this;
        }
    }

    public int getMaxParticles() {
        return this.maxParticles;
    }

    public boolean hasResources() {

        return (getData() != null && getData().config != null && getData().config.getResourceList() != null && !getData().config.getResourceList().isEmpty());
    }

    public void setConfig(AnimationState animationState) {
        // The data is set outside the lock; the flags are reset and the update starts at once
        // under the lock.
        super.setData(animationState);
        synchronized (this.lock) {
            this.dirty.set(true);
            this.resourcesLoaded.set(false);
            this.scheduled.set(false);
            this.updateFrame(null);
        }
    }

    public void setSpeedFactor(float speedFactor) {
        // The emitters stay frozen until the next render rebuilds them with the new speed
        // factor.
        if (this.getData() != null) {
            this.getData().speedFactor = speedFactor;
        }
        this.dirty.set(true);

        // dirty is set without taking the lock, unlike in setConfig.
        for (ParticleEmitter item: particles) {
            item.setFrozen(true);
        }
    }

    public void setTime(long time) {

        if(particles != null)
            for (ParticleEmitter item: particles
                 ) {
                item.advanceTo(time);
            }
    }

    @Override
    public Bitmap render(FrameData frameData) {
        synchronized (this.lock) {
            if (this.dirty.get()) {
                this.updateFrame(frameData);
            }
        }

        if (this.looping) {
            // The timestamp is divided by 1000 before reaching the emitters; for example, 2500000
            // becomes 2500.
            this.setTime(frameData.timestamp / 1000);
        }
        // A bitmap is produced only when the frame asks for a capture.
        return frameData.capture ? this.captureFrame(frameData) : null;
    }

    @Override
    public void onSeek(long time, boolean seeking) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            sendUpdateMessage(false, false);
        } else {
            if (isResourceReady()) {
                sendUpdateMessage(true, false);
            }
        }
    }


    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                OverlayLayer overlayLayer = this.overlay;
                if (overlayLayer != null) {
                    // Ignored until attachLayout has created the overlay.
                    overlayLayer.setContainerVisible(message.arg1 == 1, message.arg2 == 1);
                    break;
                } else {
                    break;
                }
            case 2:
                // The pending flag is cleared only after recycling, so the scheduleLoad that
                // follows can build new emitters.
                recycleBitmaps();
                rebuildPending = false;
                scheduleLoad();
                break;

            case 3:
                if (this.overlay != null && this.pipeline != null && this.pipeline.getFrameData() != null) {
                    // Passes the pipeline's frame size to the overlay; OverlayLayer.onSizeChanged
                    // currently does nothing with it.
                    this.overlay.onSizeChanged(this.pipeline.getFrameData().width, this.pipeline.getFrameData().height);
                    break;
                }
                break;
        }
    }
}
