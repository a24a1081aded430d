package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.util.ArrayList;

/**
 * The view's layers in drawing order (by layer type: shadow, background, base map, general
 * layers, key points), created and fed from the view's data.
 */
class LayerManager {

    /** What the layers show besides the main image. */
    interface LayerDataProvider {
        RawImage getBackgroundRawImg();

        RawImage getShadowRawImg();

        Rect getShadowMargin();
    }

    private LayerDataProvider m_provider;
    private final ArrayList<GLIVLayer> m_layers = new ArrayList<>();
    private int m_viewportWidth;
    private int m_viewportHeight;
    private boolean m_forVideo;

    LayerManager(LayerDataProvider provider) {
        m_provider = provider;
    }

    /** Inserts by layer type, after the layers of the same or a lower type. */
    void addLayer(GLIVLayer layer) {
        if (layer == null || m_layers.contains(layer)) {
            return;
        }
        int index = 0;
        while (index < m_layers.size() && m_layers.get(index).getLayerType() <= layer.getLayerType()) {
            index++;
        }
        m_layers.add(index, layer);
    }

    void removeLayer(GLIVLayer layer) {
        m_layers.remove(layer);
    }

    GLIVLayer findLayerByType(int layerType) {
        for (GLIVLayer layer : m_layers) {
            if (layer.getLayerType() == layerType) {
                return layer;
            }
        }
        return null;
    }

    /** Adds the shadow layer with the provider's shadow image and margin. */
    void addShadowLayer() {
        if (findLayerByType(GLIVLayer.SHADOW_LAYER_TYPE) != null || m_provider == null) {
            return;
        }
        ShadowLayer layer = new ShadowLayer();
        Rect margin = m_provider.getShadowMargin();
        if (margin != null) {
            layer.setMargin(margin.left, margin.top, margin.right, margin.bottom);
        }
        layer.setRawImg(m_provider.getShadowRawImg());
        addLayer(layer);
    }

    /**
     * The main image changed: the base map layer (created when missing) shows it, and the
     * background layer follows the provider's background image. A null image removes the base map.
     */
    void baseMapRawImgChanged(RawImage rawImg, boolean keepLayers) {
        GLIVLayer base = findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
        if (rawImg == null) {
            if (base != null) {
                base.cleanLayer();
                removeLayer(base);
            }
            return;
        }
        if (base == null) {
            base = new BaseMapLayer();
            addLayer(base);
        }
        base.setRawImg(rawImg);

        RawImage background = m_provider != null ? m_provider.getBackgroundRawImg() : null;
        GLIVLayer bgLayer = findLayerByType(GLIVLayer.BACKGROUND_LAYER_TYPE);
        if (background != null) {
            if (bgLayer == null) {
                bgLayer = new GLIVLayer(GLIVLayer.BACKGROUND_LAYER_TYPE);
                addLayer(bgLayer);
            }
            bgLayer.setRawImg(background);
        } else if (bgLayer != null && !keepLayers) {
            bgLayer.cleanLayer();
            removeLayer(bgLayer);
        }
    }

    /** Gives each layer the matrices of the next frame. */
    void notifyLayerPrepareRender(Matrix toRenderMatrix, Matrix img2ViewMatrix, Matrix invertMatrix, RawImage rawImg) {
        for (GLIVLayer layer : new ArrayList<>(m_layers)) {
            layer.renderPrepare(new Matrix(img2ViewMatrix), invertMatrix, rawImg);
        }
    }

    void renderLayerWith(GLRenderImpl renderImpl) {
        if (renderImpl == null) {
            return;
        }
        for (GLIVLayer layer : new ArrayList<>(m_layers)) {
            renderImpl.renderLayer(layer, m_viewportWidth, m_viewportHeight);
        }
    }

    void updateRenderTexture() {
        for (GLIVLayer layer : new ArrayList<>(m_layers)) {
            layer.updateRenderTexture(null);
        }
    }

    void vpSizeChanged(int width, int height) {
        m_viewportWidth = width;
        m_viewportHeight = height;
    }

    void deviceLost() {
        for (GLIVLayer layer : m_layers) {
            layer.deviceLost();
        }
    }

    void forStillImgShow() {
        m_forVideo = false;
    }

    void forVideoShow() {
        m_forVideo = true;
    }

    boolean isForVideo() {
        return m_forVideo;
    }

    void recycle() {
        for (GLIVLayer layer : m_layers) {
            layer.cleanLayer();
        }
        m_layers.clear();
        m_provider = null;
    }
}
