/*
 * Places a LayoutFrameView over the image in a GLLayout and passes its crop callbacks on to a
 * registered CropListener. The view is created lazily from updateVisibility. setLayout and
 * setFrameStyle calls made before it exists are posted to pendingTasks, which is flushed once the
 * view is built. The view's size follows the image's oriented dimensions and is refreshed on
 * display-matrix changes and once at the end of the next draw. Removing the view drops the
 * reference, so the next show builds a fresh one.
 */
package app.layout.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.layout.data.LayoutData;

import task.ActionQueue;
import layer.EffectLayer;
import layout.frame.LayoutFrameView;
import graphics.shape.CropListener;
import graphics.shape.ItemListener;
import app.effects.EffectUtils;
import ui.geometry.Pair2;

public class LayoutOverlayController extends EffectLayer implements CropListener {
    Context context;
    GLLayout glLayout;

    LayoutFrameView layoutView;
    /**
     * Holds setLayout and setFrameStyle calls made while layoutView is null.
     */
    ActionQueue pendingTasks = new ActionQueue();
    /**
     * Kept so a view created later gets the current gesture setting.
     */
    boolean gestureEnabled;
    ItemListener touchAction;
    CropListener listener;
    GLImageView.OnDrawEndListener drawEndListener;
    /**
     * Ensures the matrix listener is registered on the image view only once, even when the view is
     * created again.
     */
    boolean matrixListenerAdded;

    public LayoutOverlayController(GLLayout glLayout) {
        this.glLayout = glLayout;
        this.context = glLayout.getContext();
    }


    private void attachLayoutView() {
        // The new view is configured before the queue is flushed, because the queued tasks call
        // into layoutView.
        if (layoutView == null) {
            layoutView = new LayoutFrameView(this.glLayout.getContext());
            layoutView.setGestureEnable(gestureEnabled);
            layoutView.setLayoutViewListener(this);
            layoutView.setLayoutTouchAction(touchAction);
            pendingTasks.flush();
            if (!matrixListenerAdded) {
                this.glLayout.getGLImageView().addShowMatrixChangedListener(this::onShowMatrixChanged);
                matrixListenerAdded = true;
            }
            // The draw-end listener fires once: onDrawEnd removes it and nulls the field, so each
            // newly created view registers a fresh one.
            if (drawEndListener == null) {
                drawEndListener = this::onDrawEnd;
            }
            this.glLayout.getGLImageView().setOnDrawEndListener(drawEndListener);
        }
        // Attached whenever it is not already a child of glLayout, which also covers a view being
        // reused.
        if (layoutView.getParent() != this.glLayout) {
            attachView(this.glLayout, layoutView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void applyLayout(LayoutData layout, Pair2<Float> outputSize, int sourceType) {
        layoutView.setLayoutData(layout, outputSize, sourceType);
    }

    private void onShowMatrixChanged() {
        updateViewSize();
    }

    /**
     * Sizes the view after the first draw that follows attachment, then unregisters itself.
     */
    private void onDrawEnd() {
        updateViewSize();
        glLayout.getGLImageView().removeOnDrawEndListener(drawEndListener);
        drawEndListener = null;
    }

    private void applyFrameStyle(int frameColor, float frameWidth, float frameRadius) {
        layoutView.setFrameStyle(frameColor, frameWidth, frameRadius);
    }

    private void updateViewSize() {
        // There is nothing to size until the image view has a raw image and the overlay exists.
        if (glLayout.getGLImageView().RawImageObj() == null) {
            return;
        }
        if (layoutView == null) {
            return;
        }
        ViewGroup.LayoutParams lpA = layoutView.getLayoutParams();
        // The view takes the image size after orientation, and alignViewToImage then positions it
        // over the displayed image.
        lpA.width = glLayout.getGLImageView().RawImageObj().afterOrientImgWidth();//image overlay layout  width
        lpA.height = glLayout.getGLImageView().RawImageObj().afterOrientImgHeight();//image overlay layout height
        layoutView.setLayoutParams(lpA);
        EffectUtils.alignViewToImage(glLayout.getGLImageView(), layoutView);
        // A freshly created view stays hidden until this sizing succeeds; GONE set by
        // updateVisibility is left alone.
        if (View.INVISIBLE == layoutView.getVisibility()) {
            layoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEdgeMoved(float position, int edge) {
        if (listener != null) {
            listener.onEdgeMoved(position, edge);
        }
    }

    @Override
    public void onPointMoved(PointF point, int index) {
        if (listener != null) {
            // The listener receives its own copy of the point.
            listener.onPointMoved(new PointF(point.x, point.y), index);
        }
    }

    @Override
    public int hitTest(float x, float y) {
        // Coordinates go through mapPoint, which returns them unchanged. Without a listener
        // nothing is hit and -1 is returned.
        float[] displayPoint = mapPoint(x, y);
        if (listener != null) {
            return listener.hitTest(displayPoint[0], displayPoint[1]);
        }
        return -1;
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapChanged(bitmap);
        }
    }

    // Public

    public void setLayout(LayoutData layout, Pair2<Float> outputSize, int sourceType) {
        if (layoutView != null) {
            layoutView.setLayoutData(layout, outputSize, sourceType);
            return;
        }
        // Until the view exists, the call is queued with its arguments for the flush in
        // attachLayoutView.
        pendingTasks.post(() -> applyLayout(layout, outputSize, sourceType));
    }

    public float[] mapPoint(float x, float y) {
        //点处理
        return new float[]{x, y};
    }

    public void clearView() {
        if (layoutView != null) {
            layoutView.clearResult();
        }
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        if (layoutView != null) {
            layoutView.setGestureEnable(enabled);
        }
    }

    public void removeLayoutView() {
        if (layoutView != null) {
            // Detaches only while glLayout is still the parent, then clears the view's result and
            // drops the reference. The next show therefore creates and configures a new view.
            if (layoutView.getParent() == this.glLayout) {
                this.glLayout.removeView(layoutView);
            }
            clearView();
            layoutView = null;
        }
    }

    public void updateVisibility(boolean hide, boolean isAuto) {
        // source is inherited from EffectLayer; while it is null, nothing changes.
        if (source == null) {
            return;
        }
        boolean newLayoutView = layoutView == null;
        // Auto mode removes the view entirely, whatever hide says.
        if (isAuto) {
            removeLayoutView();
            return;
        }
        if (!hide) {
            attachLayoutView();
            if (newLayoutView) {
                // A new view starts INVISIBLE and becomes visible once updateViewSize can size it,
                // either here or from a matrix or draw-end callback.
                layoutView.setVisibility(View.INVISIBLE);
                updateViewSize();
            } else if (layoutView.getVisibility() != View.VISIBLE) {
                layoutView.setVisibility(View.VISIBLE);
            }
            layoutView.invalidate();
            return;
        }
        if (layoutView != null) {
            // Hiding uses GONE and keeps the view attached.
            layoutView.setVisibility(View.GONE);
        }
    }

    public void setFrameStyle(int frameColor, float frameWidth, float frameRadius) {
        if (layoutView != null) {
            layoutView.setFrameStyle(frameColor, frameWidth, frameRadius);
        } else {
            pendingTasks.post(() -> applyFrameStyle(frameColor, frameWidth, frameRadius));
        }
    }
}
