package gl.render;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Offers texture deletion, texture creation and the current EGLContext.
 */
public interface GlContextHolder {
    void deleteTexture(int textureId);

    int createTexture(int width, int height, boolean flip);

    EGLContext getEglContext();
}
