/*
 * Shows a RawImage on an OpenGL ES 2 surface that is redrawn only on request, and lets the user
 * pan, pinch, double-tap and drag keypoints over it. Touches and animations change
 * m_worldTransMatrix on the UI thread. The UI thread then asks m_showFitRgnMgr for the resulting
 * image-to-view matrix and hands copies to the render thread through queueEvent, where layers in
 * m_layerManager are prepared and drawn inside the dirty rectangle. Image switches, keypoint drags
 * and shared-texture swaps block the calling thread until the queued render task signals back.
 * Matrix setup is held back through m_bNeedCalcMatrix until the view is visible and has a size.
 */
package arcsoft.aisg.selfextui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import arcsoft.aisg.dataprovider.RawImage;
import com.jalsario.video.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own renderer and EGL context factory, so createContext and destroyContext
 * bracket the life of m_renderImpl on the GL thread. It also answers the fit manager and layer
 * manager callbacks, which ask it for the view size, the world matrix, the current image and the
 * shadow settings.
 */
public class GLImageView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory,
    ShowFitRgnMgr.FitRgnMgrCallback, LayerManager.LayerDataProvider, GLBaseView
{
    /**
     * EGL attribute key that createContext pairs with the value 2 to request an OpenGL ES 2
     * context.
     */
    public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** 记录屏幕尺寸 */
    private final int m_nScreenWidth;
    /** 记录屏幕尺寸 */
    private final int m_nScreenHeight;
    /** 当前显示的图像 */
    private volatile RawImage m_rawImgObj;
    /**
     * World transform mutated on the UI thread by every gesture step and animation frame. Each
     * step follows its change with makeImg2ViewMatrix, so the view matrix is expected to reflect
     * this field. It is reset to identity whenever the image changes.
     */
    private Matrix m_worldTransMatrix;
    /**
     * Left, top, right and bottom shadow widths, filled from XML attributes or from setShadow;
     * getShadowMargin hands out this same object.
     */
    private final Rect m_shadowMargin = new Rect();

    /**
     * Called on the UI thread after each frame that actually drew layers, through m_drawEndAction
     * posted by uiThreadRun.
     */
    public interface OnDrawEndListener
    {
        public void onDrawEnd();
    }

    /**
     * Posted from the render thread to the UI thread after a frame. The weak reference keeps a
     * queued task from holding the view reachable, and clear() cuts it for good in recycleData.
     */
    private static class GLDrawEndTask implements Runnable
    {
        private WeakReference<GLImageView> m_owner;

        private GLDrawEndTask(GLImageView owner)
        {
            m_owner = new WeakReference<>(owner);
        }

        private void clear()
        {
            m_owner.clear();
        }

        @Override
        public void run()
        {
            GLImageView glView = m_owner.get();
            if (glView != null)
            {
                // Runs once after an animated image switch: six cached values animate to the end
                // scale and image point stored at indexes 3 to 5, while three values have no end
                // point and settle on the active fit region instead.
                if (glView.m_bAnimationExchange && glView.m_initScaleSCImgPos != null)
                {
                    int initSize = glView.m_initScaleSCImgPos.length;
                    if (initSize >= 6)
                    {
                        glView.animationShowTo(
                            glView.m_initScaleSCImgPos[3],
                            glView.m_initScaleSCImgPos[4],
                            glView.m_initScaleSCImgPos[5]
                        );
                    }
                    else if (initSize >= 3)
                    {
                        glView.showFitRect(glView.m_showFitRgnMgr.getActiveFaceRect());
                    }
                    // Cleared here so later frames only notify the draw-end listeners and the
                    // switch is not replayed.
                    glView.m_bAnimationExchange = false;
                    glView.m_initScaleSCImgPos = null;
                }
                glView.drawEnd();
            }
        }
    }
    /**
     * One instance is reused for every frame rather than allocated per draw.
     */
    private final GLDrawEndTask m_drawEndAction = new GLDrawEndTask(this);

    /**
     * Written on the UI thread by the constructor attributes and pickBackgroundColor, read on the
     * render thread by drawFrame, which uses only the red, green and blue bytes and clears with
     * alpha 1.
     */
    private volatile int m_nBackgroundClr;
    /** 当前使用的GLContext，需要注意当前使用的GLContext可能在各个地方用，需要注意多线程冲突问题 */
    private volatile EGLContext m_usingGLContext;
    /**
     * When false, onTouchEvent returns false at once and every gesture is left to the parent.
     */
    private boolean m_bProcessTouch = true;
    private GestureDetector mGesture;
    /**
     * Set by pause(); while true, drawFrame draws and clears nothing.
     */
    private AtomicBoolean pause = new AtomicBoolean(false);

    /**
     * Render-thread copy of the image-to-view matrix, written only inside the task queued by
     * assignMatrix2Render. It stays null until the first assignment, and drawFrame skips drawing
     * an image until it and m_invertMatrix exist.
     */
    private Matrix m_img2ViewMatrix;
    /**
     * Render-thread inverse of m_img2ViewMatrix, filled by the same queued task.
     */
    private Matrix m_invertMatrix;
    /**
     * Cached switch positions: indexes 0 to 2 hold the start scale and image point, applied by
     * assignWorldMatrixByCacheParam; optional indexes 3 to 5 hold the end, used by GLDrawEndTask.
     */
    private float[] m_initScaleSCImgPos;
    /**
     * True while the cached positions above are still waiting for their end step.
     */
    private boolean m_bAnimationExchange;
    /**
     * From the noimage_render attribute; when false, drawFrame draws nothing at all until an image
     * is set.
     */
    private boolean m_bNoImageRender = true;
    /**
     * The animator started last; startAnimation stops it before replacing it, and isAnimRunning
     * tests it.
     */
    private ValueAnimator m_lastUsedAnimator;
    /**
     * Created lazily; the copy-on-write list lets listeners add or remove themselves while
     * matChanged iterates.
     */
    private CopyOnWriteArrayList<ShowMatrixChangedListener> m_showMatChangedListener;
    /**
     * Source of every scale, fit-offset and image-to-view matrix calculation in this view; it is
     * constructed with this view as its callback.
     */
    private ShowFitRgnMgr m_showFitRgnMgr;
    /**
     * Owns the render layers; the shown code reaches it mainly from tasks queued onto the render
     * thread.
     */
    private LayerManager m_layerManager;
    private CopyOnWriteArrayList<OnDrawEndListener> m_onDrawEndListeners;
    /**
     * 关键点拖动的回调
     */
    private KeyPointAdjustListener m_kpAdjustListener;
    /**
     * Set on the render thread while a keypoint is dragged; drawSelf draws the magnified view and
     * lens only while it is true.
     */
    private boolean m_bDrawMagnifier;
    /**
     * Created on the render thread by setMagnifier. The drag task in movingKeyPointBy requires it,
     * so without setMagnifier a drag updates only m_opeKeyPoints and not the keypoint layer.
     */
    private MagnifierLayer m_magnifierLayer;
    /**
     * UI-thread copy of the keypoints in image coordinates, keyed by ID. Hit testing and dragging
     * read and update it, while the keypoint layer gets separate Point copies through
     * setKeyPoints.
     */
    private SparseArray<Point> m_opeKeyPoints;
    /**
     * 记录阴影图像对象
     */
    private volatile RawImage m_shadowRawImg;
    /**
     * 当前无法分配矩阵时置位，等控件尺寸可用时再计算
     */
    private volatile boolean m_bNeedCalcMatrix = false;
    // 会在多个线程中读取（渲染线程为主要线程）或写入
    private final Rect m_SelectedFaceRect = new Rect();
    /**
     * 记录当前控件的脏部分
     */
    private Rect m_ctrlDirtyRect;

    /**
     * Built in createContext and destroyed in destroyContext; drawFrame skips the layers while it
     * is null.
     */
    private GLRenderImpl m_renderImpl;
    private boolean m_kUseMultisampling;
    /**
     * Non-null only when m_kUseMultisampling is true, which drawFrame relies on before asking
     * about coverage antialiasing.
     */
    private MultiSampleConfigChooser m_MultiSampleChooser;

    /**
     * Loads the native libraries when the class is initialized; a failure is printed and
     * swallowed, so construction still goes on.
     */
    static
    {
        try
        {
            RawImage.loadRelatedSoLib();
            System.loadLibrary("selfextui");
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty, but calling any static method forces class initialization and so runs the static
     * loader block above.
     */
    public static void loadRelatedSoLib()
    {
    }

    /**
     * Returns true, so setPriImageObj takes the queued-and-wait path.
     */
    private boolean canSendTask2GLThread()
    {
        return true;
    }

    private boolean checkIfContextSupportsExtension(GL10 gl, String extension)
    {
        // Both the extension list and the name are padded with spaces so only whole names match;
        // GL_A is not found in a list holding only GL_AB.
        String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
        return extensions.indexOf(" " + extension + " ") >= 0;
    }

    private void createRenderImpl()
    {
        if (m_renderImpl == null)
        {
            m_renderImpl = new GLRenderImpl();
        }

        // renderCreate runs for every new EGL context, even when the GLRenderImpl object is
        // reused.
        m_renderImpl.renderCreate();
    }

    private void destroyRenderImpl()
    {
        if (m_renderImpl != null)
        {
            // GL resources are deleted before the renderer itself, and the field is nulled so the
            // next createRenderImpl builds a fresh one.
            m_renderImpl.renderDelRes();
            m_renderImpl.renderDestroy();
            m_renderImpl = null;
        }
    }

    private void extractSelfAttrs(final Context context, final AttributeSet attrs)
    {
        Drawable shadowDra = null;

        // Any exception while reading keeps the values read so far but drops the shadow drawable;
        // the finally block recycles the TypedArray either way.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLImageView);
        try
        {
            shadowDra = a.getDrawable(R.styleable.GLImageView_shadow_image);
            int shadowLeftW = 0, shadowRightW = 0;
            int shadowTopW = 0, shadowBottomW = 0;
            shadowLeftW = a.getInteger(R.styleable.GLImageView_shadow_left, 0);
            shadowRightW = a.getInteger(R.styleable.GLImageView_shadow_right, 0);
            shadowTopW = a.getInteger(R.styleable.GLImageView_shadow_top, 0);
            shadowBottomW = a.getInteger(R.styleable.GLImageView_shadow_bottom, 0);
            // Rect.set takes left, top, right, bottom, so the right width goes into the third
            // slot.
            m_shadowMargin.set(shadowLeftW, shadowTopW, shadowRightW, shadowBottomW);
            m_bProcessTouch = a.getBoolean(R.styleable.GLImageView_processTouch, true);
            m_bNoImageRender = a.getBoolean(R.styleable.GLImageView_noimage_render, true);
            m_kUseMultisampling = a.getBoolean(R.styleable.GLImageView_use_multiSample, false);
            m_nBackgroundClr = a.getColor(R.styleable.GLImageView_bg_color, 0xFF3E3E40);
        } catch (Exception e)
        {
            shadowDra = null;
        } finally
        {
            a.recycle();
        }

        // Only a BitmapDrawable can be turned into a RawImage; any other drawable type leaves the
        // view without a shadow.
        if (shadowDra != null && shadowDra instanceof BitmapDrawable)
        {
            m_shadowRawImg = RawImage.createBy(((BitmapDrawable) shadowDra).getBitmap());
        }
    }

    /**
     * Matrices start null so drawFrame waits for the first assignMatrix2Render before drawing an
     * image.
     */
    private void initImgView(Context context)
    {
        m_ctrlDirtyRect = new Rect();
        m_rawImgObj = null;

        m_worldTransMatrix = new Matrix();
        m_img2ViewMatrix = null;
        m_invertMatrix = null;
        m_showFitRgnMgr = new ShowFitRgnMgr(this);
        m_layerManager = new LayerManager(this);

        m_kpAdjustListener = null;
        m_bDrawMagnifier = false;
        m_magnifierLayer = null;

        m_opeKeyPoints = null;
        m_bNeedCalcMatrix = false;
    }

    /**
     * Attributes are read first because m_kUseMultisampling picks the config chooser.
     * GLSurfaceView requires the client version, chooser and context factory to be set before
     * setRenderer.
     */
    public GLImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        extractSelfAttrs(context, attrs);
        initImgView(context);

        // Screen size is captured once here and used by getScreenCenterViewCoord to find the
        // screen center.
        m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

        setEGLContextClientVersion(2);
        if (m_kUseMultisampling)
        {
            m_MultiSampleChooser = new MultiSampleConfigChooser();
            setEGLConfigChooser(m_MultiSampleChooser);
        }
        else
        {
            m_MultiSampleChooser = null;
            // Eight bits each of red, green, blue and alpha, no depth, and one stencil bit, which
            // the magnifier mask in drawSelf needs.
            setEGLConfigChooser(8, 8, 8, 8, 0, 1);
        }
        // Routes context creation through createContext and destroyContext, so the renderer is
        // rebuilt for every new context.
        setEGLContextFactory(this);
        setRenderer(this);
        // 设置渲染模式为手动触发渲染
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The gesture detector lives only while attached; onDetachedFromWindow drops it and
     * onTouchEvent checks for null.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // 还是创建一个gestureDetector实例
        mGesture = new GestureDetector(getContext(), new GLIVGestureListener());
    }

    /**
     * A double tap toggles zoom and a confirmed single tap becomes performClick. A long press
     * starts a keypoint drag, and fling returns false so it is not consumed here.
     */
    private class GLIVGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            onMyDoubleTap(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            performClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            onMyLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        mGesture = null;
    }

    /**
     * Acts only after ACTION_DOWN hit a keypoint and switched the gesture to ACTION_MOVE_KEYPOINT,
     * and only before the drag has started; it starts the drag without waiting for the 200 ms move
     * delay.
     */
    private void onMyLongPress(MotionEvent e)
    {
        if (m_msInitParams == null || !m_msInitParams.isKeyPointMove())
        {
            return;
        }

        if (!m_msInitParams.lastValid())
        {
            // 长按后开始移动关键点
            movingKeyPointBy(e, true);
        }
    }

    /**
     * Pans with rubber-band resistance. With a start snapshot, the world matrix is restored and
     * the caller's start fit offsets serve as the baseline; with none, the current fit offset is
     * measured. After translating, each axis gets a correction: against an existing fit offset,
     * two thirds of the move is taken back; moving toward it adds none; otherwise two thirds of
     * the new overshoot is removed. Example: baseline x offset 10, move -30, correction +20, net
     * -10. Returns the total translation applied.
     */
    private PointF moveImageBy(
        int xOffset,
        int yOffset,
        final Matrix initMatrix,
        final float m_xOffset,
        final float m_yOffset
    )
    {
        float fOffsetX = m_xOffset;
        float fOffsetY = m_yOffset;
        // Restoring the drag-start snapshot makes every move step absolute from the touch-down
        // point, so rounding does not accumulate; the pinch path passes null and so builds on the
        // current matrix.
        if (initMatrix != null && initMatrix != m_worldTransMatrix)
        {
            m_worldTransMatrix.set(initMatrix);
        }
        else
        {
            Matrix curImgView = makeImg2ViewMatrix(null);
            PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);

            fOffsetX = bestShowOffset.x;
            fOffsetY = bestShowOffset.y;
        }

        m_worldTransMatrix.postTranslate(xOffset, yOffset);
        Matrix curImgView = makeImg2ViewMatrix(null);
        PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);

        // No movement on an axis means no correction on that axis.
        if (xOffset == 0)
        {
            bestShowOffset.x = 0;
        }
        else
        {
            if ((fOffsetX > 0 && xOffset < 0) ||
                (fOffsetX < 0 && xOffset > 0))
            {
                // Example: baseline 0, move +30 and new fit offset -12 falls to the two-thirds
                // branch below, giving -8, so 4 pixels, one third of the overshoot, remain.
                bestShowOffset.x = -xOffset * 2f / 3;
            }
            else
            {
                if ((bestShowOffset.x > 0 && fOffsetX > 0) ||
                    (bestShowOffset.x < 0 && fOffsetX < 0))
                {
                    bestShowOffset.x = 0;
                }
                else
                {
                    bestShowOffset.x = bestShowOffset.x * 2 / 3;
                }
            }
        }

        if (yOffset == 0)
        {
            bestShowOffset.y = 0;
        }
        else
        {
            if ((fOffsetY > 0 && yOffset < 0) ||
                (fOffsetY < 0 && yOffset > 0))
            {
                bestShowOffset.y = -yOffset * 2f / 3;
            }
            else
            {
                if ((bestShowOffset.y > 0 && fOffsetY > 0) ||
                    (bestShowOffset.y < 0) && fOffsetY < 0)
                {
                    bestShowOffset.y = 0;
                }
                else
                {
                    bestShowOffset.y = bestShowOffset.y * 2 / 3;
                }
            }
        }

        // The correction is applied after the finger translation, so the returned value adds the
        // two together.
        m_worldTransMatrix.postTranslate(bestShowOffset.x, bestShowOffset.y);
        bestShowOffset.x += xOffset;
        bestShowOffset.y += yOffset;
        return bestShowOffset;
    }

    /**
     * Needs a sized image and no running animation. It either animates back to the best fit for
     * the active region or zooms in around the tapped point. Both paths run as ACTION_ZOOM from
     * scale 1 and offset 0 to the computed values, applied on top of a snapshot of the world
     * matrix.
     */
    private void onMyDoubleTap(MotionEvent e)
    {
        boolean imgIsOK = (m_rawImgObj != null && m_rawImgObj.imageWidth() > 0 && m_rawImgObj.imageHeight() > 0);
        if (!imgIsOK)
        {
            return;
        }

        if (isAnimRunning())
        {
            return;
        }

        if (m_msInitParams != null)
        {
            m_msInitParams.reset();
        }

        // 先计算当前尺寸
        float[] curNewCenter = new float[4];
        // Index 0 receives the current scale; the rest of the array is reused for points and fit
        // results below.
        if (!calcCurrentScaleOffset(curNewCenter))
        {
            return;
        }

        final float preScale = curNewCenter[0];
        final float tapX = e.getX();
        final float tapY = e.getY();
        final Matrix curImgView = makeImg2ViewMatrix(null);
        Matrix viewImgMatrix = new Matrix();
        // A non-invertible matrix, for example one with zero scale, cannot map the tap back into
        // image coordinates, so the tap is ignored.
        if (!curImgView.invert(viewImgMatrix))
        {
            return;
        }

        curNewCenter[0] = tapX;
        curNewCenter[1] = tapY;
        // Maps the tapped view point to image coordinates before the array is reused for the fit
        // calculation.
        viewImgMatrix.mapPoints(curNewCenter, 0, curNewCenter, 0, 1);
        float imgCenterX = curNewCenter[0];
        float imgCenterY = curNewCenter[1];
        // 再计算最佳显示时的值
        if (!m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curNewCenter))
        {
            return;
        }

        // calcScaleOffset returns a scale relative to the current one plus x and y offsets, so the
        // absolute fit scale below is the product with preScale.
        final float showBestScale = curNewCenter[0];
        final float showBestX = curNewCenter[1];
        final float showBestY = curNewCenter[2];
        // 最佳显示时相对原始图像的倍数
        final float fitScale = showBestScale * preScale;
        Matrix destMatrix = new Matrix(m_worldTransMatrix);
        AnimationValues startVal, endVal;
        // Zooms out to the fit when the current scale exceeds it by more than 0.001 or is below 80
        // percent of it; between those bounds it zooms in. Example: fit 1.5, current 1.5, so it
        // zooms in to getMaxScale(1.5) = 3.5, a relative factor of 2.33.
        if (preScale > (fitScale + 0.001) || preScale < 0.8 * fitScale)
        {
            startVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
            startVal.m_xOffset = 0;
            startVal.m_yOffset = 0;
            startVal.m_fScale = 1;

            endVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
            endVal.m_xOffset = showBestX;
            endVal.m_yOffset = showBestY;
            endVal.m_fScale = showBestScale;
        }
        else
        {
            // getMaxScale gives an absolute target, so dividing by the current scale turns it into
            // the factor for postScale.
            float scaleVal = getMaxScale(fitScale);
            scaleVal /= preScale;
            curImgView.postScale(scaleVal, scaleVal);
            // 下面需要计算当前中心点的新的屏幕坐标
            curNewCenter[0] = imgCenterX;
            // The tapped image point is mapped through the scaled matrix; translating by the
            // difference puts it back under the finger.
            curNewCenter[1] = imgCenterY;
            curImgView.mapPoints(curNewCenter, 0, curNewCenter, 0, 1);
            // 计算偏移
            curNewCenter[0] = tapX - curNewCenter[0];
            curNewCenter[1] = tapY - curNewCenter[1];
            curImgView.postTranslate(curNewCenter[0], curNewCenter[1]);
            // 再计算偏移
            PointF destOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);
            // The fit offset after the zoom is added so the zoomed image still respects the fit
            // region's bounds.
            destOffset.x += curNewCenter[0];
            destOffset.y += curNewCenter[1];

            startVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
            startVal.m_xOffset = 0;
            startVal.m_yOffset = 0;
            startVal.m_fScale = 1;

            endVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
            endVal.m_xOffset = destOffset.x;
            endVal.m_yOffset = destOffset.y;
            endVal.m_fScale = scaleVal;
        }

        startAnimation(startVal, endVal);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Runs after inflation so a background color from the layout replaces the bg_color
        // attribute.
        pickBackgroundColor();
    }

    /**
     * 获取控件背景色
     */
    private void pickBackgroundColor()
    {
        try
        {
            // A ColorDrawable background is moved into m_nBackgroundClr and then removed, so the
            // view's own background is not drawn over the GL surface. A later setBackgroundColor
            // call is picked up on the next matrix assignment or refresh, since both call this
            // method.
            Drawable bkgDra = getBackground();
            if (bkgDra != null && bkgDra instanceof ColorDrawable)
            {
                int color = ((ColorDrawable) bkgDra).getColor();
                // 关键代码：设置无背景
                setBackgroundResource(0);
                m_nBackgroundClr = color;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs right after ACTION_DOWN reset the gesture to ACTION_NONE. Keypoints are mapped to view
     * coordinates, skipping null entries by packing the arrays up to nRealSize, and the nearest
     * point within 30 dp is chosen.
     */
    private void hitTestKeyPoints(MotionEvent e)
    {
        if (m_msInitParams == null || m_msInitParams.whichAction() != AnimationValues.ACTION_NONE)
        {
            return;
        }
        // Without keypoints there is nothing to grab, and the touch stays an ordinary pan or
        // pinch.
        if (null == m_opeKeyPoints || m_opeKeyPoints.size() <= 0)
        {
            return;
        }

        Matrix curImgView = makeImg2ViewMatrix(null);
        if (null == curImgView)
        {
            return;
        }

        int size = m_opeKeyPoints.size();
        float[] keyPointCoord = new float[size * 2];
        int[] keyPointIDs = new int[size];
        int nRealSize = 0;
        for (int i = 0; i < size; i++)
        {
            Point pt = m_opeKeyPoints.valueAt(i);
            if (pt != null)
            {
                keyPointCoord[nRealSize * 2] = pt.x;
                keyPointCoord[nRealSize * 2 + 1] = pt.y;
                keyPointIDs[nRealSize] = m_opeKeyPoints.keyAt(i);
                nRealSize++;
            }
        }
        curImgView.mapPoints(keyPointCoord, 0, keyPointCoord, 0, nRealSize);

        // 找到一个点
        double mindist = dip2px(30);
        // Example: at density 3 the radius is 90 px; a point 60 px right and 70 px down passes the
        // box test but its distance, 92.2, fails.
        float currentX = e.getX();
        float currentY = e.getY();
        int nSelectID = -1;

        for (int i = 0; i < nRealSize; i++)
        {
            float fdx = Math.abs(currentX - keyPointCoord[i * 2]);
            float fdy = Math.abs(currentY - keyPointCoord[i * 2 + 1]);

            // The cheap box test rejects far points before the square root; a closer hit lowers
            // mindist so later points must beat it.
            if (fdx < mindist && fdy < mindist)
            {
                double dist = Math.sqrt(fdx * fdx + fdy * fdy);
                if (dist < mindist)
                {
                    nSelectID = i;
                    mindist = dist;
                }
            }
        }

        if (nSelectID >= 0)
        {
            // 按下消息必须先保存手势状态，然后才记录当前关键点
            saveMSInitParams(AnimationValues.ACTION_MOVE_KEYPOINT, e);
            // saveMSInitParams stored the world matrix; it is overwritten with the image-to-view
            // matrix because movingKeyPointBy inverts it to turn view points into image
            // coordinates.
            m_msInitParams.m_initMatrix.set(curImgView);
            // The selected keypoint ID is kept in the second-finger fields, which this gesture
            // mode does not otherwise use.
            m_msInitParams.m_nSecondX = m_msInitParams.m_nSecondY = keyPointIDs[nSelectID];
            // 借用缩放字段保存关键点按下时的视图坐标
            m_msInitParams.m_fMaxScale = keyPointCoord[nSelectID * 2];
            // Together with the touch-down point in m_xOffset and m_yOffset, these view
            // coordinates let a drag keep the finger's original offset from the keypoint.
            m_msInitParams.m_fMinScale = keyPointCoord[nSelectID * 2 + 1];
        }
    }

    /**
     * 最大放大倍数计算<br/>
     * 计算规则<br/>
     * 1、如果当前显示倍数小于等于1，则目标倍数为2
     * 2、如果当前显示倍数大于1，则目标倍数为 当前显示倍数 + 2
     * @param curScale
     * @return
     */
    private static float getMaxScale(float curScale)
    {
        // Examples: 0.8 gives 2, 1 gives 2, 1.5 gives 3.5.
        float fRet = 2;
        if (curScale > 1)
        {
            fRet += curScale;
        }
        return fRet;
    }

    /**
     * Gesture state for the current touch sequence, created on the first touch and reset rather
     * than replaced afterwards; it is null before any touch, so several paths check it.
     */
    private MoveScaleInitParams m_msInitParams;

    /**
     * Reuses the AnimationValues fields with gesture meanings. m_initMatrix is the start snapshot,
     * and m_fScale is the starting finger distance in a pinch. m_xOffset and m_yOffset hold the
     * starting fit offsets in a pan, or the touch-down point in a keypoint drag.
     */
    private class MoveScaleInitParams extends AnimationValues
    {
        /**
         * First-finger start position, or the touch-down point in keypoint mode.
         */
        private int m_nFirstX, m_nFirstY;
        private int m_nSecondX, m_nSecondY;
        private int m_nLastX, m_nLastY;
        private int m_nLast2X, m_nLast2Y;
        /**
         * Pinch scale limits, or the grabbed keypoint's view coordinates in keypoint mode.
         */
        private float m_fMinScale, m_fMaxScale;
        /**
         * Touch-down time of a keypoint grab, for the 200 ms delay before a move starts the drag.
         */
        private long m_lPriValue;

        private void initMember()
        {
            m_nFirstX = 0;
            m_nFirstY = 0;

            m_nSecondX = 0;
            m_nSecondY = 0;

            // 记录前一次手指触摸到的坐标
            m_nLastX = Integer.MIN_VALUE;
            // Integer.MIN_VALUE marks that no move has been processed yet; lastValid tests for it.
            m_nLastY = Integer.MIN_VALUE;

            m_fMinScale = 0;
            m_fMaxScale = 0;

            m_lPriValue = 0;

            m_nLast2X = 0;
            m_nLast2Y = 0;
        }

        private MoveScaleInitParams(final int nAction, final Matrix initMatrix)
        {
            super(nAction, initMatrix);
            initMember();
        }

        private void setLastPoint(int x, int y)
        {
            m_nLastX = x;
            m_nLastY = y;
        }

        private int whichAction()
        {
            return m_nAction;
        }

        /**
         * Example: fingers at (100,100) and (400,500) give 500.
         */
        private float firstSecondLen()
        {
            int dx = m_nSecondX - m_nFirstX;
            int dy = m_nSecondY - m_nFirstY;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * 是否需要关键点跟踪
         * @return
         */
        private boolean isKeyPointMove()
        {
            return m_nAction == AnimationValues.ACTION_MOVE_KEYPOINT;
        }

        private boolean lastValid()
        {
            return m_nLastX != Integer.MIN_VALUE && m_nLastY != Integer.MIN_VALUE;
        }

        /**
         * Returns to ACTION_NONE and an identity matrix while keeping the same objects, so the
         * next saveMSInitParams can reuse them.
         */
        private void reset()
        {
            this.m_fScale = 1;
            this.m_yOffset = 0;
            this.m_xOffset = 0;

            m_nAction = AnimationValues.ACTION_NONE;
            if (m_initMatrix != null)
            {
                m_initMatrix.reset();
            }

            initMember();
        }
    }

    /**
     * Snapshots the world matrix and the start state for a gesture. A pinch also gets scale
     * limits, a pan gets its baseline fit offsets, and a keypoint grab gets its touch-down point
     * and time.
     */
    private void saveMSInitParams(int nAction, final MotionEvent e)
    {
        // The first touch creates the object; later touches reset it in place.
        if (m_msInitParams == null)
        {
            Matrix initMatrix = new Matrix(m_worldTransMatrix);
            m_msInitParams = new MoveScaleInitParams(nAction, initMatrix);
        }
        else
        {
            m_msInitParams.reset();
            m_msInitParams.m_nAction = nAction;
            m_msInitParams.m_initMatrix.set(m_worldTransMatrix);
        }

        int nPoinCount = e.getPointerCount();
        // Pinch limits default to 1 and 1 and are replaced only when a sized image is shown.
        if (nAction == AnimationValues.ACTION_SCALE && nPoinCount >= 2)
        {
            m_msInitParams.m_nFirstX = (int) e.getX(0);
            m_msInitParams.m_nFirstY = (int) e.getY(0);
            m_msInitParams.m_nSecondX = (int) e.getX(1);
            m_msInitParams.m_nSecondY = (int) e.getY(1);

            // The starting finger distance is stored in m_fScale so later moves can divide by it.
            m_msInitParams.m_fScale = m_msInitParams.firstSecondLen();
            m_msInitParams.m_fMaxScale = 1;
            m_msInitParams.m_fMinScale = 1;

            boolean imgIsOK = (m_rawImgObj != null && m_rawImgObj.imageWidth() > 0 && m_rawImgObj.imageHeight() > 0);
            if (imgIsOK)
            {
                float[] curNewCenter = new float[4];
                calcCurrentScaleOffset(curNewCenter);
                float curScale = curNewCenter[0];

                // 最大放大倍数在最佳显示倍数的基础上再加2
                m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curNewCenter);
                // calcScaleOffset returns a relative factor, so multiplying by the current scale
                // gives the absolute best-fit scale.
                float showBestScale = curNewCenter[0] * curScale;
                // The upper limit is two more than getMaxScale; example: best fit 1.5 gives 3.5 +
                // 2 = 5.5.
                m_msInitParams.m_fMaxScale = getMaxScale(showBestScale) + 2;
                // 最小放大倍数为最佳显示时的三分之一
                if (m_showFitRgnMgr.getActiveFaceRect() != null)
                {
                    // 如果有比对人脸矩形则计算全图的显示值，而不是人脸的显示值
                    m_showFitRgnMgr.calcScaleOffset(null, curNewCenter);
                    showBestScale = curNewCenter[0] * curScale;
                }
                // The lower limit is a third of the whole-image fit scale; example: 0.9 gives 0.3.
                m_msInitParams.m_fMinScale = showBestScale / 3;
            }
        }
        else if (nPoinCount == 1 && nAction == AnimationValues.ACTION_MOVE)
        {
            // A single-finger pan records its start point; these offsets are the baseline
            // moveImageBy compares against.
            m_msInitParams.m_nFirstX = (int) e.getX();
            m_msInitParams.m_nFirstY = (int) e.getY();

            Matrix curImgView = makeImg2ViewMatrix(null);
            PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);

            m_msInitParams.m_xOffset = bestShowOffset.x;
            m_msInitParams.m_yOffset = bestShowOffset.y;
        }
        else if (nAction == AnimationValues.ACTION_MOVE_KEYPOINT)
        {
            // The raw float touch-down point is kept for the drag's subtraction, and its integer
            // copy for the movement thresholds.
            m_msInitParams.m_xOffset = e.getX();
            m_msInitParams.m_yOffset = e.getY();

            m_msInitParams.m_nFirstX = (int) m_msInitParams.m_xOffset;
            m_msInitParams.m_nFirstY = (int) m_msInitParams.m_yOffset;

            m_msInitParams.m_lPriValue = e.getDownTime();
        }
    }

    /**
     * With bFirstTimeMove the cached point is used as is and only the magnifier appears. Later
     * calls compute touch minus touch-down plus the keypoint's start view position, map it through
     * the inverse of the stored image-to-view matrix, truncate it to ints and store it in
     * m_opeKeyPoints. Example: down (200,300), keypoint view (190,310), finger (230,280) gives
     * view point (220,290). The render task then moves the layer point while this thread waits.
     */
    private void movingKeyPointBy(MotionEvent e, boolean bFirstTimeMove)
    {
        // Leaves when no keypoint gesture is active or the stored matrix cannot be inverted.
        Matrix invertMatrix = new Matrix();
        if (m_msInitParams == null || !m_msInitParams.isKeyPointMove() ||
            !m_msInitParams.m_initMatrix.invert(invertMatrix))
        {
            return;
        }

        final int nSelID = m_msInitParams.m_nSecondX;
        final int nImgPt_X, nImgPt_Y;
        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        // Read before setLastPoint below so onBeginDrag fires only on the first call of a drag.
        final boolean bAlreadyMoveTo = m_msInitParams.lastValid();

        if (bFirstTimeMove)
        {
            m_msInitParams.setLastPoint(
                m_msInitParams.m_nFirstX,
                m_msInitParams.m_nFirstY
            );
            Point curPoint = m_opeKeyPoints.get(nSelID);
            nImgPt_X = curPoint.x;
            nImgPt_Y = curPoint.y;
        }
        else
        {
            m_msInitParams.setLastPoint(
                (int) e.getX(),
                (int) e.getY()
            );
            // 当前图片上点的坐标
            float[] newPointImg = {
                e.getX() - m_msInitParams.m_xOffset + m_msInitParams.m_fMaxScale,
                e.getY() - m_msInitParams.m_yOffset + m_msInitParams.m_fMinScale
            };

            invertMatrix.mapPoints(newPointImg);
            nImgPt_X = (int) newPointImg[0];
            nImgPt_Y = (int) newPointImg[1];
            // 修改本地缓存
            Point curOpePt = m_opeKeyPoints.get(nSelID);
            curOpePt.set(nImgPt_X, nImgPt_Y);
        }

        final MoveScaleInitParams curNotifyObj = m_msInitParams;
        // The lock is taken before queueing, and the render task needs the same lock to notify, so
        // its notify can only run once wait has released the lock and cannot be missed. The UI
        // thread therefore blocks until the layer holds the new point, so this must not run on the
        // GL thread.
        synchronized (curNotifyObj)
        {
            queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    KeyPointsLayer kpLayer = null;
                    if (m_layerManager != null)
                    {
                        // The layer is looked up by type and cast to KeyPointsLayer.
                        kpLayer = (KeyPointsLayer) m_layerManager.findLayerByType(201);
                    }
                    if (kpLayer != null && m_magnifierLayer != null &&
                        m_img2ViewMatrix != null && m_invertMatrix != null &&
                        m_rawImgObj != null)
                    {
                        m_bDrawMagnifier = true;

                        float[] magnifierPivot = new float[]{nImgPt_X, nImgPt_Y};
                        // The magnifier pivot is the keypoint's image position mapped into view
                        // coordinates with the render thread's current matrix.
                        m_img2ViewMatrix.mapPoints(magnifierPivot);
                        m_magnifierLayer.setSrcPivot(magnifierPivot[0], magnifierPivot[1], nCtrlW, nCtrlH);
                        if (kpLayer.modifyKeyPointBy(nSelID, nImgPt_X, nImgPt_Y))
                        {
                            kpLayer.setSelectedID(nSelID);
                            // The layer receives its own copy of the image-to-view matrix.
                            kpLayer.renderPrepare(new Matrix(m_img2ViewMatrix), m_invertMatrix, m_rawImgObj);
                        }
                        m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);

                        requestRender();
                    }

                    // Notifies on every path, even when the layer update was skipped, so the
                    // waiting UI thread is always released.
                    synchronized (curNotifyObj)
                    {
                        curNotifyObj.notify();
                    }
                }
            });
            try
            {
                curNotifyObj.wait();
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        // onBeginDrag fires once per drag, on the first call made before any move was recorded.
        if (!bAlreadyMoveTo && m_kpAdjustListener != null)
        {
            m_kpAdjustListener.onBeginDrag(e, nSelID);
        }
    }

    /**
     * onBeginDrag comes from movingKeyPointBy; onEndDrag comes from hideMagnifier on release with
     * the final image coordinates from m_opeKeyPoints.
     */
    public interface KeyPointAdjustListener
    {
        public void onBeginDrag(final MotionEvent e, int keyPointID);

        public void onEndDrag(final MotionEvent e, int keyPointID, int imgX, int imgY);
    }

    /**
     * Called on the thread that ran assignMatrix2Render, before the new frame is drawn;
     * setWorldMatrix suppresses it.
     */
    public interface ShowMatrixChangedListener
    {
        public void onShowMatrixChanged();
    }

    public enum GLIVMinShowType
    {
        FITIN(0),
        FITOUT(1);

        final int nativeInt;

        GLIVMinShowType(int nativeInt)
        {
            this.nativeInt = nativeInt;
        }
    }

    private void matChanged()
    {
        if (m_showMatChangedListener != null)
        {
            for (ShowMatrixChangedListener temp : m_showMatChangedListener)
            {
                temp.onShowMatrixChanged();
            }
        }
    }

    private void drawEnd()
    {
        if (m_onDrawEndListeners != null)
        {
            for (OnDrawEndListener listener : m_onDrawEndListeners)
            {
                listener.onDrawEnd();
            }
        }
    }

    /**
     * Computes the image-to-view matrix and its inverse from the current world matrix on the
     * calling thread, then queues a task that copies them into the render thread's fields,
     * prepares the layers and redraws the whole view. Capturing copies before queueing keeps later
     * world-matrix changes from altering the frame already queued.
     */
    private void assignMatrix2Render()
    {
        // Picks up any runtime background color before the redraw.
        pickBackgroundColor();
        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        final Matrix invertMat = new Matrix();
        // invertMat is handed to makeImg2ViewMatrix and later copied as the render thread's
        // inverse matrix.
        final Matrix toRenderMat = makeImg2ViewMatrix(invertMat);
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                // The render-thread matrices are created once and then overwritten in place.
                if (m_img2ViewMatrix == null)
                {
                    m_img2ViewMatrix = new Matrix(toRenderMat);
                }
                else
                {
                    m_img2ViewMatrix.set(toRenderMat);
                }

                if (m_invertMatrix == null)
                {
                    m_invertMatrix = new Matrix(invertMat);
                }
                else
                {
                    m_invertMatrix.set(invertMat);
                }

                if (m_layerManager != null && m_rawImgObj != null)
                {
                    m_layerManager.notifyLayerPrepareRender(toRenderMat, m_img2ViewMatrix, m_invertMatrix, m_rawImgObj);
                }

                m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                requestRender();
            }
        });

        // Listeners hear of the change on the calling thread at once, before the queued frame has
        // drawn.
        matChanged();
    }

    /**
     * 将放大镜区域和关键点区域加入脏区域
     */
    private void addMagnifierKPRefreshArea(KeyPointsLayer kpLayer, int keyPointID)
    {
        // Does nothing unless a magnifier is showing for the given keypoint layer.
        if (m_magnifierLayer == null || kpLayer == null || !m_bDrawMagnifier)
        {
            return;
        }

        Rect magnifierRect = new Rect();
        Rect keyPointRect = new Rect();
        m_magnifierLayer.getRefreshRect(magnifierRect);
        Point keyPoint = kpLayer.getKeyPointBy(keyPointID);
        if (keyPoint != null)
        {
            float[] viewPt = {keyPoint.x, keyPoint.y};
            m_img2ViewMatrix.mapPoints(viewPt);
            kpLayer.getRefreshRect(viewPt[0], viewPt[1], keyPointRect);
        }
        // An empty rect adds nothing in union, so a missing keypoint only adds the lens area.
        m_ctrlDirtyRect.union(magnifierRect);
        m_ctrlDirtyRect.union(keyPointRect);
    }

    /**
     * Queues the render-side cleanup, then reports the end of a drag on the calling thread if one
     * had started. m_msInitParams must be non-null, and callers run this before reset() because
     * reset clears the selected ID and last point it reads.
     */
    private void hideMagnifier(final MotionEvent e)
    {
        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the first request after a drag does work; repeated hides find the flag
                // already off.
                if (m_bDrawMagnifier)
                {
                    m_bDrawMagnifier = false;
                    KeyPointsLayer kpLayer = null;
                    if (m_layerManager != null)
                    {
                        kpLayer = (KeyPointsLayer) m_layerManager.findLayerByType(201);
                    }
                    if (kpLayer != null)
                    {
                        kpLayer.clearSelectedID();
                        if (m_img2ViewMatrix != null && m_invertMatrix != null && m_rawImgObj != null)
                        {
                            kpLayer.renderPrepare(new Matrix(m_img2ViewMatrix), m_invertMatrix, m_rawImgObj);
                        }
                    }
                    m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);

                    requestRender();
                }
            }
        });

        // A grab that never moved has no valid last point, so no onEndDrag is sent.
        if (m_msInitParams.isKeyPointMove() && m_msInitParams.lastValid() && m_kpAdjustListener != null)
        {
            int selectedID = m_msInitParams.m_nSecondX;
            if (m_opeKeyPoints == null)
            {
                return;
            }
            Point keyPoint = m_opeKeyPoints.get(selectedID);
            if (keyPoint != null)
            {
                m_kpAdjustListener.onEndDrag(e, selectedID, keyPoint.x, keyPoint.y);
            }
        }
    }

    /**
     * Interpolates linearly between two AnimationValues into a new object per frame, keeping the
     * start's action and matrix. Example: a zoom from scale 1 to 3 gives 2 at t = 0.5; an unknown
     * action returns scale 1 with zero offsets.
     */
    private class MyValueEvaluator implements TypeEvaluator
    {

        @Override
        public Object evaluate(float t, Object startValue, Object endValue)
        {
            AnimationValues valueStart = (AnimationValues) startValue;
            AnimationValues valueEnd = (AnimationValues) endValue;
            AnimationValues valueRet = new AnimationValues(valueStart.m_nAction, valueStart.m_initMatrix);
            switch (valueStart.m_nAction)
            {
                case AnimationValues.ACTION_ZOOM:
                {
                    valueRet.m_fScale = valueStart.m_fScale + (valueEnd.m_fScale - valueStart.m_fScale) * t;
                    valueRet.m_xOffset = valueStart.m_xOffset + (valueEnd.m_xOffset - valueStart.m_xOffset) * t;
                    valueRet.m_yOffset = valueStart.m_yOffset + (valueEnd.m_yOffset - valueStart.m_yOffset) * t;
                }
                break;
                case AnimationValues.ACTION_MOVE:
                {
                    valueRet.m_xOffset = valueStart.m_xOffset + (valueEnd.m_xOffset - valueStart.m_xOffset) * t;
                    valueRet.m_yOffset = valueStart.m_yOffset + (valueEnd.m_yOffset - valueStart.m_yOffset) * t;
                }
                break;
                case AnimationValues.ACTION_MOVE_KEYPOINT:
                {
                    valueRet.m_xOffset = valueStart.m_xOffset + (valueEnd.m_xOffset - valueStart.m_xOffset) * t;
                    valueRet.m_yOffset = valueStart.m_yOffset + (valueEnd.m_yOffset - valueStart.m_yOffset) * t;
                    // 关键点ID值放在m_fScale中
                    valueRet.m_fScale = valueStart.m_fScale;
                }
                break;
            }
            return valueRet;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        // Either applies a deferred matrix or re-clamps the image position for the new size.
        doWhenSizeChanged();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // A calculation deferred while hidden is applied once the view is shown and sized.
        if (m_bNeedCalcMatrix && isCanAssignMatrix())
        {
            // A matrix deferred while hidden is applied once the view is visible and sized.
            doWhenSizeChanged();
        }
    }

    /**
     * Shared value holder for animations and gesture state. For ACTION_ZOOM, each frame sets the
     * world matrix to m_initMatrix, then post-scales by m_fScale and post-translates by the
     * offsets.
     */
    private class AnimationValues
    {
        /**
         * 没有动作
         */
        private static final int ACTION_NONE = 0;

        /*
         * 动画可以根据不同动作，表征不同的值<br />
         * 1、放大动作时：fScale表征放大倍数，xOffset，yOffset表征移动的节点的坐标<br />
         * 2、移动动作时：xOffset，yOffset表征移动的节点的坐标<br />
         * 3、移动关键点动作时：xOffset，yOffset表示关键点移动后的节点的坐标，fScale表征关键点的ID值<br />
         */
        /** 放大动作 */
        private static final int ACTION_ZOOM = 1;
        /** 根据触摸轨迹移动图片 */
        private static final int ACTION_MOVE = 3;
        /** 双指缩放操作 */
        private static final int ACTION_SCALE = 4;
        /** 移动关键点操作 */
        private static final int ACTION_MOVE_KEYPOINT = 5;

        protected float m_fScale = 1, m_yOffset = 0, m_xOffset = 0;
        protected int m_nAction;
        /**
         * Snapshot of the world matrix at animation start; start and end values share the same
         * object.
         */
        protected Matrix m_initMatrix;

        protected AnimationValues(int action, Matrix initMatrix)
        {
            m_nAction = action;
            m_initMatrix = initMatrix;
        }
    }

    /**
     * Render-thread task that swaps the base layer's shared texture and reports the resulting
     * texture ID to a caller waiting on this object. The view size is captured in the constructor
     * on the caller's thread.
     */
    private class UpdateShareTexTask implements Runnable
    {
        private RawImage m_dstRawImg;
        private int m_nSharedTextureId;
        private int m_nProtectId;
        private boolean m_bShouldCopy;
        private int nCtrlW;
        private int nCtrlH;
        private volatile int m_nRetShareTexId=0;

        private UpdateShareTexTask(RawImage dstRawImg, int sharedTextureId, int protectId, boolean shouldCopy)
        {
            m_dstRawImg = dstRawImg;
            m_nSharedTextureId = sharedTextureId;
            m_nProtectId = protectId;
            nCtrlW = getWidth();
            nCtrlH = getHeight();
            m_bShouldCopy = shouldCopy;
        }

        @Override
        public void run()
        {
            // 必须是原先跟的图像，不能是其他图像
            if (m_rawImgObj == null || m_rawImgObj.imageHeight() != m_dstRawImg.imageHeight() ||
                m_rawImgObj.imageWidth() != m_dstRawImg.imageWidth() ||
                m_rawImgObj.getOrientation() != m_dstRawImg.getOrientation())
            {
                // An image with a different size or orientation is refused; the caller gets its
                // own ID back and nothing changes.
                m_nRetShareTexId=m_nSharedTextureId;
                synchronized (this)
                {
                    notifyAll();
                }
                return;
            }

            BaseMapLayer baseLayer = null;
            if (m_layerManager != null)
            {
                baseLayer = (BaseMapLayer) m_layerManager.findLayerByType(1);
            }
            if (baseLayer != null)
            {
                // The base layer is found by type and cast to BaseMapLayer; its swap decides which
                // texture ID goes back to the caller.
                m_nRetShareTexId = baseLayer.swapSharedTexture(m_nSharedTextureId, m_nProtectId, m_bShouldCopy);
            }
            else
            {
                m_nRetShareTexId=m_nSharedTextureId;
            }

            // The shown image is replaced only for a non-zero texture ID.
            if (m_nSharedTextureId != 0)
            {
                m_rawImgObj = m_dstRawImg;
            }

            // The waiting caller is released before the layer update and redraw, so it blocks only
            // for the swap itself.
            synchronized (this)
            {
                notifyAll();
            }

            // A zero ID swaps but neither rebinds the image nor redraws.
            if (m_nSharedTextureId == 0)
            {
                return;
            }

            if (baseLayer != null)
            {
                baseLayer.setRawImg(m_rawImgObj);
            }

            m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
            requestRender();
        }
    }

    /**
     * Touch handling runs in this order: the gesture detector first, then the manual state machine
     * driven by m_msInitParams, where pan, pinch and keypoint drag each re-save start state on
     * entry.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (!m_bProcessTouch)
        {
            return false;
        }
        else if (m_bNeedCalcMatrix || isAnimRunning())
        {
            // While a matrix is pending or an animation runs, touches are consumed without effect,
            // so gestures cannot race with them.
            return true;
        }
        else if (mGesture != null && mGesture.onTouchEvent(e))
        {
            // When the detector consumes an event, such as a double tap's second down, the manual
            // handling below is skipped.
            return true;
        }

        int curX = (int) e.getX(), curY = (int) e.getY();
        int nPoiCount = e.getPointerCount();
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (m_msInitParams != null)
                {
                    // A keypoint drag ends by hiding the magnifier before reset, because
                    // hideMagnifier reads the selected ID and last point that reset clears.
                    if (m_msInitParams.isKeyPointMove())
                    {
                        hideMagnifier(e);
                        m_msInitParams.reset();
                    }
                    else
                    {
                        m_msInitParams.reset();
                        // After a pan or pinch the image settles to its fit position, possibly
                        // animated.
                        autoAdjustShow();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // A second finger ends the current gesture so the next move enters pinch mode
                // afresh.
                if (nPoiCount >= 2)
                {
                    resetTouchTrack(e);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            {
                // Lifting one finger of a pinch resets the state, so the next single-finger move
                // re-saves a pan start at the remaining finger instead of jumping.
                if (m_msInitParams != null && !m_msInitParams.isKeyPointMove())
                {
                    m_msInitParams.reset();
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
            {
                // Every new touch begins in ACTION_NONE; the hit test may then switch it to a
                // keypoint drag.
                saveMSInitParams(AnimationValues.ACTION_NONE, e);
                hitTestKeyPoints(e);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (m_msInitParams != null && m_msInitParams.isKeyPointMove())
                {
                    // Once the drag has started, moves of less than 2 px on both axes are ignored.
                    if (m_msInitParams.lastValid())
                    {
                        // 只要前一个点和当前的点不等就处理
                        if (Math.abs(curX - m_msInitParams.m_nLastX) < 2 &&
                            Math.abs(curY - m_msInitParams.m_nLastY) < 2)
                        {
                            return true;
                        }
                        movingKeyPointBy(e, false);
                        return true;
                    }
                    // 如果是初始状态，并且时间至少间隔200ms，认为是第一次进入状态
                    if (e.getEventTime() > m_msInitParams.m_lPriValue + 200)
                    {
                        // Before the drag starts, a move begins it only after 200 ms since touch
                        // down; a long press can begin it sooner.
                        movingKeyPointBy(e, true);
                    }
                    return true;
                }
                else if (nPoiCount == 1 && m_msInitParams != null)
                {
                    // 如果发现当前已经不是处于移动或触摸移动动画的状态，则重新切换到此种状态
                    if (m_msInitParams.whichAction() != AnimationValues.ACTION_MOVE)
                    {
                        // The first single-finger move only records the pan start; no movement is
                        // applied until the next move.
                        saveMSInitParams(AnimationValues.ACTION_MOVE, e);
                        return true;
                    }
                    // 判断是否需要移动，遵从的原则是：移动至少2个像素
                    if ((!m_msInitParams.lastValid() && (Math.abs(curX - m_msInitParams.m_nFirstX) >= 2 ||
                        Math.abs(curY - m_msInitParams.m_nFirstY) >= 2))
                        || (m_msInitParams.lastValid() && (Math.abs(curX - m_msInitParams.m_nLastX) >= 2 ||
                        Math.abs(curY - m_msInitParams.m_nLastY) >= 2)))
                    {
                        // Offsets are measured from the pan start and applied to the start
                        // snapshot, so the 2 px threshold skips events without losing distance.
                        int xOffset = curX - m_msInitParams.m_nFirstX;
                        int yOffset = curY - m_msInitParams.m_nFirstY;

                        if (m_rawImgObj != null && m_worldTransMatrix != null && m_msInitParams.m_initMatrix != null)
                        {
                            moveImageBy(
                                xOffset,
                                yOffset,
                                m_msInitParams.m_initMatrix,
                                m_msInitParams.m_xOffset,
                                m_msInitParams.m_yOffset
                            );
                            assignMatrix2Render();
                        }

                        m_msInitParams.setLastPoint(curX, curY);
                    }
                    return true;
                }
                else if (nPoiCount >= 2 && m_msInitParams != null && m_msInitParams.m_initMatrix != null)
                {
                    // 如果发现当前已经不是处于两指缩放状态，则重新切换到此种状态
                    if (m_msInitParams.whichAction() != AnimationValues.ACTION_SCALE)
                    {
                        // The first two-finger move only records the pinch start and limits.
                        saveMSInitParams(AnimationValues.ACTION_SCALE, e);
                        break;
                    }

                    int curFirstX = (int) e.getX(0), curFirstY = (int) e.getY(0);
                    int curSecondX = (int) e.getX(1), curSecondY = (int) e.getY(1);

                    // 判断是不是需要触发移动动作
                    boolean bNeedRefresh = true;
                    // A step needs at least 2 px of change on any coordinate of either finger,
                    // measured from the last step or the start.
                    if (m_msInitParams.lastValid())
                    {
                        bNeedRefresh = Math.abs(m_msInitParams.m_nLastX - curFirstX) >= 2 ||
                            Math.abs(m_msInitParams.m_nLastY - curFirstY) >= 2 ||
                            Math.abs(m_msInitParams.m_nLast2X - curSecondX) >= 2 ||
                            Math.abs(m_msInitParams.m_nLast2Y - curSecondY) >= 2;
                    }
                    else
                    {
                        bNeedRefresh = Math.abs(m_msInitParams.m_nFirstX - curFirstX) >= 2 ||
                            Math.abs(m_msInitParams.m_nFirstY - curFirstY) >= 2 ||
                            Math.abs(m_msInitParams.m_nSecondX - curSecondX) >= 2 ||
                            Math.abs(m_msInitParams.m_nSecondY - curSecondY) >= 2;
                    }

                    if (!bNeedRefresh)
                    {
                        return true;
                    }

                    // 先计算当前放大倍数
                    float[] ziCurNewCenter = new float[4];
                    if (!calcCurrentScaleOffset(ziCurNewCenter))
                    {
                        return true;
                    }
                    float fCurScale = ziCurNewCenter[0];
                    // A scale of almost zero would make the scale ratio meaningless, so such moves
                    // are ignored.
                    if (fCurScale <= 1e-05f)
                    {
                        return true;
                    }

                    float newFirLen = (float) Math.sqrt(
                        (curSecondX - curFirstX) * (curSecondX - curFirstX) +
                            (curSecondY - curFirstY) * (curSecondY - curFirstY)
                    );
                    // Midpoint displacement of the two fingers, using integer division.
                    int xOffset = (curSecondX + curFirstX - m_msInitParams.m_nFirstX - m_msInitParams.m_nSecondX) / 2;
                    int yOffset = (curSecondY + curFirstY - m_msInitParams.m_nFirstY - m_msInitParams.m_nSecondY) / 2;
                    float moveDistance = (float) Math.sqrt((xOffset) * (xOffset) + (yOffset) * (yOffset));
                    // Pans when the midpoint moved farther than the finger distance changed;
                    // otherwise zooms. Example: fingers 200 px apart become 260 with the midpoint
                    // moved 10 px, so it zooms by 1.3.
                    if (moveDistance > Math.abs(newFirLen - m_msInitParams.m_fScale))
                    {
                        moveImageBy(
                            xOffset,
                            yOffset,
                            null,
                            0,
                            0
                        );
                    }
                    else
                    {
                        // 计算新的放大倍数
                        float scaleVal = newFirLen / m_msInitParams.m_fScale;
                        // 新规则：当前值小于最小值时，不进行缩小操作
                        calcCurrentScaleOffset(ziCurNewCenter);
                        // Index 1 holds the scale this step would reach, index 2 the lower limit.
                        ziCurNewCenter[1] = ziCurNewCenter[0] * scaleVal;
                        ziCurNewCenter[2] = m_msInitParams.m_fMinScale;
                        if (ziCurNewCenter[1] > m_msInitParams.m_fMaxScale)
                        {
                            // 已超过最大倍数时不再继续放大
                            if (fCurScale > m_msInitParams.m_fMaxScale && scaleVal > 1)
                            {
                                // Growth stops only once the current scale already exceeds the
                                // limit; a step starting below it may still overshoot.
                                scaleVal = 1;
                            }
                        }
                        else if (ziCurNewCenter[1] < ziCurNewCenter[2])
                        {
                            // Below the lower limit the factor is replaced so the result lands
                            // exactly on it. Example: current 0.5, limit 0.4 and ratio 0.6 would
                            // give 0.3, so the factor becomes 0.8.
                            scaleVal = ziCurNewCenter[2] / ziCurNewCenter[0];
                        }
                        // The zoom always starts from this step's snapshot, because the state is
                        // re-saved after every step.
                        m_worldTransMatrix.set(m_msInitParams.m_initMatrix);
                        // 再计算最佳显示时的值
                        int initMidX = (m_msInitParams.m_nFirstX + m_msInitParams.m_nSecondX) / 2;
                        int initMidY = (m_msInitParams.m_nFirstY + m_msInitParams.m_nSecondY) / 2;
                        Matrix curImgView = makeImg2ViewMatrix(null);
                        // The fit offset is measured before and after scaling around the starting
                        // finger midpoint, and only its change is applied, so any offset already
                        // present is carried over unchanged.
                        PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);
                        m_worldTransMatrix.postScale(scaleVal, scaleVal, initMidX, initMidY);
                        curImgView = makeImg2ViewMatrix(null);
                        PointF destOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);
                        if (destOffset != null && bestShowOffset != null)
                        {
                            m_worldTransMatrix.postTranslate(
                                destOffset.x - bestShowOffset.x,
                                destOffset.y - bestShowOffset.y
                            );
                        }
                    }
                    // 直接设置矩阵
                    assignMatrix2Render();

                    // 重新缓存两次点击保存的参数
                    m_msInitParams.reset();
                    // Re-saving from this event makes the next step relative to this one,
                    // including a fresh finger distance and fresh limits.
                    saveMSInitParams(AnimationValues.ACTION_SCALE, e);
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Ends whatever gesture is tracked; a keypoint drag also hides the magnifier and reports
     * onEndDrag.
     */
    public void resetTouchTrack(final MotionEvent e)
    {
        if (m_msInitParams != null)
        {
            if (m_msInitParams.isKeyPointMove())
            {
                hideMagnifier(e);
            }
            m_msInitParams.reset();
        }
    }

    /**
     * 直接设置指定关键点的图像坐标
     *
     * @param keyPointID
     * @param imgX
     * @param imgY
     * @see #getKeyPoint(int)
     */
    private void directAdjustKP(int keyPointID, int imgX, int imgY)
    {
        // setKeyPoints merges, so a one-entry array moves this keypoint and leaves the others
        // alone.
        SparseArray<Point> sparseArray = new SparseArray<Point>();
        sparseArray.put(keyPointID, new Point(imgX, imgY));
        setKeyPoints(sparseArray);
    }

    /**
     * 将关键点移动到指定的图像坐标，距离较远时使用动画
     *
     * @param keyPointID
     * @param imgX
     * @param imgY
     */
    public void animAdjustKeyPoints(int keyPointID, int imgX, int imgY)
    {
        // Leaves when the ID is unknown.
        if (m_opeKeyPoints == null || m_opeKeyPoints.get(keyPointID) == null)
        {
            return;
        }

        Point curPoint = m_opeKeyPoints.get(keyPointID);
        int dx = curPoint.x - imgX;
        int dy = curPoint.y - imgY;
        // Moves of more than 5 px animate for 300 ms. Example: dx 3 and dy 4 give exactly 5, so
        // the point is set directly.
        if ((long) Math.sqrt(dx * dx + dy * dy) > 5L)
        {
            // Keypoint animations carry no matrix; each frame calls directAdjustKP with the ID
            // from m_fScale and truncated coordinates.
            AnimationValues startVal = new AnimationValues(AnimationValues.ACTION_MOVE_KEYPOINT, null);
            startVal.m_xOffset = curPoint.x;
            startVal.m_yOffset = curPoint.y;
            startVal.m_fScale = keyPointID;

            AnimationValues endVal = new AnimationValues(AnimationValues.ACTION_MOVE_KEYPOINT, null);
            endVal.m_xOffset = imgX;
            endVal.m_yOffset = imgY;
            endVal.m_fScale = startVal.m_fScale;

            startAnimation(startVal, endVal);
        }
        else
        {
            directAdjustKP(keyPointID, imgX, imgY);
        }
    }

    /**
     * 仅设置适配区域，不改变当前显示
     *
     * @param curFitRect
     */
    public void onlySettingFitRect(final Rect curFitRect)
    {
        // Only the fit manager's active region changes; the shown matrix stays as it is.
        m_showFitRgnMgr.setActiveFaceRect(curFitRect);
    }

    /**
     * 显示移动到指定的区域，尽可能显示到指定区域
     *
     * @param showFitRect
     */
    public void showFitRect(Rect showFitRect)
    {
        onlySettingFitRect(showFitRect);
        // 如果不可以分配矩阵
        if (!isCanAssignMatrix())
        {
            // While the view is hidden or has no size, the fit is postponed and applied by
            // doWhenSizeChanged or onVisibilityChanged.
            m_bNeedCalcMatrix = true;
            return;
        }

        // 计算偏移
        float[] centerPosition = new float[4];
        if (m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), centerPosition))
        {
            show2ScaleOffset(centerPosition[0], centerPosition[1], centerPosition[2]);
        }
    }

    /**
     * 以指定相对比例缩放图像并以指定的偏移量进行偏移
     *
     * @param fScale 相对缩放倍数
     * @param m_xOffset x方向偏移
     * @param m_yOffset y方向偏移
     */
    private void show2ScaleOffset(final float fScale, final float m_xOffset, final float m_yOffset)
    {
        // Changes are relative to the current world matrix; large ones animate from identity
        // values, small ones are applied at once.
        if (isDoAnimation(fScale, m_xOffset, m_yOffset))
        {
            Matrix lastMatrix = new Matrix(m_worldTransMatrix);
            AnimationValues startVal = new AnimationValues(AnimationValues.ACTION_ZOOM, lastMatrix);
            startVal.m_xOffset = 0;
            startVal.m_yOffset = 0;
            startVal.m_fScale = 1;

            AnimationValues endVal = new AnimationValues(AnimationValues.ACTION_ZOOM, lastMatrix);
            endVal.m_xOffset = m_xOffset;
            endVal.m_yOffset = m_yOffset;
            endVal.m_fScale = fScale;

            startAnimation(startVal, endVal);
        }
        else
        {
            m_worldTransMatrix.postScale(fScale, fScale);
            m_worldTransMatrix.postTranslate(m_xOffset, m_yOffset);
            assignMatrix2Render();
        }
    }

    /**
     * 判断是否需要进行动画复原
     *
     * @param scale
     * @param m_xOffset
     * @param m_yOffset
     * @return
     */
    private static boolean isDoAnimation(float scale, float m_xOffset, float m_yOffset)
    {
        scale = Math.abs(scale);
        m_xOffset = Math.abs(m_xOffset);
        m_yOffset = Math.abs(m_yOffset);

        // Examples: scale 1.05 with offsets 3 and 4 does not animate; an offset of 6, or a scale
        // of 0.85, does.
        return m_xOffset > 5 || m_yOffset > 5 || scale < 0.9f || scale > 1.1f;
    }

    /**
     * Settles the image after a release using the whole-image fit, ignoring the active region.
     */
    private void autoAdjustShow()
    {
        float[] autoCenter = new float[4];
        if (!m_showFitRgnMgr.calcScaleOffset(null, autoCenter))
        {
            return;
        }
        // 松手后自动调整
        float preScale = autoCenter[0];
        // A relative factor below 1 is raised to 1, so settling never shrinks the image; it only
        // enlarges an image smaller than the fit and corrects its position.
        if (preScale < 1)
        {
            preScale = 1;
        }
        // 再计算下一步显示参数
        Matrix curImgView = makeImg2ViewMatrix(null);
        PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, preScale);
        // Small changes skip the animation; they are applied only if the scale differs by more
        // than 0.001 or an offset reaches 1 px. Example: scale 1.05 and offset (3,0) is applied at
        // once.
        if (!isDoAnimation(preScale, bestShowOffset.x, bestShowOffset.y))
        {
            if (preScale < 0.999f || preScale > 1.001f ||
                Math.abs(bestShowOffset.x) >= 1 ||
                Math.abs(bestShowOffset.y) >= 1)
            {
                m_worldTransMatrix.postScale(preScale, preScale);
                m_worldTransMatrix.postTranslate(bestShowOffset.x, bestShowOffset.y);
                assignMatrix2Render();
            }
        }
        else
        {
            // Larger changes animate from the current matrix to the target.
            Matrix lastMatrix = new Matrix(m_worldTransMatrix);
            AnimationValues startVal = new AnimationValues(AnimationValues.ACTION_ZOOM, lastMatrix);
            startVal.m_xOffset = 0;
            startVal.m_yOffset = 0;
            startVal.m_fScale = 1;

            AnimationValues endVal = new AnimationValues(AnimationValues.ACTION_ZOOM, lastMatrix);
            endVal.m_xOffset = bestShowOffset.x;
            endVal.m_yOffset = bestShowOffset.y;
            endVal.m_fScale = preScale;

            startAnimation(startVal, endVal);
        }
    }

    /**
     * 进行放大复原动画
     *
     * @param scaleUP
     */
    private void animationShowTo(final float scaleUP, final float desX, final float desY)
    {
        // scaleUP is an absolute scale, so it is divided by the current scale to get the relative
        // factor. Example: current 2 and target 3 give 1.5.
        float[] autoCenter = new float[4];
        if (!calcCurrentScaleOffset(autoCenter))
        {
            return;
        }
        float preScale = autoCenter[0];
        float zoomScale = scaleUP / preScale;
        Matrix szMatrix = makeImg2ViewMatrix(null);
        szMatrix.postScale(zoomScale, zoomScale);
        // 下面需要计算当前中心点的新的屏幕坐标
        int[] centerPoint = new int[2];
        // The image point (desX, desY) is mapped through the scaled matrix and then shifted onto
        // the screen center.
        getScreenCenterViewCoord(centerPoint);
        autoCenter[0] = desX;
        autoCenter[1] = desY;
        szMatrix.mapPoints(autoCenter, 0, autoCenter, 0, 1);
        // 计算偏移
        float xOffset = centerPoint[0] - autoCenter[0];
        float yOffset = centerPoint[1] - autoCenter[1];
        // 应用偏移到当前的矩阵，计算当前位偏移
        szMatrix.postTranslate(xOffset, yOffset);
        // The fit correction is measured on the already centered matrix and added to the centering
        // shift.
        PointF bestShowOffset = m_showFitRgnMgr.calcOffsetForBestShowBy(szMatrix, null);
        // 应用偏移
        show2ScaleOffset(zoomScale, bestShowOffset.x + xOffset, bestShowOffset.y + yOffset);
    }

    /**
     * 获取当前显示比例以及屏幕中心点对应的图像坐标
     * @param ziCurNewCenter 最终结果返回，[0]为比例，[1]、[2]为图像坐标
     * @return true:成功，false:失败
     */
    public boolean getScreenCenterImgPosScale(float[] ziCurNewCenter)
    {
        // Output format: [0] the current scale, [1] and [2] the image point under the screen
        // center, the same layout the start arrays of animSetImageObj use.
        if (ziCurNewCenter == null || ziCurNewCenter.length < 3)
        {
            return false;
        }
        int[] centerPoint = new int[2];
        getScreenCenterViewCoord(centerPoint);
        // 计算当前放大系数
        if (!calcCurrentScaleOffset(ziCurNewCenter))
        {
            return false;
        }
        // 下面使用当前的整图参数对控件窗口位置进行映射变换处理
        Matrix szMatrix = makeImg2ViewMatrix(null);
        Matrix szInv = new Matrix();
        if (!szMatrix.invert(szInv))
        {
            return false;
        }
        ziCurNewCenter[1] = centerPoint[0];
        ziCurNewCenter[2] = centerPoint[1];
        // Maps one point starting at index 1 in place, leaving the scale at index 0 untouched.
        szInv.mapPoints(ziCurNewCenter, 1, ziCurNewCenter, 1, 1);
        return true;
    }

    /**
     * Screen center minus the view's position on screen gives that center in view coordinates.
     * Example: a 1080x1920 screen with the view at (0,200) gives (540,760).
     */
    private void getScreenCenterViewCoord(int[] centerPoint)
    {
        // 将屏幕中心换算到控件坐标系
        getLocationOnScreen(centerPoint);
        centerPoint[0] = m_nScreenWidth / 2 - centerPoint[0];
        centerPoint[1] = m_nScreenHeight / 2 - centerPoint[1];
    }

    /**
     * Starts a 300 ms animation over the given start and end AnimationValues. A running keypoint
     * animation is ended, so the point jumps to its target, while others are cancelled where they
     * stand. If an Exception is thrown nothing is stored; any other Throwable stores the animator
     * and rethrows.
     */
    private void startAnimation(Object... objs)
    {
        ValueAnimator tempAn = null;
        try
        {
            if (isAnimRunning())
            {
                AnimationValues curValue = (AnimationValues) m_lastUsedAnimator.getAnimatedValue();
                // 关键点移动时不可以被中断
                if (curValue != null && curValue.m_nAction == AnimationValues.ACTION_MOVE_KEYPOINT)
                {
                    m_lastUsedAnimator.end();
                }
                else
                {
                    m_lastUsedAnimator.cancel();
                }

                m_lastUsedAnimator = null;
            }

            // The varargs array is passed as the animator's key values, so callers give exactly a
            // start and an end value.
            tempAn = ValueAnimator.ofObject(new MyValueEvaluator(), objs);
            tempAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    AnimationValues curVal = (AnimationValues) animation.getAnimatedValue();
                    if (curVal == null)
                    {
                        return;
                    }
                    final float m_fScale = curVal.m_fScale, m_xOffset = curVal.m_xOffset, m_yOffset = curVal.m_yOffset;
                    switch (curVal.m_nAction)
                    {
                        case AnimationValues.ACTION_ZOOM:
                        {
                            // Each zoom or pan frame starts again from the snapshot, so
                            // interpolated values are absolute and frames do not compound.
                            if (curVal.m_initMatrix != null)
                            {
                                m_worldTransMatrix.set(curVal.m_initMatrix);
                            }

                            m_worldTransMatrix.postScale(m_fScale, m_fScale);
                            m_worldTransMatrix.postTranslate(m_xOffset, m_yOffset);
                            assignMatrix2Render();
                            break;
                        }
                        case AnimationValues.ACTION_MOVE:
                        {
                            if (curVal.m_initMatrix != null)
                            {
                                m_worldTransMatrix.set(curVal.m_initMatrix);
                            }
                            m_worldTransMatrix.postTranslate(m_xOffset, m_yOffset);
                            assignMatrix2Render();
                            break;
                        }
                        case AnimationValues.ACTION_MOVE_KEYPOINT:
                        {
                            directAdjustKP((int) m_fScale, (int) m_xOffset, (int) m_yOffset);
                            break;
                        }
                    }
                }
            });
            tempAn.setDuration(300);
            tempAn.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        catch (Throwable t)
        {
            if (tempAn != null)
            {
                m_lastUsedAnimator = tempAn;
            }
            throw t;
        }
        m_lastUsedAnimator = tempAn;
    }

    public boolean isAnimRunning()
    {
        return m_lastUsedAnimator != null && m_lastUsedAnimator.isRunning();
    }

    /**
     * 计算当前控件的居中缩放情况
     *
     * @param curNewCenter
     * @return
     */
    public boolean calcCurrentScaleOffset(float[] curNewCenter)
    {
        // Delegates to the fit manager; callers read the current absolute scale from index 0.
        return m_showFitRgnMgr.calcCurrentScaleOffset(curNewCenter);
    }

    @Override
    public Matrix makeImg2ViewMatrix(Matrix toViewMatrix)
    {
        // Delegates to the fit manager; the argument may be null.
        return m_showFitRgnMgr.makeImg2ViewMatrix(toViewMatrix);
    }

    /**
     * 获取当前控件显示尺寸，宽
     *
     * @return
     */
    @Override
    public int getCtrlWidth()
    {
        return getWidth();
    }

    /**
     * 获取当前控件显示尺寸，高
     *
     * @return
     */
    @Override
    public int getCtrlHeight()
    {
        return getHeight();
    }

    /**
     * 刷新指定区域的图片数据，curImgRect为空时刷新整幅图片
     *
     * @param curImgRect 表征当前等待刷新的图像区域。如果为空，则表明刷新整副图片
     */
    @Override
    public void refreshByRect(final Rect curImgRect)
    {
        // The image rect is mapped to its view bounding box, rounded outward and widened by 1 px.
        // Example: (10.4, 20.6, 50.2, 60.0) gives (9, 19, 52, 61). A visible area redraws the
        // whole view; an invisible one only updates the texture.
        final Rect curViewRect;
        if (curImgRect != null)
        {
            Matrix szMatrix = makeImg2ViewMatrix(null);
            RectF newRect = new RectF(curImgRect);
            NewBoundsAfterTransform(szMatrix, newRect);
            curViewRect = new Rect();
            curViewRect.left = (int) Math.floor(newRect.left) - 1;
            curViewRect.top = (int) Math.floor(newRect.top) - 1;
            curViewRect.right = (int) Math.ceil(newRect.right) + 1;
            curViewRect.bottom = (int) Math.ceil(newRect.bottom) + 1;

            Rect tempRect = new Rect(0, 0, getWidth(), getHeight());
            if (!curViewRect.intersect(tempRect))
            {
                curViewRect.set(0, 0, 0, 0);
            }
            else
            {
                // 区域可见时刷新整个视图
                curViewRect.set(0, 0, getWidth(), getHeight());
            }
        }
        else
        {
            curViewRect = new Rect(0, 0, getWidth(), getHeight());
        }

        pickBackgroundColor();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                GLIVLayer baseMapLayer = null;
                if (m_layerManager != null)
                {
                    // The texture update is queued even when nothing visible will redraw.
                    baseMapLayer = m_layerManager.findLayerByType(1);
                }
                if (baseMapLayer != null)
                {
                    baseMapLayer.updateRenderTexture(curImgRect);
                }
                if (curViewRect != null && !curViewRect.isEmpty())
                {
                    m_ctrlDirtyRect.union(curViewRect);
                    requestRender();
                }
            }
        });
    }

    /**
     * Sets the fit region, then switches through setPriImageObj and blocks until the render thread
     * has swapped. A null image keeps the current one and only resets the view; clearImageObj
     * removes it.
     */
    @Override
    public synchronized void setImageObj(RawImage rawImageObj, final Rect curFitRect)
    {
        if (curFitRect != null)
        {
            m_SelectedFaceRect.set(curFitRect);
        }
        else
        {
            m_SelectedFaceRect.set(0, 0, 0, 0);
        }
        setPriImageObj(rawImageObj, null, true);
    }

    /**
     * 动画切换到当前的图片对象，使用同一张大图，在图片切换时使用
     *
     * @param rawImageObj
     * @param startPosition
     * @param endPosition
     */
    public synchronized void animSetImageObj(
        RawImage rawImageObj,
        final float[] startPosition,
        final float[] endPosition
    )
    {
        // With neither position this is a plain switch without a fit region.
        if (startPosition == null && endPosition == null)
        {
            // 匹配普通的设置方法
            setImageObj(rawImageObj, null);
            return;
        }
        if (startPosition == null || startPosition.length < 3)
        {
            return;
        }
        if (endPosition != null && endPosition.length < 3)
        {
            return;
        }

        // Six slots: start scale and image point, then the end ones, which default to the start
        // when no end is given.
        float[] someCacheParams = new float[6];
        System.arraycopy(startPosition, 0, someCacheParams, 0, 3);
        if (endPosition != null)
        {
            System.arraycopy(endPosition, 0, someCacheParams, 3, 3);
        }
        else
        {
            someCacheParams[3] = someCacheParams[0];
            someCacheParams[4] = someCacheParams[1];
            someCacheParams[5] = someCacheParams[2];
        }
        // An animated switch clears any fit region, so the cached positions alone decide the view.
        m_SelectedFaceRect.set(0, 0, 0, 0);
        setPriImageObj(rawImageObj, someCacheParams, true);
    }

    /**
     * 动画切换到当前的图片对象，使用同一张大图，在图片切换时使用
     *
     * @param dstRawImgObj
     * @param startEndPosition
     * @param curSelectedFaceRect
     */
    public synchronized void animSetImageObj(
        final RawImage dstRawImgObj, final float[] startEndPosition, final Rect curSelectedFaceRect
    )
    {
        float[] someCacheParams = null;
        if (startEndPosition != null && startEndPosition.length >= 3)
        {
            // Only the first three values are kept, so after the switch GLDrawEndTask settles on
            // the fit region instead of animating to an end point.
            someCacheParams = Arrays.copyOf(startEndPosition, 3);
        }
        if (curSelectedFaceRect != null)
        {
            m_SelectedFaceRect.set(curSelectedFaceRect);
        }
        else
        {
            m_SelectedFaceRect.set(0, 0, 0, 0);
        }
        setPriImageObj(dstRawImgObj, someCacheParams, true);
    }

    /**
     * 清除资源和图像数据
     */
    @Override
    public synchronized void clearImageObj()
    {
        // Nothing to clear when no image is shown.
        if (m_rawImgObj == null)
        {
            return;
        }

        m_SelectedFaceRect.set(0, 0, 0, 0);
        // createIfNull false lets the null image stick.
        setPriImageObj(null, null, false);
    }

    /**
     * 在渲染线程中切换当前图像，并等待切换完成
     *
     * @param rawImgObj
     * @param someCacheParams
     * @param createIfNull
     */
    private synchronized void setPriImageObj(RawImage rawImgObj, final float[] someCacheParams, boolean createIfNull)
    {
        // Swaps the image on the render thread and waits for it, then rebuilds the view state on
        // the calling thread. The fit rect is copied before locking, and an empty one becomes
        // null. Holding m_SelectedFaceRect before queueing means the render task's notify can only
        // run after wait releases it. This must not be called on the GL thread, which would then
        // wait on itself.
        if (createIfNull && rawImgObj == null)
        {
            rawImgObj = RawImageObj();
        }
        final RawImage curImgObj = rawImgObj;

        final Rect curSelectedRect;
        if (!m_SelectedFaceRect.isEmpty())
        {
            curSelectedRect = new Rect(m_SelectedFaceRect);
        }
        else
        {
            curSelectedRect = null;
        }

        synchronized (m_SelectedFaceRect)
        {
            boolean canSubTask = canSendTask2GLThread();
            if (canSubTask)
            {
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The render thread swaps the image and tells the layer manager, so no
                        // frame sees the new image with the old layers.
                        m_rawImgObj = curImgObj;
                        if (m_layerManager != null)
                        {
                            m_layerManager.baseMapRawImgChanged(m_rawImgObj, false);
                        }

                        synchronized (m_SelectedFaceRect)
                        {
                            m_SelectedFaceRect.notify();
                        }
                    }
                });
            }
            else
            {
                m_rawImgObj = curImgObj;
                if (m_layerManager != null)
                {
                    m_layerManager.baseMapRawImgChanged(m_rawImgObj, false);
                }
            }

            if (canSubTask)
            {
                try
                {
                    // initWhenImgChanged is in the finally block, so it runs even if the wait is
                    // interrupted.
                    m_SelectedFaceRect.wait();
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    // 恢复初始值
                    initWhenImgChanged(someCacheParams, curSelectedRect);
                }
            }
            else
            {
                // 恢复初始值
                initWhenImgChanged(someCacheParams, curSelectedRect);
            }
        }
    }

    /**
     * 设置关键点的普通态和勾选态图片
     *
     * @param curNomlRawImg 普通态的图片
     * @param curChckRawImg 勾选态的图片
     */
    public void setKPNormalCheck(
        final RawImage curNomlRawImg,
        final RawImage curChckRawImg
    )
    {
        // The view size is captured on the calling thread because the task runs on the render
        // thread.
        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_layerManager == null)
                {
                    return;
                }

                KeyPointsLayer kpaLayer = (KeyPointsLayer) m_layerManager.findLayerByType(201);

                if (kpaLayer == null)
                {
                    kpaLayer = new KeyPointsLayer();
                    // A new layer joins the manager only when an image is shown.
                    if (m_rawImgObj != null)
                    {
                        m_layerManager.addLayer(kpaLayer);
                    }
                }
                kpaLayer.setRawImg(curNomlRawImg);
                kpaLayer.setSelectedRawImg(curChckRawImg);
                // 更新显示
                m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                requestRender();
            }
        });
    }

    public void setKeyPointAdjustListener(KeyPointAdjustListener kpEdListener)
    {
        m_kpAdjustListener = kpEdListener;
    }

    public void removeMatrixChangedListener(ShowMatrixChangedListener matrixChangedListener)
    {
        if (m_showMatChangedListener != null)
        {
            m_showMatChangedListener.remove(matrixChangedListener);
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    public void addShowMatrixChangedListener(ShowMatrixChangedListener matrixChangedListener)
    {
        if (m_showMatChangedListener == null)
        {
            m_showMatChangedListener = new CopyOnWriteArrayList<>();
        }
        m_showMatChangedListener.add(matrixChangedListener);
    }

    public void setMagnifier(
        final RawImage originRawImage,
        final RawImage magRawImage
    )
    {
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_magnifierLayer == null)
                {
                    // Created on the render thread at the first call with a 50 dp size; later
                    // calls only replace its images.
                    m_magnifierLayer = new MagnifierLayer(dip2px(50));
                }
                m_magnifierLayer.setMagnifierRes(originRawImage, magRawImage);
            }
        });
    }

    private int dip2px(float dpValue)
    {
        Context context = getContext();
        if (context != null)
        {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; example: 30 dp at density 2.75 gives 82.5 + 0.5, so 83.
            return (int) (dpValue * scale + 0.5f);
        }
        // Without a context the dp value is used as pixels.
        return (int) (dpValue);
    }

    public Point getKeyPoint(int keyPointID)
    {
        if (m_opeKeyPoints == null)
        {
            return null;
        }
        // Returns the cached Point itself, so changing it changes the view's copy.
        return m_opeKeyPoints.get(keyPointID);
    }

    /**
     * 克隆当前的关键点对象，管理权限属于调用者，为了线程安全
     * @return
     */
    public SparseArray<Point> cloneKeyPoints()
    {
        // SparseArray.clone copies its arrays but not the Point objects, which stay shared with
        // the cache.
        return m_opeKeyPoints != null ? m_opeKeyPoints.clone() : null;
    }

    @Override
    public Rect getShadowMargin()
    {
        // Returns the live margin object; a caller that changes it changes the margin.
        return m_shadowMargin;
    }

    @Override
    public RawImage getShadowRawImg()
    {
        return m_shadowRawImg;
    }

    /**
     * 当前不使用背景图片
     *
     * @return 始终返回null
     */
    @Override
    public RawImage getBackgroundRawImg()
    {
        return null;
    }

    /**
     * 当前使用的图片对象
     *
     * @return 返回使用的原始图片对象
     */
    @Override
    public RawImage RawImageObj()
    {
        // Also used by setPriImageObj to keep the current image when asked to switch to null.
        return m_rawImgObj;
    }

    @Override
    public void forStillImgShow()
    {
        if (m_layerManager != null)
        {
            m_layerManager.forStillImgShow();
        }
    }

    @Override
    public void forVideoShow()
    {
        if (m_layerManager != null)
        {
            m_layerManager.forVideoShow();
        }
    }

    public void setTargetRegion(Rect vc, boolean animate)
    {
        // Leaves when the fit manager does not accept the region.
        if (m_showFitRgnMgr == null || !m_showFitRgnMgr.setTargetRegion(vc))
        {
            return;
        }

        boolean imgIsOK = (m_rawImgObj != null && m_rawImgObj.imageWidth() > 0 && m_rawImgObj.imageHeight() > 0);
        if (!imgIsOK)
        {
            return;
        }

        if (isAnimRunning())
        {
            return;
        }

        if (m_msInitParams != null)
        {
            m_msInitParams.reset();
        }

        // 先计算当前尺寸
        float[] curNewCenter = new float[4];
        if (!calcCurrentScaleOffset(curNewCenter))
        {
            return;
        }

        // Fits like a double tap to the active region, but pivots on the center of the fitting
        // bound and never toggles to a zoom-in.
        Rect btMRgn = m_showFitRgnMgr.retrieveFittingBound();
        final float tapX = btMRgn.centerX();
        final float tapY = btMRgn.centerY();
        final Matrix curImgView = makeImg2ViewMatrix(null);
        Matrix viewImgMatrix = new Matrix();
        if (!curImgView.invert(viewImgMatrix))
        {
            return;
        }

        curNewCenter[0] = tapX;
        curNewCenter[1] = tapY;
        viewImgMatrix.mapPoints(curNewCenter, 0, curNewCenter, 0, 1);
        // 再计算最佳显示时的值
        if (!m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curNewCenter))
        {
            return;
        }

        final float showBestScale = curNewCenter[0];
        final float showBestX = curNewCenter[1];
        final float showBestY = curNewCenter[2];

        // Without animation the fit is applied to the world matrix at once.
        if (!animate)
        {
            m_worldTransMatrix.postScale(showBestScale, showBestScale);
            m_worldTransMatrix.postTranslate(showBestX, showBestY);
            assignMatrix2Render();
            return;
        }

        Matrix destMatrix = new Matrix(m_worldTransMatrix);
        AnimationValues startVal, endVal;
        startVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
        startVal.m_xOffset = 0;
        startVal.m_yOffset = 0;
        startVal.m_fScale = 1;

        endVal = new AnimationValues(AnimationValues.ACTION_ZOOM, destMatrix);
        endVal.m_xOffset = showBestX;
        endVal.m_yOffset = showBestY;
        endVal.m_fScale = showBestScale;

        startAnimation(startVal, endVal);
    }

    /**
     * Returns the live matrix; changing it bypasses assignMatrix2Render until the next update.
     */
    @Override
    public Matrix getWorldMatrix()
    {
        return m_worldTransMatrix;
    }

    public void setWorldMatrix(Matrix newWM)
    {
        // An equal matrix causes no redraw.
        if (newWM != null && !m_worldTransMatrix.equals(newWM))
        {
            m_worldTransMatrix.set(newWM);
            // 不再通知监听器
            CopyOnWriteArrayList<ShowMatrixChangedListener> backupList = m_showMatChangedListener;
            // Listeners are detached so matChanged finds null and calls none; finally restores
            // them even if an exception escapes.
            m_showMatChangedListener = null;
            try
            {
                assignMatrix2Render();
            } finally
            {
                m_showMatChangedListener = backupList;
            }
        }
    }

    @Override
    public void setOnDrawEndListener(OnDrawEndListener onDrawEndListener)
    {
        // Null is ignored, and duplicates are not filtered.
        if (onDrawEndListener == null)
        {
            return;
        }

        if (m_onDrawEndListeners == null)
        {
            m_onDrawEndListeners = new CopyOnWriteArrayList<>();
        }
        m_onDrawEndListeners.add(onDrawEndListener);
    }

    @Override
    public void setMinShowType(GLIVMinShowType minShowType)
    {
        // Re-settles the view only when the fit manager accepts the new type and an image is
        // shown.
        if (m_showFitRgnMgr == null || !m_showFitRgnMgr.setMinShowType(minShowType))
        {
            return;
        }

        if (m_rawImgObj == null)
        {
            return;
        }

        autoAdjustShow();
    }

    public void setProcessTouch(boolean bProcessTouch)
    {
        m_bProcessTouch = bProcessTouch;
    }

    public boolean getProcessTouch()
    {
        return m_bProcessTouch;
    }

    public boolean convertView2ImagePts(float[] dst, int dstIndex, float[] src, int srcIndex, int pointCount)
    {
        Matrix szMatrix = makeImg2ViewMatrix(null);
        Matrix szInv = new Matrix();
        // A non-invertible matrix returns false and leaves dst untouched.
        if (!szMatrix.invert(szInv))
        {
            return false;
        }
        szInv.mapPoints(dst, dstIndex, src, srcIndex, pointCount);
        return true;
    }

    /**
     * The view rect becomes its image-space bounding box; it is left unchanged when the matrix
     * cannot be inverted.
     */
    public boolean convertView2ImageRect(RectF newRect)
    {
        boolean bRet = false;
        if (newRect != null)
        {
            Matrix szMatrix = makeImg2ViewMatrix(null);
            Matrix szInv = new Matrix();
            if (szMatrix.invert(szInv))
            {
                bRet = NewBoundsAfterTransform(szInv, newRect);
            }
        }
        return bRet;
    }

    public boolean convertView2ImageRect(Rect newRect)
    {
        boolean bRet = false;
        if (newRect != null)
        {
            Matrix szMatrix = makeImg2ViewMatrix(null);
            Matrix szInv = new Matrix();
            if (szMatrix.invert(szInv))
            {
                RectF tmpRect = new RectF(newRect);
                bRet = NewBoundsAfterTransform(szInv, tmpRect);
                // RectF.round rounds each edge to the nearest integer.
                tmpRect.round(newRect);
            }
        }
        return bRet;
    }

    /**
     * Maps all four corners and takes their bounds, so rotations are handled. Example: (0,0,10,20)
     * rotated 90 degrees about the origin gives (-20,0,0,10). Returns false only for null input.
     */
    public static boolean NewBoundsAfterTransform(
        Matrix transform,
        RectF newRect
    )
    {
        if (transform == null || newRect == null)
        {
            return false;
        }

        final float l = newRect.left;
        final float t = newRect.top;
        final float r = newRect.right;
        final float b = newRect.bottom;
        final float[] vecs = {l, t, r, t, l, b, r, b};
        transform.mapPoints(vecs);
        newRect.left = Math.min(vecs[0], vecs[2]);
        newRect.left = Math.min(vecs[4], newRect.left);
        newRect.left = Math.min(vecs[6], newRect.left);

        newRect.right = Math.max(vecs[0], vecs[2]);
        newRect.right = Math.max(vecs[4], newRect.right);
        newRect.right = Math.max(vecs[6], newRect.right);

        newRect.top = Math.min(vecs[1], vecs[3]);
        newRect.top = Math.min(vecs[5], newRect.top);
        newRect.top = Math.min(vecs[7], newRect.top);

        newRect.bottom = Math.max(vecs[1], vecs[3]);
        newRect.bottom = Math.max(vecs[5], newRect.bottom);
        newRect.bottom = Math.max(vecs[7], newRect.bottom);
        return true;
    }

    @Override
    public void recycleData()
    {
        try
        {
            // Clears the image first, which blocks until the render thread has swapped it out.
            clearImageObj();
            m_drawEndAction.clear();
            if (m_onDrawEndListeners != null)
            {
                m_onDrawEndListeners.clear();
            }
            m_onDrawEndListeners = null;
            m_lastUsedAnimator = null;
            m_showMatChangedListener = null;
            m_kpAdjustListener = null;
            mGesture = null;
            if (m_showFitRgnMgr != null)
            {
                m_showFitRgnMgr.recycle();
            }
            if (m_layerManager != null)
            {
                m_layerManager.recycle();
            }
            if (m_opeKeyPoints != null)
            {
                m_opeKeyPoints.clear();
                m_opeKeyPoints = null;
            }
            if (m_shadowRawImg != null)
            {
                m_shadowRawImg.destroyData();
                m_shadowRawImg = null;
            }
            // The magnifier layer is cleaned but the field keeps the object.
            if (m_magnifierLayer != null)
            {
                m_magnifierLayer.cleanLayer();
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void removeOnDrawEndListener(OnDrawEndListener onDrawEndListener)
    {
        if (m_onDrawEndListeners != null)
        {
            m_onDrawEndListeners.remove(onDrawEndListener);
        }
    }

    /**
     * Null between destroyContext and the next createContext.
     */
    @Override
    public EGLContext getCurGLContext()
    {
        return m_usingGLContext;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        EGLContext destContext = null;
        try
        {
            // Asks for an ES 2 context; if that throws or gives null, it retries without
            // attributes.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            destContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        if (destContext == null)
        {
            try
            {
                destContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        if (destContext != null)
        {
            // On success the renderer is built on the GL thread; the empty dirty rect makes the
            // first frame draw the whole surface.
            createRenderImpl();
            m_ctrlDirtyRect.set(0, 0, 0, 0);
            m_usingGLContext = destContext;
        }
        return destContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        // The context is unpublished first, then the renderer and the layers release their GL
        // objects, and only then is the EGL context destroyed.
        m_usingGLContext = null;
        destroyRenderImpl();
        m_ctrlDirtyRect.set(0, 0, 0, 0);
        try
        {
            if (m_magnifierLayer != null)
            {
                m_magnifierLayer.deviceLost();
            }
            if (m_layerManager != null)
            {
                m_layerManager.deviceLost();
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        egl.eglDestroyContext(display, context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if (m_layerManager != null)
        {
            // A new surface gets fresh textures for the layers and the magnifier.
            m_layerManager.updateRenderTexture();
        }
        if (m_magnifierLayer != null)
        {
            m_magnifierLayer.updateRenderTexture(null);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        // A size change redraws everything and passes the viewport size to the layers.
        m_ctrlDirtyRect.set(0, 0, width, height);
        if (m_layerManager != null)
        {
            m_layerManager.vpSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        drawFrame();
    }

    public void drawFrame()
    {
        // Draws only when an image is shown or no-image rendering is allowed, no matrix is pending
        // and drawing is not paused.
        if ((m_bNoImageRender || m_rawImgObj != null) && !m_bNeedCalcMatrix && !pause.get())
        {
            if (m_rawImgObj != null)
            {
                // 矩阵尚未准备好时不绘制
                if (m_img2ViewMatrix == null || m_invertMatrix == null)
                {
                    // An image is not drawn before the first matrix assignment reaches the render
                    // thread.
                    return;
                }
            }

            int curBgClr = m_nBackgroundClr;
            if (m_ctrlDirtyRect != null && !m_ctrlDirtyRect.isEmpty())
            {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                // 只绘制脏区域，GL坐标系y轴向上
                int scissorBottom = getHeight() - m_ctrlDirtyRect.top - m_ctrlDirtyRect.height();
                // glScissor counts y from the bottom. Example: view height 1000, dirty top 100 and
                // height 200 give a bottom of 700.
                GLES20.glScissor(m_ctrlDirtyRect.left, scissorBottom, m_ctrlDirtyRect.width(), m_ctrlDirtyRect.height());
            }
            else
            {
                // An empty dirty rect draws the whole surface.
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            }

            // Only the RGB bytes of the background color are used; alpha is fixed at 1.
            float clearR = ((curBgClr >> 16) & 0xFF) / 255f;
            float clearG = ((curBgClr >> 8) & 0xFF) / 255f;
            float clearB = (curBgClr & 0xFF) / 255f;

            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glClearColor(clearR, clearG, clearB, 1.0f);
            // The stencil is cleared to 0 because drawSelf marks the magnifier lens with 1.
            GLES20.glClearStencil(0x00);

            int nCleanbits = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT;
            // The coverage buffer bit is added only when the multisample chooser reports coverage
            // antialiasing.
            if (m_kUseMultisampling && m_MultiSampleChooser.usesCoverageAa())
            {
                // GL_COVERAGE_BUFFER_BIT_NV
                nCleanbits |= 0x8000;
            }
            // glClear honours the scissor test, so only the dirty area is cleared.
            GLES20.glClear(nCleanbits);

            if (m_renderImpl != null && m_layerManager != null)
            {
                drawSelf();
                // Draw-end listeners are notified only after frames that drew the layers.
                uiThreadRun(m_drawEndAction);
            }

            // The dirty area is emptied after every frame, so the next frame without updates draws
            // the whole surface.
            m_ctrlDirtyRect.set(0, 0, 0, 0);
        }
    }

    /**
     * When the magnifier is on, three passes are used: the lens shape is written to the stencil,
     * the layers are drawn enlarged inside it, and the normal layers are drawn outside it. The
     * lens itself is drawn last, with the stencil off.
     */
    public void drawSelf()
    {
        boolean bReOpenStencil = false;
        if (m_bDrawMagnifier && m_magnifierLayer != null)
        {
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            bReOpenStencil = true;

            // NEVER with REPLACE writes 1 wherever the lens mask covers, while color writes are
            // off so nothing shows.
            GLES20.glStencilFunc(GLES20.GL_NEVER, 1, 0xff);
            GLES20.glStencilMask(0xff);
            GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);

            // 先执行绘制放大镜的掩码，再处理放大
            GLES20.glColorMask(false, false, false, false);
            boolean canDrawActor = m_renderImpl.drawMagnifier(m_magnifierLayer, true);
            GLES20.glColorMask(true, true, true, true);
            // 在此处执行图像层的绘制，使用放大镜的掩码和图像对其中心位置进行渲染
            if (!canDrawActor || m_img2ViewMatrix == null || m_invertMatrix == null ||
                m_rawImgObj == null)
            {
                // If the mask could not be drawn, or no image or matrix exists, the stencil is
                // dropped and drawing is normal.
                bReOpenStencil = false;
                GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            }
            else
            {
                GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xff);
                GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                Matrix tmpImg2ViewMatrix = new Matrix(m_img2ViewMatrix);

                PointF mgSrcPivot = m_magnifierLayer.getSrcPivot();
                PointF mgDstCenter = m_magnifierLayer.getDstCenter();
                if (mgSrcPivot == null || mgDstCenter == null)
                {
                    bReOpenStencil = false;
                    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                }
                else
                {
                    Matrix dfInvertMatrix = new Matrix();
                    // Doubles the image around the keypoint's view position and moves that point
                    // to the lens center. Example: pivot (300,400) and center (150,150) translate
                    // by (-150,-250).
                    tmpImg2ViewMatrix.postScale(2f, 2f, mgSrcPivot.x, mgSrcPivot.y);
                    float txValue = mgDstCenter.x - mgSrcPivot.x;
                    float tyValue = mgDstCenter.y - mgSrcPivot.y;
                    tmpImg2ViewMatrix.postTranslate(txValue, tyValue);
                    // 放大整个主要内容显示
                    m_layerManager.notifyLayerPrepareRender(dfInvertMatrix, tmpImg2ViewMatrix, m_invertMatrix, m_rawImgObj);
                    // The enlarged pass draws only where the stencil is 1; the layers are then
                    // re-prepared with the normal matrix.
                    m_layerManager.renderLayerWith(m_renderImpl);
                    // 重新将数据变更为正常显示的不变显示
                    m_layerManager.notifyLayerPrepareRender(dfInvertMatrix, m_img2ViewMatrix, m_invertMatrix, m_rawImgObj);
                    // 后续只在放大镜区域以外绘制
                    GLES20.glStencilFunc(GLES20.GL_EQUAL, 0, 0xff);
                    // The normal pass draws only outside the lens.
                    GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                }
            }
        }
        m_layerManager.renderLayerWith(m_renderImpl);
        if (bReOpenStencil)
        {
            // 关闭模板测试后绘制放大镜本身
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            // The lens is drawn on top, with the stencil off.
            m_renderImpl.drawMagnifier(m_magnifierLayer, false);
        }
    }

    private void uiThreadRun(final Runnable action)
    {
        Activity activity = null;
        Context context = getContext();
        if (context != null && context instanceof Activity)
        {
            activity = (Activity) context;
        }

        // Runs the action only when the context is an Activity; otherwise draw-end listeners are
        // not called.
        if (activity != null)
        {
            try
            {
                activity.runOnUiThread(action);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int updateShareTexture(final RawImage dstRawImg, int sharedTexId, int protectId, final boolean bDiretCopy)
    {
        // Without an image on either side the caller gets its own texture ID back.
        if (dstRawImg == null || m_rawImgObj == null)
        {
            return sharedTexId;
        }

        UpdateShareTexTask task = new UpdateShareTexTask(dstRawImg, sharedTexId, protectId, bDiretCopy);
        // The lock is held before queueing, so the task's notifyAll can only run once wait has
        // released it. The caller blocks until the render thread answers, so this must not be
        // called on the GL thread.
        synchronized (task)
        {
            queueEvent(task);
            try
            {
                task.wait();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return task.m_nRetShareTexId;
    }

    /**
     * 图像数据更新后刷新显示
     *
     * @param dstRawImg 发送缓存改变的某个图像
     * @param displayMode
     */
    @Override
    public void updateForeTexture(final RawImage dstRawImg, int displayMode)
    {
        // The same image only needs a full refresh.
        if (dstRawImg == m_rawImgObj)
        {
            refreshByRect(null);
        }
        else if (dstRawImg != null && displayMode == 0 && m_rawImgObj != null)
        {
            final int nCtrlW = getWidth(), nCtrlH = getHeight();
            // A different image with mode 0 replaces the shown one only if its size and
            // orientation match. The caller waits on the image until the render task has decided,
            // and any other mode does nothing.
            synchronized (dstRawImg)
            {
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 必须是原先跟的图像，不能是其他图像
                        if (m_rawImgObj == null || m_rawImgObj.imageHeight() != dstRawImg.imageHeight() ||
                            m_rawImgObj.imageWidth() != dstRawImg.imageWidth() ||
                            m_rawImgObj.getOrientation() != dstRawImg.getOrientation())
                        {
                            synchronized (dstRawImg)
                            {
                                dstRawImg.notifyAll();
                            }
                            return;
                        }
                        // The caller is released right after the swap, before the layer update.
                        m_rawImgObj = dstRawImg;
                        synchronized (dstRawImg)
                        {
                            dstRawImg.notifyAll();
                        }
                        BaseMapLayer baseLayer = null;
                        if (m_layerManager != null)
                        {
                            baseLayer = (BaseMapLayer) m_layerManager.findLayerByType(1);
                        }
                        if (baseLayer != null)
                        {
                            // The shared texture is reset to 0 before the new image is bound.
                            baseLayer.swapSharedTexture(
                                0,
                                0,
                                false
                            );
                            baseLayer.setRawImg(m_rawImgObj);
                        }

                        m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                        requestRender();
                    }
                });

                try
                {
                    dstRawImg.wait();
                } catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * 根据缓存的参数（动画切换参数或当前适配区域）设置世界矩阵
     * @return 是否成功设置
     */
    private boolean assignWorldMatrixByCacheParam()
    {
        // A pending switch scales the world matrix to the cached absolute scale and moves the
        // cached image point onto the screen center; otherwise the active fit region is used.
        // Returns false when neither calculation succeeds.
        float[] curNewCenter = new float[4];
        if (m_bAnimationExchange && m_initScaleSCImgPos != null)
        {
            float[] curTemp = new float[4];
            if (!calcCurrentScaleOffset(curTemp))
            {
                return false;
            }
            // Example: a cached scale of 2 at a current scale of 0.5 gives a factor of 4.
            float scaleAdjust = m_initScaleSCImgPos[0] / curTemp[0];
            m_worldTransMatrix.postScale(scaleAdjust, scaleAdjust);
            Matrix szMatrix = makeImg2ViewMatrix(null);
            curTemp[0] = m_initScaleSCImgPos[1];
            curTemp[1] = m_initScaleSCImgPos[2];
            szMatrix.mapPoints(curTemp);
            int[] centerPoint = new int[2];
            getScreenCenterViewCoord(centerPoint);
            curTemp[0] = centerPoint[0] - curTemp[0];
            curTemp[1] = centerPoint[1] - curTemp[1];
            // Shifts by the gap between the screen center and the mapped image point.
            m_worldTransMatrix.postTranslate(curTemp[0], curTemp[1]);
        }
        else if (m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curNewCenter))
        {
            m_worldTransMatrix.postScale(curNewCenter[0], curNewCenter[0]);
            m_worldTransMatrix.postTranslate(curNewCenter[1], curNewCenter[2]);
        }
        else
        {
            return false;
        }

        assignMatrix2Render();
        return true;
    }

    /**
     * Resets the world matrix and stores the switch positions, three or six values. The matrix is
     * then applied now if possible, otherwise deferred until the view is shown and sized.
     */
    private void initWhenImgChanged(float[] someCacheParams, Rect curSelectedRect)
    {
        // Resets the world matrix and stores copies of the cached positions.
        m_showFitRgnMgr.setActiveFaceRect(curSelectedRect);
        m_worldTransMatrix.reset();
        m_initScaleSCImgPos = null;
        m_bAnimationExchange = false;
        if (someCacheParams != null && someCacheParams.length >= 3)
        {
            m_initScaleSCImgPos = Arrays.copyOf(someCacheParams, someCacheParams.length);
            m_bAnimationExchange = true;
        }

        m_bNeedCalcMatrix = true;
        // m_bNeedCalcMatrix stays true unless the view can take a matrix and the assignment
        // succeeds.
        if (isCanAssignMatrix() && assignWorldMatrixByCacheParam())
        {
            m_bNeedCalcMatrix = false;
        }
        // 如果新设置的RawImage NULL，则也会重新创建透视矩阵
        else if (m_rawImgObj == null)
        {
            // With no image, the matrices are still pushed so the render thread sees the empty
            // state.
            assignMatrix2Render();
        }
    }

    private boolean isCanAssignMatrix()
    {
        int ctrlW = getWidth();
        int ctrlH = getHeight();

        // Only this view's own visibility flag is checked, together with a non-zero size.
        return getVisibility() == VISIBLE &&
            ctrlW > 0 && ctrlH > 0;
    }

    private void doWhenSizeChanged()
    {
        // A pending matrix is applied first; on success drawing resumes.
        if (m_bNeedCalcMatrix)
        {
            final boolean canAssignMatrix = assignWorldMatrixByCacheParam();
            if (canAssignMatrix)
            {
                m_bNeedCalcMatrix = false;
                requestRender();
            }
        }
        else if (m_rawImgObj != null)
        {
            // While a cached switch still waits for its end step, the position is left alone.
            if (m_bAnimationExchange && m_initScaleSCImgPos != null)
            {
                int nLeft = m_initScaleSCImgPos.length;
                if (nLeft >= 3)
                {
                    return;
                }
            }
            // 正在进行缩放动画时不调整
            if (isAnimRunning())
            {
                // A running zoom animation sets its own matrix each frame, so it is not interfered
                // with.
                AnimationValues curValue = (AnimationValues) m_lastUsedAnimator.getAnimatedValue();
                if (curValue != null && curValue.m_nAction == AnimationValues.ACTION_ZOOM)
                {
                    return;
                }
            }
            Matrix curImgView = makeImg2ViewMatrix(null);
            PointF bestShowXY = m_showFitRgnMgr.calcOffsetForBestShowBy(curImgView, null);
            // Otherwise the image is shifted back within its fit bounds for the new size.
            m_worldTransMatrix.postTranslate(bestShowXY.x, bestShowXY.y);
            assignMatrix2Render();
        }
    }

    /**
     * Null removes all keypoints and the layer. Otherwise the entries are merged into
     * m_opeKeyPoints, where a null value deletes that ID. The render task gets separate Point
     * copies, so the two threads never share a Point.
     */
    public void setKeyPoints(SparseArray<Point> keyPoints)
    {
        // 保证主线程发送数据后，渲染线程会有对应的数据缓存
        final SparseArray<Point> curKeyPoints;
        if (keyPoints == null)
        {
            if (m_opeKeyPoints != null)
            {
                m_opeKeyPoints.clear();
            }
            m_opeKeyPoints = null;
            curKeyPoints = null;
        }
        else
        {
            curKeyPoints = new SparseArray<Point>();
            if (m_opeKeyPoints == null)
            {
                m_opeKeyPoints = new SparseArray<Point>();
            }
        }
        if (keyPoints != null)
        {
            int size = keyPoints.size();
            for (int i = 0; i < size; i++)
            {
                Point point = keyPoints.valueAt(i);
                int keyID = keyPoints.keyAt(i);
                if (point != null)
                {
                    Point tmpPoint = new Point(point.x, point.y);
                    m_opeKeyPoints.put(keyID, tmpPoint);
                }
                else
                {
                    m_opeKeyPoints.delete(keyID);
                }
                // Null values are passed on to the layer as null.
                curKeyPoints.put(keyID, point != null ? new Point(point) : null);
            }
        }

        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_layerManager == null)
                {
                    return;
                }

                KeyPointsLayer kpaLayer = (KeyPointsLayer) m_layerManager.findLayerByType(201);
                // 移除图层时
                if (curKeyPoints == null)
                {
                    if (kpaLayer != null)
                    {
                        m_layerManager.removeLayer(kpaLayer);
                        kpaLayer.cleanLayer();
                    }
                }
                else
                {
                    // A new layer joins the manager only when an image is shown.
                    if (kpaLayer == null)
                    {
                        kpaLayer = new KeyPointsLayer();
                        if (m_rawImgObj != null)
                        {
                            m_layerManager.addLayer(kpaLayer);
                        }
                    }

                    //设置关键点
                    int size = curKeyPoints.size();

                    for (int i = 0; i < size; i++)
                    {
                        Point keyPoint = curKeyPoints.valueAt(i);
                        kpaLayer.addKeyPoint(curKeyPoints.keyAt(i), keyPoint);
                    }
                    // The layer is prepared only once the render thread has a matrix.
                    if (m_img2ViewMatrix != null)
                    {
                        kpaLayer.renderPrepare(new Matrix(m_img2ViewMatrix), m_invertMatrix, m_rawImgObj);
                    }
                }
                m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                requestRender();
            }
        });
    }

    public void setShadow(Bitmap bitmap, int shadowLeftW, int shadowTopW, int shadowRightW, int shadowBottomW)
    {
        final Rect margin = new Rect(shadowLeftW, shadowTopW, shadowRightW, shadowBottomW);
        final boolean bRemoveShadow = bitmap == null;
        // The RawImage is built on the calling thread; a null bitmap means remove the shadow.
        final RawImage rawImg = RawImage.createBy(bitmap);

        final int nCtrlW = getWidth(), nCtrlH = getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (bRemoveShadow)
                {
                    m_shadowRawImg = null;
                }
                // 创建失败
                else if (rawImg == null)
                {
                    // A failed conversion changes nothing, margins included.
                    return;
                }
                else
                {
                    m_shadowRawImg = rawImg;
                }
                m_shadowMargin.set(margin.left, margin.top, margin.right, margin.bottom);

                ShadowLayer shadowLayer = null;
                if (m_layerManager != null)
                {
                    shadowLayer = (ShadowLayer) m_layerManager.findLayerByType(-1);
                }
                // A missing shadow layer is added only when there is a shadow image; an existing
                // one gets the new margin and image.
                if (shadowLayer == null)
                {
                    if (m_shadowRawImg != null && m_layerManager != null)
                    {
                        m_layerManager.addShadowLayer();
                    }
                }
                else
                {
                    shadowLayer.setMargin(
                        m_shadowMargin.left,
                        m_shadowMargin.top,
                        m_shadowMargin.right,
                        m_shadowMargin.bottom
                    );
                    shadowLayer.setRawImg(m_shadowRawImg);
                }
                m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                requestRender();
            }
        });
    }

    /**
     * 获取当前适配区域最佳显示时的图像到视图矩阵
     *
     * @return 内部会有一次运算，不适合在绘制周期中获取
     * @see #makeImg2ViewMatrix(Matrix)
     */
    public Matrix curFaceDefaultI2VMatrix()
    {
        // Returns null when the view cannot take a matrix or the fit calculation fails.
        float[] curTemp = new float[4];
        Matrix ziTit = null;
        if (isCanAssignMatrix() && m_showFitRgnMgr != null &&
            m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curTemp))
        {

            // 暂存当前的矩阵
            Matrix preViewMat = m_worldTransMatrix;
            // The world field is swapped for a fitted copy so makeImg2ViewMatrix computes the
            // best-fit matrix; finally restores the original.
            try
            {
                Matrix tmpViewMat = new Matrix(m_worldTransMatrix);
                float scaleAdjust = curTemp[0];
                tmpViewMat.postScale(scaleAdjust, scaleAdjust);
                tmpViewMat.postTranslate(curTemp[1], curTemp[2]);
                m_worldTransMatrix = tmpViewMat;
                ziTit = makeImg2ViewMatrix(null);
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                m_worldTransMatrix = preViewMat;
            }
        }
        return ziTit;
    }

    /**
     * 暂停或恢复绘制
     *
     * @param screenOpen 为true时暂停绘制
     */
    public void pause(boolean screenOpen)
    {
        // While true, drawFrame draws and clears nothing.
        pause.set(screenOpen);
    }


}
