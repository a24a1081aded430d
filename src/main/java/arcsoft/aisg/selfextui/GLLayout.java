package arcsoft.aisg.selfextui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame holding the GL image view (created with the layout's attributes, filling the frame);
 * overlays are added on top of it as further children.
 */
public class GLLayout extends FrameLayout {

    private final GLImageView m_glImageView;

    public GLLayout(Context context) {
        this(context, null);
    }

    public GLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_glImageView = new GLImageView(context, attrs);
        addView(m_glImageView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GLImageView getGLImageView() {
        return m_glImageView;
    }
}
