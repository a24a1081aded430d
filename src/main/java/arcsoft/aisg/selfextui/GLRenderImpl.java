package arcsoft.aisg.selfextui;

/**
 * The view's layer renderer. Drawing the layers' textures is done by the native selfextui
 * library, which is not shipped: this stand-in keeps the renderer's life cycle and draws nothing,
 * so the view shows its background colour.
 */
class GLRenderImpl {

    private boolean m_created;

    void renderCreate() {
        m_created = true;
    }

    void renderDelRes() {
    }

    void renderDestroy() {
        m_created = false;
    }

    boolean isCreated() {
        return m_created;
    }

    /** Draws one layer into a viewport of the given size. */
    void renderLayer(GLIVLayer layer, int viewportWidth, int viewportHeight) {
    }

    /**
     * Draws the magnifier's mask (maskPass) or the magnifier itself; false when nothing was drawn,
     * so the caller skips the magnified pass.
     */
    boolean drawMagnifier(MagnifierLayer magnifierLayer, boolean maskPass) {
        return false;
    }
}
