/*
 * Blends background and foreground image sequences over each input texture, using a mask texture,
 * through a filter chain. applyEffect only stores the data and raises a pending flag. The next
 * process call on the render thread runs loadEffect, which rebuilds the chain and fills the frame
 * lists from the effect's resource folders. Frames are picked by time. In video mode each
 * request's timestamp picks them. Otherwise a java.util.Timer advances a counter, and
 * applyFramesAt turns it into frame paths. The render thread and the timer thread both reach the
 * frame lists, indices and paths under stateLock, while timeLock guards the timer's counter.
 */
package segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Message;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.melrivan.data.MelriVanData;
import com.jalsario.melrivan.data.AIRes;
import app.effect.segment.LayerBlendFilter;
import app.effect.segment.SegmentBorderRenderer;
import app.effects.EffectUtils;
import filter.BaseFilter;
import filter.BaseLookupFilter;
import filter.FilterChain;
import filter.LookupFilter;
import filter.VignetteFilter;
import app.frame.effect.FrameEffectData;
import app.frame.render.FrameRenderer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import lookup.IndexLookup;
import effect.EffectRequest;
import effect.EffectTiming;
import effect.FrameData;
import processor.BaseProcessor;
import gl.render.RenderPipeline;
import app.assets.BitmapUtils;
import app.assets.FileUtils;
import com.SelneTix.tools.Logger;
import app.assets.PathUtils;

public class SegmentRenderer extends BaseProcessor<MelriVanData, EffectRequest> {
    /**
     * Blend opacity in the 0..1 range, taken from the stored percentage by setOpacity.
     */
    float opacity = 1.0f;
    /**
     * Multiplier on each frame's duration, so values above 1 slow the sequences and values below 1
     * speed them up; setSpeed maps the 1..100 setting onto it.
     */
    float speed = 1.0f;

    /**
     * Frames per second for each layer, defaulting to 20 until loadSegment reads the rates from
     * the resource data.
     */
    int bgTopRate = 20;
    int fgTopRate = 20;
    int bgBottomRate = 20;
    int fgBottomRate = 20;

    /**
     * Passed to the border renderer on each renderSegments draw.
     */
    boolean hasBorder;
    /**
     * Single-list frame paths, filled only for resources that are not of the "border" type and
     * drawn through renderLayers.
     */
    List<String> bgFrames, fgFrames;
    /**
     * Top and bottom frame paths, filled only for "border" resources; any non-empty one makes
     * hasFrames true and routes drawing through renderSegments.
     */
    List<String> bgTopFrames, bgBottomFrames, fgTopFrames, fgBottomFrames;

    /**
     * Set by stopTimer, startTimer, onSeek and setPaused; while true, timer ticks return without
     * advancing.
     */
    boolean paused;
    Timer timer;
    TimerTask timerTask;
    long elapsedSeconds;// 秒
    long timeMs;// 毫秒
    /**
     * The frame paths currently shown: A comes from the top or single list, B from the bottom
     * list.
     */
    String bgPathA, bgPathB, fgPathA, fgPathB;
    /**
     * Last frame index resolved per list; -1 means none yet, so the next applyFramesAt always
     * assigns a path.
     */
    int bgIndexB = -1, bgIndexA = -1, fgIndexB = -1, fgIndexA = -1;
    /**
     * Guards elapsedSeconds between setElapsedSeconds and the timer task.
     */
    final Object timeLock = new Object();
    /**
     * Guards the frame lists, indices and paths between loading, the timer task and drawing.
     */
    final Object stateLock = new Object();

