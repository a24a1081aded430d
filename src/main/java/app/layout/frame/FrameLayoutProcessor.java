/*
 * Applies a layered layout mask to a camera texture through a two-filter chain and keeps an
 * on-screen overlay controller in step with it. New layout data comes in through setLayoutData,
 * and undo/redo snapshots through applyLayoutAction or copyFrom. These only set the inherited
 * dataChanged flag or stateDirty; the next process or render call runs flushPendingUpdates, which
 * resizes the layers, pushes the layout to the overlay and clears both flags. Crop callbacks
 * change the layer stack and request a redraw only while active, and visibility changes reach the
 * overlay as handler messages with what = 1. initProcessor must run before any flush or
 * frame-style update, since both call into the overlay.
 */
package app.layout.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Message;

import arcsoft.aisg.selfextui.GLLayout;

import app.assets.ColorUtils;
import app.assets.GestureMath;
import app.assets.PathUtils;

import com.jalsario.layout.data.LayoutData;
import com.jalsario.layout.data.LayoutURAction;
import com.jalsario.layout.data.LayoutVector;

import gl.render.BitmapSource;
import gl.render.RenderPipeline;

import graphics.shape.CropListener;
import graphics.shape.ItemListener;

import lookup.IndexLookup;

import effect.EffectRequest;
import effect.EffectStatus;
import effect.EffectTiming;
import effect.FrameData;

import ui.geometry.Pair2;

import renderer.SegmentRenderer;

import filter.BaseFilter;
import filter.FilterChain;

