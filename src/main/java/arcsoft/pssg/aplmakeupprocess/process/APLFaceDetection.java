/*
 * Runs face detection jobs on one shared ProcessThread and reports face sources back through
 * listeners. detectFace and addFaceRect assert a main-thread caller, wrap the image, optional face
 * rect and listener in a ProcessedDataObj, and queue it. FDProcessListener.processData calls the
 * native detector or the native outline fitter and stores the face sources in that object.
 * postResult then hands them to the listener as Success or Fail. The instance must come from
 * sharedInstance, which creates it and starts its thread.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.content.Context;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.ProcessThread;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;

import java.util.ArrayList;

public class APLFaceDetection {
    public static int MAX_FACE_NUM = 10;
    /**
     * Single ProcessThread that receives every queued job; it is created and started once in init.
     */
    private ProcessThread m_procThread;

    private static APLFaceDetection s_instance;
    private APLFaceDetection() {
    }

    public interface FDResultListener {
        void completion(APLMakeupPublic.APLProcessResultType resultType, ArrayList<APLMakeupPublic.APLFaceSource> faceSourceList);
    }
    public interface AddFaceResultListener {
        void completion(APLMakeupPublic.APLProcessResultType resultType, APLMakeupPublic.APLFaceSource faceSource);
    }

    /**
     * One queued job: m_faceRect selects the mode, and m_faceSourceList is filled in processData
     * and read in postResult.
     */
    private static class ProcessedDataObj {
        RawImage m_srcImg;
        Rect m_faceRect; /* nullable */
        Object m_listener; /* FDResultListener/AddFaceResultListener */
        ArrayList<APLMakeupPublic.APLFaceSource> m_faceSourceList; // 内部保持的，类型监听函数定义的类型保持一致
    }

    /**
     * Inner, non-static class, so it can use the outer instance's resource helpers.
     */
    private class FDProcessListener extends ProcessThread.ProcessListener {
        @Override
        public void processData(Object pd) {
            ProcessedDataObj pdo = (ProcessedDataObj)pd;

            Context context = getOutlineInitContext();
            ArrayList<float[]> pointsList = new ArrayList<float[]>();
            ArrayList<float[]> extrasList = new ArrayList<float[]>();
            // Cleared first so a failed run leaves null, which postResult reports as Fail.
            pdo.m_faceSourceList = null;
            // The spotlight resource is loaded for every job and recycled at its end; both it and
            // the context may be null when no resource provider is configured.
            UDWrapper spotlightUdw = getSpotlightPriData();
            UserData spotlightUd = spotlightUdw == null ? null : spotlightUdw.getUserData();

            // A null rect means full-image detection: the native call fills the model list and the
            // points and extras lists.
            if (pdo.m_faceRect == null) {
                ArrayList<APLFaceModel> apllist = new ArrayList<APLFaceModel>();
                FDProcess(pdo.m_srcImg, apllist, pointsList, extrasList, context, spotlightUd);

                int count = apllist.size();
                if (count > 0) {
                    int[] faceRects = new int[count * 4];
                    int[] rollDegrees = new int[count];
                    APLFaceModel[] apls = new APLFaceModel[count];

                    pdo.m_faceSourceList = new ArrayList<APLMakeupPublic.APLFaceSource>();
                    for (int i = 0, offs = 0; i < count; i += 1, offs += 4) {
                        apls[i] = apllist.get(i);
                        rollDegrees[i] = apls[i].getRollDegree();

                        Rect rect = apls[i].getFaceRect();
                        faceRects[offs] = rect.left;
                        faceRects[offs + 1] = rect.top;
                        faceRects[offs + 2] = rect.right;
                        faceRects[offs + 3] = rect.bottom;

                        // The i-th model is paired with the i-th points and extras entries, so the
                        // native call must fill the three lists in the same order and size.
                        APLFaceOutline outline = APLFaceOutline.createWith(pointsList.get(i), extrasList.get(i));
                        APLFaceSourceImpl faceSource = APLFaceSourceImpl.createFaceSourceImpl(apls[i], outline);
                        // Faces whose source cannot be built are skipped, so the list can end up
                        // shorter than count, or even empty.
                        if (null != faceSource) {
                            pdo.m_faceSourceList.add(faceSource);
                        }
                    }
                }
            }
            else{ //If need only add one face
                // Add-face mode: the given rect is passed as left, top, right, bottom with roll 0
                // and a face count of 1, and the model is built from the rect alone.
                int[] rect = {pdo.m_faceRect.left, pdo.m_faceRect.top, pdo.m_faceRect.right, pdo.m_faceRect.bottom};
                int[] rollDegrees = {0};
                APLFaceModel[] faceModel = {new APLFaceModel(pdo.m_faceRect)};

                // Success needs the native call to return true and exactly one points and one
                // extras entry; otherwise m_faceSourceList stays null.
                if (FaceOutline(pdo.m_srcImg, rect, rollDegrees, 1, pointsList, extrasList, context, spotlightUd) &&
                        pointsList.size() == 1 && extrasList.size() == 1) {
                    pdo.m_faceSourceList = new ArrayList<APLMakeupPublic.APLFaceSource>();
                    APLFaceOutline outline = APLFaceOutline.createWith(pointsList.get(0), extrasList.get(0));
                    APLFaceSourceImpl faceSource = APLFaceSourceImpl.createFaceSourceImpl(faceModel[0], outline);
                    if (null != faceSource) {
                        pdo.m_faceSourceList.add(faceSource);
                    }
                }
            }

            if (spotlightUdw != null) {
                spotlightUdw.recycle();
            }
        }

        @Override
        public void postResult(Object pd) {
            ProcessedDataObj pdo = (ProcessedDataObj)pd;

            // The assertion flags a missing listener; the check below still drops the result
            // without any callback.
            DebugAssert.debug_NSParameterAssert(pdo.m_listener != null);
            Object listener = pdo.m_listener;

            if (listener == null) {
                return;
            }

            // Mode and listener type must match: a null rect goes with FDResultListener and a
            // non-null rect with AddFaceResultListener. Any other pairing gets no callback.
            if (pdo.m_faceRect == null && listener instanceof FDResultListener) {
                FDResultListener fdl = (FDResultListener)listener;

                ArrayList<APLMakeupPublic.APLFaceSource> sourceList = pdo.m_faceSourceList;

                // An empty list counts as failure, so Success always carries at least one face.
                if (sourceList != null && sourceList.size() > 0) {
                    fdl.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, pdo.m_faceSourceList);
                }
                else {
                    fdl.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
                }
            }
            else if (pdo.m_faceRect != null && listener instanceof AddFaceResultListener) {
                AddFaceResultListener afrl = (AddFaceResultListener)listener;

                ArrayList<APLMakeupPublic.APLFaceSource> sourceList = pdo.m_faceSourceList;

                if (sourceList != null && sourceList.size() > 0) {
                    // Add-face reports only the first source; processData puts at most one there.
                    afrl.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, pdo.m_faceSourceList.get(0));
                }
                else {
                    afrl.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
                }
            }
        }
    }

    /**
     * Context from the configured resource provider, or null when there is none.
     */
    private Context getOutlineInitContext() {
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        APLMakeupAppProvide.APLResContentProvider cp = config.resContentProvider;
        Context context = null;
        if (cp != null) {
            context = cp.getActivityContext();
        }

        return context;
    }

    private UDWrapper getSpotlightPriData() {
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        APLMakeupAppProvide.APLResContentProvider cp = config.resContentProvider;
        UDWrapper spotlightPriData = null;
        if (cp != null) {
            spotlightPriData = cp.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT);
        }

        return spotlightPriData;
    }

    private void init() {
        m_procThread = new ProcessThread(new FDProcessListener());
        m_procThread.start();
    }

    /**
     * Lazy singleton: creation and thread start happen once under the class lock, and later calls
     * return the same instance.
     */
    public static APLFaceDetection sharedInstance() {
        synchronized(APLFaceDetection.class) {
            if (null == s_instance) {
                s_instance = new APLFaceDetection();
                s_instance.init();
            }
        }

        return s_instance;
    }

    /**
     * The rect is copied, so later changes by the caller do not affect the queued job; srcImg is
     * kept by reference.
     */
    public void addFaceRect(android.graphics.Rect faceRect, RawImage srcImg, AddFaceResultListener listener) {
        DebugAssert.debug_MainThreadCall_Assert();
        // A null listener, a null rect or an empty rect trips the assertion and queues nothing, so
        // the listener is never called.
        if (listener == null || faceRect == null || faceRect.isEmpty()) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }

        ProcessedDataObj pd = new ProcessedDataObj();
        pd.m_faceRect = new android.graphics.Rect(faceRect);
        pd.m_srcImg = srcImg;
        pd.m_listener = listener;
        m_procThread.addData(pd);
    }

    /*
        ProcessedDataObj说明：
        m_srcImg：检测图像
        m_faceRect：null 全脸检测；非null 加脸(faceRect为加脸区域)
        m_listener：FDResultListener/AddFaceResultListener
        m_faceSourceList：检测结构(为APLFaceSourceImpl对象列表)
    */
    public void detectFace(RawImage srcImg, FDResultListener fdListener) {
        DebugAssert.debug_MainThreadCall_Assert();
        if (fdListener == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }

        ProcessedDataObj ocdo = new ProcessedDataObj();
        ocdo.m_faceRect = null;
        ocdo.m_srcImg = srcImg;
        ocdo.m_listener = fdListener;
        m_procThread.addData(ocdo);
    }

    /**
     * Native detector; its results come back only through the list arguments.
     */
    private static native void FDProcess(RawImage srcImage, ArrayList<APLFaceModel> faceModels, ArrayList<float[]> faces_points, ArrayList<float[]> faces_extras, Context context, UserData spotlightUd);

    /**
     * Native outline fitter for nFace rects, four ints each, with their roll degrees; it returns
     * whether it succeeded and fills the points and extras lists.
     */
    public static native boolean FaceOutline(RawImage srcImage, int[] rects, int[] rollDegrees, int nFace, ArrayList<float[]> faces_points, ArrayList<float[]> faces_extras, Context context, UserData spotlightUd);

}
