/*
 * Drives a text sticker layer from the rendering pipeline. setTextStyle stores new style data and
 * either resyncs a holder that reports pending or marks the data needsRefresh. render and
 * observeLayout then carry that refresh through prepareRender and applyPending, which apply the
 * style only once the holder is laid out and the pipeline has a preview state. Visibility of the
 * holder's view is changed through handler messages with what 1, each replacing the queued one,
 * and applied in handleMessage. Most sticker accessors forward to the holder without a null check,
 * so attachLayer must run first.
 */
package app.sticker.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.StickerResourceManager;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.StickerView2;

import app.assets.BitmapUtils;

import gl.render.BitmapSource;

import effect.EffectStatus;
import effect.FrameData;

import lookup.IndexLookup;

import java.util.List;

public class TextStickerController extends EffectLayerBase<TextStyleData> implements BitmapSource {

    StickerLayoutHolder layer;
    /**
     * Starts at -1, so the first setRotation with any other value counts as a change.
     */
    int rotation = -1;
    long position;
    StickerMatrixInfo matrixInfo;
    /**
     * True from prepareRender until applyPending applies the style; while set, prepareRender does
     * nothing even though needsRefresh is still true.
     */
    boolean pendingUpdate;

    public TextStickerController(Context context, int type) {
        super(context);
        effectType = type;
        effectKey = IndexLookup.findKey(type);
    }

    private void applyPending() {
        // All four conditions must hold; otherwise the refresh stays pending and a later
        // observeLayout call retries it.
        if (needsRefresh.get() && pendingUpdate && layer != null && layer.isLaidOut()) {
            var source = pipeline != null ? pipeline.getPreviewState() : null;
            // With no preview state nothing is cleared, so needsRefresh and pendingUpdate both
            // stay set for the next attempt.
            if (source == null) return;
            needsRefresh.set(false);
            layer.applyTextStyle(getData(), matrixInfo);
            pendingUpdate = false;
        }
    }

    private void prepareRender(FrameData frame) {
        if (!pendingUpdate && needsRefresh.get()) {
            if (layer == null) return;
            pendingUpdate = true;
            resetPending();

            if (pipeline != null) {
                var state = pipeline.getTiming();
                // A positive duration means timing is known: position takes that duration, and
                // when editing the holder is enabled before the visible update is posted.
                if (state != null && state.duration > 0) {
                    position = state.duration;
                    if (state.editing) {
                        applyEdit(true, false);
                    }
                } else {
                    // Without usable timing the view is hidden and pendingUpdate cleared, while
                    // needsRefresh stays true so the next render starts over.
                    postUpdate(false, false);
                    pendingUpdate = false;
                    return;
                }
            }

            // Also reached when pipeline is null, which skips the timing check entirely.
            postUpdate(true, false);
            applyPending();
        }
    }

    private void resetPending() {

    }

    /**
     * Callers must have called attachLayer first. When the layer reports pending, queued updates
     * are dropped, the lock mirrors editing state and a show is posted. Returning true makes
     * setTextStyle skip marking the data needsRefresh.
     */
    private boolean trySyncLayer() {
        if (layer.pending) {
            handler.removeMessages(1);
            layer.locked = isEditing();
            postUpdate(true, false);
            return true;
        }
        return false;
    }

    // Replaces any queued update with a message that handleMessage forwards to the layer.
    private void postUpdate(boolean visible, boolean clear) {
        handler.removeMessages(1);
        Message message = handler.obtainMessage();
        message.what = 1;
        // Both flags travel as 1 or 0 in arg1 and arg2; handleMessage turns them back into
        // booleans.
        message.arg1 = visible ? 1 : 0;
        message.arg2 = clear ? 1 : 0;
        handler.sendMessage(message);
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void setRotation(int value) {
        if (rotation != value) {
            rotation = value;
            if (!isViewShown()) {
                updateView();
            }
        }
    }

    public void attachLayer(GLLayout layout) {
        if (layer == null) {
            layer = new StickerLayoutHolder(layout);
            layer.key = effectKey;
            layer.effectType = effectType;
            layer.source = this;
        }
    }

    public Bitmap getPreviewBitmap(FrameData frame) {

        return layer != null && layer.isViewShown() && layer.hasStickers() ?
                layer.captureBitmap()
                : null;
    }

    public List<Sticker> getStickers() {
        return layer.getStickerInfos(false);
    }

    public TextStyleData getTextStyle() {
        return layer.getCurrentStyle();
    }

    public void setCurrentShown(boolean show) {
        layer.setCurrentShown(show);
    }

    public void refresh() {
        layer.clearExamples();
    }

    public void setForceNewSticker(boolean force) {
        layer.setForceNew(force);
    }

    public TextStyleData getCurrentStyle() {
        return layer.getLatestStyle();
    }

    public void applyEdit(boolean editing, boolean animate) {
        layer.setEnabled(editing, animate);
    }

    public void resetLayer() {
        if (layer != null) {
            layer.resetState();
        }
    }


    public void setStickers(List<Sticker> stickers, boolean animate) {
        // Setting stickers directly discards a pending dirty style, so the next render does
        // not reapply it over them.
        if (needsRefresh.get()) needsRefresh.set(false);
        layer.setStickers(stickers, animate);
    }

    public void resetMatrix() {
        if (matrixInfo == null) {
            matrixInfo = new StickerMatrixInfo();
        } else {
            matrixInfo.reset();
        }
    }

    public void setTextStyle(TextStyleData t) {
        super.setData(t);
        // Uses the same lock as render, so the dirty and pending flags change as one step.
        synchronized (stateLock) {
            if (!trySyncLayer()) {
                needsRefresh.set(true);
                prepareRender(null);
            }
        }

    }

    public void setMatrixInfo(StickerMatrixInfo info) {
        this.matrixInfo = info;
    }

    public void setListener(StickerView2.StickerOperationListener listener) {
        layer.setListener(listener);
    }

    @Override
    public EffectStatus getFrame() {
        return pipeline != null ? new EffectStatus(pipeline.getTiming(), pipeline.getPreviewState()) : null;
    }

    @Override
    public void observeLayout() {
        applyPending();
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public void onSeek(long position, boolean force) {

    }

    @Override
    public Bitmap render(FrameData frame) {
        synchronized (stateLock) {
            if (needsRefresh.get()) {
                prepareRender(frame);
            }

            // Runs on every render, so a holder that reports pending is resynced even when the
            // data is not dirty.
            trySyncLayer();
        }

        // Composite frames get the image at the sticker resource path, decoded and center-cropped
        // to the frame size; preview frames return null. Unlike prepareRender, this line needs a
        // non-null frame.
        return frame.composite ? BitmapUtils.centerCrop(BitmapUtils.decodeBitmap(context, StickerResourceManager.getInstance().getPath(), false), frame.width, frame.height, true, true) : null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && layer != null) {
            layer.setViewVisible(msg.arg1 == 1, msg.arg2 == 1);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Becoming visible posts a hide of the sticker view; becoming invisible posts a show only
        // when the holder has stickers or pending ones, and posts nothing otherwise.
        if (visible) {
            postUpdate(false, false);
        } else if (layer.hasStickersOrPending()) {
            postUpdate(true, false);
        }

    }

    @Override
    public boolean isEditing() {
        // Reports false whenever the pipeline or its timing is missing.
        return pipeline != null && (pipeline.getTiming() != null && pipeline.getTiming().editing);
    }

    @Override
    public void onDestroy() {
        if (layer != null) {
            layer.clearStickers();
        }
    }
}