    /**
     * Sharpness setting handed to the border renderer.
     */
    float sharpness;
    /**
     * Segment descriptions for the background and foreground sides, kept by loadSegment and passed
     * to the draw calls.
     */
    AIRes.SEGData bgData, fgData;
    /**
     * Created on the first segmented frame with points and released by releaseHelper.
     */
    SegmentBorderRenderer borderRenderer;
    /**
     * Lookup strength in the 0..1 range.
     */
    float lookupStrength;
    /**
     * Frame size recorded by loadEffect and used when border textures are loaded into the blend
     * filter.
     */
    int frameWidth, frameHeight;
    /**
     * When true, isEffectReady is false and process returns the input unchanged.
     */
    boolean hidden;
    LookupFilter lookupFilter;
    VignetteFilter vignetteFilter;
    LayerBlendFilter layerBlend;
    /**
     * Run by the renderer during each draw; set to resetGl in initSegments.
     */
    Runnable renderTask;

    /**
     * Extra layer images: layer2 goes to blend unit 2 (background) or 4 (foreground), and layer3
     * to unit 3 or 5.
     */
    Bitmap bgLayer2Bitmap, bgLayer3Bitmap, fgLayer2Bitmap, fgLayer3Bitmap;

    public SegmentRenderer(Context context) {
        super(context);
        effectType = 12;//自定义特效索引
        effectKey = IndexLookup.findKey(12);//自定义key
        id = effectType;
        // Builds the renderer and filters here, so the setters that touch lookupFilter and
        // layerBlend do not meet null fields.
        initSegments();
    }

    /**
     * Needs data that is present, not hidden and whose resource loads, on a processor that is not
     * released. loadResource is called on each check.
     */
    public boolean isEffectReady() {
        return getData() != null && !hidden && getData().loadResource(context) != null && !isReleased();
    }

