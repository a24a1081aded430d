/*
 * Turns camera preview frames into made-up frames by passing each one through three worker
 * threads: RHMaskProcessor, LiveFlawlessProcessor and GLAlgorithmProcessor. processPreview copies
 * the frame into a pooled RawImage (at most four exist), runs face detection on the calling thread
 * and queues a RequestEntity. The two CPU stages apply skin diagnosis, bronzer, contour,
 * flawless-face and live-filter passes; the GL stage applies real hair, 2D stickers, 3D face paint
 * and video recording. Finished frames either go into the view's shared texture or into
 * mRenderQueue for pickupRawImage. FaceInfo and RawImage objects are recycled through
 * mFaceInfoQueue and mRawImgQueue. Recording is coordinated across threads through bit flags in
 * m_lVariantSavedFlag. initInCameraOpened must run before processPreview, and unInitInCameraClosed
 * stops the threads.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.view.Surface;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.aisg.selfextui.GLBaseView;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.filter.APLLiveFilterHandler;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.MakeupData;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.media.APLSysRecorder;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLContext;

import ui.geometry.Ratio;

/**
 * The constructor is private, so instances come only from createSelf.
 */
public class MirrorEngine {

    /**
     * The body is empty; calling this static method makes the JVM initialize the class, which runs
     * the static block that loads the native libraries.
     */
    public static void loadRelatedSoLib(){};
    //图像回调格式
    private static final int ASVL_PAF_NV12 = 0x801;
    public static final int ASVL_PAF_NV21 = 0x802;

    /***************************************
     *  APL Engine 回调
     ****************************************/
    private LiveFlawlessProcessor mFlawlessProcessor;


    /***************************************
     *  跟踪数据
     ****************************************/
    private APLLiveFaceTracking             mDetector;
    /**
     * Pool of reusable FaceInfo objects, guarded by its own monitor. initInCameraOpened seeds it
     * with three entries, createReqEntity takes from the front and recycleFaceInfo returns entries
     * to it.
     */
    private final ArrayList<FaceInfo>       mFaceInfoQueue = new ArrayList<>();
    /**
     * Set by initInCameraOpened so that the first processPreview call afterwards queues one extra
     * copy of the frame.
     */
    private volatile boolean                m_bFirstFramePrevData;
    private volatile OnFaceTracingListener  mOnFaceTracingListener;


    /********************************
     *  GL Alg 处理
     *********************************/
    private final ArrayList<ProcessThread.RequestEntity>      mRenderQueue = new ArrayList<>();
    /**
     * Free RawImage buffers ready for reuse. m_nRawImgCount counts every buffer created and not
     * yet destroyed, whether it is pooled or in flight, and rawImgFromPoolBy caps that count at 4.
     */
    private final BlockingDeque<RawImage>       mRawImgQueue = new LinkedBlockingDeque<>(4);
    private volatile int m_nRawImgCount;
    volatile GLAlgorithmProcessor mGLAlgProcessor;
    private volatile boolean m_bfp3dMultiSample;
    /**
     * Clockwise rotation from setOrientation. It chooses the mirror axis in copyData2RawImg, is
     * stamped on every frame and is passed to the encoder.
     */
    private volatile int mCWRotateDegree = 270;
    private volatile boolean mbPresentMirror = true;

    /**
     * Recording handshake bits. startRecordMS sets 0x1. prepareGLAlgProcessor replaces 0x1 with
     * 0x4, and from then on frames are tagged for recording. stopRecord sets 0x2. doRecord clears
     * 0x2 and 0x4 once the file ends.
     */
    private final AtomicLong m_lVariantSavedFlag = new AtomicLong(0);

    /**
     * Brightness adjustment applied to every copied frame; both copyData2RawImg and setBrightness
     * touch it under the BriContrast.class lock.
     */
    private BriContrast mBriContrast = new BriContrast();

    /*******************************
     *  美妆参数数据
     *******************************/
    final FlawlessParams                    m_aplFlawlessParam = new FlawlessParams(0);

    /**
     * This class only ever sets it to true, in startLiveSkinDiagnosis; while it is set, face
     * detection runs even when no makeup is active.
     */
    private volatile boolean m_bDoSkinAnalysis;

    /**
     * First pipeline stage. A non-null value also marks the engine as initialized, so a repeated
     * initInCameraOpened call returns early.
     */
    private RHMaskProcessor mRHMaskProcessor;

    /*****************************
     * 实况录制
     ******************************/
    private final APLSysRecorder            m_sysApiRecorder = new APLSysRecorder();
    private volatile OnRecorderListener     mOnRecorderListener;

    /**
     * Created in the constructor and used by both the routing step and the flawless stage to
     * decide and apply the live filter.
     */
    final APLLiveFilterHandler              filterHandler;
    private volatile ShowProcessListener    m_showProcessListener;

    /**
     * Non-null exactly while compare mode is active; it holds the makeup items and style to
     * restore in endCompareMode.
     */
    private CompareModeContext m_compModeContext;

    private volatile FaceInfo m_lastFaceInfo;           // 上一次人脸数据，用于检测比较
    private volatile boolean m_bDrawOLFPtsInFlf;        // flf显示轮廓点
    private volatile FaceInfo m_previewFaceInfo;        // 最后一次预览回调处理过的人脸数据
    /**
     * The class still initializes if a library fails to load, because every Throwable, including
     * link errors, is caught and only printed.
     */
    static
    {
        try{
            APLMakeupConfig.loadRelatedSoLib();
            System.loadLibrary("ArcSoftSpotlight3DStickerFaceShape");
            System.loadLibrary("arcsoft_mirror");
        }catch(Throwable e)
        {
            e.printStackTrace();
        }
    }



    private MirrorEngine()
    {
        filterHandler = APLLiveFilterHandler.createLiveFilter();
    }

    public static MirrorEngine createSelf()
    {
        return new MirrorEngine();
    }


    // 改变美妆样式
    private void changeStyleIdentity(APLMakeupAppProvide.APLStyleIdentity styleIdentity,
                                     int strength,
                                     int baseStrength,
                                     boolean override,
                                     APLConsumer<Boolean> loadParamCB) {
        // Wraps the style and its intensities in MakeupData; loadParamCB is handed to parseStyle
        // to report the load result.
        m_aplFlawlessParam.parseStyle(new MakeupData(styleIdentity, strength, baseStrength, override), loadParamCB);
    }

    // 清除缓存队列
    private void cleanCacheQueue() {
        // Pooled face infos are cleared first, then in-flight entities, then pooled images.
        // cleanRawImgQueue resets the image counter to 0 at the end, whatever cleanRenderQueue
        // decremented it to.
        cleanFaceInfoQueue();
        cleanRenderQueue();
        cleanRawImgQueue();
    }

    /**
     * Pooled FaceInfo objects are recycled outright instead of being returned, which leaves the
     * pool empty; createReqEntity refills it on demand.
     */
    private void cleanFaceInfoQueue() {
        synchronized (mFaceInfoQueue) {
            while (mFaceInfoQueue.size() > 0) {
                FaceInfo faceInfo = mFaceInfoQueue.remove(0);
                if (faceInfo != null) {
                    faceInfo.recycle();
                }
            }
        }
    }

    /**
     * poll can return null if another thread drains the deque between isEmpty and poll, hence the
     * null check.
     */
    private void cleanRawImgQueue() {
        while(!mRawImgQueue.isEmpty()) {
            RawImage rawImg = mRawImgQueue.poll();
            if(rawImg != null) {
                rawImg.destroyData();
            }
        }
        m_nRawImgCount = 0;
    }

