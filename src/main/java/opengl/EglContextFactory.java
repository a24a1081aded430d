/*
 * Supplies GLSurfaceView with OpenGL ES contexts. createContext requests client version 2 with no
 * shared context. destroyContext throws with the EGL error code when releasing a context fails.
 */
package opengl;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    private final int contextVersion = 2;

    @Override
    public EGLContext createContext(EGL10 egl10, EGLDisplay display, EGLConfig config) {
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, this.contextVersion, EGL10.EGL_NONE};
        return egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    @Override
    public void destroyContext(EGL10 egl10, EGLDisplay display, EGLContext context) {
        if (!egl10.eglDestroyContext(display, context)) {
            throw new RuntimeException("eglDestroyContex" + egl10.eglGetError());
        }
    }
}
