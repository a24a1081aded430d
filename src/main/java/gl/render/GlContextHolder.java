package gl.render;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Offers render-mode control, texture creation and the current EGLContext.
 */
public interface GlContextHolder {
    void setRenderMode(int mode);

    int createTexture(int width, int height, boolean flip);

    EGLContext getEglContext();
}