    /**
     * Entities still waiting for pickupRawImage own their image and face info. These are destroyed
     * rather than pooled, and the image counter drops under the mRawImgQueue lock, matching
     * rawImgFromPoolBy.
     */
    private void cleanRenderQueue() {
        synchronized (mRenderQueue) {
            while(mRenderQueue.size() > 0) {
                ProcessThread.RequestEntity entity = mRenderQueue.remove(0);
                if (entity != null) {
                    if (entity.rawImg != null) {
                        synchronized (mRawImgQueue) {
                            --m_nRawImgCount;
                        }
                        entity.rawImg.destroyData();
                        entity.rawImg = null;
                    }
                    FaceInfo faceInfo = entity.faceInfo;
                    if (faceInfo != null) {
                        faceInfo.recycle();
                        entity.faceInfo = null;
                    }
                }
            }
        }
    }

    // 拷贝数据并翻转图像
    private RawImage copyData2RawImg(RawImage dstRawImg, byte[] srcData, int width, int height, int fmt) {
        if (dstRawImg.imageWidth() > 0 && dstRawImg.imageHeight() > 0) {
            if (dstRawImg.imageWidth() != width || dstRawImg.imageHeight() != height) {
                dstRawImg.destroyData();
            }
        }

        // Codes 0 and ASVL_PAF_NV21 become FORMAT_NV21 and ASVL_PAF_NV12 becomes FORMAT_NV12; any
        // other value is passed through unchanged.
        switch (fmt) {
            case 0:
                fmt = RawImage.FORMAT_NV21;
                break;
            case ASVL_PAF_NV12:
                fmt = RawImage.FORMAT_NV12;
                break;
            case ASVL_PAF_NV21:
                fmt = RawImage.FORMAT_NV21;
                break;
        }

        // Mirror mode 2 is used for 90 or 270 degree rotation and mode 1 otherwise. For example,
        // the default 270 with mirroring on copies with mode 2, while 0 degrees gives mode 1. With
        // mirroring off the mode is 0.
        int nMirror = 0;
        if (mbPresentMirror)// 图像翻转
        {
            if(mCWRotateDegree == 90 || mCWRotateDegree == 270)
            {
                nMirror = 2;
            }
            else
            {
                nMirror = 1;
            }
        }
        if (!dstRawImg.copyDataWithMirror(srcData, width, height, fmt, nMirror)) {
            dstRawImg.destroyData();
            dstRawImg = null;
        } else {
            // 设置图像方向
            dstRawImg.setOrientation(mCWRotateDegree, false, false);
            // Same lock as setBrightness, so a brightness change cannot interleave with processing
            // a frame.
            synchronized (BriContrast.class)
            {
                mBriContrast.process(dstRawImg);
            }
        }
        return dstRawImg;
    }

    /**
     * Shared base of the CPU stages. destroyEntity frees an entity's image and face info outright,
     * while clearResult returns them to the pools through recycleReqEntity.
     */
    private class PriExtThread extends ProcessThread {
        @Override
        protected void destroyEntity(RequestEntity entity) {
            if (entity == null) {
                return;
            }
            if (entity.rawImg != null) {
                entity.rawImg.destroyData();
                entity.rawImg = null;
            }
            if (entity.faceInfo != null) {
                entity.faceInfo.recycle();
                entity.faceInfo = null;
            }
        }
        @Override
        protected void clearResult(RequestEntity entity) {
            recycleReqEntity(entity);
        }
    }

    /**
     * Takes a FaceInfo from the pool and allocates a fresh one when the pool is empty, so the pool
     * grows with demand. Returns null for a null image or on any exception; createReqEntityBy then
     * returns the image to the pool.
     */
    private ProcessThread.RequestEntity createReqEntity(RawImage rawImg, boolean bFrontCamera, int nSplitPosY) {
        if (rawImg == null) {
            return null;
        }

        ProcessThread.RequestEntity reqEntity = null;
        try
        {
            reqEntity = new ProcessThread.RequestEntity();
            reqEntity.rawImg = rawImg;
            reqEntity.timestamp = System.currentTimeMillis();
            reqEntity.bFrontCamera = bFrontCamera;
            reqEntity.nSplitPosY = nSplitPosY;
            synchronized (mFaceInfoQueue) {
                if (mFaceInfoQueue.isEmpty()) {
                    mFaceInfoQueue.add(new FaceInfo());
                }
                reqEntity.faceInfo = mFaceInfoQueue.remove(0);
            }
        }catch (Exception e)
        {
            reqEntity = null;
        }
        return reqEntity;
    }

    // 与上一次人脸数据比较，相近时沿用上一次的数据
    private void faceInfoCompare(ProcessThread.RequestEntity entity) {
        if (entity.faceInfo == null) {
            return;
        }
        if (m_lastFaceInfo == null) {
            m_lastFaceInfo = new FaceInfo();
            m_lastFaceInfo.copyFrom(entity.faceInfo);
        } else {
            RawImage rawImg = entity.rawImg;
            int tolerance = (rawImg.imageWidth() < 1024 && rawImg.imageHeight() < 1024) ? 5 : 16;
            if (FaceInfo.approximateEqual(entity.faceInfo, m_lastFaceInfo, tolerance)) {
                entity.faceInfo.copyFrom(m_lastFaceInfo);
            } else {
                m_lastFaceInfo.copyFrom(entity.faceInfo);
            }
        }
    }

    /**
     * The listener is notified after the entity is queued, so a pickupRawImage call made from the
     * callback finds it.
     */
    private void postToRender(ProcessThread.RequestEntity entity) {
        synchronized (mRenderQueue) {
            mRenderQueue.add(entity);
        }
        if (m_showProcessListener != null) {
            m_showProcessListener.onProcessFinished();
        }
    }

    /**
     * Creates the GL thread lazily under the parameter lock and tags the entity for recording.
     * Example: with flags 0x1, the compare-and-set moves them to 0x4, queues a null entry and adds
     * mask bit 0x100. Later frames see 0x4 and only add 0x100.
     */
    private void prepareGLAlgProcessor(ProcessThread.RequestEntity entity) {
        synchronized (m_aplFlawlessParam) {
            if (mGLAlgProcessor == null) {
                mGLAlgProcessor = new GLAlgorithmProcessor();
                mGLAlgProcessor.setFp3dHighResTexture(m_bfp3dMultiSample);
            }
            boolean bRH = m_aplFlawlessParam.isDoRealHair(),
                    bRecord = m_sysApiRecorder.isRecording();
            // When no GL effect or recording is active but the GL thread last wrote the view's
            // texture, the view is handed the raw frame, with texture ids 0, so it stops showing a
            // stale effect.
            if (bRH || isDoFPaint3D() || bRecord) {
                if (bRecord) {
                    long variantSavedFlag = m_lVariantSavedFlag.get();
                    if ((variantSavedFlag & 0x1) == 1) {
                        long v = (~0x1) & variantSavedFlag;
                        if (m_lVariantSavedFlag.compareAndSet(variantSavedFlag, 0x4 | v)) {
                            mGLAlgProcessor.addData(null);
                            entity.nDoAlgMask |= 0x100;
                        }
                    } else if ((variantSavedFlag & 0x4) == 0x4) {
                        entity.nDoAlgMask |= 0x100;
                    }
                }
            } else if (mGLAlgProcessor != null && mGLAlgProcessor.m_bUpdatedTexID == true) {
                mGLAlgProcessor.m_bUpdatedTexID = false;
                mGLAlgProcessor.addData(null);
                if (m_showProcessListener != null) {
                    GLBaseView glView = m_showProcessListener.getLivePresentView();
                    if (glView != null) {
                        glView.updateShareTexture(entity.rawImg, 0, 0, false);
                    }
                }
            }
        }
    }

