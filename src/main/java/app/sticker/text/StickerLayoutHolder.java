/*
 * Owns the sticker view overlaid on a GLLayout. ensureView creates it lazily, attaches it and
 * registers image-matrix and draw-end callbacks; fitToImage sizes it to the oriented image and
 * then calls source.observeLayout. Sticker lists set before the view exists are queued on
 * pendingActions and replayed with rescaled matrices once ensureView runs. The view's operation
 * events are forwarded to listener while currentSticker tracks the text sticker being edited,
 * which applyTextStyle restyles or replaces. detachView drops the view so the next ensureView
 * builds a new one.
 */
package app.sticker.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.StickerView2;
import com.jalsario.sticker.visual.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import task.ActionQueue;

import app.effects.EffectUtils;

import effect.EffectStatus;

public class StickerLayoutHolder extends StickerLayerBase {
    /**
     * pending is true from the moment a list is queued until the queued action runs.
     */
    boolean forceNewSticker, pending, locked;
    TextSticker currentSticker;
    StickerView2.StickerOperationListener listener;
    /**
     * Remembers the enabled state so that a view created later starts with it.
     */
    AtomicBoolean stickerEnabled = new AtomicBoolean(true);
    boolean laidOut;
    /**
     * Keeps the image-matrix listener registered only once across view recreations.
     */
    boolean matrixListenerAdded;
    ActionQueue pendingActions = new ActionQueue();

    public StickerLayoutHolder(GLLayout layout) {
        this.layout = layout;
        this.context = layout.getContext();
    }

    // sizes the sticker view to the oriented image
    private boolean fitToImage() {
        // Returns false without an image or view, leaving laidOut unchanged, so that a later draw
        // can retry.
        if (layout.getGLImageView().RawImageObj() == null
                || stickerView == null) return false;
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        int width = layout.getGLImageView().RawImageObj().afterOrientImgWidth();
        int height = layout.getGLImageView().RawImageObj().afterOrientImgHeight();
        // For an image oriented to 1080 by 1920, the view becomes 1080 by 1920 with valid rect (0,
        // 0, 1080, 1920).
        params.width = width;
        params.height = height;
        stickerView.setLayoutParams(params);

        EffectUtils.alignViewToImage(layout.getGLImageView(), stickerView);

        stickerView.setValidRect(new Rect(0, 0, width, height));

        stickerView.invalidate();
        laidOut = true;
        // source can now place stickers that were waiting for layout.
        if (source != null) source.observeLayout();
        return true;
    }

    private void detachView() {
        if (stickerView != null) {
            // The view is removed only while still parented to layout; clearing and nulling the
            // fields makes the next ensureView start fresh.
            if (stickerView.getParent() == layout) {
                layout.removeView(stickerView);
            }
            clearStickers();
            stickerView = null;
            currentSticker = null;
            laidOut = false;
        }
    }

