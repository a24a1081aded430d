/*
 * Applies the segmentation background effect to camera frames through a two-filter chain whose
 * first stage is SegmentBlendFilter. setSegmentData stores new settings and marks them changed.
 * The next process call applies the change once, by decoding the background bitmap or by pushing
 * colour and alpha into the blend filter. Each process call then renders the frame with its mask
 * through the chain and returns the chain's output texture, falling back to the input texture
 * whenever the effect cannot run.
 */
package segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Message;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.segment.data.SegmentData;

import app.assets.BitmapUtils;
import app.assets.PathUtils;

import filter.BaseFilter;
import filter.FilterChain;

import lookup.IndexLookup;

import effect.EffectRequest;
import effect.EffectTiming;
import effect.FrameData;

import processor.BaseProcessor;

import gl.render.RenderPipeline;

import renderer.SegmentRenderer;

public class SegmentProcessor extends BaseProcessor<SegmentData, EffectRequest> {

    SegmentBlendFilter blendFilter;
    Runnable afterDrawRunnable;

    public SegmentProcessor(Context context) {
        super(context);
        effectType = 10;
        effectKey = IndexLookup.findKey(10);
        id = effectType;
        renderer = new SegmentRenderer(context);
        filterChain = new FilterChain();
        blendFilter = new SegmentBlendFilter();
        // The blend filter runs first. A plain BaseFilter follows it in the chain.
        filterChain.addFilter(blendFilter);
        filterChain.addFilter(new BaseFilter());

        // Handed to renderer.render. It deletes the blend filter's background texture, so the
        // bitmap is uploaded again through setBackgroundBitmap on each frame.
        afterDrawRunnable = this::releaseBackground;
    }

    private void releaseBackground() {
        blendFilter.releaseBackgroundTexture();

    }

    Bitmap backgroundBitmap;


    /**
     * Recycles the previous background first. The new one is rotated, then centre-cropped to the frame
     * size.
     */
    private synchronized void decodeBackground(int rotateCW, int w, int h) {
        // The previous bitmap is recycled before decoding, so only one background bitmap is held
        // at a time. It is rotated by the frame's clockwise degrees before being cropped to the
        // frame's width and height.
        BitmapUtils.recycle(backgroundBitmap);
        backgroundBitmap = BitmapUtils.decodeBitmap(context, getData().getPath(), getData().sourceType == 0);
        if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapUtils.rotate(backgroundBitmap, rotateCW, false, true);
            backgroundBitmap = BitmapUtils.centerCrop(backgroundBitmap, w, h, false, true);
        }


    }

    private void applyColor(long color, int alpha) {
        if (null != getData()) {
            getData().color = color;
            getData().alpha = alpha;
        }
    }


    @Override
    public void onPrepare() {


    }

    @Override
    public boolean canProcess() {
        return hasValidSource();
    }

    @Override
    public void onFrameTime(long presentationTime, boolean isInit) {
    }

    @Override
    public void releaseResources() {
        if (null != filterChain && null != filterChain.getFilters() && !filterChain.getFilters().isEmpty()) {
            filterChain.release();
        }
        if (null != renderer) renderer.release();
    }


    @Override
    public boolean isEnabled() {
        return hasValidSource();
    }

    @Override
    public void onRelease() {
        releaseResources();
        BitmapUtils.recycle(backgroundBitmap);
    }


    @Override
    public int process(EffectRequest effectRequest) {
        // Any missing source, renderer, input texture or mask texture returns the input texture
        // unchanged, so the pipeline keeps going.
        if (!hasValidSource() || null == renderer || !PathUtils.isValidId(effectRequest.texture) || !PathUtils.isValidId(effectRequest.maskTexture))
            return effectRequest.texture;

        // A data change is applied once. Bitmap mode decodes the background; colour mode pushes colour
        // and alpha and drops the bitmap.
        if (dataChanged.get()) {
            if (getData().type == 1) {
                decodeBackground(effectRequest.image.getCWDegree(), effectRequest.image.imageWidth(), effectRequest.image.imageHeight());
            } else {
                applyColorAndAlpha(getData().color, getData().alpha);
                BitmapUtils.recycle(backgroundBitmap);
            }
            dataChanged.set(false);
        }

        // Copied to a local so the null check and the timing read use the same pipeline object.
        RenderPipeline pipeline = this.pipeline;
        if (null != pipeline) {
            EffectTiming timing = pipeline.getTiming();
            // Bypass is skipped only when forceEffects is not also set.
            if (timing.bypassEffects && !timing.forceEffects) {
                return effectRequest.texture;
            }
        }

        renderer.setFilter(filterChain, false);
        filterChain.outputTexture = effectRequest.texture;
        blendFilter.setMaskTexture(effectRequest.maskTexture);
        // In colour mode no bitmap is passed, and the blend filter keeps the colour set when the
        // data changed.
        if (getData().type == 1) {
            blendFilter.setBackgroundBitmap(backgroundBitmap);
        }

        renderer.render(effectRequest.image.getCWDegree(), effectRequest.image.imageWidth(), effectRequest.image.imageHeight(), effectRequest.texture, afterDrawRunnable);
        // Blocks until GL has finished the render, so the returned texture is complete when the
        // caller uses it.
        GLES20.glFinish();

        // Falls back to the input texture when the chain left no valid output texture.
        return PathUtils.isTexture(filterChain.outputTexture) ? filterChain.outputTexture : effectRequest.texture;
    }

    /**
     * Setting the flag after storing the data makes the next process call apply the new data.
     */
    public void setSegmentData(SegmentData segmentData) {
        super.setData(segmentData);
        dataChanged.set(true);
    }


    public void attachLayout(GLLayout layout) {
    }

    public boolean hasValidSource() {
        return null != getData() && !isDisabled();
    }


    public void applyColorAndAlpha(long color, int alpha) {
        if (null != blendFilter) {
            blendFilter.setColor(color);
            blendFilter.setAlpha(alpha);
        }
        applyColor(color, alpha);
    }


    @Override
    public Bitmap loadBitmap(FrameData resourceData) {
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
    }

}