    /**
     * CPU stage that applies 2D makeup to the frame image. m_flEngine is built in the constructor;
     * the bronzer and contour engines are built on first use.
     */
    private class LiveFlawlessProcessor extends PriExtThread {
        private FlawlessEngine      m_flEngine;

        private ContourEngine       mContourEngine;

        private ContourEngine       mBronzerEngine;

        LiveFlawlessProcessor() {
            m_flEngine = new FlawlessEngine(0);
            start();
        }

        @Override
        public void finish() {
            // The thread is finished before the engines it uses are destroyed.
            super.finish();
            if (mBronzerEngine != null) {
                mBronzerEngine.destroy();
                mBronzerEngine = null;
            }
            if(m_flEngine != null)
            {
                m_flEngine.destroy();
                m_flEngine = null;
            }

            if (mContourEngine != null) {
                mContourEngine.destroy();
                mContourEngine = null;
            }
        }

        @Override
        protected void postResult(RequestEntity entity) {
            prepareGLAlgProcessor(entity);

            do {
                if (mGLAlgProcessor == null ||
                        !m_aplFlawlessParam.isDoRealHair()) {
                    break;
                }
                long t1 = System.currentTimeMillis();
                mGLAlgProcessor.otherThreadRHCreateMask(entity);
                long t2 = System.currentTimeMillis();
                if(mOnFaceTracingListener != null){
                    mOnFaceTracingListener.onAlgorithmTime(12, t2-t1);
                }
                entity.nDoAlgMask |= 0x1;
            } while (false);
            entity.nDoAlgMask |= 0x1010;
            mGLAlgProcessor.addData(entity);
        }

        @Override
        protected void processData(RequestEntity entity) {
            do
            {
                if (!isDoBronzer() && !isDoConcealer()) {
                    break;
                }
                // One bronzer engine takes the concealer's light parameters and the bronzer's
                // shadow parameters; either may be null when that item is not valid.
                if (m_aplFlawlessParam != null) {
                    if (mBronzerEngine == null) {
                        mBronzerEngine = new ContourEngine(true);
                    }
                    APLTwiceMultiTemplateColorImpl item = m_aplFlawlessParam.getBronzerItem();
                    APLContourParameter param = convertContourParam(item, ConvertType.ConvertTypeShadow);
                    APLTwiceMultiTemplateColorImpl concealerItem = m_aplFlawlessParam.getConcealerItem();
                    APLContourParameter concealerParam = convertContourParam(concealerItem, ConvertType.ConvertTypeLight);
                    mBronzerEngine.processData(entity.rawImg, entity.faceInfo, concealerParam, param);
                }
            }while (false);

            do
            {
                if(!isDoContour()){
                    break;
                }
                if (m_aplFlawlessParam != null) {
                    if (mContourEngine == null) {
                        mContourEngine = new ContourEngine(false);
                    }
                    APLTwiceMultiTemplateColorImpl item = m_aplFlawlessParam.getContourItem();
                    APLContourParameter shadowParam = convertContourParam(item, ConvertType.ConvertTypeShadow);
                    APLContourParameter lightParam = convertContourParam(item, ConvertType.ConvertTypeLight);
                    mContourEngine.processData(entity.rawImg, entity.faceInfo, lightParam, shadowParam);
                }
            }while (false);

            // The time reported as type 8 is taken even when the flawless pass is skipped, in
            // which case it is near zero.
            long t1 = System.currentTimeMillis();
            do
            {
                if (!isDoFlf()) {
                    break;
                }
                // Parameters must be pushed to native memory before the flawless engine reads them
                // in the next call.
                m_aplFlawlessParam.updateParam2Native(); // 更新美妆参数到工具内存
                m_flEngine.processData(entity.rawImg, entity.faceInfo, m_aplFlawlessParam, m_bDrawOLFPtsInFlf,entity.nSplitPosY, entity.bFrontCamera);
            }while (false);
            long t2 = System.currentTimeMillis();
            if(mOnFaceTracingListener != null){
                mOnFaceTracingListener.onAlgorithmTime(8, t2-t1);
            }

            /* filter processing */
            do{
                if(!isDoLiveFilter()){
                    break;
                }
                filterHandler.processLivePixelBuffer(entity.rawImg, true, null);
            }while(false);
        }

    }

    /*
        返回转换为指定类型的APLContourParameter
     */
    public enum ConvertType {
        ConvertTypeNone(0),
        ConvertTypeLight(1),
        ConvertTypeShadow(2);
         final int val;
        ConvertType(int val){
            this.val = val;
        }
    }

    /**
     * Returns null when the item is null or the requested side is invalid. Otherwise it adds one
     * template per area key for which both the template and the colour load, so the result can
     * hold no templates at all.
     */
    public APLContourParameter convertContourParam(APLTwiceMultiTemplateColorImpl contour, ConvertType convertType) {
        APLLRUCacheObject.APLLRUCacheItemNewContourTemplate templet = null;
        if (contour == null) {
            return null;
        }
        boolean bLightParam = (convertType == ConvertType.ConvertTypeLight);
        if(!contour.isValidItemParam(bLightParam)){
            return null;
        }
        APLContourParameter param = new APLContourParameter();
        for (APLItemsEditSessionInterface.APLMakeupContourAreaType key : contour.areaTypeKeys(bLightParam)) {
            String templateIdentity = contour.templateIdentity(bLightParam, key);
            templet = null;

            // Bronzer items always load the bronzer template, whichever side was asked for. Item
            // types other than the three handled here leave templet null, and their keys are
            // skipped.
            if (contour.getItemType() == APLMakeupItemType.APLMakeupItemType_Bronzer) {
                templet = APLProcessParamDataCache.sharedInstance().loadBronzerTemplateDataByTemplateIdentity(key, templateIdentity, contour.extraTag());
            } else if (contour.getItemType() == APLMakeupItemType.APLMakeupItemType_EyecolorConcealer) {
                APLLRUCacheObject.APLLRUCacheItemContourTemplate oldTemplet = APLProcessParamDataCache.sharedInstance().loadEyecolorConcealerLightTemplateDataByTemplateIdentity(key, templateIdentity, contour.extraTag());
                if(oldTemplet != null) {
                    // The concealer cache returns the older template class, so its images and key
                    // points are rewrapped into the new template type.
                    templet = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(oldTemplet.templateImageModel(), oldTemplet.maskImageModel(), oldTemplet.keyPoints(), false);
               }
            } else if (contour.getItemType() == APLMakeupItemType.APLMakeupItemType_Contour) {
                if (bLightParam) {
                    templet = APLProcessParamDataCache.sharedInstance().loadContourLightTemplateDataByTemplateIdentity(key, templateIdentity, contour.extraTag());
                } else {
                    templet = APLProcessParamDataCache.sharedInstance().loadContourShadowTemplateDataByTemplateIdentity(key, templateIdentity, contour.extraTag());
                }
            }
            APLMakeupColorParamItemImpl color = contour.colorParamItem(bLightParam, key);
            if (templet != null && color != null) {
                param.addTemplate(templet.templateImageModel(), templet.maskImageModel(),
                                    templet.keyPoints(), color.getColorValue(), color.getIntensity(), key);
            }
        }
        return param;
    }

    private boolean isDoBronzer() {
        return m_aplFlawlessParam.isDoBronzer();
    }

    private boolean isDoConcealer() {return m_aplFlawlessParam.isDoConcealer();}

    private boolean isDoContour() {
        return m_aplFlawlessParam.isDoContour();
    }

    private boolean isDoFlf() {
        return m_aplFlawlessParam.isDoFlawlessFace();
    }

