/*
 * Manages a sticker overlay view on top of a GL image layout. The view is created only when it is
 * first shown, then sized and aligned to the image's oriented pixel dimensions, and realigned
 * whenever the image display matrix changes. Touch and edit callbacks from the view are passed on
 * to registered listeners while the manager tracks the current sticker and a cached adjustment
 * snapshot for it. Sticker lists set before the view exists are queued and applied when the view
 * is built. Methods that add stickers or export a bitmap dereference the view directly, so a call
 * to setStickerViewVisible(true, ...) must come first.
 */
package app.sticker.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.sticker.data.StickerAdjustBean;
import com.jalsario.sticker.data.StickerAnimation;
import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.visual.sticker.StickerView2;
import com.jalsario.sticker.visual.sticker.StickerView2.StickerOperationListener;
import com.jalsario.sticker.visual.sticker.AnimationSticker;
import com.jalsario.sticker.visual.sticker.Sticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import task.ActionQueue;
import effect.EffectStatus;
import app.effects.EffectUtils;

public class StickerLayerManager extends StickerLayerBase {
    /**
     * When true, queued sticker lists are applied as editable whatever the frame's lock state is.
     */
    boolean fixedScale;
    /**
     * Set when setStickers arrives before the view exists and cleared when the queued action runs,
     * so hasStickersOrPending can report stickers that are not yet shown.
     */
    boolean pending;
    /**
     * Created on the first addOperationListener call; while it is null, each notify method does
     * nothing.
     */
    List<StickerOperationListener> operationListeners;
    /**
     * Adjustment snapshot per sticker instance, written when a sticker is scaled and read back
     * when it is touched or changed.
     */
    Map<AnimationSticker, StickerAdjustBean> adjustCache = new HashMap<>();
    AnimationSticker currentSticker;
    StickerAdjustBean currentAdjust;
    /**
     * Handed to the view only at creation, so assigning it later has no effect on a view that
     * already exists.
     */
    StickerView2.StickerEffectHost controlListener;
    boolean attached;
    /**
     * Editable flag remembered even without a view, so that a newly created view starts in the
     * last requested state.
     */
    AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Holds actions posted while the view is missing; it is flushed right after the view is
     * created.
     */
    ActionQueue deferred = new ActionQueue();
    /**
     * Keeps the matrix listener from being registered again when the view is rebuilt after
     * removeStickerView.
     */
    private boolean matrixListenerAdded;

    /**
     * Only captures the layout and its context; no view is created here.
     */
    public StickerLayerManager(GLLayout layout) {
        this.layout = layout;
        this.context = layout.getContext();
    }

    /**
     * Runs as the draw-end listener and unregisters itself once alignment succeeds, so alignment
     * on draw is retried only until the image is first ready.
     */
    private void detachDrawListener() {
        if (attachToImage()) {
            layout.getGLImageView().removeOnDrawEndListener(drawEndListener);
            drawEndListener = null;
        }
    }

