/*
 * Wraps the encoder's input Surface in EGL so that GLES 2 drawing lands in the encoder. The
 * constructor sets up the display, config, context and window surface, throwing on any failure.
 * makeCurrent binds them to the calling thread, setPresentationTime stamps the next frame and
 * swapBuffers hands it over. release tears everything down and also releases the Surface.
 */
package video.transcode;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * The encoder's input surface as an EGL window surface with its own GLES 2 context: what is drawn after makeCurrent
 * goes to the encoder on swapBuffers, stamped with the time set before.
 */
class InputSurface {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final Surface surface;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;

    InputSurface(Surface surface) {
        this.surface = surface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the EGL major and minor version into version[0] and version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("no EGL display");
        }
        // Asks for 8-bit RGB, GLES 2 rendering and the recordable attribute; only the first
        // matching config is taken.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // One error check after both creations, so a failure in either one throws here.
        if (context == null || eglSurface == null || EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            throw new RuntimeException("no EGL surface for the encoder");
        }
    }

    void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /** The time of the next frame, in nanoseconds. */
    void setPresentationTime(long nanos) {
        // Must be called before the swapBuffers of the frame it stamps.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nanos);
    }

    boolean swapBuffers() {
        // False when EGL could not post the frame.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Reset so that a second release skips the EGL calls; the Surface is released on every
        // call.
        display = EGL14.EGL_NO_DISPLAY;
        if (surface != null) {
            surface.release();
        }
    }
}
