/*
 * Shows a watermark bitmap as Android views laid over a GL image view, with a tappable button
 * placed relative to the watermark's anchor point. setAnchor stores the anchor and posts work to
 * the layout. The first call builds the container, image and button and registers matrix-change
 * and draw-end listeners; later calls only swap the image. updateLayout sizes the container to the
 * oriented image, places the button and reveals the container, and is retried on draw ends and
 * matrix changes until the image and anchor exist. hide detaches and drops the container, so the
 * next setAnchor builds it afresh.
 */
package app.sticker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;

import com.SelneTix.tools.DensityUtils;
import app.effects.EffectUtils;

import app.icons.HelpIcons;

import gl.render.SizeListener;
import layer.EffectLayer;

public class StickerPreviewOverlay extends EffectLayer {

    Context context;
    FrameLayout container;
    AppCompatImageView imageView;
    GLLayout layout;
    AppCompatImageView helpButton;
    GLImageView.OnDrawEndListener drawEndListener;
    int anchorX;
    int anchorY;
    /** Told (layer type, 1) when the layer's button is tapped: the watermark's remove button. */
    SizeListener sizeListener;
    /**
     * Padding on all sides of the button, in pixels; updateLayout subtracts it again from the
     * anchor when positioning the button.
     */
    final static int padding = (int) DensityUtils.dpToPx(40f);
    /**
     * Keeps onMatrixChanged from being registered twice, since createOverlay runs again after hide
     * has cleared the container.
     */
    private boolean matrixListenerAdded;

    public StickerPreviewOverlay(GLLayout layout) {
        this.layout = layout;
        this.context = layout.getContext();
    }

    private void attachContainer() {
        // Adds the container only when it is not already a child of layout, so repeated updates do
        // not add it twice.
        if (container != null && container.getParent() != layout) {
            attachView(layout, container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void onHelpClicked(View v) {
        if (sizeListener != null) {
            sizeListener.onSizeChanged(effectType, 1);
        }
    }

    private void onMatrixChanged() {
        updateLayout();
    }

    private void removeDrawListener() {
        if (updateLayout()) {
            layout.getGLImageView().removeOnDrawEndListener(drawEndListener);
            // Cleared so that the next createOverlay installs a fresh listener.
            drawEndListener = null;
        }

    }

    private void createOverlay(Bitmap bitmap) {
        container = new FrameLayout(layout.getContext());
        // Starts invisible; updateLayout makes it visible only after sizing and aligning it, so it
        // never appears unpositioned.
        container.setVisibility(View.INVISIBLE);

        this.imageView = new AppCompatImageView(layout.getContext());
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.helpButton = new AppCompatImageView(layout.getContext());
        helpButton.setPadding(padding, padding, padding, padding);
        helpButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        helpButton.setImageResource(HelpIcons.helpIcon);

        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }

        helpButton.setOnClickListener(this::onHelpClicked);

        container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(helpButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        attachContainer();
        if (!matrixListenerAdded) {
            layout.getGLImageView().addShowMatrixChangedListener(this::onMatrixChanged);
            matrixListenerAdded = true;
        }

        // Keeps re-laying out after each draw until the image is ready, then unregisters itself.
        if (drawEndListener == null) {
            drawEndListener = this::removeDrawListener;
        }

        layout.getGLImageView().setOnDrawEndListener(drawEndListener);
    }

    private void updateImage(Bitmap bitmap) {
        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }

        attachContainer();
        updateLayout();
    }

    private void showImage(Bitmap bitmap) {
        if (layout == null) return;
        // View creation and updates are deferred through layout.post instead of running in the
        // caller.
        layout.post(() -> {
            if (container == null) {
                createOverlay(bitmap);
            } else {
                updateImage(bitmap);
            }
        });
    }

    private boolean updateLayout() {
        if (layout.getGLImageView().RawImageObj() == null) return false;
        // An anchor coordinate of 0 counts as unset, so a watermark placed at exactly x 0 or y 0
        // is never laid out.
        if (container == null || container.getLayoutParams() == null || anchorX == 0 || anchorY == 0) {
            return false;
        }

        var params = container.getLayoutParams();
        params.width = layout.getGLImageView().RawImageObj().afterOrientImgWidth();
        params.height = layout.getGLImageView().RawImageObj().afterOrientImgHeight();
        container.setLayoutParams(params);
        // At a density where 1dp is 1px, an anchor of (850, 1810) puts the button at (790, 1750),
        // that is 850 - 20 - 40.
        helpButton.setX(anchorX - DensityUtils.dpToPx(20f) - padding);
        helpButton.setY(anchorY - DensityUtils.dpToPx(20f) - padding);
        EffectUtils.alignViewToImage(layout.getGLImageView(), container);
        if (View.INVISIBLE == container.getVisibility()) {
            container.setVisibility(View.VISIBLE);
        }

        return true;
    }

    public void setAnchor(Bitmap bitmap, int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
        showImage(bitmap);
    }

    public void hide() {
        if (container != null) {
            // Only the draw-end listener is removed here; the matrix listener stays registered,
            // and matrixListenerAdded keeps createOverlay from adding it again.
            if (drawEndListener != null) {
                layout.getGLImageView().removeOnDrawEndListener(drawEndListener);
            }
            if (container.getParent() == layout) {
                layout.removeView(container);
            }

            container.setVisibility(View.GONE);
            container = null;
        }
    }
}