    /**
     * Loading is deferred: the timer stops now, and process performs loadEffect on the render
     * thread once a pipeline exists.
     */
    public void applyEffect(MelriVanData data) {
        super.setData(data);
        stopTimer();
        pendingLoad.set(true);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void release() {
        // Stops the timer first, so no tick reads state while GL objects and bitmaps are freed.
        stopTimer();
        releaseGl();
        clearBitmaps();
    }

    @Override
    public void reset() {
        // Resetting the indices to -1 makes the next applyFramesAt re-resolve every path.
        super.reset();
        fgIndexB = -1;
        bgIndexB = -1;
        bgIndexA = -1;
        fgIndexA = -1;
    }

    /**
     * Each getter returns a fixed default when no data is loaded: 0 for sharpness, 50 for lookup
     * level, filter strength and speed, and 80 for brightness.
     */
    public int getSharpness() {
        return getData() == null ? 0 : getData().sharpness;
    }

    public int getLookupLevel() {
        return getData() == null ? 50 : getData().getIntensity(context);
    }

    public int getBrightnessLevel() {
        return getData() == null ? 80 : getData().opacity;
    }

    public int getFilterStrength() {
        return getData() == null ? 50 : getData().filterStrength;
    }

    public int getSpeed() {
        return getData() == null ? 50 : getData().speed;
    }

    @Override
    public boolean canProcess() {
        return isEffectReady();
    }

    @Override
    public void releaseGl() {
        // Destroys the current filter chain, then the renderer, then the border renderer.
        detachScene();
        if (renderer != null) renderer.release();
        releaseHelper();
    }

    private void refreshState() {
    }

    @Override
    public boolean isActive() {
        return isEffectReady();
    }

    public void setHidden(boolean newHidden) {
        hidden = newHidden;
    }

    @Override
    public boolean isVideoMode() {
        // Video mode comes from the pipeline's timing. With no pipeline or no timing, the effect
        // counts as not in video mode.
        if (pipeline == null) return false;
        EffectTiming timing = pipeline.getTiming();
        return timing != null && timing.videoMode;
    }

    @Override
    public void onSeek(long curTimeMs, boolean paused) {
        timeMs = curTimeMs;
        this.paused = paused;
        if (paused) {
            setElapsedSeconds(curTimeMs / 1000);
            applyTime(curTimeMs);
        }
    }

    @Override
    public Bitmap getFrameBitmap(FrameData frameData) {
        return null;
    }

    @Override
    public int process(EffectRequest request) {
        // Every early return hands back the input texture, so the effect never blanks the image
        // when it cannot draw.
        timeMs = request.timestampMs;
        if (!isEffectReady() || renderer == null) return request.texture;
        if (!PathUtils.isValidId(request.texture) || !PathUtils.isValidId(request.maskTexture)) return request.texture;
        // applyEffect only raises this flag, and the load runs here on the render thread. The load
        // waits while there is no pipeline because it needs the renderer's duration.
        if (pendingLoad.get() && pipeline != null) {
            loadEffect(new FrameData(request.image, timeMs, pipeline.getTiming().duration));
            pendingLoad.set(false);
        }
        // In video mode, drawing waits until the timing reports the video ready.
        if (pipeline != null) {
            EffectTiming timing = pipeline.getTiming();
            if (timing.videoMode && !timing.videoReady)
                return request.texture;
        }
        renderer.setFilter(filterChain, false);
        filterChain.outputTexture = request.texture;
        // The mask goes to blend unit 6. Units 2 to 5 hold the layer images.
        layerBlend.setTexture(request.maskTexture, 6);
        if (isVideoMode()) applyTime(request.timestampMs);
        // Held while drawing so the timer cannot swap frame paths in the middle of a frame.
        synchronized (stateLock) {
            if (hasFrames()) {
                renderSegments(request);
            } else {
                renderLayers(request);
            }
        }
        // Falls back to the input texture when the chain produced no valid output.
        return PathUtils.isValidTexture(filterChain.outputTexture) ? filterChain.outputTexture : request.texture;
    }

    public void attachLayout(GLLayout newLayout) {
    }

    public void setLookupIntensity(int value) {
        // Clamps to 0..100 and scales to 0..1; for example 150 gives 1.0 and 40 gives 0.4. The
        // unclamped value is what goes into the data.
        if (getData() != null) {
            getData().setIntensityOverride(value);
            lookupStrength = Math.max(0, Math.min(value, 100)) * 1.0f / 100;
            lookupFilter.setIntensity(lookupStrength);
        }
    }

    public void setOpacity(int value) {
        // Not clamped: 80 becomes 0.8 for the blend filter.
        if (getData() != null) {
            getData().opacity = value;
            opacity = value / 100.0f;
            layerBlend.setOpacity(opacity);
        }
    }

    public void setHasBorder(boolean newHasBorder) {
        if (getData() != null) {
            getData().hasBorder = newHasBorder;
            hasBorder = newHasBorder;
            if (isPaused()) refreshState();
        }
    }

    public void setFilterStrength(int value) {
        // Only the stored value changes; renderSegments reads filterStrength from the data on each
        // draw.
        if (getData() != null) {
            getData().filterStrength = value;
            if (isPaused()) refreshState();
        }
    }

    public void setSharpness(int value) {
        if (getData() != null) {
            getData().sharpness = value;
            sharpness = value;
            if (isPaused()) refreshState();
        }
    }

    public void setSpeed(int value) {
        if (getData() != null) {
            getData().speed = value;
            // At 50 and below, speed = 1 - (value - 50) / 49, so 50 gives 1.0 and 1 gives 2.0
            // (slower). Above 50, speed = 1 - (value - 50) * 0.01 with a floor of 0.01, so 100
            // gives 0.5 (faster).
            if (value <= 50)
                speed = 1 - (value - 50f) / 49;//50 to 1.0f
            else
                speed = Math.max(0.01f, 1 - (value - 50f) * 0.01f);
            Logger.logDebug("DIYwei", "setSpeed[speed:" + speed + ",speedInt：" + value + "]");
            // When paused, the frames are re-resolved at the current counter so the shown frames
            // match the new speed.
            if (isPaused()) applyTime(elapsedSeconds * 1000);
        }
    }

    private boolean hasFrames() {
        // Only the top and bottom lists count, so this is true just for "border" resources.
        return ((bgTopFrames != null && !bgTopFrames.isEmpty()) || (bgBottomFrames != null && !bgBottomFrames.isEmpty())
                || (fgTopFrames != null && !fgTopFrames.isEmpty()) || (fgBottomFrames != null && !fgBottomFrames.isEmpty()));
    }

    private void setElapsedSeconds(long seconds) {
        synchronized (timeLock) {
            elapsedSeconds = seconds;
        }
    }

    private void applyTime(long dstTimeMs) {
        applyFramesAt(dstTimeMs);
    }

    /**
     * Each list's index is the time in seconds divided by the scaled frame duration, truncated. A
     * path changes only when that index changes, and the list is read at index modulo its size so
     * the sequence loops. With rate 20 and speed 1 the duration is 50 and the tick is 25. After
     * two ticks the counter is 50, giving a time of 50000 and an index of 50 / 50 = 1.
     */
    private void applyFramesAt(long dstTimeMs) {
        synchronized (stateLock) {
            if (hasFrames()) {
                if (bgTopFrames != null && !bgTopFrames.isEmpty()) {
                    int dstBGTIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(true, true));
                    if (bgIndexA != dstBGTIndex) {
                        bgIndexA = dstBGTIndex;
                        bgPathA = bgTopFrames.get(dstBGTIndex % bgTopFrames.size());
                    }
                }
                if (bgBottomFrames != null && !bgBottomFrames.isEmpty()) {
                    int dstBGBIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(true, false));
                    if (bgIndexB != dstBGBIndex) {
                        bgIndexB = dstBGBIndex;
                        bgPathB = bgBottomFrames.get(dstBGBIndex % bgBottomFrames.size());
                    }
                }
                if (fgTopFrames != null && !fgTopFrames.isEmpty()) {
                    int dstFGTIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(false, true));
                    if (fgIndexA != dstFGTIndex) {
                        fgIndexA = dstFGTIndex;
                        fgPathA = fgTopFrames.get(dstFGTIndex % fgTopFrames.size());
                    }
                }
                if (fgBottomFrames != null && !fgBottomFrames.isEmpty()) {
                    int dstFGBIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(false, false));
                    if (fgIndexB != dstFGBIndex) {
                        fgIndexB = dstFGBIndex;
                        fgPathB = fgBottomFrames.get(dstFGBIndex % fgBottomFrames.size());
                    }
                }
            } else {
                // The single lists reuse the top-layer rate and the A index and path.
                if (bgFrames != null && !bgFrames.isEmpty()) {
                    int dstBGIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(true, true));
                    Logger.logDebug("DIYwei", "speed:" + speed + ",dstBGIndex:" + dstBGIndex + ",bgIndex:" + bgIndexA);
                    if (bgIndexA != dstBGIndex) {
                        bgIndexA = dstBGIndex;
                        bgPathA = bgFrames.get(dstBGIndex % bgFrames.size());
                    }
                }
                if (fgFrames != null && !fgFrames.isEmpty()) {
                    int dstFGIndex = (int) ((dstTimeMs / 1000.0f) / scaledFrameMs(false, true));
                    Logger.logDebug("DIYwei", "speed:" + speed + ",dstFGIndex:" + dstFGIndex + ",fgIndex:" + fgIndexA);
                    if (fgIndexA != dstFGIndex) {
                        fgIndexA = dstFGIndex;
                        fgPathA = fgFrames.get(dstFGIndex % fgFrames.size());
                    }
                }
            }
        }
    }

    private long currentTimeMs() {
        // Video mode uses the request time. With border frames and a positive duration, the timer
        // counter times 1000 wraps modulo the duration. Otherwise the counter times 1000 is
        // returned unwrapped.
        if (isVideoMode()) return timeMs;
        if (hasFrames() && pipeline != null) {
            EffectTiming timing = pipeline.getTiming();
            if (timing != null && timing.duration > 0) return elapsedSeconds * 1000 % timing.duration;
        }
        return elapsedSeconds * 1000;
    }

    private void renderSegments(EffectRequest req) {
        int savedBgLayerSrc = -1, savedFgLayerSrc = -1;
        // Without segmentation points, both layer counts are set to 0 for this draw only, then
        // restored after it, so no layer is blended over the image.
        if (req.getSegmentation() == null || req.getSegmentation().getPoints() == null
                || req.getSegmentation().getPoints().isEmpty()) {
            savedBgLayerSrc = layerBlend.getBgCount();
            savedFgLayerSrc = layerBlend.getFgCount();
            layerBlend.setFgCount(0);
            layerBlend.setBgCount(0);
        } else {
            if (borderRenderer == null) {
                borderRenderer = new SegmentBorderRenderer();
                borderRenderer.init(context, glContextHolder, req.image.getCWDegree(), req.image.imageWidth(), req.image.imageHeight());
            }
            long ts = currentTimeMs();
            // The border renderer is used only when a side has exactly one layer, which is what
            // loadSegment sets for "border" resources.
            if (layerBlend.getBgCount() == 1) {
                int texId = borderRenderer.render(context, req.getSegmentation(), bgData, bgPathA, bgPathB, ts,
                        getData().filterStrength, sharpness, speed, hasBorder);
                if (PathUtils.isValidId(texId))
                    layerBlend.loadTextureOnDraw(texId, 2, frameWidth, frameHeight);
            }
            if (layerBlend.getFgCount() == 1) {
                int texId = borderRenderer.render(context, req.getSegmentation(), fgData, fgPathA, fgPathB, ts,
                        getData().filterStrength, sharpness, speed, hasBorder);
                if (PathUtils.isValidId(texId))
                    layerBlend.loadTextureOnDraw(texId, 4, frameWidth, frameHeight);
            }
        }
        layerBlend.setRotation(req.image.getCWDegree());
        renderer.render(req.image.getCWDegree(), req.image.imageWidth(), req.image.imageHeight(), req.texture, renderTask);
        // Blocks until this draw's GL commands have completed before the counts are restored and
        // the output is returned.
        GLES20.glFinish();
        if (savedFgLayerSrc >= 0) layerBlend.setFgCount(savedFgLayerSrc);
        if (savedBgLayerSrc >= 0) layerBlend.setBgCount(savedBgLayerSrc);
    }

    private float scaledFrameMs(boolean background, boolean topLayer) {
        // A frame's duration multiplied by speed; speed 2 doubles how long each frame stays.
        return speed * frameMs(background, topLayer);
    }

    private float frameMs(boolean background, boolean topLayer) {
        int frameRate = background ? (topLayer ? bgTopRate : bgBottomRate)
                : (topLayer ? fgTopRate : fgBottomRate);
        // 1000 divided by the layer's rate; at 20 frames per second that is 50.
        return 1000 / (float) frameRate;
    }

    private long tickInterval() {
        // Half of the shortest frame duration among the four layers, truncated: rates of 20 give
        // 25. The timer runs at this period and adds it to the counter on each tick.
        float minMs = Math.min(Math.min(frameMs(true, true), frameMs(false, true)),
                Math.min(frameMs(true, false), frameMs(false, false)));
        return (long) (minMs * 0.5f);
    }

    // Long.MAX_VALUE / 1000 less two ticks
    private long loopPeriod() {
        // Resetting the counter once it passes this value / 1000 keeps counter * 1000 within the
        // long range.
        return 9223372036854775L - tickInterval() * 2L;
    }

    private void renderLayers(EffectRequest request) {

        // A count of 2 loads both images of a side (units 2 and 3, or 4 and 5); a count of 1 loads
        // only the first.
        if (layerBlend.getBgCount() == 2) {
            layerBlend.loadSegment(context, bgLayer2Bitmap, bgPathA, request.getSegmentation(), bgData, 2);
            layerBlend.loadSegment(context, bgLayer3Bitmap, bgPathB, request.getSegmentation(), bgData, 3);
        } else if (layerBlend.getBgCount() == 1) {
            layerBlend.loadSegment(context, bgLayer2Bitmap, bgPathA, request.getSegmentation(), bgData, 2);
        }
        if (layerBlend.getFgCount() == 2) {
            layerBlend.loadSegment(context, fgLayer2Bitmap, fgPathA, request.getSegmentation(), fgData, 4);
            layerBlend.loadSegment(context, fgLayer3Bitmap, fgPathB, request.getSegmentation(), fgData, 5);
        } else if (layerBlend.getFgCount() == 1) {
            layerBlend.loadSegment(context, fgLayer2Bitmap, fgPathA, request.getSegmentation(), fgData, 4);
        }
        layerBlend.setRotation(request.image.getCWDegree());
        renderer.render(request.image.getCWDegree(), request.image.imageWidth(), request.image.imageHeight(), request.texture, renderTask);
        GLES20.glFinish();
    }

    private void initSegments() {
        renderer = new renderer.SegmentRenderer(context);
        filterChain = new FilterChain();
        lookupFilter = new LookupFilter();
        vignetteFilter = new VignetteFilter();
        // Sets the default vignette shape; loadEffect overrides start, end and color when the
        // resource provides them.
        vignetteFilter.setStart(0.75f);
        vignetteFilter.setEnd(0.75f);
        vignetteFilter.setCenter(new PointF(0.5f, 0.5f));
        layerBlend = new LayerBlendFilter();
        // Passed to every renderer.render call. It frees the frame's layer textures and unbinds the lookup unit.
        renderTask = this::resetGl;
    }

    /**
     * Frees the frame's layer textures, then tells the lookup filter its draw is done.
     */
    private void resetGl() {
        layerBlend.releaseTextures();
        lookupFilter.onLookupDrawn();
    }

    private void loadSegment(AIRes.SEGData data, FrameData frameData, boolean background) {
        // Clears one side's bitmaps, paths and lists before reading the new data, so nothing from
        // the previous effect stays on that side.
        if (background) {
            BitmapUtils.recycle(bgLayer2Bitmap);
            BitmapUtils.recycle(bgLayer3Bitmap);
            bgPathA = bgPathB = "";
            bgData = data;
            if (bgFrames != null) bgFrames.clear();
            if (bgTopFrames != null) bgTopFrames.clear();
            if (bgBottomFrames != null) bgBottomFrames.clear();
        } else {
            BitmapUtils.recycle(fgLayer2Bitmap);
            BitmapUtils.recycle(fgLayer3Bitmap);
            fgPathA = fgPathB = "";
            fgData = data;
            if (fgFrames != null) fgFrames.clear();
            if (fgTopFrames != null) fgTopFrames.clear();
            if (fgBottomFrames != null) fgBottomFrames.clear();
        }
        // A null side gets a layer count of 0 and no frames.
        if (data == null) {
            layerBlend.setCount(0, background);
            return;
        }
        String segDir = getData().getPath() + (background ? "BG" : "FG") + "/";
        // "border" resources read frames from Bottom/ when a bottom part exists, and from Top/
        // when a top part exists, else from the side folder itself. The count becomes 1 only if
        // either list is non-empty; the bottom rate keeps its prior value when there is no bottom
        // part.
        if ("border".equals(data.type)) {
            List<String> segTop = null, segBot = null;
            if (data.bottom != null) {
                segBot = EffectUtils.getSortedPngPaths(FileUtils.listFiles(context, segDir + "Bottom/", getData().sourceType == 0), segDir + "Bottom/");
            }
            if (data.top != null) {
                segTop = EffectUtils.getSortedPngPaths(FileUtils.listFiles(context, segDir + "Top/", getData().sourceType == 0), segDir + "Top/");
            } else {
                segTop = EffectUtils.getSortedPngPaths(FileUtils.listFiles(context, segDir, getData().sourceType == 0), segDir);
            }
            if ((segTop != null && !segTop.isEmpty()) || (segBot != null && !segBot.isEmpty())) {
                if (background) {
                    bgTopRate = data.top != null ? data.top.frameRate : data.frameRate;
                    if (data.bottom != null)
                        bgBottomRate = data.bottom.frameRate;
                    bgTopFrames = segTop;
                    bgBottomFrames = segBot;
                } else {
                    fgTopRate = data.top != null ? data.top.frameRate : data.frameRate;
                    if (data.bottom != null)
                        fgBottomRate = data.bottom.frameRate;
                    fgTopFrames = segTop;
                    fgBottomFrames = segBot;
                }
                layerBlend.setCount(1, background);
            }
            return;
        }
        // For other types, a "frame" resource also renders a frame image once at the requested
        // size.
        FrameEffectData fed = null;
        if ("frame".equals(data.type))
            fed = FrameRenderer.loadFrames(context, getData().getPath(), background ? "BG_Frame" : "FG_Frame", 1, getData().sourceType, frameData.width, frameData.height);
        List<String> paths = EffectUtils.getSortedPngPaths(FileUtils.listFiles(context, segDir, getData().sourceType == 0), segDir);
        int segFrameRate = data.getFrameRate();
        if (background) {
            bgTopRate = bgBottomRate = segFrameRate;
            bgFrames = paths;
        } else {
            fgTopRate = fgBottomRate = segFrameRate;
            fgFrames = paths;
        }
        // With both a sequence and a rendered frame image, the count is 2 and the image goes to
        // layer3. With a sequence alone, the count is 1. With only a frame image, the count is 1
        // and the image goes to layer2. With neither, the count is 0.
        if (paths != null && !paths.isEmpty()) {
            if (fed != null) {
                Bitmap bmp = FrameRenderer.renderFrames(context, fed, frameData);
                if (bmp == null || bmp.isRecycled()) {
                    layerBlend.setCount(1, background);
                    if (background) bgLayer2Bitmap = bmp;
                    else fgLayer2Bitmap = bmp;
                } else {
                    layerBlend.setCount(2, background);
                    if (background) bgLayer3Bitmap = bmp;
                    else fgLayer3Bitmap = bmp;
                }
            } else {
                layerBlend.setCount(1, background);
            }
        } else {
            if (fed != null) {
                Bitmap bmp = FrameRenderer.renderFrames(context, fed, frameData);
                if (bmp == null || bmp.isRecycled()) {
                    layerBlend.setCount(0, background);
                } else {
                    layerBlend.setCount(1, background);
                    if (background) bgLayer2Bitmap = bmp;
                    else fgLayer2Bitmap = bmp;
                }
            } else {
                layerBlend.setCount(0, background);
            }
        }
    }

    private void loadEffect(FrameData frameData) {
        // Stops the timer before taking stateLock, so no tick resolves frames from lists that are
        // being replaced.
        stopTimer();
        synchronized (stateLock) {
            layerBlend.setBgCount(0);
            layerBlend.setFgCount(0);
            frameWidth = frameData.width;
            frameHeight = frameData.height;
            // The old chain and border renderer are torn down, and a new chain is built in order:
            // vignette, then lookup, then layer blend, then a plain pass-through filter.
            detachScene();
            releaseHelper();
            filterChain = new FilterChain();
            // Without data or a loadable resource, all lists and bitmaps are cleared and the new
            // chain stays empty.
            if (getData() == null) {
                clearLists();
                return;
            }
            AIRes res = getData().loadResource(context);
            if (res == null) {
                clearLists();
                return;
            }
            if (res.VG != null) {
                vignetteFilter.setStart(res.VG.start);
                vignetteFilter.setEnd(res.VG.end);
                vignetteFilter.setColor(new float[]{res.VG.red, res.VG.green, res.VG.blue});
                filterChain.addFilter(vignetteFilter);
            }
            if (res.FI != null) {
                lookupFilter.clearLookup();
                // The lookup filter joins the chain only when a lookup.JPG exists in the
                // resource's FI folder.
                if (FileUtils.existsInAssetsOrFile(context, getData().getPath() + "FI/lookup.JPG", "lookup.JPG", getData().getPath() + "FI/")) {
                    lookupFilter.setLookupBitmap(BitmapUtils.decodeBitmap(context, getData().getPath() + "FI/lookup.JPG", getData().sourceType == 0));
                    setLookupIntensity(getData().getIntensity(context));
                    filterChain.addFilter(lookupFilter);
                }
            }
            loadSegment(res.BG, frameData, true);
            loadSegment(res.FG, frameData, false);
            // Border settings are applied only when border frames were loaded.
            if (hasFrames()) {
                setHasBorder(getData().hasBorder);
                setSharpness(getData().sharpness);
            }
            filterChain.addFilter(layerBlend);
            filterChain.addFilter(new BaseFilter());
            setOpacity(getData().opacity);
            setSpeed(getData().speed);

            // The indices go back to -1 so the next applyTime assigns fresh paths for the new
            // lists.
            fgIndexB = -1;
            bgIndexB = -1;
            bgIndexA = -1;
            fgIndexA = -1;
        }
        // Outside video mode, the load is reported, frames are resolved at the last known time,
        // and the timer starts only when there are frames to animate.
        if (!isVideoMode()) {
            onEffectLoaded();
            applyTime(timeMs);
            if ((bgFrames != null && !bgFrames.isEmpty()) || (fgFrames != null && !fgFrames.isEmpty()) || hasFrames())
                startTimer();
        }
    }

    private void clearBitmaps() {
        // Clears the lookup image, recycles all four layer images and drops the paths and segment
        // data.
        BaseLookupFilter filter = lookupFilter;
        if (filter != null)
            filter.clearLookup();
        BitmapUtils.recycle(bgLayer2Bitmap);
        BitmapUtils.recycle(bgLayer3Bitmap);
        BitmapUtils.recycle(fgLayer2Bitmap);
        BitmapUtils.recycle(fgLayer3Bitmap);
        bgPathA = bgPathB = fgPathA = fgPathB = "";
        bgData = fgData = null;
    }

    private void releaseHelper() {
        SegmentBorderRenderer border = borderRenderer;
        if (border != null) {
            border.release();
            borderRenderer = null;
        }
    }

    private void detachScene() {
        destroyFilterChain(filterChain);
    }

    /**
     * Empties the current list objects rather than replacing them, then frees the bitmaps.
     */
    private void clearLists() {
        if (bgFrames != null) bgFrames.clear();
        if (fgFrames != null) fgFrames.clear();
        if (bgTopFrames != null) bgTopFrames.clear();
        if (bgBottomFrames != null) bgBottomFrames.clear();
        if (fgTopFrames != null) fgTopFrames.clear();
        if (fgBottomFrames != null) fgBottomFrames.clear();
        clearBitmaps();
    }

    private void startTimer() {
        // Starts only when no timer is running. The counter is seeded from the last known time in
        // whole seconds, and the first tick runs at once.
        if (timer == null || timerTask == null) {
            timer = new Timer();
            setElapsedSeconds(timeMs / 1000);
            final SegmentRenderer owner = this;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Skips the tick while paused or released, so the counter stops advancing.
                    if (owner.isIdleTick()) return;
                    synchronized (timeLock) {
                        owner.elapsedSeconds += tickInterval();
                        if (owner.elapsedSeconds > loopPeriod() / 1000)
                            owner.elapsedSeconds = 0;
                        applyTime(owner.elapsedSeconds * 1000);
                    }
                }
            };
            paused = false;
            timer.schedule(timerTask, 0, tickInterval());
        }
    }

    /** Holds the timer's ticks while the screen is paused. */
    public void setPaused(boolean pause) {
        paused = pause;
    }

    private void stopTimer() {
        // Marks the effect paused before cancelling, so a tick already under way returns early.
        paused = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TimerTask task = timerTask;
        if (task != null) {
            task.cancel();
            timerTask = null;
        }
    }

    private boolean isIdleTick() {
        // Idle when the base class reports paused, when the local flag is set, or once released.
        return isPaused() || paused || isReleased();
    }
}