    /**
     * Runs from the deferred queue once the view exists. The editable value is resolved in this
     * order: fixedScale forces true, otherwise an unlocked frame state gives true and a locked one
     * gives false, otherwise the caller's value is kept.
     */
    private void applyDeferredStickers(boolean editable, List stickers) {
        pending = false;
        if (null != source) {
            final EffectStatus status = source.getFrame();
            if (null != status) {
                if (fixedScale) editable = true;
                else if (null != status.state) editable = !status.state.locked;
                applyScaleToStickers(status, stickers);
            }
        }
        stickerView.setStickers(stickers, editable);
    }

    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private void notifyStickerScaled(Sticker sticker) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickerScaled(sticker);
            }
    }

    private void notifyStickerUp(Sticker sticker) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickerUp(sticker);
            }
    }

    private void notifyStickerDown(Sticker sticker) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickerDown(sticker);
            }
    }

    private void notifyStickerMove(Sticker sticker) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickerMove(sticker);
            }
    }

    private void notifyStickerChanged(Sticker s) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickerChanged(s);
            }
    }

    /**
     * Returns false until both the raw image and the view exist. On success the view is sized to
     * the oriented image width and height, and its valid rect is set to the same size;
     * addStickerFromData later reads that rect as the reference size.
     */
    private boolean attachToImage() {
        if (null != layout.getGLImageView().RawImageObj()
                && null != stickerView) {
            // Relies on the view already carrying layout params, which attachView in
            // ensureStickerView supplies.
            final ViewGroup.LayoutParams params = stickerView.getLayoutParams();
            params.width = layout.getGLImageView().RawImageObj().afterOrientImgWidth();
            params.height = layout.getGLImageView().RawImageObj().afterOrientImgHeight();
            stickerView.setLayoutParams(params);

            stickerView.setValidRect(new Rect(
                    0,
                    0,
                    params.width,
                    params.height));

            EffectUtils.alignViewToImage(layout.getGLImageView(), stickerView);
            attached = true;
            if (null != source) source.observeLayout();
            return true;
        }
        return false;
    }

    private void notifyStickersChanged(List<Sticker> stickers) {
        if (operationListeners != null)
            for (StickerOperationListener listener : operationListeners) {
                listener.onStickersChanged(stickers);
            }
    }

    /**
     * Scaling applies only to effect type 7 when the frame reports a size. addStickerFromData
     * stores the reference width and height in startFrame and endFrame. For example, a sticker
     * made in a 1000x800 rect and shown on a 2000x1600 frame gets postScale(2.0, 2.0). postScale
     * multiplies into the current matrix, so each call compounds.
     */
    private void applyScaleToStickers(EffectStatus status, List<Sticker> stickers) {
        if (stickers != null && !stickers.isEmpty())
            if (null != status.size && 7 == effectType) {
                //按比例缩放
                for (Sticker sticker : stickers) {
                    if (sticker instanceof AnimationSticker) {
                        if (((AnimationSticker) sticker).getData() != null) {
                            sticker.getMatrix().postScale(status.size.getWidth() * 1.0f / sticker.getData().startFrame, status.size.getHeight() * 1.0f / sticker.getData().endFrame);
                        }
                    }
                }
            }
    }

    /**
     * Builds the view at most once, applies the remembered editable flag, and then flushes queued
     * actions, which call the view's setStickers before the operation listener below is installed.
     * The parent check at the end runs on every call, so calling this again is harmless.
     */
    private void ensureStickerView() {
        if (stickerView == null) {
            stickerView = new StickerView2(layout.getContext());
            stickerView.setWillNotDraw(false);
            stickerView.setStickerControlListener(controlListener);
            if (6 == effectType)
                stickerView.setScaleType(1);
            setStickerEditable(enabled.get(), false);
            deferred.flush();
            stickerView.setConstrained(false);
            stickerView.setOnStickerOperationListener(new StickerOperationListener() {
                @Override
                public void onStickerDown(@NonNull Sticker sticker) {
                    notifyStickerDown(sticker);
                    // Selects the most recently added sticker rather than the one passed in. The
                    // cast requires every sticker in the view to be an AnimationSticker.
                    if (stickerView.isStickerListEmpty()) {
                        currentSticker = null;
                        return;
                    }
                    currentSticker = (AnimationSticker) stickerView.getLatestSticker();
                    // The result is null for a sticker that has never been scaled.
                    currentAdjust = adjustCache.get(currentSticker);
                    stickerView.setHandlingSticker(currentSticker);
                }

                @Override
                public void onStickerMove(@NonNull Sticker sticker) {
                    notifyStickerMove(sticker);
                }

                @Override
                public void onStateChanged() {
                    isStickerActive();
                }

                @Override
                public void onStickerChanged(@NonNull Sticker sticker) {
                    notifyStickerChanged(sticker);
                    currentSticker = (AnimationSticker) sticker;
                    currentAdjust = adjustCache.get(currentSticker);
                }

                @Override
                public void onStickerUp(@NonNull Sticker sticker) {
                    notifyStickerUp(sticker);
                }

                @Override
                public void onStickerScaled(@NonNull Sticker sticker) {
                    notifyStickerScaled(sticker);
                    currentSticker = (AnimationSticker) sticker;
                    // Alpha is converted from 0-255 to a whole percentage with integer math; for
                    // example, 128 * 100 / 255 = 50.
                    currentAdjust = new StickerAdjustBean(currentSticker.getAdjustValue(), currentSticker.getAlpha() * 100 / 255);
                    adjustCache.put(currentSticker, currentAdjust);
                }

                @Override
                public void onStickersChanged(List<Sticker> stickers) {
                    notifyStickersChanged(stickers);
                }
            });

            if (!matrixListenerAdded) {
                layout.getGLImageView().addShowMatrixChangedListener(this::onMatrixChanged);
                matrixListenerAdded = true;
            }
            // Reuses an existing listener instance so that detachDrawListener can later remove the
            // same object.
            if (null == drawEndListener)
                drawEndListener = this::detachDrawListener;

            layout.getGLImageView().setOnDrawEndListener(drawEndListener);
        }
        if (stickerView.getParent() != layout) {
            attachView(layout, stickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called on every change to the image display matrix, so the overlay follows zoom and pan;
     * while the view is null, attachToImage simply returns false.
     */
    private void onMatrixChanged() {
        attachToImage();
    }

    /**
     * The flag is stored before the null check so that a view created later picks it up in
     * ensureStickerView.
     */
    public void setStickerEditable(boolean editable, boolean animate) {
        enabled.set(editable);
        if (null != stickerView) {
            stickerView.setEditable(editable, animate);
        }
    }

    public boolean isStickerActive() {
        return null != stickerView && stickerView.isHandlingSticker();
    }

    public void resetStickerState() {
        if (null != stickerView) {
            stickerView.clearSelection();
            stickerView.setEditingMode(false);
        }
    }

    /**
     * When the view exists, stickers are scaled and set, and then visibility follows the content:
     * a non-empty list shows the view (which also leaves editing mode) and an empty one hides it.
     * Otherwise the list is queued and runs only once the view is created.
     */
    public void setStickers(List<Sticker> stickers, boolean editable) {
        if (null != stickerView) {
            if (null != source) {
                final EffectStatus status = source.getFrame();
                if (null != status) applyScaleToStickers(status, stickers);
            }
            stickerView.setStickers(stickers, editable);
            if (null != stickerView.getStickers() && !stickerView.getStickers().isEmpty()) {
                if (stickerView.getVisibility() != View.VISIBLE) setStickerViewVisible(true, false);
            } else setStickerViewVisible(false, false);
        } else {
            pending = true;
            deferred.post(() -> applyDeferredStickers(editable, stickers));
        }
    }

    /**
     * Sets the same alpha on every sticker and redraws; does nothing when there is no view or no
     * stickers.
     */
    public void setStickerAlpha(int alpha) {
        if (null != stickerView && null != stickerView.getStickers() && !stickerView.getStickers().isEmpty()) {
            for (Sticker sticker : stickerView.getStickers()) {
                sticker.setAlpha(alpha);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Null is ignored; duplicates are kept.
     */
    public void addOperationListener(StickerOperationListener l) {
        if (null != l) {
            if (null == operationListeners) operationListeners = new ArrayList<>();
            operationListeners.add(l);
        }
    }

    /**
     * On first creation the view is sized to the image immediately. With autoReset, the view is
     * removed and dropped after the visibility change in either branch, so the next show builds a
     * new one.
     */
    public void setStickerViewVisible(boolean visible, boolean autoReset) {
        if (visible) {
            boolean first = (stickerView == null);
            ensureStickerView();
            if (first) attachToImage();
            stickerView.setEditingMode(false);
            stickerView.setVisibility(View.VISIBLE);
        } else {
            if (null != stickerView) stickerView.setVisibility(View.GONE);
        }

        if (autoReset) removeStickerView();
    }

    public boolean hasStickers() {
        return null != stickerView && !stickerView.getStickers().isEmpty();
    }

    public void setStickerTouchEnabled(boolean touchEnabled) {
        if (null != stickerView) stickerView.setTouchEnabled(touchEnabled);
    }

    public void setStickerTimestamp(long timestamp) {
        if (null != stickerView) stickerView.setTimestamp(timestamp);
    }

    /**
     * Requires the view to exist. It writes the current valid rect size into the passed animation,
     * which applyScaleToStickers later divides the frame size by.
     */
    public void addStickerFromData(StickerAnimation animation, boolean editable) {
        animation.startFrame = stickerView.getValidRect().width();
        animation.endFrame = stickerView.getValidRect().height();
        currentSticker = new AnimationSticker(context, animation);
        currentSticker.setDataEnabled(editable);
        stickerView.addSticker(currentSticker);
    }

    /**
     * Same as addStickerFromData, but the view places the sticker using the given matrix info.
     */
    public void addStickerWithMatrix(StickerAnimation animation, boolean editable, StickerMatrixInfo matrixInfo) {
        animation.startFrame = stickerView.getValidRect().width();
        animation.endFrame = stickerView.getValidRect().height();
        currentSticker = new AnimationSticker(context, animation);
        currentSticker.setDataEnabled(editable);
        stickerView.addStickerWithMatrix(currentSticker, matrixInfo);
    }

    public Bitmap getStickerBitmap() {
        return stickerView.exportBitmap();
    }

    /**
     * Returns null when there is no view, which differs from an empty list; stickers that are not
     * AnimationSticker are skipped, and the rest are returned via getOriginal.
     */
    public List<Sticker> getStickerList() {
        List<Sticker> stickers = null;
        if (null != stickerView) {
            stickers = new ArrayList<>();
            for (Sticker sticker : stickerView.getStickers()) {
                if (sticker instanceof AnimationSticker) stickers.add(((AnimationSticker) sticker).getOriginal());
            }
        }
        return stickers;
    }

    /**
     * Reports the alpha of the last sticker in the list, or fully opaque 255 when there is none.
     */
    public int getStickerAlpha() {
        if (null != stickerView && null != stickerView.getStickers() && !stickerView.getStickers().isEmpty()) {
            return stickerView.getStickers().get(stickerView.getStickers().size() - 1).getAlpha();
        }
        return 255;
    }

    public boolean hasStickersOrPending() {
        return hasStickers() || pending;
    }

    /**
     * True only when the view exists, is attached to a window and is VISIBLE.
     */
    public boolean isStickerViewShown() {
        return null != stickerView && ViewCompat.isAttachedToWindow(stickerView) && stickerView.getVisibility() == View.VISIBLE;
    }

    public boolean isStickerViewEmpty() {
        return stickerView == null || stickerView.isEmpty();
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Dropping the reference makes the next show build a fresh view; the matrix listener stays
     * registered and is harmless while the view is null.
     */
    public void removeStickerView() {
        if (null != stickerView) {
            if (stickerView.getParent() == layout) {
                layout.removeView(stickerView);
            }
            resetStickerState();
            stickerView = null;
            attached = false;
        }
    }
}