    /**
     * GL stage. Mask bits on each entity select work: 0x1 real hair, 0x10 3D face paint, 0x100
     * recording, 0x1000 2D sticker. onDrawFrame renders the effects, and postResult routes the
     * result. m_bTexIdValid records whether the current frame's output is in a GL texture.
     */
    public class GLAlgorithmProcessor extends LiveGLAlgThread
    {
        private LiveGLAlgThread.FP3DParameter m_parameter;
        private LiveGLAlgThread.FP3DParameter m_freckleParameter;
        private LiveGLAlgThread.FP3DParameter m_DimpleParameter;
        private LiveGLAlgThread.FP3DParameter m_beautyspotParameter;

        private APLRealHairParameter m_rhParam;

        private boolean m_bTexIdValid;

        private boolean m_bRecordRenderOK;

        /**
         * The value is in milliseconds; doRecord compares it rounded up to steps of 100 ms to
         * limit countdown callbacks.
         */
        private long m_lRemainingTime; // 录制时，剩余时间(ms)

        /**
         * Set by updateTex2View after the view takes this thread's texture, and cleared by
         * prepareGLAlgProcessor when it hands the view a plain frame.
         */
        volatile boolean m_bUpdatedTexID = false;   // 是否方便外部线程处理

        public GLAlgorithmProcessor()
        {
            start();
        }

        @Override
        protected EGLContext getSharedContext()
        {
            EGLContext egl_ctx = getImgViewContext();
            if(egl_ctx == null)
            {
                egl_ctx = super.getSharedContext();
            }
            return egl_ctx;
        }

        @Override
        protected final boolean isNeedGLContext(ProcessThread.RequestEntity entity){
            boolean bNeedCtx = false;
            do {
                if ((entity.nDoAlgMask & 0x10) == 0x10) {
                    bNeedCtx = isMakeupFP3D();
                }
                if (!bNeedCtx && ((entity.nDoAlgMask & 0x1) == 0x1)) {
                    bNeedCtx = isMakeupRealHair();
                }
                if (!bNeedCtx && ((entity.nDoAlgMask & 0x1000) == 0x1000)) {
                    bNeedCtx = isMakeup2DSticker();
                }
                if (!bNeedCtx && ((entity.nDoAlgMask & 0x100) == 0x100)) {
                    bNeedCtx = m_sysApiRecorder.isRecording();
                }
            }while (false);
            return bNeedCtx;
        }

        @Override
        protected void clearResult(RequestEntity reqEntity) {
            recycleReqEntity(reqEntity);
        }

        @Override
        public void finish()
        {
            super.finish();
            if(m_parameter != null)
            {
                m_parameter.clear();
                m_parameter = null;
            }
            if(m_freckleParameter != null)
            {
                m_freckleParameter.clear();
                m_freckleParameter = null;
            }
            if(m_DimpleParameter != null)
            {
                m_DimpleParameter.clear();
                m_DimpleParameter = null;
            }
            if(m_beautyspotParameter != null)
            {
                m_beautyspotParameter.clear();
                m_beautyspotParameter = null;
            }

            if(m_rhParam != null)
            {
                m_rhParam.clear();
                m_rhParam = null;
            }
        }

