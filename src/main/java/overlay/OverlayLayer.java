/*
 * Keeps a RelativeLayout container on top of a GLLayout's image view, sized to the oriented image
 * and aligned with it. setContainerVisible creates and attaches the container on demand, hides it,
 * or detaches it and drops it. refreshLayout resizes the container once an image is loaded, marks
 * the layer attached and calls the source's observeLayout. A matrix-change listener refreshes on
 * every change of the image view's matrix. A draw-end listener refreshes after drawing and
 * unregisters itself after its first successful refresh.
 */
package overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.SelneTix.tools.Logger;
import app.effects.EffectUtils;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;

import layer.EffectLayer;

public class OverlayLayer extends EffectLayer {


    /**
     * Null until ensureContainer builds it, and null again after removeContainer.
     */
    RelativeLayout layout;

    /**
     * Becomes true only after refreshLayout has sized the container, and removeContainer sets it
     * back to false; being a child of glLayout alone does not set it.
     */
    boolean attached;

    Context context;

    GLLayout glLayout;

    GLImageView.OnDrawEndListener drawEndListener;

    /**
     * The matrix lambda refers to this layer rather than to any one container, so registering it
     * once keeps listeners from piling up when the container is rebuilt.
     */
    boolean matrixListenerAdded;

    public OverlayLayer(GLLayout layout) {
        this.glLayout = layout;
        this.context = layout.getContext();
    }


    /**
     * The matrix listener is registered once per layer; the draw end listener is set when a new
     * container is built; attaching is repeated whenever the container is not a child of glLayout.
     */
    private void ensureContainer() {
        if (this.layout == null) {
            layout = new RelativeLayout(glLayout.getContext());
            // ViewGroups skip their own onDraw by default; this turns drawing back on for the
            // container.
            layout.setWillNotDraw(false);

            OverlayLayer self = this;
            if (!matrixListenerAdded) {
                this.glLayout.getGLImageView().addShowMatrixChangedListener(()->
                {
                        self.onShowMatrixChanged();
                });
                matrixListenerAdded = true;
            }

            // A new draw-end listener is created only when the previous one was dropped after a
            // successful refresh.
            if (drawEndListener == null) {
                drawEndListener = () ->
                {
                    self.onDrawEnd();
                };
            }
            this.glLayout.getGLImageView().setOnDrawEndListener(drawEndListener);
        }


        // Also runs for an existing container, so one that was detached from glLayout is attached
        // again with MATCH_PARENT params.
        if (this.layout.getParent() != this.glLayout) {
            attachView(glLayout, layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void onShowMatrixChanged(){
        refreshLayout();
    }

    private void onDrawEnd(){
        if(refreshLayout())
        {
            // After a successful refresh the draw-end hook is no longer needed; later resizes come
            // from the matrix listener.
            glLayout.getGLImageView().removeOnDrawEndListener(drawEndListener);
            drawEndListener = null;
        }
    }

    /**
     * Returns false and changes nothing while the image view has no raw image or the container
     * does not exist.
     */
    private synchronized boolean refreshLayout(){
        if(glLayout.getGLImageView().RawImageObj() != null && layout != null)
        {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // The container takes the image's width and height after orientation, and is then
            // aligned to where the image is shown.
            layoutParams.width = glLayout.getGLImageView().RawImageObj().afterOrientImgWidth();
            layoutParams.height = glLayout.getGLImageView().RawImageObj().afterOrientImgHeight();
            layout.setLayoutParams(layoutParams);
            Logger.logDebugMessage("OverlayLayer", "Animation[layoutParams.width:" + layoutParams.width + ",layoutParams.height:" + layoutParams.height + "]");
            EffectUtils.alignViewToImage(glLayout.getGLImageView(),layout);
            attached = true;
            // Tells the owning source that the container is sized; ParticleOverlay reacts by
            // trying to schedule its particle load.
            if(this.source != null)source.observeLayout();
            return true;
        }
        return false;
    }

    private void removeContainer() {
        ViewGroup viewGroup = this.layout;
        if (viewGroup != null) {
            if (viewGroup.getParent() == this.glLayout) {
                this.glLayout.removeView(this.layout);
            }
            this.layout = null;
            attached = false;
        }
    }


    public ViewGroup getContainer() {
        return this.layout;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void setContainerVisible(boolean visible, boolean remove) {
        boolean created = false;
        if (visible) {
            if (getContainer() == null) {
                created = true;
            }
            ensureContainer();
            // Sizing happens only for a new container or one that refreshLayout has not yet sized.
            if ((created || !isAttached())) {
                refreshLayout();
            }
            getContainer().setVisibility(View.VISIBLE);
        } else if (getContainer() != null) {
            getContainer().setVisibility(View.GONE);
        }
        // Removal runs after the visibility step, so visible=true with remove=true builds the
        // container and then discards it.
        if (remove) {
            removeContainer();
        }
    }

    public boolean isAttached() {
        return attached;
    }
}
