/*
 * Runs a worker thread that owns an EGL display, an OpenGL ES 2.0 context and a window surface on
 * a SurfaceTexture, and executes queued Runnables on that thread. Other threads enqueue work with
 * addData. run initialises GL, reports the context through the weakly held callback, then takes
 * items first-in first-out and waits while the queue is empty. When drawing is not possible,
 * m_reInitMode chooses a context or surface rebuild before the next item runs, and swapBuffers
 * sets up those rebuilds when a swap fails. finish stops the loop and joins, after which run
 * reports context destruction and tears EGL down.
 */
package arcsoft.aisg.selfextui;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GLProducerThread extends Thread
{
    /**
     * contextCreated follows each successful init or rebuild. destroyContext is delivered only if
     * a contextCreated was delivered since the last destroy.
     */
    interface GLThreadRunCallback {
        void contextCreated(EGLContext eglContext);
        void destroyContext();
    }

    private boolean m_canDrawFrame;
    private EGL10 mEgl;
    private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLConfig  mEglConfig;
    private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;

    private final ArrayList<Runnable> m_reqQueue = new ArrayList<Runnable>();
    /**
     * Volatile because finish writes it from another thread while run reads it outside the queue
     * lock.
     */
    private volatile boolean mStop = false;
    /**
     * Weak so the thread does not keep the callback alive. Callbacks are skipped once it has been
     * collected.
     */
    private WeakReference<GLThreadRunCallback> m_delegate;
    private boolean m_contextDelivered = false;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Defined here because EGL10 has no constant for the ES 2 renderable bit.
     */
    final static int EGL_OPENGL_ES2_BIT = 0x4;

    private enum GLPT_RestructureMode{
        Restructure_Flag_NONE, Restructure_Flag_SURFACE, Restructure_Flag_GLCONTEXT,
    }
    private GLPT_RestructureMode m_reInitMode;


    GLProducerThread(SurfaceTexture surfaceTexture, GLThreadRunCallback o) {
        this.mSurfaceTexture = surfaceTexture;
        this.m_delegate = new WeakReference<GLThreadRunCallback>(o);
        this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
    }

    // return
    // true: drawable, otherwise false
    private boolean createSurface() {
        // Destroys any old surface first, which also clears m_canDrawFrame. If a precondition is
        // missing or creation fails, the method returns false.
        destroySurface();
        if (      mEgl != null
            && mEglDisplay != EGL10.EGL_NO_DISPLAY
            && mEglConfig != null
            && mSurfaceTexture != null)
        {
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurfaceTexture, null);
            if (   mEglSurface == null
                || mEglSurface == EGL10.EGL_NO_SURFACE)
            {
                // Create window surface fail!
            }
            else {
                // Unbinds the current surface and context, then binds the new surface with the
                // existing context. The bind result becomes the drawable flag.
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                m_canDrawFrame = mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
            }
        } else {
            // GL environment already not valid!
        }
        return m_canDrawFrame;
    }   // end 'createSurface'

    private void delegateContextCreated() {
        m_contextDelivered = true;
        if (m_delegate != null) {
            GLThreadRunCallback callback = m_delegate.get();
            if (callback != null)
                callback.contextCreated(mEglContext);
        }
    }

    private void delegateDestroyContext() {
        // Keeps destroy paired with an earlier create. For example, a lost context in swapBuffers
        // delivers destroy; if the rebuild then fails, run's final call returns here without a
        // second destroy.
        if (!m_contextDelivered)
            return;
        m_contextDelivered = false;
        if (m_delegate != null) {
            GLThreadRunCallback callback = m_delegate.get();
            if (callback != null)
                callback.destroyContext();
        }
    }

    private void destroySurface() {
        if (   mEgl != null
            && mEglDisplay != EGL10.EGL_NO_DISPLAY
            && mEglDisplay != null
            && mEglSurface != null
            && mEglSurface != EGL10.EGL_NO_SURFACE)
        {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE , EGL10.EGL_NO_SURFACE , EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        }   // end if
        mEglSurface = EGL10.EGL_NO_SURFACE;
        m_canDrawFrame = false;
    }   // end 'destroySurface'

    private void finishEGLContext() {
        if (   mEgl != null
            && mEglDisplay != EGL10.EGL_NO_DISPLAY
            && mEglDisplay != null)
        {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE , EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (   mEglContext != EGL10.EGL_NO_CONTEXT
                && mEglContext != null)
                mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEgl.eglTerminate(mEglDisplay);
        }   // end if

        // Resetting these fields makes later createSurface and destroySurface calls see an invalid
        // environment and skip EGL calls.
        mEgl         = null;
        mEglConfig   = null;
        mEglDisplay  = EGL10.EGL_NO_DISPLAY;
        mEglContext  = EGL10.EGL_NO_CONTEXT;
    }   // end 'finishEGLContext'

    private boolean initEGLContext() {
        boolean result = false;
        mEgl = (EGL10)EGLContext.getEGL();

        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY)
            return false;
        int[] version = new int[2];
        if (mEgl.eglInitialize(mEglDisplay, version)) {
            // Asks for 8 bits per RGBA channel, 32 bits in total, ES 2 rendering and window
            // surfaces. Only the first matching config is used.
            int[] configSpec = {
                EGL10.EGL_BUFFER_SIZE,     32,
                EGL10.EGL_ALPHA_SIZE,      8,
                EGL10.EGL_BLUE_SIZE,       8,
                EGL10.EGL_GREEN_SIZE,      8,
                EGL10.EGL_RED_SIZE,        8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE,    EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_NONE
            };
            int[] num_config = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, num_config)
                && num_config[0] > 0) {
                mEglConfig = configs[0];

                int attrib_list[] = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                                      EGL14.EGL_NONE };
                mEglContext = mEgl.eglCreateContext(mEglDisplay,
                    mEglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                // A failed context nulls the config, so the result is false and createSurface's
                // precondition also fails.
                if (   mEglContext == EGL10.EGL_NO_CONTEXT
                    || mEglContext == null)
                    mEglConfig = null;

                result = (mEglConfig != null);
            }   // end if
        }   // end if

        return result;
    }   // end 'initEGLContext'

    private boolean initGL() {
        boolean result = initEGLContext();
        if (result)
            result = createSurface();
        return result;
    }   // end 'initGL'

    private void uninitGL() {
        destroySurface();
        finishEGLContext();
    }   // end 'uninitGL'

    /**
     * Null items are ignored. notifyAll wakes run if it is waiting on the empty queue.
     */
    void addData(Runnable item) {
        if (item != null) {
            synchronized (m_reqQueue) {
                m_reqQueue.add(item);
                m_reqQueue.notifyAll();
            }
        }
    }   // end 'addData'

    /**
     * Pending items are discarded and never run, but an item already running completes. run must
     * take this lock to see the empty queue and exit, so joining inside the lock would deadlock.
     * Calling this from the producer thread itself would block forever on join.
     */
    void finish() {
        synchronized (m_reqQueue) {
            mStop = true;
            m_reqQueue.clear();
            m_reqQueue.notifyAll();
        }   // end sync
        try {
            join(); // 如call join 需在m_reqQueue同步块外
        } catch (InterruptedException ex) {
            // ignore
        }
    }   // end 'finish'

    boolean isCanDrawFrame() {
        return m_canDrawFrame;
    }

    boolean isStop(){
        return mStop;
    }

    /**
     * Tears down both surface and context before rebuilding. On failure the flag makes run retry
     * before the next queued item.
     */
    void restructureGLContext() {
        uninitGL();
        if (initGL()) {
            delegateContextCreated();
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
        } else {
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_GLCONTEXT;
        }
    }   // end 'restructureGLContext'

    /**
     * Rebuilds only the surface and keeps the current context. On failure it flags a surface
     * retry.
     */
    void restructureSurface() {
        if (createSurface()) {
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
        } else {
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_SURFACE;
        }
    }

    @Override
    public void run() {
        // If initialisation fails, no items run and no callbacks are sent. Control goes straight
        // to cleanup.
        if (initGL()) {
            delegateContextCreated();
            while (!mStop) {
                Runnable item = null;
                synchronized (m_reqQueue) {
                    if (m_reqQueue.isEmpty()) {
                        if (mStop)
                            break; // Thread stop!
                        else {
                            try {
                                m_reqQueue.wait();
                            } catch (InterruptedException e) {
                                // nothing
                            }
                        }
                        // Returns to the while test after waking, so a stop from finish, or a
                        // spurious wakeup, is rechecked.
                        continue;
                    }   // end if
                    item = m_reqQueue.remove(0);
                }   // end sync

                if (item != null) {
                    // The item runs even if the rebuild fails. Throwables are caught so one
                    // failing item does not end the thread.
                    if (!m_canDrawFrame) {
                        if (m_reInitMode == GLPT_RestructureMode.Restructure_Flag_GLCONTEXT) {
                            restructureGLContext();
                        } else if(m_reInitMode == GLPT_RestructureMode.Restructure_Flag_SURFACE) {
                            restructureSurface();
                        }
                    }
                    try {
                        item.run();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }   // end while
            delegateDestroyContext();
        }   // end if
        // Runs whether or not initialisation succeeded. Setting mStop lets isStop report a
        // finished thread even after a failed init.
        mSurfaceTexture = null;
        uninitGL();
        m_delegate.clear();
        mStop = true;
    }   // end 'run'

    /**
     * EGL_CONTEXT_LOST triggers a destroy callback and a full context rebuild, and any other swap
     * error rebuilds only the surface. The frame still returns false even when the rebuild
     * succeeds.
     */
    boolean swapBuffers() {
        if (!m_canDrawFrame)
            return false;
        else if( mEgl.eglSwapBuffers(mEglDisplay,  mEglSurface))
            return true;
        else {
            if (mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
                new StringBuilder()
                    .append("egl context lost! tid=")
                    .append(this.getId());
                delegateDestroyContext();
                restructureGLContext();
            }else {
                new StringBuilder()
                    .append("egl surface is Bad! tid=")
                    .append(this.getId());
                restructureSurface();
            }
            return false;
        }
    }
}   // end 'GLProducerThread'
