/*
 * Runs each queued request through an EGL OpenGL ES 2 context. The surface is an offscreen
 * pbuffer, or a window surface when a subclass returns one from getWndSurface. The context is
 * built lazily at the first entity's image size. It is torn down on a null entity or image and
 * when the thread ends, and is rebuilt once if a buffer swap fails. Subclasses hook in through
 * beforeDraw, drawFrame, deleteGLRes, getSharedContext, getWndSurface and isNeedGLContext.
 * m_canDrawFrame records whether a context and surface are bound and drawing may proceed.
 */
package arcsoft.pssg.engineapi;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 基于OpenGL离屏渲染的线程
 *
 */
@SuppressWarnings("unused")
class GLOffScrnProcessThread extends ProcessThread
{
    /** 基于 gl2.0-3.0 **/
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * No EGL objects exist until the first entity arrives in processData.
     */
    public GLOffScrnProcessThread()
    {
        super();
        mEglDisplay = EGL10.EGL_NO_DISPLAY;
        mEglContext = EGL10.EGL_NO_CONTEXT;
        mEglSurface = EGL10.EGL_NO_SURFACE;
        m_canDrawFrame = false;
    }

    /**
     * The result of createContext is not checked here, because createPBufferAsCurrent itself
     * requires m_canDrawFrame and a config.
     */
    private boolean initEGLContext(int reqWidth, int reqHeight)
    {
        createContext();
        return createPBufferAsCurrent(reqWidth, reqHeight);
    }

