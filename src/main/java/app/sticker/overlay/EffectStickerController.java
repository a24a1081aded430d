/*
 * Supplies a watermark image as an effect layer. setEffectData marks the data dirty, and the next
 * render with a frame rebuilds a frame-sized watermark bitmap. For preview frames the bitmap and
 * its offset go to the StickerPreviewOverlay created by attachOverlay. For composite frames render
 * returns the bitmap to the caller. destroy recycles the shared bitmap.
 */
package app.sticker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import arcsoft.aisg.selfextui.GLLayout;

import app.assets.BitmapUtils;
import watermark.WatermarkUtils;

import com.jalsario.aplbase.data.EffectData;

import gl.render.BitmapSource;
import gl.render.SizeListener;

import effect.Effect;

import effect.EffectStatus;
import effect.FrameData;

import lookup.IndexLookup;

import ui.geometry.Ratio;

public class EffectStickerController extends Effect<EffectData> implements BitmapSource {

    /**
     * Frame-sized bitmap with the watermark drawn at its offset; rebuilt only while dirty is set,
     * and read by render.
     */
    Bitmap bitmap;
    StickerPreviewOverlay overlay;
    int offsetX;
    int offsetY;

    public EffectStickerController(Context context) {
        super(context);
        effectType = 3;
        effectKey = IndexLookup.findKey(3);
        setEffectData(WatermarkUtils.createWatermarkEffect());
    }

    private void drawEffect(FrameData frame) {
        if (frame == null) return;
        // If the watermark bitmap cannot be built or is already recycled, dirty stays set, so the
        // next render tries again.
        if (dirty.get()) {
            var bm = WatermarkUtils.createWatermarkBitmap(context, getData(), new Ratio(frame.width, frame.height));

            if (bm != null && !bm.isRecycled()) {
                // Place the watermark in the bottom-right corner, inset by a width-dependent margin.
                int padding = WatermarkUtils.scaleDimension(frame.width);
                // E.g. a 1080x1920 frame, a 200x80 watermark and a padding of 30 give offsetX 850
                // and offsetY 1810.
                offsetX = frame.width - bm.getWidth() - padding;
                offsetY = frame.height - bm.getHeight() - padding;
                bitmap = BitmapUtils.composeOnNew(bm, offsetX, offsetY, frame.width, frame.height);
                if (overlay != null && !frame.composite) {
                    overlay.setAnchor(bitmap, offsetX, offsetY);
                }

                // The source is recycled only when it is a different object from the composed
                // bitmap, because the composed one is kept in the field.
                if (bm != bitmap) {
                    BitmapUtils.recycle(bm);
                }

                dirty.set(false);
            }
        }
    }

    private void resetOffset() {
        offsetX = 0;
        offsetY = 0;
    }

    public void onCleared() {

    }

    public void setEffectData(EffectData data) {
        super.setData(data);
        resetOffset();
        dirty.set(true);
    }

    public void setRotation(int value) {


    }


    public void attachOverlay(GLLayout layout) {
        if (overlay == null) {
            overlay = new StickerPreviewOverlay(layout);
            overlay.key = effectKey;
            overlay.effectType = effectType;
            overlay.source = this;
        }
    }

    public void setDataSource(SizeListener listener) {
        if (overlay != null) {
            overlay.sizeListener = listener;
        }

    }

    @Override
    public EffectStatus getFrame() {
        return null;
    }

    @Override
    public void observeLayout() {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public void onSeek(long position, boolean force) {

    }

    @Override
    public Bitmap render(FrameData frame) {
        if (frame != null) {
            drawEffect(frame);
        }
        // Only composite frames get a bitmap here; preview frames return null because the overlay
        // shows the watermark instead.
        return frame != null && frame.composite && bitmap != null && !bitmap.isRecycled() ? Bitmap.createBitmap(bitmap) : null;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void destroy() {
        if (overlay != null) {
            overlay.hide();
        }

        // The overlay's image view was given this bitmap through setAnchor, so the overlay is
        // hidden before the bitmap is recycled.
        BitmapUtils.recycle(bitmap);
    }
}
