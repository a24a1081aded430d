/*
 * Wraps a native face-detection result. The native object is created in the constructor and
 * destroyed by recycle or finalization. The face count and Face array are read from native code on
 * first request and cached; -1 marks "not yet read". reset clears both the cache and the native
 * data. copyFrom, recycle and reset synchronize on lock, while the getters do not.
 */
package arcsoft.pssg.engineapi;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class FaceInfo
{
    /**
     * -1 means the native count has not been read yet.
     */
    private int mFaceNum = -1;// 人脸个数
    Object lock = new Object();
    // 人脸列表
    private Face[] mFaces;
    // 记录底层指针，让native的方法能定位到native对象
    private long mNativeInstance;

    public FaceInfo()
    {
        nativeCreate();
    }
    
    /**
     * Copies the native data first and updates the Java cache only when that copy succeeds.
     * Arrays.copyOf copies references, so both objects share the same Face instances.
     */
    public boolean copyFrom(FaceInfo rhs)
    {
        boolean suc;
        synchronized (lock)
        {
            if (rhs != null && rhs.mNativeInstance != 0)
            {
                suc = nativeCopy(rhs.mNativeInstance);
                if (suc)
                {
                    mFaceNum = rhs.mFaceNum;
                    if (rhs.mFaces == null)
                        mFaces = null;
                    else
                        mFaces = Arrays.copyOf(rhs.mFaces, rhs.mFaces.length);
                }
            }
            else
                suc = false;
        }
        return suc;
    }
    
    @Override
    protected void finalize()
    {
        recycle();
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks native code every time and bypasses the cached count.
     */
    public int getFaceInfoNum()
    {
        return nativeGetFaceNum();
    }

    /**
     * Fills the cache through getFaces when the count has not been read.
     */
    public int getFaceNum()
    {
        if (mFaceNum < 0)
        {
            getFaces();
        }
        return mFaceNum;
    }
    
    /**
     * Returns null when the native call fails for that index.
     */
    public float[] getFaceOutlineWith(int index)
    {
        float[] outline = new float[452];
        boolean suc = nativeGetFaceOutlineWith(outline, index);
        return suc ? outline : null;
    }

    /**
     * Allocates 4 ints per face for the rectangles and 1 int per face for the orientation. With 2
     * faces, tmpRoi has 8 ints and face 1 uses tmpRoi[4..7] as left, top, right, bottom. A zero
     * return from nativeGetFaces counts as success; any other value leaves no faces and a count of
     * 0.
     */
    public Face[] getFaces()
    {
        if (mFaceNum == -1)
        {
            mFaceNum = nativeGetFaceNum();
            if (mFaceNum > 0)
            {
                mFaces = new Face[mFaceNum];
                int[] tmpRoi = new int[mFaceNum*4];
                int[] tmpOrien = new int[mFaceNum];
                long ndHdl = nativeGetFaces(tmpRoi, tmpOrien);
                if (ndHdl == 0)
                {
                    for (int i = 0; i < mFaceNum; ++i)
                    {
                        mFaces[i] = new Face();
                        mFaces[i].orientation = tmpOrien[i];
                        mFaces[i].rect = new Rect(tmpRoi[i*4], tmpRoi[i*4+1], tmpRoi[i*4+2], tmpRoi[i*4+3]);
                    }
                }
                else
                {
                    mFaceNum = 0;
                    mFaces = null;
                }
            }
            else
                mFaces = null;
        }
        return mFaces;
    }

    /**
     * The selected index comes from native code and is then looked up in the cached array.
     */
    public Face getSelectedFace()
    {
        final int selectedFaceIndex = nativeGetSelectedFaceIndex();
        return getSelectedFace(selectedFaceIndex);
    }

    /**
     * Yields 3 floats only when native code reports at least one face and the angle query
     * succeeds; otherwise null.
     */
    public float[] getSelectedFaceFaceAngle()
    {
        float[] outline = null;
        // 判断是否存在人脸数据
        int num = nativeGetFaceNum();
        if (num > 0)
        {
            outline = new float[3];
            boolean rst = nativeGetFaceAngle(outline);
            if (!rst)
            {
                outline = null;
            }
        }
        return outline;
    }

    public float[] getSelectedFaceOutline()
    {
        float[] outline = new float[452];
        boolean suc = nativeGetFaceOutline(outline);
        return suc ? outline : null;
    }

    /**
     * Set and read only from Java, with no native counterpart; volatile so other threads see
     * updates.
     */
    private volatile boolean bHasHead;

    public static native boolean approximateEqual(FaceInfo lhs, FaceInfo rhs, int threshold);
    public static native int getSOVerStrList(ArrayList<String> refStrList);

    /**
     * 获取头部信息
     */
    public boolean isbHasHead()
    {
        return bHasHead;
    }

    private native boolean nativeCopy(long rhs);
    private native void nativeCreate();
    private native void nativeDestroy();
    private native boolean nativeGetFaceAngle(float[] outline);
    private native int nativeGetFaceNum();
    public native boolean nativeGetFaceOutline(float[] outline);
    private native boolean nativeGetFaceOutlineWith(float[] outline, int idx);
    private native long nativeGetFaces(int[] outRoiArr, int[] outFaceNums);
    private native int nativeGetSelectedFaceIndex();
    private native void setSelectedFaceIndex(int selectedFaceIndex);

    private native void nativeReset();

    /**
     * Frees only the native object; the cached count and faces stay in place.
     */
    public void recycle()
    {
        synchronized (lock)
        {
            nativeDestroy();
        }
    }
    
    public void reset()
    {
        synchronized (lock)
        {
            mFaceNum = -1;
            mFaces = null;
            nativeReset();
        }
    }
    
    public void setSelectFace(int faceid)
    {
        setSelectedFaceIndex(faceid);
    }

    /**
     * 设置头部信息
     */
    public void setbHasHead(boolean isHead)
    {
         this.bHasHead = isHead;
    }
    
    /**
     * Returns null when there are no faces or the index is not below the face count.
     */
    public Face getSelectedFace(int selectedFaceIndex)
    {
        final Face[] faces = getFaces();
        Face seFace = null;
        if(faces != null && faces.length > selectedFaceIndex) {
            seFace = faces[selectedFaceIndex];
        }
        return seFace;
    }
}