        @Override
        protected boolean isMakeupFP3D()
        {
            return isDoFaceshape() || isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)
                    || isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)
                    || isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);
        }

        @Override
        public boolean isDoFaceshape()
        {
            return  m_aplFlawlessParam.isDoFPaint3D();
        }

        @Override
        public boolean isDo3DMakeup(APLMakeupItemType itemType)
        {
            return m_aplFlawlessParam.isDo3DMakeup(itemType);
        }

        @Override
        protected boolean isMakeupRealHair()
        {
            return m_aplFlawlessParam.isDoRealHair();
        }

        @Override
        protected boolean isMakeup2DSticker()
        {
            return m_aplFlawlessParam.isDo2DSticker();
        }

        @Override
        protected Surface getWndSurface()
        {
            Surface surface = null;
            if(m_sysApiRecorder.isRecording()){
                surface = m_sysApiRecorder.getEncodeSurface();
            }else{
                surface = super.getWndSurface();
            }
            return surface;
        }

        @Override
        protected void onDrawFrame(ProcessThread.RequestEntity entity) {
            m_bTexIdValid = false;
            do {
                if((entity.nDoAlgMask & 0x1) == 0x1){
                    doRealHair(entity);
                    Face[] faces = entity.faceInfo.getFaces();
                    if(faces != null && faces.length > 0){
                        if(m_bTexIdValid && (m_aplFlawlessParam.isDo2DSticker() || isDoFPaint3D())){
                            handleRealhairResult(entity.rawImg);
                        }
                    }
                }
                if((entity.nDoAlgMask & 0x1000) == 0x1000){
                    do2DSticker(entity);
                }

                if ((entity.nDoAlgMask & 0x10) == 0x10) {
                    doFacePaint3D(entity);
                }
            }while (false);

            // When recording is allowed, the effect texture goes to the encoder, or the raw frame
            // with texture 0 if no effect produced one. If the recorder has already stopped, the
            // entity is recycled here, and postResult then finds no image and returns.
            m_bRecordRenderOK = false;
            if(isCanRecord(entity)){
                if(m_sysApiRecorder.isRecording()){
                    int nTexID = 0;
                    RawImage rawImage = null;
                    if(m_bTexIdValid){
                        nTexID = getTextureID();
                    }else{
                        rawImage = entity.rawImg;
                    }
                    drawToSurface(nTexID, rawImage, m_sysApiRecorder.isDataMirror());
                    m_bRecordRenderOK = true;
                }else{
                    m_bTexIdValid = false;
                    recycleReqEntity(entity);
                }
            }
        }

        /**
         * Needs bit 0x100. A real-hair frame is recordable only when real hair renders to a
         * texture (m_bRHTexOrImgBuffer true).
         */
        private boolean isCanRecord(ProcessThread.RequestEntity entity){
            boolean bRet = false;
            do{
                if((entity.nDoAlgMask & 0x100) != 0x100){
                    break;
                }
                if((entity.nDoAlgMask & 0x1) == 0x1 &&
                        !m_aplFlawlessParam.m_bRHTexOrImgBuffer){
                    break;
                }
                bRet = true;
            }while (false);
            return bRet;
        }

        /**
         * An empty or null sticker name skips the pass. Otherwise the path is the cache directory
         * plus the name with ".ini" removed, so "cat.ini" resolves to the directory followed by
         * "cat". The pass is timed as type 13.
         */
        private void do2DSticker(ProcessThread.RequestEntity entity){
            String sticker = m_aplFlawlessParam.get2dSticherParam();
            if(TextUtils.isEmpty(sticker)){
                return;
            }
            long t1 = System.currentTimeMillis();
            String path = APLDiskDataCache.getFileDirPath() + sticker.replace(".ini", "");
            boolean valid = spotlight2dSticker(entity.rawImg, entity.faceInfo, path, true);
            if(valid){
                m_bTexIdValid = true;
            }
            do{
                if(mOnFaceTracingListener == null){
                    break;
                }
                long t2 = System.currentTimeMillis();
                mOnFaceTracingListener.onAlgorithmTime(13, t2-t1);
            }while (false);
        }

        /**
         * The four parameter objects are allocated once and refilled every frame. They are cleared
         * after each frame, even when no 3D effect is enabled, so nothing carries into the next
         * frame.
         */
        private void doFacePaint3D(ProcessThread.RequestEntity entity) {
            if (m_parameter == null) {
                m_parameter = new LiveGLAlgThread.FP3DParameter();
            }
            if (m_freckleParameter == null) {
                m_freckleParameter = new LiveGLAlgThread.FP3DParameter();
            }
            if (m_DimpleParameter == null) {
                m_DimpleParameter = new LiveGLAlgThread.FP3DParameter();
            }
            if (m_beautyspotParameter == null) {
                m_beautyspotParameter = new LiveGLAlgThread.FP3DParameter();
            }
            getFP3DParameter(m_parameter, entity.rawImg);//扫脸参数
            get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_Freckle, m_freckleParameter, entity.rawImg);//Freckle 3D
            get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_Dimple, m_DimpleParameter, entity.rawImg);//Dimple 3D
            get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_BeautySpot,m_beautyspotParameter,entity.rawImg);//BeautySpot 3D
            if (isMakeupFP3D()) {
                long t1 = System.currentTimeMillis();
                boolean valid = fp3dMakeup(entity.rawImg, entity.faceInfo, m_parameter, m_freckleParameter,m_DimpleParameter,m_beautyspotParameter,true);
                if(valid){
                    m_bTexIdValid = true;
                }
                do{
                    if(mOnFaceTracingListener == null){
                        break;
                    }
                    long t2 = System.currentTimeMillis();
                    mOnFaceTracingListener.onAlgorithmTime(3, t2-t1);
                }while (false);
            }
            m_parameter.clear();
            m_freckleParameter.clear();
            m_DimpleParameter.clear();
            m_beautyspotParameter.clear();
        }

        /**
         * Success marks the texture valid only in texture mode (flat true). In texture mode, a
         * failure or a missing colour image sends the raw frame to the view instead. The pass is
         * timed as type 4.
         */
        private void doRealHair(ProcessThread.RequestEntity entity){
            if(m_rhParam == null){
                m_rhParam = new APLRealHairParameter();
            }
            m_aplFlawlessParam.getRealHairParams(m_rhParam);

            long t1 = System.currentTimeMillis();
            boolean flat = m_aplFlawlessParam.m_bRHTexOrImgBuffer;
            boolean valid = false;
            if(m_rhParam.colorImage != null &&
                    realHairMakeup(entity.rawImg, flat, entity.faceInfo, m_rhParam)){
                valid = flat;
                m_bTexIdValid = valid;
            } else {
                if(flat && m_showProcessListener != null)
                {
                    GLBaseView glView = m_showProcessListener.getLivePresentView();
                    if(glView != null)
                    {
                        glView.updateShareTexture(entity.rawImg, 0, 0, false);
                    }
                }
            }

            do{
                if(mOnFaceTracingListener == null){
                    break;
                }
                long t2 = System.currentTimeMillis();
                mOnFaceTracingListener.onAlgorithmTime(4, t2-t1);
            }while (false);
            m_rhParam.clear();
        }

        /**
         * A start time of 0 means the encoder has not begun timing, so the countdown is reset to
         * the full duration. The file ends when elapsed time reaches the duration or bit 0x2 is
         * set, and drainEncoder is told to finish in that case.
         */
        private void doRecord(ProcessThread.RequestEntity entity){
            long t1 = System.currentTimeMillis();
            long duration = m_sysApiRecorder.getDurationMs();
            long startTime = m_sysApiRecorder.getStartTimeMs();
            boolean bHandleEnd = false;
            if(startTime != 0){
                if(entity.timestamp - startTime >= duration){
                    bHandleEnd = true;
                }
            }else{
                m_lRemainingTime = duration;
            }
            // 录制时长已到
            boolean bDurationReached = bHandleEnd;

            if(!bHandleEnd){
                if((m_lVariantSavedFlag.get() & 0x2) == 0x2){
                    bHandleEnd = true;
                }
            }
            m_sysApiRecorder.drainEncoder(null, bHandleEnd, 0, false);
            startTime = m_sysApiRecorder.getStartTimeMs();
            if(bDurationReached){
                if(mOnRecorderListener != null){
                    mOnRecorderListener.onRecorder(duration, 0, null);
                }
            }else if(startTime != 0){
                // The countdown is compared in 100 ms steps, rounded up. Example: duration 10000
                // and elapsed 250 give 9750, which is step 98, the same as the previous 9800, so
                // there is no callback. Elapsed 301 gives 9699, step 97, and the listener fires.
                long secondsOld = (m_lRemainingTime+99)/100;
                if(entity.timestamp >= startTime){
                    m_lRemainingTime = duration - (entity.timestamp-startTime);
                }
                long secondsCurrent = (m_lRemainingTime+99)/100;

                RawImage rawImage = null;
                // The frame image is passed only on the first counted frame, and only when no
                // texture holds the output.
                if((m_lRemainingTime == duration) && !m_bTexIdValid){
                    rawImage = entity.rawImg;
                }
                if((m_lRemainingTime == duration) || (secondsOld != secondsCurrent)){
                    if(mOnRecorderListener != null){
                        mOnRecorderListener.onRecorder(duration, m_lRemainingTime, rawImage);
                    }
                }
            }
            // Bits 0x2 and 0x4 are cleared before the encoder is released. releaseRecord(true)
            // reports -1 to the listener. The GL queue is then cleared and a null entry queued.
            if(bHandleEnd){
                long variant = m_lVariantSavedFlag.get();
                long newVariant = variant & ~(0x6);
                m_lVariantSavedFlag.set(newVariant);
                releaseRecord(true);
                clearQueue();
                addData(null);
            }
            do{
                if(mOnFaceTracingListener == null){
                    break;
                }
                long t2 = System.currentTimeMillis();
                mOnFaceTracingListener.onAlgorithmTime(9, t2-t1);
            }while (false);

        }

        /**
         * glFinish blocks until this thread's GL commands complete, so the view reads a finished
         * texture. In non-flat mode the texture id returned by the view is taken over as this
         * thread's texture.
         */
        private void updateTex2View(ProcessThread.RequestEntity entity, boolean flatBuffer){
            long t1 = System.currentTimeMillis();
            RawImage previewRawImg = null;
            if(m_showProcessListener != null){
                GLBaseView glView = m_showProcessListener.getLivePresentView();
                if(glView != null){
                    previewRawImg = glView.RawImageObj();
                    GLES10.glFinish();
                    int nTextID = glView.updateShareTexture(entity.rawImg, getTextureID(), get2dStickerTextureID(), flatBuffer);
                    if(!flatBuffer){
                        reassignTexId(nTextID);
                    }
                    // Decides which image returns to the pool. Example: the view held A and the
                    // frame carries B. If the view now holds B, A goes back to the pool; if it
                    // still holds A, B does. With no view, the frame's own image is returned.
                    if(glView.RawImageObj() != entity.rawImg){
                        previewRawImg = entity.rawImg;
                    }
                    m_bUpdatedTexID = true;
                }
            }
            // 更新预览数据
            updatePreviewFaceInfo(entity);
            long t2 = System.currentTimeMillis();
            if(mOnFaceTracingListener != null){
                mOnFaceTracingListener.onAlgorithmTime(10, t2-t1);
            }
            if(previewRawImg == null) {
                previewRawImg = entity.rawImg;
            }

            recycleFaceInfo(entity);
            pushRawImg2Queue(previewRawImg);
        }

        /**
         * Reset rather than left stale when the entity has no face info or the copy fails.
         */
        private void updatePreviewFaceInfo(ProcessThread.RequestEntity entity){
            if(m_previewFaceInfo == null) {
                m_previewFaceInfo = new FaceInfo();
            }
            if(entity.faceInfo == null || !m_previewFaceInfo.copyFrom(entity.faceInfo)){
                m_previewFaceInfo.reset();
            }
        }

        @Override
        protected void postResult(RequestEntity entity) {
           if(entity == null){
               return;
           }
           RawImage rawImage = entity.rawImg;
           if(rawImage == null){
               return;
           }
            // The encoder is drained before the entity is routed and possibly recycled.
            if(m_bRecordRenderOK){
                doRecord(entity);
                m_bRecordRenderOK = false;
            }
            int doAlgMask = entity.nDoAlgMask;
            entity.nDoAlgMask = 0;
            boolean bRealHair = ((doAlgMask & 0x1) == 0x1);
            // Routing: texture output goes to the view. Real hair in buffer mode goes back to
            // mFlawlessProcessor. Real hair that was switched off meanwhile is recycled.
            // Everything else waits in mRenderQueue.
            if(m_bTexIdValid){
                updateTex2View(entity, bRealHair);
                m_bTexIdValid = false;
            }else if(bRealHair && !m_aplFlawlessParam.m_bRHTexOrImgBuffer) {
                mFlawlessProcessor.addData(entity);
            } else if(bRealHair && !isMakeupRealHair()){
                updatePreviewFaceInfo(entity);
                recycleReqEntity(entity);
            } else{
                postToRender(entity);
                updatePreviewFaceInfo(entity);
            }
        }

    } /************** end GLAlgorithmProcessor*****************************/

    /**
     * Unsaved recordings are aborted before the encoder is released. The listener gets -1 only
     * when a recording was running and bSaveFile is true.
     */
    private void releaseRecord(boolean bSaveFile){
        boolean bRecording = m_sysApiRecorder.isRecording();
        if(bRecording && !bSaveFile){
            m_sysApiRecorder.abortRecord();
        }
        m_sysApiRecorder.releaseEncoder();

        do{
            if(!bRecording || mOnRecorderListener == null || !bSaveFile){
                break;
            }
            mOnRecorderListener.onRecorder(m_sysApiRecorder.getDurationMs(), -1, null);
        }while(false);
    }

    /**
     * Must run on the main thread. It refuses when compare mode is already on or the style is
     * unchanged, and it does not switch style when there are no current items. Otherwise it
     * snapshots the items and applies the new style at default intensities with override. It
     * returns true as soon as the context exists, before completed fires.
     */
    public boolean beginCompareMode(APLMakeupAppProvide.APLStyleIdentity styleIdentity, APLConsumer<Boolean> completed)
    {
        DebugAssert.debug_MainThreadCall_Assert();
        do{
            if (isComparing()) {
                return false;
            }
            // 风格编号相同
            if(APLMakeupItem.whetherSameObject(styleIdentity, m_aplFlawlessParam.currentStyleIdentity())){
                return false;
            }
            m_compModeContext = CompareModeContext.createContext(m_aplFlawlessParam.getCurMakeupItems(), m_aplFlawlessParam.currentStyleIdentity());
            do {
                if (m_compModeContext == null) {
                    break;
                }
                changeStyleIdentity(styleIdentity, MakeupData.DEFAULT_INTENSITY, MakeupData.DEFAULT_BASE_INTENSITY, true, completed);
            }while (false);
        }while (false);
        return isComparing();
    }

    public MakeupItemDictionary cloneCurMakeupItems() {
        return m_aplFlawlessParam.cloneCurMakeupItems();
    }
    public boolean isComparing() {
        return m_compModeContext != null;
    }

    /**
     * Restores the snapshot with no callback and drops the context; when not comparing it does
     * nothing.
     */
    public void endCompareMode() {
        DebugAssert.debug_MainThreadCall_Assert();
        if (isComparing()) {
            m_aplFlawlessParam.replaceMakeupItems(m_compModeContext.m_srcMakeupItems, m_compModeContext.m_srcStyleId, null);
            m_compModeContext.recycle();
            m_compModeContext = null;
        }
    }

    /**
     * recycle may run twice if it was already called explicitly; it nulls the brightness object
     * and the compare context, so their second pass is skipped.
     */
    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class CompareModeContext {
        private MakeupItemDictionary m_srcMakeupItems;
        private APLMakeupAppProvide.APLStyleIdentity m_srcStyleId;

        /**
         * Returns null when there are no current items; otherwise it builds a new dictionary from
         * them with MakeupItemDictionary's constructor.
         */
        static CompareModeContext createContext(MakeupItemDictionary curMakeupItems, APLMakeupAppProvide.APLStyleIdentity styleIdentity) {
            CompareModeContext context = null;
            if (curMakeupItems == null) {
                return context;
            }
            context = new CompareModeContext();
            context.m_srcMakeupItems = new MakeupItemDictionary(curMakeupItems);
            context.m_srcStyleId = styleIdentity;
            return context;
        }

        void recycle() {
            if (m_srcMakeupItems != null) {
                m_srcMakeupItems.clear();
            }
            m_srcMakeupItems = null;
            m_srcStyleId = null;
        }
    }
    /*
       =======================================
       ================= API =================
       =======================================
    */
    public void initInCameraOpened(APLLiveFaceTracking faceTracking, UserData userData, Context context) {
        if(mRHMaskProcessor != null){
            return;
        }
        updateFaceTracker(faceTracking, userData, context);
        mFaceInfoQueue.add(new FaceInfo());
        mFaceInfoQueue.add(new FaceInfo());
        mFaceInfoQueue.add(new FaceInfo());
        mRawImgQueue.clear();
        m_nRawImgCount = 0;
        m_lastFaceInfo = null;
        m_lVariantSavedFlag.set(0);
        m_aplFlawlessParam.clearCacheMakeupParam();
        mRHMaskProcessor = new RHMaskProcessor();
        mFlawlessProcessor = new LiveFlawlessProcessor();
        m_bFirstFramePrevData = true;
        m_previewFaceInfo = null;
    }

    /**
     * Threads stop in pipeline order before the tracker is released. The recording is released
     * without saving, so no -1 callback is sent.
     */
    public void unInitInCameraClosed() {
        if (mRHMaskProcessor != null) {
            mRHMaskProcessor.finish();
            mRHMaskProcessor = null;
        }

        if (mFlawlessProcessor != null) {
            mFlawlessProcessor.finish();
            mFlawlessProcessor = null;
        }

        if (mGLAlgProcessor != null) {
            mGLAlgProcessor.finish();
            mGLAlgProcessor = null;
        }

        if (mDetector != null) {
            mDetector.uninit();
            mDetector = null;
        }

        if (m_lastFaceInfo != null) {
            m_lastFaceInfo.recycle();
            m_lastFaceInfo = null;
        }

        if(m_previewFaceInfo != null){
            m_previewFaceInfo.recycle();
            m_previewFaceInfo = null;
        }
        releaseRecord(false);
        cleanCacheQueue();
        m_aplFlawlessParam.clearCacheMakeupParam();
    }

    /**
     * The previous tracker is uninitialized first; faceTracking must be non-null, since init is
     * called on it directly.
     */
    public void updateFaceTracker(APLLiveFaceTracking faceTracking, UserData userData, Context context) {
        if(mDetector != null){
            mDetector.uninit();
        }
        mDetector = faceTracking;
        mDetector.init(0,context, userData);
    }
    
    public void setShowProcessListener(ShowProcessListener listener) {
        m_showProcessListener = listener;
    }

    /**
     * Frame copying and face detection run on the calling thread. The first frame after init is
     * queued twice; the extra copy skips makeFDOutline and is queued ahead. When no buffer is
     * free, the frame is dropped and the listener is still told processing finished.
     */
    public void processPreview(byte[] data, int width, int height, int format, boolean bFrontCamera, int nSplitPosY)
    {
        ProcessThread.RequestEntity entity = createReqEntityBy(data, width, height, format, bFrontCamera, nSplitPosY);
        if(entity != null)
        {
            if(m_bFirstFramePrevData){
                m_bFirstFramePrevData = false;
                ProcessThread.RequestEntity entityNew = createReqEntityBy(data, width, height, format, bFrontCamera, nSplitPosY);
                if(entityNew != null) {
                    mRHMaskProcessor.addData(entityNew);
                }
            }
            makeFDOutline(entity);
            mRHMaskProcessor.addData(entity);
        }else if (m_showProcessListener != null) {
            m_showProcessListener.onProcessFinished();
        }
    }

    /**
     * pushRawImg2Queue ignores null, so a failed copy and a failed entity are both handled here.
     */
    private ProcessThread.RequestEntity createReqEntityBy(byte[] srcData, int width, int height, int fmt, boolean bFrontCamera, int nSplitPosY)
    {
        RawImage rawImage = rawImgFromPoolBy(srcData, width, height, fmt);
        ProcessThread.RequestEntity entity = createReqEntity(rawImage, bFrontCamera, nSplitPosY);
        if(entity == null) {
            pushRawImg2Queue(rawImage);
        }
        return entity;
    }

    /**
     * A pooled buffer is used when one is available; otherwise a new one is allocated while fewer
     * than 4 exist; otherwise the result is null and the frame is skipped.
     */
    private RawImage rawImgFromPoolBy(byte[] srcData, int width, int height, int fmt)
    {
        RawImage rawImg = null;
        if(!mRawImgQueue.isEmpty()){
            rawImg = mRawImgQueue.poll();
        }
        if(rawImg == null && m_nRawImgCount < 4){
            rawImg = new RawImage();
            ++m_nRawImgCount;
        }
        do
        {
            if(rawImg == null)
            {
                break;
            }
            rawImg = copyData2RawImg(rawImg, srcData, width, height, fmt); // 会自动释放rawImg
            // copyData2RawImg destroyed the buffer, so it no longer counts toward the limit.
            if(rawImg == null){
                synchronized (mRawImgQueue){
                    --m_nRawImgCount;
                }
            }
        }while (false);
        return rawImg;
    }

    /**
     * A null image is ignored.
     */
    public void pushRawImg2Queue(RawImage rawImage){
        if(rawImage != null){
            // The pool holds all 4 images that can be created, so add never finds it full.
            mRawImgQueue.add(rawImage);
        }
    }

    /**
     * Returns null when the queue is empty. The face info goes back to the pool, but the image
     * does not. It counts toward the limit of four until the caller passes it to pushRawImg2Queue.
     */
    public RawImage pickupRawImage(){
        ProcessThread.RequestEntity entity = null;
        synchronized (mRenderQueue)
        {
            if(mRenderQueue.size() > 0) {
                entity = mRenderQueue.remove(0);
            }
        }
        RawImage rawImage = null;
        if(entity != null)
        {
            rawImage = entity.rawImg;
            recycleFaceInfo(entity);
        }
        return rawImage;
    }

    public void setOnFaceTracingListener(OnFaceTracingListener listener){
        mOnFaceTracingListener = listener;
    }

    /**
     * Returns the shared object that the GL thread keeps overwriting, not a copy.
     */
    public FaceInfo getPreviewFaceInfo(){
        return m_previewFaceInfo;
    }

    /**
     * Requires the show listener and its view to be set.
     */
    public RawImage getPreviewRawImage(){
        return m_showProcessListener.getLivePresentView().RawImageObj();
    }

    private void recycleFaceInfo(ProcessThread.RequestEntity entity){
        if(entity.faceInfo != null){
            entity.faceInfo.reset();
            synchronized (mFaceInfoQueue) {
                mFaceInfoQueue.add(entity.faceInfo);
            }
            entity.faceInfo = null;
        }
    }

    /**
     * Both fields are nulled, so a second call on the same entity returns nothing twice.
     */
    private void recycleReqEntity(ProcessThread.RequestEntity entity){
        if(entity != null){
            pushRawImg2Queue(entity.rawImg);
            entity.rawImg = null;
            recycleFaceInfo(entity);
        }
    }

    /**
     * First stage. postResult reports skin diagnosis, clears the mask and prepares the GL thread.
     * Frames needing neither makeup nor a filter skip the flawless stage and go straight to the GL
     * thread.
     */
    private class RHMaskProcessor extends PriExtThread
    {
        public RHMaskProcessor()
        {
            start();
        }

        @Override
        protected void postResult(ProcessThread.RequestEntity entity)
        {
            // 皮肤诊断
            if (m_bDoSkinAnalysis) {
                doSkinDiagnosis(entity);
            }
            entity.nDoAlgMask = 0;
            prepareGLAlgProcessor(entity);
            if(!entity.bNeedMakeup && !filterHandler.isDoLiveFilter()){
                mGLAlgProcessor.addData(entity);
            }else{
                mFlawlessProcessor.addData(entity);
            }
        }
    }

    private EGLContext getImgViewContext(){
        EGLContext context = null;
        do{
            if(m_showProcessListener == null){
                break;
            }
            GLBaseView glView = m_showProcessListener.getLivePresentView();
            if(glView == null){
                break;
            }
            context = glView.getCurGLContext();
        }while (false);
        return context;
    }

    /**
     * Sets entity.bNeedMakeup as a side effect, which the routing in RHMaskProcessor reads.
     * Detection, timed as type 1, runs only for makeup or skin analysis; otherwise the listener
     * sees the pooled face info unchanged.
     */
    private void makeFDOutline(ProcessThread.RequestEntity entity)
    {
        long t1, t2;
        boolean bDetector = (entity.bNeedMakeup = m_aplFlawlessParam.isDoMakeup()) || m_bDoSkinAnalysis;
        if(!bDetector) // no face detection needed
        {
            if (mOnFaceTracingListener != null) {
                mOnFaceTracingListener.onFaceTracing(entity.faceInfo, entity.rawImg.imageWidth(), entity.rawImg.imageHeight());
            }
        }else{
            RawImage rawImage = entity.rawImg;
            /* face detection*/
            t1 = System.currentTimeMillis();
            mDetector.process(rawImage, entity.faceInfo);
            t2 = System.currentTimeMillis();
            if(mOnFaceTracingListener != null){
                mOnFaceTracingListener.onFaceTracing(entity.faceInfo, entity.rawImg.imageWidth(), entity.rawImg.imageHeight());
                mOnFaceTracingListener.onAlgorithmTime(1, t2-t1);
            }
        }
    }


    /**
     * Uses the default intensities from MakeupData.
     */
    public void setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity, boolean override, APLConsumer<Boolean> loadParamCB) {
        setStyle(styleIdentity, MakeupData.DEFAULT_INTENSITY, MakeupData.DEFAULT_BASE_INTENSITY, override, loadParamCB);
    }


    /**
     * Ignored while compare mode is on, so the compare preview is not overwritten.
     */
    public void setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity,
                        int strength,
                        int baseStrength,
                        boolean override, APLConsumer<Boolean> loadParamCB) {
        if (!isComparing()) {
            changeStyleIdentity(styleIdentity, strength, baseStrength, override, loadParamCB);
        }
    }
    public void setMakeupParamsChangedListener(MakeupParamsChangedListener listener) {
        m_aplFlawlessParam.m_listerParamsChanged = listener;
    }

    /**
     * Outline points are drawn only when the configuration outputs assert messages; otherwise the
     * request is forced off.
     */
    public void setDrawOutlinePts(boolean bDraw){
        if(APLMakeupConfig.sharedInstance().isOutputAssertMsg()){
            m_bDrawOLFPtsInFlf = bDraw;
        }else{
            m_bDrawOLFPtsInFlf = false;
        }
    }

    /**
     * Stored for a GL processor created later and forwarded to an existing one.
     */
    public void setFp3dMultiSample(boolean bFp3dMultiSample){
        m_bfp3dMultiSample = bFp3dMultiSample;
        if(mGLAlgProcessor != null){
            mGLAlgProcessor.setFp3dHighResTexture(m_bfp3dMultiSample);
        }
    }

    public void mergeMBA(byte[] strSrc, APLConsumer<Boolean> completion)
    {
        m_aplFlawlessParam.mergeMBA(strSrc, completion);
    }


    void get3DMakeupParameter(APLMakeupItemType itemType, LiveGLAlgThread.FP3DParameter param3D, RawImage rawImage){
        if(param3D != null){
            m_aplFlawlessParam.get3DMakeupParam(param3D, itemType);
        }
    }

    void getFP3DParameter(LiveGLAlgThread.FP3DParameter param3D, RawImage rawImage){
        if(param3D != null){
            m_aplFlawlessParam.getFP3DParams(param3D);
        }
    }

    public APLMakeupItemEditSession createMakeupItemEditSessionByItemType(APLMakeupItemType itemType){
        return APLMakeupParamFactory.createMakeupEditSessionBy(itemType, m_aplFlawlessParam);
    }

    void savePrevParamForCapture(){
        m_aplFlawlessParam.savePrevParameter();
    }

    public APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity(){
        return m_aplFlawlessParam.currentStyleIdentity();
    }

    public APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType itemType){
        return filterHandler.createEditBehaviorWithType(itemType);
    }

    public boolean isDoLiveFilter(){
        return filterHandler.isDoLiveFilter();
    }

    public void setBrightness(int nValue){
        synchronized (BriContrast.class) {
            mBriContrast.setBrightness(nValue);
        }
    }
    public boolean isDo2dSticker(){
        return m_aplFlawlessParam.isDo2DSticker();
    }

    public boolean isDoRealHair(){
        return m_aplFlawlessParam.isDoRealHair();
    }

    public boolean isMakeuped(){
        return m_aplFlawlessParam.isDoMakeup();
    }

    /**
     * Same conditions as GLAlgorithmProcessor.isMakeupFP3D, read directly from the parameters.
     */
    public boolean isDoFPaint3D(){return m_aplFlawlessParam.isDoFPaint3D() || m_aplFlawlessParam.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle) || m_aplFlawlessParam.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple) || m_aplFlawlessParam.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);}

    public void setExceptMakeupItems(ArrayList<APLMakeupItemType> exceptItems){
        m_aplFlawlessParam.setExceptMakeupItems(exceptItems);
    }

    public void startLiveSkinDiagnosis() {
        if(!m_bDoSkinAnalysis){
            m_bDoSkinAnalysis = true;
        }
    }

    /**
     * The callback fires only when the image, the face info and its faces array are all present;
     * the method returns false on every path.
     */
    private boolean doSkinDiagnosis(final ProcessThread.RequestEntity entity) {
        boolean b = false;
        if (!m_bDoSkinAnalysis || m_showProcessListener == null) {
            return b;
        }
        if(entity.rawImg != null && entity.faceInfo != null && entity.faceInfo.getFaces() != null) {
            m_showProcessListener.onSkinAnalysis(entity.rawImg, entity.faceInfo);
        }
        return b;
    }

    public void setOnRecorderListener(OnRecorderListener listener){
        mOnRecorderListener = listener;
    }

    /**
     * Seconds are converted to milliseconds, so 15 becomes 15000.
     */
    public boolean startRecord(String dstPath,
                            int nImageWidth, int nImageHeight,
                            long seconds,
                            int nBitRate,
                            boolean bSysDataMirror,
                            boolean bRecordAudio) {
        long duration = seconds * 1000;
        return startRecordMS(dstPath, nImageWidth, nImageHeight, duration, nBitRate, bSysDataMirror, bRecordAudio);
    }
    public boolean startRecordMS(String dstPath,
                               int nImageWidth, int nImageHeight,
                               long durationMs,
                               int nBitRate,
                               boolean bSysDataMirror,
                               boolean bRecordAudio) {
        boolean bRet = false;
        do{
            if(m_sysApiRecorder.isRecording()){
                break;
            }
            // When the preview copy already mirrors frames, a requested encoder mirror is turned
            // off so the image is not flipped twice; otherwise bSysDataMirror is kept.
            boolean bDataMirror = (mbPresentMirror && bSysDataMirror) ? false : bSysDataMirror;
            m_sysApiRecorder.setBitRate(nBitRate);
            bRet = m_sysApiRecorder.prepareEncoder(dstPath, new Ratio(nImageWidth, nImageHeight),
                    new Ratio(nImageWidth, nImageHeight), durationMs, mCWRotateDegree,
                    bDataMirror, bRecordAudio);
            if(!bRet) break;
            // Clears the stop and active bits and sets the pending bit. Example: 0x6 becomes 0x1,
            // which prepareGLAlgProcessor then turns into 0x4.
            long dwVariantSavedFlag = m_lVariantSavedFlag.get();
            long newVariant = (dwVariantSavedFlag & (~(0x6))) | 0x1;
            m_lVariantSavedFlag.set(newVariant);
            m_sysApiRecorder.start();
        }while (false);
        return bRet;
    }
    /**
     * Only raises bit 0x2; the file is finished by doRecord on the next recorded frame.
     */
    public void stopRecord(){
        if(!m_sysApiRecorder.isRecording()) {
            return;
        }
        long dwVariantSavedFlag = m_lVariantSavedFlag.get();
        dwVariantSavedFlag |= 0x2;
        m_lVariantSavedFlag.set(dwVariantSavedFlag);
    }

    /**
     * Read on every copy, so a change affects the next copied frame.
     */
    public void setOrientation(boolean bPresentMirror, int cwRotateDegree){
        mCWRotateDegree = cwRotateDegree;
        mbPresentMirror = bPresentMirror;
    }

    /**
     * True makes real hair render to a texture; false makes it write into the image buffer, which
     * sends frames back through the flawless stage.
     */
    public void setRHGLOrImgBuffer(boolean bRHGLOrImg){
        m_aplFlawlessParam.m_bRHTexOrImgBuffer = bRHGLOrImg;
    }

    /**
     * Frees parameters, the compare snapshot and filter behaviours, but does not stop threads;
     * that is left to unInitInCameraClosed.
     */
    public void recycle(){
        if(mBriContrast != null){
            mBriContrast.recycle();
            mBriContrast = null;
        }
        m_aplFlawlessParam.destroy();
        if(m_compModeContext != null) {
            m_compModeContext.recycle();
            m_compModeContext = null;
        }
        filterHandler.destroyBehavior();
    }

    String get2dStickerParameter(){
        return m_aplFlawlessParam.get2dSticherParam();
    }

    /**
     * remainTime is 0 when the duration is reached, -1 after a saved release, and otherwise the
     * remaining milliseconds. rawImage is non-null only on the first counted frame without texture
     * output.
     */
    public interface OnRecorderListener{
        void onRecorder(long duration, long remainTime, RawImage rawImage);
    }

    /**
     * nType codes sent by this class: 1 detection, 3 3D paint, 4 real hair, 8 flawless face, 9
     * recording, 10 view update, 12 real-hair mask, 13 sticker.
     */
    public interface OnFaceTracingListener {
        void onFaceTracing(FaceInfo faceInfo, int nWidth, int nHeight);
        void onAlgorithmTime(int nType, long time);
    }

    /**
     * getLivePresentView may return null; every caller here checks it, except getPreviewRawImage.
     */
    public interface ShowProcessListener{
        void onProcessFinished();

        void onSkinAnalysis(final RawImage rawImg, final FaceInfo faceInfo);

         GLBaseView getLivePresentView();
    }
}