    /**
     * Unbinds before destroying the surface and context, then resets every field, so the next
     * processData starts from a clean state.
     */
    private void uninitEGLContext()
    {
        if (mEgl != null)
        {
            if (mEglDisplay != EGL10.EGL_NO_DISPLAY && mEglDisplay != null)
            {
                // 下列操作设置指定的显示设备当前无效环境，包括读和写 surface
                mEgl.eglMakeCurrent(	mEglDisplay,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);

                // destroy surface
                if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE)
                {
                    mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
                }

                // destroy rendering context
                if (mEglContext != EGL10.EGL_NO_CONTEXT && mEglContext != null)
                {
                    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                }
                // 断开此display与物理设备的联系
                mEgl.eglTerminate(mEglDisplay);
            }
        }
        mEgl = null;
        mEglConfig = null;
        mEglDisplay = EGL10.EGL_NO_DISPLAY;
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mEglContext = EGL10.EGL_NO_CONTEXT;
        m_canDrawFrame = false;
    }

    protected void beforeDraw()
    {
        // 在线程子类中覆盖此方法
    }

    public boolean canDrawFrame()
    {
        return m_canDrawFrame;
    }

    /**
     * Steps are: get the display, initialize it, choose one RGBA8888 config with a 24-bit depth
     * buffer, create a version 2 context, and bind it with no surfaces. A failure terminates the
     * display and returns false.
     */
    public final boolean createContext()
    {
        mEgl = (EGL10)EGLContext.getEGL();

        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY)
            return false;
        int versions[] = new int[2];
        if (!mEgl.eglInitialize(mEglDisplay, versions))
        {
            mEglDisplay = EGL10.EGL_NO_DISPLAY;
            return false;
        }

        // The surface type bit must match the surface that createPBufferAsCurrent later creates,
        // which also depends on getWndSurface.
        int[] configAttrs = getWndSurface() == null ?  // pbuffer
                new int[]{
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // very important!
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 24, // very important! if missing this, frame buffer has no depth buffer.
                        EGL10.EGL_NONE } :
                new int[]{
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // very important!
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 24, // very important! if missing this, frame buffer has no depth buffer.
                        EGL10.EGL_NONE
                };

        int[] numConfig = new int[1];
        EGLConfig[] eglConfigs = new EGLConfig[1];
        // Only the first matching config is kept. A successful call with no match leaves
        // eglConfigs[0] null, which is handled below.
        if (!mEgl.eglChooseConfig(mEglDisplay, configAttrs, eglConfigs, eglConfigs.length, numConfig))
        {
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
            return false;
        }

        mEglConfig = eglConfigs[0];
        int[] contextAttrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,	// very important! 代表2.0版本的egl，3.0就写3
                EGL10.EGL_NONE
        };

        if (mEglConfig != null)
            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, getSharedContext(), contextAttrs);
        else
            mEglContext = EGL10.EGL_NO_CONTEXT;

        if (mEglContext == EGL10.EGL_NO_CONTEXT || mEglContext == null)
        {
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
            mEglConfig = null;
            m_canDrawFrame = false;
        }
        else
        {
            // 绑定context，暂不绑定读和写 surface
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, mEglContext);
            m_canDrawFrame = true;
        }
        return m_canDrawFrame;
    }

    /**
     * Needs a successful createContext. The pbuffer is reqWidth by reqHeight. A window surface
     * takes its size from the Surface, but the viewport still uses the requested size. A failed
     * surface tears down the whole context.
     */
    public final boolean createPBufferAsCurrent(int reqWidth, int reqHeight)
    {
        if (m_canDrawFrame && mEglConfig != null)
        {
            final int[] pbufferAttrs = {
                    EGL10.EGL_WIDTH, reqWidth,
                    EGL10.EGL_HEIGHT, reqHeight,
                    EGL10.EGL_NONE
            };
            Surface wndSurface = getWndSurface();
            if (wndSurface == null)
                mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, pbufferAttrs);
            else
                mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, wndSurface, null);
            if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE)
            {
                uninitEGLContext();
                m_canDrawFrame = false;
                return m_canDrawFrame;
            }
            else
            {
                // Binds the new surface for both draw and read, and sets the viewport, e.g.
                // 0,0,1920,1080 for a 1920x1080 image.
                glCurrent(reqWidth, reqHeight);
            }
        }
        else
        {
            if (mEgl != null &&
                    mEglDisplay != EGL10.EGL_NO_DISPLAY && mEglDisplay != null)
            {
                // 下列操作设置指定的显示设备当前无效环境，包括读和写 surface
                mEgl.eglMakeCurrent(	mEglDisplay,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
            }
            m_canDrawFrame = false;
        }
        return m_canDrawFrame;
    }
    /**
     * 子类在此实现自定义的删除gl资源
     */
    protected void deleteGLRes()
    {

    }

    /**
     * Frees the image data and face info and nulls both fields, so a second call does nothing.
     */
    @Override
    protected final void destroyEntity(RequestEntity entity)
    {
        if (entity == null)
            return;
        if (entity.rawImg != null)
        {
            entity.rawImg.destroyData();
            entity.rawImg = null;
        }
        if (entity.faceInfo != null)
        {
            entity.faceInfo.recycle();
            entity.faceInfo = null;
        }
    }

    /**
     * GL resources are deleted first, while the context still exists.
     */
    public void destroyResources()
    {
        //关闭线程前，最后删除其中的gl资源
        deleteGLRes();
        uninitEGLContext();
    }

    /**
     * 子类在此实现自定义的渲染过程.
     * @param entity
     */
    protected void drawFrame(RequestEntity entity)
    {

    }

    public EGLDisplay getEglDisplay()
    {
        return mEglDisplay;
    }

    public EGLSurface getEglSurface()
    {
        return mEglSurface;
    }

    /**
     * 子类在此实现自定义的共享的EGLContext
     * @return
     */
    protected EGLContext getSharedContext()
    {
        return EGL10.EGL_NO_CONTEXT;
    }
    /**
     * 子类在此实现自定义的显示/写Surface
     * @return
     */
    protected Surface getWndSurface()
    {
        return null;
    }

    /**
     * 注意：这里是关键，绑定OpenGL环境，否则不能开启正确的GLSurface（可以glGetError）
     * 注意：如果是仅采用一个主线程环境（GL context），所有renderer公用，就不需要每次glCurrent(),只需要在类对象创建时调用一次即可；
     * 如果每个线程绑定在一个GL context，就每次线程runloop run一下即可glCurrent();
     * @param width
     * @param height
     * @return 总是返回true
     */
    protected boolean glCurrent(int width, int height)
    {
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);//①先释放已作为当前的。
        glCurrent();
        GLES20.glViewport(0, 0, width, height);
        return true;
    }

    /**
     * Subclasses can return false so that an entity does not create a context.
     */
    protected boolean isNeedGLContext(RequestEntity entity)
    {
        return true;
    }

    /**
     * 在线程runloop里，分别调用
     * beforeDraw()
     * drawFrame(RequestEntity entity)
     * swapBuffers()来渲染数据，并显示出来。
     * @param entity
     */
    @Override
    protected final void processData(RequestEntity entity)
    {
        if (entity == null || entity.rawImg == null)
        {
            destroyResources();
            return ;
        }
        if (!m_canDrawFrame && isNeedGLContext(entity))
        {
            uninitEGLContext();
            initEGLContext(entity.rawImg.imageWidth(), entity.rawImg.imageHeight());
        }
        if (m_canDrawFrame)
        {
            beforeDraw();
            drawFrame(entity);
            if (!swapBuffers())
            {
                destroyResources();
                initEGLContext(entity.rawImg.imageWidth(), entity.rawImg.imageHeight());
                if (m_canDrawFrame)
                {
                    beforeDraw();
                    drawFrame(entity);
                }
            }
        }
    }

    /**
     * The runloop runs in super.run. Any Throwable is printed so that destroyResources still runs
     * on this thread and releases the context.
     */
    public final void run()
    {
        mEgl = null;
        try
        {
            super.run();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        destroyResources();
    }

    /**
     * Returns false both for a lost context and for a bad surface; processData reacts by
     * rebuilding.
     */
    public boolean swapBuffers()
    {
        if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface))
        {
            if (mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST)
            {
                new StringBuilder().append("egl context lost! tid=").append(getId());
            }
            else
            {
                new StringBuilder().append("egl surface is Bad! tid=").append(getId());
            }
            return false;
        }
        return true;
    }

    /**
     * The bind result is stored in m_canDrawFrame, so a failed bind stops later drawing.
     */
    public boolean glCurrent()
    {
        m_canDrawFrame = mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        return m_canDrawFrame;
    }

    private EGL10 				mEgl;
    private EGLDisplay 			mEglDisplay;
    private EGLSurface 			mEglSurface;
    private EGLConfig 			mEglConfig;
    private EGLContext 			mEglContext;
    private boolean				m_canDrawFrame;
}