import processor.BaseProcessor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FrameLayoutProcessor extends BaseProcessor<LayoutData,EffectRequest>  implements BitmapSource, CropListener, ItemListener {
    LayoutOverlayController frameRenderer;
    LayerMaskFilter layerStack;
    /**
     * Guards layerStack between process on the rendering side and applyLayoutAction.
     */
    Object lock = new Object();//保护layerStack
    int frameColor;
    float frameRadius;
    float frameWidth;
    /**
     * Surface size and rotation copied from the pipeline timing by refreshLayerSize; hitTest and
     * onPointMoved divide by them to get normalized coordinates, and they stay 0 until the first
     * refresh.
     */
    int surfaceWidth;
    int surfaceHeight;
    int surfaceRotation;
    ItemListener listener;
    /** Set when restored frame values wait to be pushed to the overlay. */
    AtomicBoolean stateDirty = new AtomicBoolean();

    public FrameLayoutProcessor(Context ctx) {
        super(ctx);
        // Type 9 serves as the processor id and as the value the effect key is looked up from.
        effectType = 9;
        id = effectType;
        effectKey = IndexLookup.findKey(9);
        renderer = new SegmentRenderer(ctx);
        filterChain = new FilterChain();
        // The mask filter runs first in the chain, then the base filter; process reads the result
        // from filterChain.outputTexture.
        layerStack = new LayerMaskFilter();
        filterChain.addFilter(layerStack);
        filterChain.addFilter(new BaseFilter());
    }

    private synchronized void refreshLayerSize() {
        // Returns without changes when there is no pipeline or timing yet, leaving the previous
        // surface size in place; the layer stack also receives whether restored state is pending.
        RenderPipeline renderPipeline = pipeline;
        if (renderPipeline == null) {
            return;
        }
        EffectTiming processor = renderPipeline.getTiming();
        if (processor == null) {
            return;
        }
        surfaceWidth = processor.width;
        surfaceHeight = processor.height;
        surfaceRotation = processor.rotation;
        layerStack.setLayout(getData(), surfaceWidth, surfaceHeight, surfaceRotation, stateDirty.get());
    }

    //获取点击位置的层id
    private int findLayerAt(float x, float y) {
        List<List<LayoutVector>> polygons = layerStack.getPolygons();
        if (polygons == null || polygons.isEmpty()) {
            return -1;
        }
        // Walks from the last polygon to the first, so where polygons overlap the later one wins;
        // coordinates are normalized, and -1 means no polygons or no hit.
        for (int j = polygons.size() - 1; j >= 0; j--) {
            List<LayoutVector> vectors = polygons.get(j);
            boolean contains = GestureMath.contains(vectors, new LayoutVector(x, y));
            if (contains) {
                return j;
            }

        }
        return -1;
    }

    private synchronized void flushPendingUpdates() {
        // Does nothing unless new data or restored state is pending. The restored frame style is
        // sent after setLayout so the overlay ends up with the snapshot values, an inactive
        // non-reset visibility update follows, and both flags are cleared only at the end.
        if (dataChanged.get() || stateDirty.get()) {
            refreshLayerSize();
            frameRenderer.setLayout(getData(), new Pair2<Float>((float) surfaceWidth, (float) surfaceHeight), surfaceRotation);
            if (stateDirty.get()) {
                updateFrame(frameColor, frameWidth, frameRadius);
            }
            postUpdateMessage(false, false);
            dataChanged.set(false);
            stateDirty.set(false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what = 1 is handled, and it is dropped until initProcessor has created the overlay;
        // arg1 and arg2 carry active and reset as 1 or 0.
        if (msg.what != 1 || frameRenderer == null) {
            return;
        }
        boolean isReset = true;
        boolean isActive = msg.arg1 == 1;
        if (msg.arg2 != 1) {
            isReset = false;
        }
        frameRenderer.updateVisibility(isActive, isReset);
    }

    private void postUpdateMessage(boolean active, boolean reset) {
        // Pending updates are removed first, so only the newest visibility state is delivered.
        handler.removeMessages(1);
        Message obtainMessage = handler.obtainMessage();
        obtainMessage.what = 1;
        obtainMessage.arg1 = active ? 1 : 0;
        obtainMessage.arg2 = reset ? 1 : 0;
        handler.sendMessage(obtainMessage);
    }

    /**
     * 执行滤镜任务
     */
    @Override
    public int process(EffectRequest request) {
        synchronized (lock) { //保护共享数据layerStack
            // Disabled, renderer-less or invalid-texture requests pass the input texture through
            // untouched.
            if (isDisabled() || this.renderer == null || !PathUtils.isValidId(request.texture)) {
                return request.texture;
            }
            flushPendingUpdates();
            renderer.setFilter(filterChain, false);
            // outputTexture starts as the input texture; if it is not a valid texture after
            // rendering, the input is returned instead.
            filterChain.outputTexture = request.texture;
            renderer.render(request.image.getCWDegree(), request.image.imageWidth(), request.image.imageHeight(), request.texture, null);
            GLES20.glFinish();//等待管道中所有命令执行完成
            if (PathUtils.isTexture(filterChain.outputTexture)) {
                return filterChain.outputTexture;
            }
            return request.texture;
        }
    }

    @Override
    public EffectStatus getFrame() {
        {
            return null;
        }
    }

    @Override
    public Bitmap getBitmap() {
        {
            return null;
        }
    }

    @Override
    public void observeLayout() {

    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        // Each crop callback updates the layer stack at once but only asks for a redraw while
        // active.
        layerStack.setBitmap(bitmap);
        if (isActive()) {
            requestRender();

        }
    }

    @Override
    public void onEdgeMoved(float scale, int index) {
        layerStack.scaleLayer(scale, index);
        if (isActive()) {
            requestRender();
        }
    }

    public void onPause() {
        {

        }
    }

    @Override
    public boolean isReady() {
        return hasLayers() && (!isDisabled());
    }

    public boolean hasLayers() {
        // False for null data, a null layer list or an empty one.
        return (getData() == null || getData().layers == null || getData().layers.isEmpty()) ? false : true;
    }

    @Override
    public Bitmap render(FrameData frameData) {
        RenderPipeline renderPipeline = pipeline;
        // Flushes pending layout changes only when the pipeline timing is enabled; no bitmap is
        // produced, so the result is always null.
        if (renderPipeline != null && renderPipeline.getTiming() != null && renderPipeline.getTiming().enabled == true) {
            flushPendingUpdates();
        }
        return null;
    }

    @Override
    public void onPointMoved(PointF delta, int index) {
        // Pixel deltas become fractions of the surface: a 54 px move on a 1080 px wide surface
        // offsets the layer by 0.05.
        layerStack.offsetLayer(new PointF(delta.x / (float) surfaceWidth, delta.y / (float) surfaceHeight), index);
        if (isActive()) {
            requestRender();
        }
    }

    @Override
    public void updateTime(long timeMs, boolean paused) {

    }

    public void initProcessor(GLLayout gLLayout) {
        // Creates the overlay only once; this processor acts as its bitmap source, item listener
        // and touch handler.
        if (frameRenderer == null) {
            frameRenderer = new LayoutOverlayController(gLLayout);
            frameRenderer.key = effectKey;
            frameRenderer.effectType = effectType;
            frameRenderer.source = this;
            frameRenderer.listener = this;
            frameRenderer.touchAction = this;
        }
    }

    @Override
    public int hitTest(float x, float y) {
        // Normalizes the touch point first: (540, 960) on a 1080×1920 surface is tested as (0.5,
        // 0.5).
        return findLayerAt(x / (float) surfaceWidth, y / (float) surfaceHeight);
    }

    public LayoutURAction createLayoutAction(String action) {
        // Returns null without data. Layer size is refreshed first when data changed so the copied
        // shapes match the current layout; the snapshot keeps the frame colour as a hex string
        // with width, radius, layer shapes and mask RGBA.
        if (getData() == null || layerStack == null) {
            return null;
        }
        if (dataChanged.get()) {
            refreshLayerSize();
        }
        LayoutURAction layoutURAction = new LayoutURAction(action);
        layoutURAction.layoutData = getData().copy(ColorUtils.toHexString(frameColor, false), frameWidth, frameRadius);
        layoutURAction.pguLayerGeometricsLayers = layerStack.copyLayerShapes();
        layoutURAction.red = layerStack.getRed();
        layoutURAction.green = layerStack.getGreen();
        layoutURAction.blue = layerStack.getBlue();
        layoutURAction.alpha = layerStack.getAlpha();
        return layoutURAction;
    }

    public void applyLayoutAction(LayoutURAction layoutURAction) {
        synchronized (lock) {
            // Snapshots without layout data are ignored; stateDirty makes the next flush push the
            // restored frame style and layout to the overlay.
            if (layoutURAction.layoutData != null) {
                layerStack.copyState(layoutURAction.pguLayerGeometricsLayers, layoutURAction.red, layoutURAction.green, layoutURAction.blue, layoutURAction.alpha);
                frameColor = ColorUtils.parseColor(layoutURAction.layoutData.frameColor);
                frameWidth = layoutURAction.layoutData.frameWidth;
                frameRadius = layoutURAction.layoutData.frameRadius;
                stateDirty.set(true);

            }
        }
    }

    @Override
    public void releaseResources() {
        FilterChain chain = this.filterChain;
        // The chain is released only when it holds filters.
        if (chain != null && chain.getFilters() != null && !this.filterChain.getFilters().isEmpty()) {
            this.filterChain.release();
        }
        SegmentRenderer segmentRenderer = this.renderer;
        if (segmentRenderer != null) {
            segmentRenderer.release();
        }
    }

    public void copyFrom(FrameLayoutProcessor target) {
        // Copies nothing unless both processors have a layer stack.
        if (target.layerStack != null && layerStack != null) {
            layerStack.copyStateFrom(target.layerStack);
            frameColor = target.frameColor;
            frameWidth = target.frameWidth;
            frameRadius = target.frameRadius;
            stateDirty.set(true);//下次render会设置overlayrenderer.setlayout
        }
    }

    /**
     * 设置布局数据
     */
    public void setLayoutData(LayoutData layoutData) {
        super.setData(layoutData);//设置模型数据
        if (layoutData == null) {
            // Null data posts an active reset update. dataChanged is still set, so the next flush
            // rebuilds from the empty data.
            postUpdateMessage(true , true);
        } else {
            frameColor = Color.parseColor(getData().convertFrameColor());
            frameRadius = getData().frameRadius;
            frameWidth = getData().frameWidth;
        }
        // Clearing stateDirty drops any restored snapshot still waiting, so the new data's frame
        // values win.
        dataChanged.set(true);
        stateDirty.set(false);
    }

    @Override
    public void reset() {
        // Releases GL resources, then posts an active, reset visibility update.
        releaseResources();
        postUpdateMessage(true, true);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // The overlay hears about activation only when there are layers to show.
        if (hasLayers()) {
            postUpdateMessage(active, false);
        }
    }

    public void setFrameColor(int color, int alpha) {
        LayerMaskFilter layerMaskFilter = layerStack;
        if (layerMaskFilter != null) {
            layerMaskFilter.setColorArgb(color);
            layerStack.setAlpha(alpha);
            // color becomes both the mask colour and the frame colour, while alpha only sets the
            // mask alpha.
            updateFrame(color, frameWidth, frameRadius);
        }
    }

    public void updateFrame(int color, float width, float radius) {
        // Stores the style and forwards it to the overlay, so initProcessor must have run;
        // setFrameRadius and setFrameWidth route through here keeping the other two values.
        frameColor = color;
        frameWidth = width;
        frameRadius = radius;
        frameRenderer.setFrameStyle(color, width, radius);
    }

    public float getFrameRadius() {
        return frameRadius;
    }

    public ItemListener getListener() {
        return listener;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    @Override
    public void onItemSelected(Object item, int type) {
        // Forwards selection to the external listener when one is set.
        ItemListener itemListener = this.listener;
        if (itemListener != null) {
            itemListener.onItemSelected(item, type);
        }
    }

    public void setFrameRadius(float radius) {
        updateFrame(frameColor, frameWidth, radius);
    }

    public void setFrameWidth(float width) {
        updateFrame(frameColor, width, frameRadius);
    }

    public void setListener(ItemListener itemListener) {
        this.listener = itemListener;
    }

    public void setGestureEnabled(boolean enabled) {
        // Needs the overlay created by initProcessor.
        frameRenderer.setGestureEnabled(enabled);
    }


}
