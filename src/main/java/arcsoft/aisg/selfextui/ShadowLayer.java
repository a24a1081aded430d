package arcsoft.aisg.selfextui;

import android.graphics.Rect;

/**
 * The shadow drawn around the image, with its margins on each side.
 */
class ShadowLayer extends GLIVLayer {

    private final Rect m_margin = new Rect();

    ShadowLayer() {
        super(SHADOW_LAYER_TYPE);
    }

    void setMargin(int left, int top, int right, int bottom) {
        m_margin.set(left, top, right, bottom);
    }

    Rect getMargin() {
        return new Rect(m_margin);
    }
}
