/*
 * Tries up to three attribute lists in turn, each asking only for the number of matching configs,
 * and keeps the first list that matches any; that list then fetches the configs, the first is
 * returned, and usesCoverageAa reports afterwards whether the coverage list was the one kept.
 */
package arcsoft.aisg.selfextui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB565 config with a stencil buffer and 4x multisampling; falls back to NVIDIA
 * coverage antialiasing, then to no antialiasing.
 */
class MultiSampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * EGL10 has no constant for an OpenGL ES 2 renderable type, so it is declared here.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    /**
     * Set only when the multisample list fails and the coverage list matches; it is false until
     * chooseConfig has run.
     */
    private boolean m_usesCoverageAa;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] value = new int[1];
        int[] spec = {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        };
        // A null config array of size 0 makes eglChooseConfig only write the match count into
        // value[0].
        if (!egl.eglChooseConfig(display, spec, null, 0, value) || value[0] <= 0) {
            spec = new int[]{
                    EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2,
                    EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(display, spec, null, 0, value) || value[0] <= 0) {
                spec = new int[]{
                        EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                if (!egl.eglChooseConfig(display, spec, null, 0, value) || value[0] <= 0) {
                    // Reached only when even the list without antialiasing matches no config.
                    throw new IllegalArgumentException("no EGL config");
                }
            } else {
                m_usesCoverageAa = true;
            }
        }
        // spec still holds the list that matched, so this second query returns configs of the same
        // kind the count was taken for.
        EGLConfig[] configs = new EGLConfig[value[0]];
        egl.eglChooseConfig(display, spec, configs, value[0], value);
        return configs[0];
    }

    boolean usesCoverageAa() {
        return m_usesCoverageAa;
    }
}
