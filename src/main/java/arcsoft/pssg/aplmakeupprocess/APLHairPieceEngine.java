/*
 * Wraps a native hair-piece engine. createWith creates the native side, and setInputImageModel
 * pushes the photo, face box, roll angle, outline points, hair template and colour. The pan, zoom
 * and adjust calls move the hair's control points, and makeResultImage renders into a
 * caller-supplied image. Every native int result counts as success only when it is 0. The class
 * caches the last accepted template and colour so repeated setup with the same ones is skipped,
 * and cleanMemory destroys the native engine and drops those caches.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class APLHairPieceEngine extends APLBaseEngine
{
	public enum APLHairPieceEngineFingerState
	{
		APLHairPieceEngineFingerState_Down,
		APLHairPieceEngineFingerState_Move,
		APLHairPieceEngineFingerState_UP,
	}	

	/**
	 * cleanMemory checks this to decide whether the native engine still needs destroying; the Java
	 * code here only ever sets it back to 0.
	 */
	private long m_hpEngineNativePtr;

	// 当前处理的图像
	private RawImage m_inputImageModel;

	private APLHairParameter.APLHairTemplateParameter m_templateParam;

	private APLHairParameter.APLHairColorParameter m_colorParam;

	private APLHairPieceEngine()
	{

	}

	/**
	 * Returns null when native creation fails; on success the reference count inherited from
	 * APLBaseEngine starts at 1.
	 */
	public static APLHairPieceEngine createWith()
	{
		APLHairPieceEngine obj = new APLHairPieceEngine();
        // 创建引擎
        if (!obj.hpEngineCreate())
        {
            obj=null;
        }
		else
        {
            obj.m_refCount = 1;
        }

		return obj;
	}

	public boolean setHairControlPoints(int[] cp)
	{
        int ret = setControlPoints(cp);

		return (ret == 0);
	}

	public boolean resetHairControlPoints()
	{
        int ret = setControlPoints(null);

		return (ret == 0);
	}

	public int[] getHairControlPoints()
	{
        return this.getControlPoints();
	}

	// 平移
	public int[] panHairWithOffset(Point point)
	{
        // The point is used as an x and y offset, and a nonzero status returns null instead of the
        // control points.
        int ret = this.panHair(point.x, point.y);
        return (ret == 0) ? this.getControlPoints() : null;
	}

	// 缩放
	public int[] zoomHairMove(Point point)
	{
        // This calls the native zoomHairMove(int, int) overload, not this method, so there is no
        // recursion.
        int ret = this.zoomHairMove(point.x, point.y);
        return (ret == 0) ? this.getControlPoints() : null;
	}

	// 缩放-开始点
	public boolean zoomHairTouch(Point begin, Point end)
	{
        int ret = this.zoomHairTouch(begin.x, begin.y, end.x, end.y);

		return (ret == 0);
	}

	// 调整
	public int[] adjustHairWithPoint(Point point, APLHairPieceEngine.APLHairPieceEngineFingerState fingerState)
	{
        // 引擎的手势状态：按下=1，移动=2，其他=3
        int state = (fingerState == APLHairPieceEngineFingerState.APLHairPieceEngineFingerState_Down) ? 1 :
                    ((fingerState == APLHairPieceEngineFingerState.APLHairPieceEngineFingerState_Move) ? 2 : 3);

        int ret = adjustHair(point.x, point.y, state);
        return (ret == 0) ? this.getControlPoints() : null;
	}

	public boolean setInputImageModel(
	        RawImage inputImage,
            APLFaceModel faceModel, APLFaceOutline faceOutline,
            APLHairParameter.APLHairTemplateParameter hairTemplateParam,
            APLHairParameter.APLHairColorParameter hairColorParam)
	{
	    int ret = -1;

	    // Only the face model, outline and template are required here; inputImage and
	    // hairColorParam are not checked for null.
	    if(faceModel != null && faceOutline != null && hairTemplateParam != null)
        {
            // 输入底图
            ret = setInputImage(inputImage);
            if(ret == 0)
            {
                m_inputImageModel = inputImage;

                // 人脸区域
                Rect faceRect = faceModel.getFaceRect();

                // 角度
                int degree = faceModel.getRollDegree();

                // 轮廓点
                int[] k = faceOutline.getAllIntKeyPoints();

                // The face rectangle and outline are re-sent on every call, even when the template
                // and colour turn out to be unchanged below.
                ret = setFaceInfo(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom, degree, k);
                if(ret == 0)
                {
                    // 模板未变化时，颜色也相同则无需重新设置
                    if(m_templateParam != null && APLHairPieceEngine.isEqualToString(hairTemplateParam.templateIdentity(), m_templateParam.templateIdentity()))
                    {
                        if(APLMakeupItem.whetherSameObject(hairColorParam, m_colorParam))
                        {
                            return true;
                        }
                    }
                    else
                    {
                        Point size = hairTemplateParam.hairSize();
                        if(size != null)
                        {
                            ret = setHairTemplate(
                                    hairTemplateParam.hairImage(),
                                    hairTemplateParam.hairMaskImage(),
                                    hairTemplateParam.controlPoints(),
                                    hairTemplateParam.contourPoints(),
                                    hairTemplateParam.hairBoundEndPtIdx(),
                                    size.x,
                                    size.y);

                            if(ret == 0)
                            {
                                // The template is cached only on success, so after a failure the
                                // next call compares against the last template that was accepted.
                                m_templateParam = hairTemplateParam;
                            }
                        }
                        else
                        {
                            // A template without a size fails the call and leaves the cached
                            // template unchanged.
                            ret = -1;
                        }
                    }

                    if(ret == 0)
                    {
                        if(hairColorParam != null)
                        {
                            ret = setHairColor(hairColorParam.hairColorImage(), hairColorParam.intensity(), hairColorParam.lightStrength());
                        }
                        else
                        {
                            // A null colour parameter is sent as a null image with zero intensity
                            // and zero light strength.
                            ret = setHairColor(null, 0, 0);
                        }

                        if(ret == 0)
                        {
                            m_colorParam = hairColorParam;
                        }
                    }
                }
            }
        }
        else
        {
            DebugAssert.debug_NSParameterAssert(false);
        }

		return (ret == 0);
	}

	/**
	 * Null-tolerant comparison: two nulls count as equal, but one null against a string does not.
	 */
	private static boolean isEqualToString(String l, String r)
    {
        boolean rlt = false;

        if(l == r)
        {
            rlt = true;
        }
        else if(l != null && r != null)
        {
            rlt = l.equals(r);
        }

        return rlt;
    }

	public boolean makeResultImage(RawImage bitmap)
	{
        int ret = makeResultImg(bitmap);

		return (ret == 0);
	}

    @Override
    protected void cleanMemory()
    {
        // Zeroing the pointer after destroy keeps a second cleanMemory call from destroying the
        // native engine twice.
        if (m_hpEngineNativePtr != 0)
        {
            this.hpEngineDestroy();
            m_hpEngineNativePtr = 0;
        }

        // 当前处理的图像
        m_inputImageModel = null;

        m_templateParam = null;

        m_colorParam = null;
    }

    // 创建发型引擎
	private native boolean hpEngineCreate();

	// 销毁发型引擎
	private native void hpEngineDestroy();

	// 设置底图
	private native int setInputImage(RawImage rawImage);

	// 设置人脸信息
	private native int setFaceInfo(int left, int top, int right, int bottom, int rollDegree, int[] k);

	// 设置模板
	private native int setHairTemplate( RawImage hairImage,
										RawImage hairMaskImage,
										int[] controlPoints,
										int[] contourPoints,
										int[] hairBoundEndPtIdx,
										int width,
										int height);

	// 设置发饰颜色
	private native int setHairColor(RawImage hairColorImage, int intensity, int brightness);

	// 设置控制点，传 null 表示重置
	private native int setControlPoints(int[] controlPoints);

	// 平移
	private native int panHair(int x, int y);

	// 缩放
	private native int zoomHairMove(int x, int y);
	// 缩放开始
	private native int zoomHairTouch(int x, int y, int x2, int y2);

	// 调整
	private native int adjustHair(int x, int y, int state);

	// 渲染合成
	private native int makeResultImg(RawImage resultImage);

	// 控制点
	private native int[] getControlPoints();

}
