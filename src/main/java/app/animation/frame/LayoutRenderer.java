package app.animation.frame;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.assets.BitmapUtils;
import app.effects.EffectUtils;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;

/**
 * Shows the frame layer's current picture in an image view laid over the GL layout, sized and
 * placed like the picture in the GL view.
 */
class LayoutRenderer {
    int effectKey;
    FrameSequenceLoader effect;

    private final GLLayout glLayout;
    private ImageView imageView;
    private Bitmap shown;

    LayoutRenderer(GLLayout layout) {
        this.glLayout = layout;
    }

    /**
     * Puts the view over the layout (shown unless the layer is hidden); with refreshNow or
     * applyPlayback the picture is fetched again at once.
     */
    void update(boolean applyPlayback, boolean refreshNow) {
        if (imageView == null) {
            imageView = new ImageView(glLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (imageView.getParent() == null) {
            glLayout.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        imageView.setVisibility(effect != null && effect.isHidden() ? View.GONE : View.VISIBLE);
        if (applyPlayback || refreshNow) {
            refresh();
        }
    }

    /** Shows the layer's current picture (nothing when it has none). */
    void refresh() {
        if (imageView == null || effect == null) {
            return;
        }
        Bitmap bitmap = effect.getBitmap();
        imageView.setImageBitmap(bitmap);
        GLImageView glImageView = glLayout.getGLImageView();
        if (bitmap != null && glImageView != null && glImageView.RawImageObj() != null) {
            // The view gets the picture's own size; alignViewToImage then moves and scales it.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    glImageView.RawImageObj().afterOrientImgWidth(), glImageView.RawImageObj().afterOrientImgHeight()));
            EffectUtils.alignViewToImage(glImageView, imageView);
        }
        BitmapUtils.recycle(shown);
        shown = bitmap;
    }

    void release() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
            glLayout.removeView(imageView);
            imageView = null;
        }
        BitmapUtils.recycle(shown);
        shown = null;
    }
}
