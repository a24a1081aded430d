package arcsoft.aisg.selfextui;

/**
 * The layer showing the view's image. With a shared texture (frames rendered by the engine) the
 * layer keeps the texture it was last given.
 */
class BaseMapLayer extends GLIVLayer {

    private int m_sharedTextureId;

    BaseMapLayer() {
        super(BASEMAP_LAYER_TYPE);
    }

    int sharedTextureId() {
        return m_sharedTextureId;
    }

    /**
     * Keeps sharedTexId for display and hands back the texture it replaces, for the caller to
     * reuse or free. The passed id itself comes back when there was none before or the previous
     * one is the caller's protected texture, meaning the layer keeps it.
     */
    int swapSharedTexture(int sharedTexId, int protectId, boolean bDirectCopy) {
        int previous = m_sharedTextureId;
        m_sharedTextureId = sharedTexId;
        if (previous == 0 || previous == protectId || previous == sharedTexId) {
            return sharedTexId;
        }
        return previous;
    }

    @Override
    public void cleanLayer() {
        super.cleanLayer();
        m_sharedTextureId = 0;
    }
}