    private void ensureView() {
        if (stickerView == null) {
            stickerView = new StickerView2(layout.getContext());
            // The stored enabled state is applied before queued lists are flushed, since the flush
            // calls setStickers on this new view.
            setEnabled(stickerEnabled.get(), false);
            pendingActions.flush();
            stickerView.setOnStickerOperationListener(new StickerView2.StickerOperationListener() {
                @Override
                public void onStickerSelected(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerSelect(sticker);
                    // With nothing selected, currentSticker is cleared; otherwise the latest
                    // sticker becomes current and handled. The casts here and below need text
                    // stickers.
                    if (stickerView.hasNoSelection()) {
                        currentSticker = null;
                    } else {
                        currentSticker = (TextSticker) stickerView.getLatestSticker();
                        stickerView.setHandlingSticker(currentSticker);
                    }
                }

                @Override
                public void onStickerActionStart(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerActionStart(sticker);
                }

                @Override
                public void onStickerActionEnd() {
                    if (listener != null) listener.onStickerActionEnd();
                }

                @Override
                public void onStickerEdited(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerEdit(sticker);
                    currentSticker = (TextSticker) sticker;
                }

                @Override
                public void onStickerAdd(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerAdd(sticker);
                }

                @Override
                public void onStickerChange(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerChange(sticker);
                }

                @Override
                public void onStickerUpdate(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerUpdate(sticker);
                }

                @Override
                public void onStickerFocused(@NonNull Sticker sticker) {
                    currentSticker = (TextSticker) sticker;
                    if (listener != null) listener.onStickerFocused(sticker);
                }

                @Override
                public void onStickerDeselected(@NonNull Sticker sticker) {
                    if (listener != null) listener.onStickerDeselected(sticker);
                    currentSticker = (TextSticker) sticker;
                }

                @Override
                public void onStickersChanged(List<Sticker> stickers) {
                    if (listener != null) listener.onStickerListChange(stickers);
                }
            });
            if (!matrixListenerAdded) {
                layout.getGLImageView().addShowMatrixChangedListener(this::onShowMatrixChanged);
                matrixListenerAdded = true;
            }
            if (drawEndListener == null) {
                drawEndListener = this::onDrawEnd;
            }
            // Set on every creation, because onDrawEnd removes and nulls this listener after the
            // first successful fit.
            layout.getGLImageView().setOnDrawEndListener(drawEndListener);
        }
        ViewParent parent = stickerView.getParent();
        // Reattached when missing or parented elsewhere, filling the layout.
        if (parent != layout) {
            attachView(layout, stickerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void onShowMatrixChanged() {
        fitToImage();
    }

    private void onDrawEnd() {
        // Tries on each draw until the image and view exist, then unregisters.
        if (fitToImage()) {
            layout.getGLImageView().removeOnDrawEndListener(drawEndListener);
            drawEndListener = null;
        }
    }

    // rescales stickers stored for another size to the current frame
    private void applyPendingStickers(List<Sticker> stickers, boolean showMesh) {
        // Cleared first so that hasStickersOrPending stops reporting the queued list.
        pending = false;
        if (source != null) {
            EffectStatus status = source.getFrame();
            if (status != null && status.frameSize != null) {
                for (Sticker sticker : stickers) {
                    if (!(sticker instanceof TextSticker)) continue;
                    TextSticker textSticker = (TextSticker) sticker;
                    if (textSticker.getStyleData() != null) {
                        // Scales each text sticker from the size in its style data to the frame
                        // size: a style width of 540 and a frame width of 1080 give an x scale of
                        // 2. Non-text stickers and those without style data stay unscaled.
                        textSticker.getMatrix().postScale(1f * status.frameSize.getWidth() / textSticker.getStyleData().width,
                                1f * status.frameSize.getHeight() / textSticker.getStyleData().height);
                    }
                }
            }
        }
        stickerView.setStickers(stickers, showMesh);
    }

    public void setStickers(List<Sticker> stickers, boolean showMesh) {
        if (stickerView != null) {
            // A non-empty result shows the view, and an empty one hides it.
            stickerView.setStickers(stickers, showMesh);
            if (stickerView.getStickers() != null
                    && !stickerView.getStickers().isEmpty()) {
                if (stickerView.getVisibility() != View.VISIBLE) {
                    setViewVisible(true, false);
                }
            } else {
                setViewVisible(false, false);
            }
        } else {
            // Without a view the list is queued; ensureView, reached through setViewVisible,
            // flushes it.
            pending = true;
            pendingActions.post(() -> applyPendingStickers(stickers, showMesh));
        }
    }

    public void setListener(StickerView2.StickerOperationListener listener) {
        this.listener = listener;
    }

    public void setViewVisible(boolean inEditMode, boolean clear) {
        if (inEditMode) {
            // Only a newly built view is fitted here; an existing one is refitted by the matrix
            // and draw-end callbacks.
            boolean freshSetup = stickerView == null;
            ensureView();
            if (freshSetup) {
                fitToImage();
            }
            stickerView.setInteractive(false);
            stickerView.setVisibility(View.VISIBLE);
        } else if (stickerView != null) {
            stickerView.setVisibility(View.GONE);
        }
        // Detaching follows the visibility change, so setViewVisible(false, true) hides the view,
        // then drops it with its stickers.
        if (clear) {
            detachView();
        }
    }

    public boolean hasStickers() {
        // False without a view; queued lists are not counted.
        return stickerView != null && !stickerView.getStickers().isEmpty();
    }

    public void applyTextStyle(TextStyleData styleData, StickerMatrixInfo matrixInfo) {
        if (styleData == null) return;
        // A new sticker is made when none is current or forceNewSticker is set; the flag then
        // resets, so it forces only one. stickerView must exist here.
        if (currentSticker == null
                || forceNewSticker) {
            TextSticker sticker = new TextSticker(context, styleData);
            if (stickerView.getValidRect() != null) {
                // The valid rect width is passed for both width arguments, with its height third.
                sticker.updateMaxWidth(stickerView.getValidRect().width(),
                        stickerView.getValidRect().width(),
                        stickerView.getValidRect().height());
            }
            currentSticker = sticker;
            // A matrixInfo with a zero center is treated as absent, and the view places the
            // sticker itself.
            if (matrixInfo == null || matrixInfo.getCenterX() == 0) {
                stickerView.addSticker(currentSticker);
            } else {
                stickerView.addStickerWithInfo(currentSticker, matrixInfo);
            }
            forceNewSticker = false;
        } else {
            if (stickerView.getValidRect() != null) {
                // The current sticker is restyled with the style's size overwritten by the valid
                // rect; the second applyStyle argument is true only when tempFeatureKey is
                // textStyle.
                styleData.width = stickerView.getValidRect().width();
                styleData.height = stickerView.getValidRect().height();
            }
            currentSticker.applyStyle(styleData, "textStyle".equals(styleData.tempFeatureKey));
            stickerView.setHandlingSticker(currentSticker);
            stickerView.invalidate();
        }
    }

    public Bitmap captureBitmap() {
        return stickerView.capture();
    }

    public TextSticker getCurrentSticker() {
        // Falls back to the view's latest sticker; stickerView must exist when currentSticker is
        // null.
        return currentSticker != null ? currentSticker
                : stickerView.getLatestSticker() != null ?
                (TextSticker) stickerView.getLatestSticker() : null;
    }

    public List<Sticker> getStickerInfos(boolean copyWithExample) {
        // Null without a view, else a possibly empty list of originals; non-text stickers are
        // skipped, and example ones are skipped unless copyWithExample is true.
        List<Sticker> stickers = null;
        if (stickerView != null) {
            stickers = new ArrayList<>();
            for (Sticker sticker : stickerView.getStickers()) {
                if (!(sticker instanceof TextSticker)) continue;
                TextSticker textSticker = (TextSticker) sticker;
                if (copyWithExample || !textSticker.getStyleData().isExample()) {
                    stickers.add(textSticker.getOriginal());
                }
            }
        }
        return stickers;
    }

    public TextStyleData getCurrentStyle() {
        TextSticker sticker = getCurrentSticker();
        return sticker != null ? sticker.getStyleData() : null;
    }

    public void setCurrentShown(boolean show) {
        if (stickerView != null) stickerView.setHideCurrent(!show);
    }

    public void clearExamples() {
        if (stickerView != null) {
            // Iterates a copy because example stickers are removed from the live list inside the
            // loop.
            for (Sticker sticker : new ArrayList<>(stickerView.getStickers())) {
                if (!(sticker instanceof TextSticker)) continue;
                TextSticker textSticker = (TextSticker) sticker;
                if (textSticker.getStyleData().isExample()) {
                    stickerView.getStickers().remove(sticker);
                } else {
                    textSticker.getStyleData().setExample(false);
                }
            }
            // Falls back to the latest remaining sticker, or null when none remain.
            currentSticker = (TextSticker) stickerView.getLatestSticker();
            stickerView.invalidate();
        }
    }

    public void setForceNew(boolean force) {
        forceNewSticker = force;
    }

    public boolean hasStickersOrPending() {
        // Lets a caller show the view for a list that is queued but not yet applied.
        return hasStickers() || pending;
    }

    public boolean isViewShown() {
        // A view that is GONE or not attached to a window counts as not shown.
        return stickerView != null && ViewCompat.isAttachedToWindow(stickerView)
                && stickerView.getVisibility() == View.VISIBLE;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    public TextStyleData getLatestStyle() {
        // Needs a view, and the cast needs a text sticker.
        Sticker sticker = stickerView.getLatestSticker();
        return sticker != null ? ((TextSticker) sticker).getStyleData() : null;
    }

    public void setEnabled(boolean enabled, boolean directly) {
        // Stored even without a view, so that ensureView applies it later.
        stickerEnabled.set(enabled);
        if (stickerView != null) {
            stickerView.setInteractionEnabled(enabled, directly);
        }
    }

    public void clearStickers() {
        if (stickerView != null) {
            stickerView.removeAll();
            stickerView.setInteractive(false);
        }
    }

    public void resetState() {
        if (stickerView != null) {
            // Selection and handling are dropped on the view; currentSticker is cleared even
            // without a view.
            stickerView.deselectAll();
            stickerView.setHandlingSticker(null);
        }
        currentSticker = null;
    }
}
