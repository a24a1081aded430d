/*
 * Runs an off-screen GL processing thread that owns a native renderer and creates the real-hair,
 * 3D face-paint and 2D sticker engines lazily in drawFrame, then hands each request to the
 * subclass's onDrawFrame. GL texture ids are tracked in three structures: an immediate cache, a
 * delay cache keyed by input timestamp, and a set of all ids made. makeTextureId registers new
 * ids, and delCacheTextureId and delTextureId release them through native code. The current output
 * texture m_nTextureID is shared by spotlight2dSticker, realHairMakeup and fp3dMakeup, which may
 * release or hand back the previous texture before producing a new one. deleteGLRes and finish
 * tear down the GL and engine state.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseIntArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import task.ActionQueue;

import com.SelneTix.tools.Logger;

public abstract class LiveGLAlgThread extends GLOffScrnProcessThread {

    /**
     * Textures made through makeTextureId; deleteCacheTexture releases them together. Only ids
     * that glIsTexture accepts at add time are kept.
     */
    private CopyOnWriteArraySet<Integer> cacheTextId = new CopyOnWriteArraySet<>();
    /**
     * Texture id mapped to the input timestamp it was queued with; releaseDelayCacheTextureId
     * frees entries once input has moved more than two avFrameTime away, or all of them on a
     * negative timestamp.
     */
    private ConcurrentMap<Integer, Long> delayCacheTextId = new ConcurrentHashMap<>();
    /**
     * Every id made by makeTextureId and not yet deleted through delTextureId.
     */
    private CopyOnWriteArraySet<Integer> allTextId = new CopyOnWriteArraySet<>();

    private Spotlight2DSticker m_2dsticker;
    /**
     * Last template path given to the sticker engine, so setTemplatePath runs only when the path
     * changes.
     */
    String mStickerTemplate = null;
    /**
     * Last nonzero texture returned by the sticker engine; release paths hand it back with
     * resetEngineTexture instead of treating it as an ordinary texture.
     */
    public int m_2dStickerTextureID = 0;

    /**
     * glIsTexture queries the current context, so this must run on the GL thread; an id it rejects
     * is dropped from the cache instead.
     */
    public void addCacheTextureId(int textureId){
        Logger.logDebug("DIYwei","addCacheTextureId[textureId:"+textureId+"]");
        if (GLES20.glIsTexture(textureId)) {
            cacheTextId.add(textureId);
        }else{
            Logger.logDebug("DIYwei","addCacheTextureId-remove-TextureId[textureId:"+textureId+"]");
            removeCacheTextureId(textureId);
        }
    }

    /**
     * With remove_1frame_ago, first releases other delayed textures carrying the same timestamp or
     * one more than two frame times away, then records this one; re-adding an id overwrites its
     * timestamp.
     */
    public void addDelayCacheTextureId(int textureId,long timeStamp,boolean remove_1frame_ago){
        Logger.logDebug("DIYwei","addDelayCacheTextureId[textureId:"+textureId+",time:"+timeStamp+"]");
        if (GLES20.glIsTexture(textureId)) {
            if (remove_1frame_ago) {
                removeInvalidFrame(textureId, timeStamp);
            }
            delayCacheTextId.put(textureId, timeStamp);
        }else{
            Logger.logDebug("DIYwei","addDelayCache-remove-TextureId[textureId:"+textureId+",time:"+timeStamp+"]");
            removeDelayCacheTextureId(textureId);
        }
    }

    public void removeCacheTextureId(int textureId){
        cacheTextId.remove(textureId);
    }

    public void removeDelayCacheTextureId(int textureId){
        delayCacheTextId.remove(textureId);
    }

    public void deleteCacheTexture(){
        // Iterates over a copy so removals during the loop do not disturb iteration.
        CopyOnWriteArrayList<Integer> iterator = new CopyOnWriteArrayList<>(cacheTextId);
        for (int textureId : iterator){
            // A texture whose deletion fails (glIsTexture still true) stays cached for a later
            // attempt.
            if(delCacheTextureId(textureId)) {
                Logger.logDebug("DIYwei","deleteCacheTexture[textureId:"+textureId+"]");
                removeCacheTextureId(textureId);
            }
        }
    }

    private boolean delayArrival(long currentInputTimestamp,long previousInputTimestamp){
        // Example: avFrameTime 33, timestamps 100 and 170 differ by 70, which exceeds 66, so true.
        // With avFrameTime 0 any difference counts.
        return (Math.abs(currentInputTimestamp - previousInputTimestamp) > (2 * avFrameTime)) ;
    }

    public void releaseDelayCacheTextureId(long currentInputTimestamp){
        for (Map.Entry<Integer,Long> entry : delayCacheTextId.entrySet()) {
            int textureId = entry.getKey();
            long previousInputTimestamp = entry.getValue();
            // A negative timestamp releases every delayed texture regardless of age; entries whose
            // deletion fails stay.
            if (currentInputTimestamp < 0 || delayArrival(currentInputTimestamp, previousInputTimestamp)) {
                if (delCacheTextureId(textureId)) {
                    Logger.logDebug("DIYwei","releaseDelayCacheTextureId[textureId:"+textureId+",time:"+previousInputTimestamp+"]");
                    removeDelayCacheTextureId(textureId);
                }
            }
        }
    }

    private boolean removeInvalidFrame(int textureId,long inputTimestamp){
        for (Map.Entry<Integer,Long> entry : delayCacheTextId.entrySet()) {
            long previousInputTimestamp = entry.getValue().longValue();
            int previousTexture = entry.getKey().intValue();
            // The texture being added is never released by its own insertion.
            if (previousTexture == textureId) {
                continue;
            }
            // An equal timestamp means a second texture for the same input frame, so the older one
            // is released.
            if (inputTimestamp == previousInputTimestamp || delayArrival(inputTimestamp,previousInputTimestamp)) {
                if (delCacheTextureId(previousTexture)) {
                    removeDelayCacheTextureId(previousTexture);
                }
            }
        }
        // The result is always false.
        return false;
    }

    /**
     * Engine paths consult this so a texture still waiting in the delay cache is not deleted
     * early.
     */
    protected boolean isCacheDelayTextureId(int textureId){
        return delayCacheTextId.containsKey(textureId);
    }

    public void otherThreadRHCreateMask(ProcessThread.RequestEntity requestEntity){
        // Shares the object lock with createRHEngine and destroyRHEngine so the engine is created
        // once across threads.
        synchronized (this) {
            if (m_realHairEngine == null) {
                m_realHairEngine = new RealHairEngine();
                m_bCreatedRHEngine = true;
            }
            m_realHairEngine.saveMask2FaceInfo(requestEntity.rawImg, requestEntity.faceInfo);
        }
    }

    private void create2dStickerEngine(Context appContext, ProcessThread.RequestEntity requestEntity) {
        // Created once and sized from the first request image; later size changes do not
        // re-initialise it.
        if (m_2dsticker == null) {
            m_2dsticker = new Spotlight2DSticker();
            m_2dsticker.init(appContext, 0, false, requestEntity.rawImg.imageWidth(), requestEntity.rawImg.imageHeight());
            m_bCreate2dSticker = true;
        }
    }

    private void destroy2dStickerEngine(){
        if (m_2dsticker != null) {
            m_2dsticker.recycle();
            m_2dsticker = null;
        }
    }

    /**
     * Requires m_2dsticker to exist and templatePath to be non-null. With bTex false nothing is
     * processed, and the result only reports whether an output texture is already set.
     */
    public boolean spotlight2dSticker(RawImage rawImg, FaceInfo faceInfo, String templatePath, boolean bTex) {

        int rawImgW = rawImg.imageWidth();
        int rawImgH = rawImg.imageHeight();

        if(bTex){
            if (m_nTextureID != 0) {
                int texSize = 0;
                if(null != m_textureSizeCache){
                    texSize = m_textureSizeCache.get(m_nTextureID);
                }

                // Only FP3D textures have size entries, so a nonzero size marks an FP3D texture,
                // which is dropped here.
                if(0 != texSize){
                    if(!isCacheDelayTextureId(m_nTextureID)) {
                        delTextureId(m_nTextureID);
                    }

                    if(null != m_textureSizeCache) {
                        m_textureSizeCache.delete(m_nTextureID);
                    }

                    m_nTextureID = 0;
                }else if(m_nTextureID != m_2dStickerTextureID) {
                    if(!isCacheDelayTextureId(m_nTextureID)) {
                        delTextureId(m_nTextureID);
                    }
                    m_nTextureID = 0;
                }
            }
        }

        if(!templatePath.equals(mStickerTemplate)) {
            m_2dsticker.setTemplatePath(templatePath);
            mStickerTemplate = templatePath;
        }

        if(bTex) {
            m_nTextureID = m_2dsticker.process(rawImg, faceInfo);
            if (m_nTextureID != 0) {
                // A zero result leaves the previous sticker id in place.
                m_2dStickerTextureID = m_nTextureID;
            }
        }

        return (m_nTextureID != 0);
    }

    /* engine */
    private long m_nativeRenderObjPtr = 0;

    /**
     * Created and destroyed under the object lock.
     */
    private RealHairEngine m_realHairEngine = null;

    /**
     * Work posted here runs on whichever thread drains the queue; delGLRes uses it.
     */
    protected ActionQueue glThreadTask = new ActionQueue();

    /**
     * Current output texture; 0 means none.
     */
    private int m_nTextureID = 0;

    private boolean m_bCreate2dSticker = false;
    private boolean m_bCreatedRHEngine = false;
    /**
     * Set only when both an activity context and model data were available, so drawFrame retries
     * FP3D setup until then.
     */
    private boolean m_bCreatedFP3DEngine = false;

    public LiveGLAlgThread() {
        super();
    }

    public int get2dStickerTextureID(){
        return m_2dStickerTextureID;
    }

    @Override
    protected final void deleteGLRes() {
        // Order: base resources, native resources, renderer, then the output texture and engine
        // state.
        super.deleteGLRes();
        renderDelRes();
        renderDestroy();

        if(0!= m_nTextureID) {

            // An ordinary texture is deleted; the sticker texture is handed back to its engine
            // instead.
            if(m_nTextureID != m_2dStickerTextureID) {
                delTextureId(m_nTextureID);
            }else if(null != m_2dsticker){
                m_2dsticker.resetEngineTexture(m_nTextureID);
            }
            if(null != m_textureSizeCache){
                m_textureSizeCache.delete(m_nTextureID);
            }
            m_nTextureID = 0;
        }
        if (null != m_realHairEngine) {
            m_realHairEngine.videoResetRecolor();
        }
        // Clearing these flags makes the next drawFrame run the FP3D and sticker setup again.
        m_bCreatedFP3DEngine = false;
        m_bCreate2dSticker = false;
    }

    @Override
    protected final void drawFrame(ProcessThread.RequestEntity requestEntity) {
        if (0 == m_nativeRenderObjPtr) {
            renderCreate();
        }

        // Bit 0x1 of nDoAlgMask requests real-hair processing.
        if ((requestEntity.nDoAlgMask & 1) == 1 && !m_bCreatedRHEngine) {
            if (isMakeupRealHair()) {
                createRHEngine();
            }
        }

        // Bit 0x10 requests FP3D processing.
        if ((requestEntity.nDoAlgMask & 0x10) == 0x10 && !m_bCreatedFP3DEngine) {
            if (isMakeupFP3D()) {
                Context appContext = null;
                APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;
                if (resContentProvider != null) {
                    appContext = resContentProvider.getActivityContext();
                }

                // Model data is loaded at most once; a null provider leaves it null and FP3D
                // creation is retried next frame.
                createFP3DData();

                if (appContext != null && m_faceShapeData != null) {
                    createFP3DEngine(m_faceShapeData.getUserData(), appContext);
                    m_bCreatedFP3DEngine = true;
                }
            }
        }

        if (!m_bCreate2dSticker) {
            if(isMakeup2DSticker() && requestEntity.rawImg != null){
                Context appContext = null;
                APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;
                if (resContentProvider != null) {
                    appContext = resContentProvider.getActivityContext();
                }
                // appContext may be null here and is passed to init as is.
                create2dStickerEngine(appContext, requestEntity);
                // flag the 2D sticker pass for this frame
                requestEntity.nDoAlgMask |= 0x1000;
            }
        }

        onDrawFrame(requestEntity);
    }

    @Override
    public void finish() {
        super.finish();

        // The size cache is dropped before the renderer so no stale FP3D size survives.
        if(null != m_textureSizeCache){
            m_textureSizeCache.clear();
            m_textureSizeCache = null;
        }

        renderDestroy();

        if (null != m_faceShapeData) {
            m_faceShapeData.recycle();
            m_faceShapeData = null;
        }

        destroyRHEngine();
        destroy2dStickerEngine();
    }

    public void delGLRes(){
        // renderDelRes runs on the thread draining glThreadTask, not on the caller's.
        glThreadTask.post(this::renderDelRes);
    }

    private void createRHEngine() {
        // The unsynchronised check skips the lock once the engine exists; the inner check stops
        // two threads both creating it.
        if (null == m_realHairEngine) {
            synchronized (this) {
                if (null == m_realHairEngine) {
                    m_realHairEngine = new RealHairEngine();
                    m_bCreatedRHEngine = true;
                }
            }
        }
    }

    private void destroyRHEngine() {
        if (null != m_realHairEngine) {
            synchronized (this) {
                if (null != m_realHairEngine) {
                    m_realHairEngine.destroy();
                    m_realHairEngine = null;
                    m_bCreatedRHEngine = false;
                }
            }
        }
    }

    public boolean delCacheTextureId(int textureId) {
        // Ids 0 and -1 count as nothing to delete and report success.
        if(textureId != 0 && -1 != textureId) {
            // The sticker engine is told first so it does not keep using a deleted texture.
            if(textureId == m_2dStickerTextureID && null != m_2dsticker){
                m_2dsticker.resetEngineTexture(textureId);
            }
            if(null != m_textureSizeCache){
                m_textureSizeCache.delete(textureId);
            }
            // Returns true when GL no longer recognises the id; cache and delay sets are left to
            // the caller.
            return delTextureId(textureId);
        }
        return true;
    }

    public boolean delTextureId(int textureId) {
        // The renderer must exist before the native delete.
        if (0 == m_nativeRenderObjPtr) {
            renderCreate();
        }
        Logger.logError("DIYwei","before[delTextureId:"+textureId+",glIsTexture:"+GLES20.glIsTexture(textureId)+"]");
        delTexId(textureId);
        allTextId.remove(textureId);
        Logger.logError("DIYwei","after[delTextureId:"+textureId+",glIsTexture:"+GLES20.glIsTexture(textureId)+"]");
        // Success means glIsTexture now reports false.
        return !GLES20.glIsTexture(textureId);
    }

    public int makeTextureId(int width, int height, boolean rgba) {
        // Must run on the GL thread with the renderer created.
        if (0 == m_nativeRenderObjPtr) {
            renderCreate();
        }
        int textureId = makeTexId(width, height, rgba);
        addCacheTextureId(textureId);
        // GL may hand back a recently freed name; dropping a stale delay entry stops a later
        // release from deleting the new texture.
        removeDelayCacheTextureId(textureId);
        allTextId.add(textureId);
        Logger.logDebug("DIYwei","makeTextureId:"+textureId);
        return textureId;
    }

    public int getTextureID() {
        return m_nTextureID;
    }

    public void reassignTexId(int m_nTextID) {
        // The previous id is replaced without being deleted.
        if(m_nTextureID != m_nTextID){
            m_nTextureID = m_nTextID;
        }
    }

    /**
     * Frame duration used by delayArrival, in the same unit as the timestamps passed to the delay
     * cache.
     */
    public long avFrameTime = 0;

    public native void setEGLPresentationTime(EGLDisplay eglDisplay, EGLSurface eglSurface, long nanos);

    protected abstract void onDrawFrame(ProcessThread.RequestEntity requestEntity);

    public boolean handleRealhairResult(RawImage rawImg){
        // Requires the real-hair engine to exist and uses the current output texture.
        return m_realHairEngine.handleRealhairResult(rawImg,m_nTextureID);
    }

    /**
     * Requires m_realHairEngine; with renderBackGroundTexture the output is drawn into an RGB
     * texture, otherwise the engine's non-texture path runs.
     */
    public boolean realHairMakeup(RawImage srcImg, boolean renderBackGroundTexture, FaceInfo faceInfo, APLRealHairParameter param) {

        if (renderBackGroundTexture) {
            if (m_nTextureID != 0) {
                int texSize = 0;
                if(null != m_textureSizeCache){
                    texSize = m_textureSizeCache.get(m_nTextureID);
                }
                // An FP3D-sized texture is released unless delayed, and recolor state is reset
                // because its target changed.
                if(0 != texSize){
                    if(!isCacheDelayTextureId(m_nTextureID)) {
                        delTextureId(m_nTextureID);
                    }
                    if(null != m_textureSizeCache) {
                        m_textureSizeCache.delete(m_nTextureID);
                    }
                    m_nTextureID = 0;
                    m_realHairEngine.videoResetRecolor();

                }else if(m_nTextureID == m_2dStickerTextureID) {
                    // The sticker texture is handed back to its engine and its id cleared so later
                    // paths stop treating it specially.
                    m_2dsticker.resetEngineTexture(m_nTextureID);
                    m_2dStickerTextureID = 0;

                    m_nTextureID = 0;

                    m_realHairEngine.videoResetRecolor();
                }
            }
        }

        // Any other existing texture is reused as the render target.
        if (renderBackGroundTexture && m_nTextureID == 0) {
            m_nTextureID = makeTextureId(srcImg.imageWidth(), srcImg.imageHeight(), false);
        }

        m_realHairEngine.videoSetParam(param);

        boolean retureTexture = false;
        if (renderBackGroundTexture) {
            // Without a detected head nothing is drawn and false is returned.
            if (faceInfo.isbHasHead()) {
                retureTexture = m_realHairEngine.VideoGLProcess(srcImg, faceInfo, m_nTextureID);
            }
        } else {
            retureTexture = m_realHairEngine.videoProcessWith(srcImg, faceInfo);
        }

        return retureTexture;
    }


    /**
     * When true, fp3dMakeup first tries a texture twice the image size on each side.
     */
    private boolean m_bFp3dHighRes;
    private UDWrapper m_faceShapeData = null;

    /**
     * Texture id mapped to width<<16 | height, filled only for FP3D textures; SparseIntArray.get
     * returns 0 for unknown ids, which the other paths use to tell FP3D textures apart.
     */
    private SparseIntArray m_textureSizeCache = null;

    private void createFP3DData() {
        if (null == m_faceShapeData) {
            APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;
            if (resContentProvider != null) {
                APLMakeupAppProvide.APLResContentType resType = APLMakeupAppProvide.APLResContentType.APLResContentType_FP3DModelData;
                m_faceShapeData = resContentProvider.loadResContentByType(resType);
            }
        }
    }

    /**
     * Unlike the other paths, this one keeps an existing FP3D-sized texture. It releases other
     * textures, makes an RGBA one if needed, and restores the previous id if processing fails.
     */
    public boolean fp3dMakeup(RawImage srcImg, FaceInfo faceInfo,
                                 FP3DParameter faceshape3dParam,
                                 FP3DParameter freckle3DParam,
                                 FP3DParameter dimple3DParam,
                                 FP3DParameter beautySpot3DParam,
                                 boolean renderBackGroundTexture) {

        if(renderBackGroundTexture){
            if (m_nTextureID != 0) {
                int texSize = 0;
                if (null != m_textureSizeCache) {
                    texSize = m_textureSizeCache.get(m_nTextureID);
                }

                if (0 == texSize) {
                    // The sticker texture is handed back to its engine instead of being deleted.
                    if (m_nTextureID == m_2dStickerTextureID) {

                        m_2dsticker.resetEngineTexture(m_nTextureID);
                        m_2dStickerTextureID = 0;

                    } else if (!isCacheDelayTextureId(m_nTextureID)) { // textures in the delay cache are released later
                        delTextureId(m_nTextureID);
                        Logger.logDebug("DIYwei","fp3dMakeup delTextureId[m_nTextureID:"+m_nTextureID+"]");
                    }

                    m_nTextureID = 0;
                }
            }
        }

        // Read after the release block, so a dropped texture leaves this at 0.
        int iTextureID = m_nTextureID;
        if (renderBackGroundTexture && 0 == iTextureID) {
            if(null == m_textureSizeCache) {
                m_textureSizeCache = new SparseIntArray();
            }

            int bitmapW = 0, bitmapH = 0;
            if(m_bFp3dHighRes){
                // Example: a 720x1280 image gives a 1440x2560 texture.
                bitmapW = srcImg.imageWidth() * 2;
                bitmapH = srcImg.imageHeight() * 2;
                m_nTextureID = makeTextureId(bitmapW, bitmapH, true);
            }

            // Falls back to the native image size when high-res is off or its texture could not be
            // made.
            if(0 == m_nTextureID) {
                bitmapW = srcImg.imageWidth();
                bitmapH = srcImg.imageHeight();
                m_nTextureID = makeTextureId(bitmapW, bitmapH, true);
            }

            if(0 != m_nTextureID) {
                // Each dimension must fit in 16 bits; 720x1280 packs to 0x02D00500.
                m_textureSizeCache.put(m_nTextureID, ((bitmapW << 16) | (bitmapH & 0xffff)));
            }
        }

        // Without a background texture the native call gets id 0 and a zero size.
        int textureID = renderBackGroundTexture ? m_nTextureID : 0;

        int textureW = 0;
        int textureH = 0;
        if(0 != textureID){
            int texSize = m_textureSizeCache.get(m_nTextureID);
            // Unpacking 0x02D00500 yields 720 and 1280.
            textureW = (texSize >> 16) & 0xffff;
            textureH = texSize & 0xffff;
        }

        // Face-shape resources take precedence; otherwise get3DMakeupRes picks one, possibly null.
        // All four parameter objects must be non-null.
        FPaint3DStickerRes fp3dStickerRes = isDoFaceshape() ? faceshape3dParam.fp3dRes() : get3DMakeupRes(freckle3DParam, dimple3DParam, beautySpot3DParam);
        boolean res = fp3dProcess(srcImg, faceshape3dParam.templateImage(), faceshape3dParam.getIntensity(),
                freckle3DParam.templateImage(), freckle3DParam.getIntensity(),
                dimple3DParam.templateImage(), dimple3DParam.getIntensity(),
                beautySpot3DParam.templateImage(), beautySpot3DParam.getIntensity(),
                faceInfo,
                fp3dStickerRes,
                textureID, textureW, textureH);

        // Only a texture made in this call is deleted on failure, and the id from before creation
        // is restored.
        if (!res && iTextureID != m_nTextureID) {
            delCacheTextureId(m_nTextureID);
            m_nTextureID = iTextureID;
        }

        return res;
    }

    private FPaint3DStickerRes get3DMakeupRes(FP3DParameter freckle3DParam,
                                              FP3DParameter dimple3DParam,
                                              FP3DParameter beautySpot3DParam) {


        // Precedence is freckle, then dimple, then beauty spot; null when none is active.
        if (isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)) {
            return freckle3DParam.fp3dRes();
        } else if (isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)) {
            return dimple3DParam.fp3dRes();
        } else if (isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot)) {
            return beautySpot3DParam.fp3dRes();
        }
        return null;
    }

    protected abstract boolean isMakeupRealHair();
    protected abstract boolean isMakeupFP3D();
    protected abstract boolean isMakeup2DSticker();
    public abstract boolean isDoFaceshape();
    public abstract boolean isDo3DMakeup(APLMakeupItemType wType);

    public void setFp3dHighResTexture(boolean bHighRes){
        m_bFp3dHighRes = bHighRes;
    }

    /**
     * Reads the given texture's pixels into srcImage.
     */
    public native boolean takeTexData(RawImage srcImage, int nTextureID);

    public native void drawData(int dstImgHandle, RawImage[] srcImgs, boolean autoDestroy);
    public native void drawToSurface(int cameraID, RawImage rawImg, boolean autoDestroy);

    private native void renderDelRes();
    private native void renderCreate();
    private native void renderDestroy();
    private native int makeTexId(int iBitWidth, int iBitHeight, boolean fp3dtex);
    private native void delTexId(int arrTexIds);
    private native void createFP3DEngine(UserData posedata, Context appContext);

    private native boolean fp3dProcess(RawImage rawImg,
                               RawImage freckleTemplate, int freckleBlurLevel,
                               RawImage lashTemplate, int lashBlurLevel,
                               RawImage lipTemplate, int lipColorLevel,
                               RawImage blusherTemplate, int blushIndex,
                               FaceInfo faceInfo, FPaint3DStickerRes stickRes, int textureID, int w, int h);

    protected void testTextureId(RawImage srcImg,int textureId){
        // Reads the texture into a throwaway clone whose data is then freed; nothing is returned.
        RawImage dstImg = srcImg.cloneRawImg();
        takeTexData(dstImg,textureId);
        dstImg.destroyData();
    }

    /**
     * Holds one 3D item's template image, intensity and sticker resource, with a cached flag for
     * whether any image data is present.
     */
    public static class FP3DParameter {
        private RawImage template;
        private int intensity;
        private FPaint3DStickerRes fp3dStickerRes;
        private boolean m_bHasImage;

        public void clear() {
            template = null;
            intensity = 0;
            fp3dStickerRes = null;
            m_bHasImage = false;
        }

        /**
         * The image flag is recomputed here, while copyFrom copies it unchanged.
         */
        void setBy(RawImage template_, int intensity_, FPaint3DStickerRes stickRes) {
            template = template_;
            intensity = intensity_;
            fp3dStickerRes = stickRes;

            cacheHasImage();
        }

        void copyFrom(FP3DParameter src){
            template = src.template;
            intensity = src.intensity;
            fp3dStickerRes = src.fp3dStickerRes;
            m_bHasImage = src.m_bHasImage;
        }

        public FP3DParameter() {
            this.template = null;
            this.intensity = 0;
            this.fp3dStickerRes = null;
            m_bHasImage = false;
        }

        int getIntensity() {
            return intensity;
        }

        RawImage templateImage() {
            return template;
        }

        FPaint3DStickerRes fp3dRes() {
            return fp3dStickerRes;
        }

        public boolean hasValidImage(){
            return m_bHasImage;
        }

        /**
         * True when a template exists; otherwise true only if some non-null coords material in the
         * sticker resource carries raw material data.
         */
        private void cacheHasImage() {
            m_bHasImage = false;
            if (null != template) {
                m_bHasImage = true;
                return;
            } else if(null == fp3dStickerRes) {
                return;
            }

            final int count = fp3dStickerRes.getCoordsMtlObjsNum();
            for(int i=0;i<count;++i){
                FPaint3DCoordsMaterial coordsMtl = fp3dStickerRes.getCoordsMtlObjsByIndex(i);
                if(null == coordsMtl){
                    continue;
                }
                if(null != coordsMtl.getMtlRawData()){
                    m_bHasImage = true;
                    break;
                }
            }
        }
    }


}
