/*
 * Runs live camera frames through a makeup pipeline that produces the on-screen preview and, when
 * recording, encoded video frames. onPreviewFrame copies each frame into a pooled RawImage and
 * wraps it in a request entity that carries a pooled FaceInfo. The frame is face-tracked on the
 * caller's thread and then passed to PreviewThread. From there it goes straight to RenderThread,
 * or first through ContourFlawlessThread for bronzer, concealer, contour, flawless-skin and
 * live-filter work. RenderThread does the GL stages chosen by the entity's nDoAlgMask bits, hands
 * the texture to the preview view, and draws and encodes the frame when the record bit is set.
 * Images and face infos go back to their pools through releaseEntity and pollResult, while
 * recordStateFlags and recordPending coordinate recording across threads.
 */
package app.callavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.aisg.selfextui.GLBaseView;
import arcsoft.aisg.selfextui.GLLayout;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.filter.APLLiveFilterHandler;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.engineapi.APLLiveFaceTracking;
import arcsoft.pssg.engineapi.APLRawImageWrap;
import arcsoft.pssg.engineapi.BriContrast;
import arcsoft.pssg.engineapi.ContourEngine;
import arcsoft.pssg.engineapi.Face;
import arcsoft.pssg.engineapi.FaceInfo;
import arcsoft.pssg.engineapi.FlawlessEngine;
import arcsoft.pssg.engineapi.FlawlessParams;
import arcsoft.pssg.engineapi.LiveGLAlgThread;
import arcsoft.pssg.engineapi.MakeupParamsChangedListener;
import arcsoft.pssg.engineapi.ProcessThread;
import arcsoft.pssg.engineapi.Spotlight;
import arcsoft.pssg.media.APLSysRecorder;

import callback.ResultCallback;
import effect.Effect;
import executor.BackgroundExecutor;
import boundary.BoundaryPath;
import effect.EffectState;
import effect.EffectTiming;
import effect.FrameData;
import effect.EffectRequest;
import ui.geometry.Ratio;
import app.makeup.CallaVelProcessor;
import processor.BaseProcessor;
import gl.render.GlContextHolder;
import gl.render.RenderPipeline;
import segment.SegmentEngine;
import app.assets.BitmapUtils;
import app.gl.GlUtils;
import com.SelneTix.tools.Logger;
import app.assets.PathUtils;
import app.assets.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Serves as the RenderPipeline for every added effect: addEffect points effect.pipeline here, and
 * effects read preview state, timing and frame data through the overrides below.
 */
public class CallaVelEngine implements RenderPipeline {
    /**
     * Created in onDrawFrame to upload a raw image into a texture, and recycled there and in
     * resetEngine.
     */
    APLRawImageWrap renderWrap;
    /**
     * Created lazily by drawToRecorder and bound to the encoder surface; finishRecording recycles
     * it, so the next recording binds a fresh one.
     */
    APLRawImageWrap recordWrap;
    private Ratio outputSize;
    /**
     * Target frame size. copyImageData falls back to the source size when a value is zero, but
     * updateOutputSize needs both values positive.
     */
    int outputWidth, outputHeight;
    /**
     * Rotation in degrees; 90 and 270 select the second mirror flip mode in copyImageData.
     */
    private volatile int orientation;
    /**
     * Upper bounds set by configure; together with the output size they give outputSize and the
     * encoder's input size.
     */
    private volatile int constrainedWidth, constrainedHeight;
    /**
     * Passed unchanged into every FrameData and EffectTiming built here.
     */
    private volatile long baseTime;
    private volatile boolean mirrored;
    private volatile FaceInfo lastFaceInfo;
    /**
     * Set up by setFaceTracker; applyMakeup runs it on each frame that needs face data.
     */
    private APLLiveFaceTracking faceTracker;
    private volatile EngineCallback engineCallback;
    /**
     * Created lazily by updateRecordMask while holding the makeupParams lock, and set to null by
     * shutdown; volatile because several worker threads read it.
     */
    volatile RenderThread renderThread;
    /**
     * Bounded deque of reusable frame images with capacity maxPoolSize; setMaxImagePoolSize
     * replaces it.
     */
    private BlockingDeque<RawImage> rawImagePool;
    /**
     * Counts images created by obtainRawImage that the pool tracks; clearImagePool and initialize
     * set it back to zero.
     */
    private volatile int allocatedImages;
    /**
     * updateRecordMask derives avFrameTime as 1000000 / frameRate (30 gives 33333), so frameRate
     * must be non-zero before the render thread is first created.
     */
    private int maxPoolSize, frameRate;
    private PreviewThread previewThread;
    private ContourFlawlessThread contourThread;
    /**
     * Set by initialize so that the next onPreviewFrame queues one extra copy of its frame.
     */
    public volatile boolean firstFrame;
    private volatile boolean flawlessEnabled;
    private volatile boolean skinAnalysisEnabled;
    private volatile boolean highResTexture;
    /**
     * Copy of the face data of the last frame handed to the view; it is reset when no face data
     * can be copied.
     */
    private volatile FaceInfo previewFaceInfo;
    /**
     * Entities waiting for pollResult, in FIFO order; every access locks the list itself.
     */
    private final List<ProcessThread.RequestEntity> resultQueue;
    /**
     * When true, RenderThread.postResult hands frames straight to the callback; it is also the
     * mirrored flag of the FrameData used for effects.
     */
    public boolean directPreview;
    /**
     * When false, prepareRecorder starts recording at once instead of waiting for startRecording.
     */
    public boolean autoStart = true;
    Context appContext;
    /**
     * Kept in ascending order by addEffect. As a copy-on-write list it can be iterated while
     * another thread adds or removes entries without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Effect> effects;
    /**
     * Reusable FaceInfo objects; createEntity takes from it and recycleFaceInfo returns to it,
     * both under its own lock.
     */
    private final List<FaceInfo> faceInfoPool = new ArrayList<>();
    // 录制状态位: 1 等待开始, 2 请求停止, 4 已开始
    private final AtomicLong recordStateFlags = new AtomicLong(0);
    /**
     * Its recordSync lock guards the encoder surface against release while a frame is being drawn.
     */
    private final APLSysRecorder recorder = new APLSysRecorder();
    /**
     * Set to the prepareEncoder result and consumed at most once by startRecording's
     * compareAndSet.
     */
    private final AtomicBoolean recordPending = new AtomicBoolean(false);
    private List<RecordProgressListener> progressListeners;
    /**
     * Applied to every copied frame in copyImageData; releaseResources sets it to null.
     */
    private BriContrast brightnessContrast = new BriContrast();
    final APLLiveFilterHandler liveFilter;
    /**
     * Created by recordFrame only when the recorder needs color conversion; finishRecording
     * releases it.
     */
    ImageConverter colorConverter;
    /**
     * Composite of effect layers for the recorded frame, built by applyEffects when
     * updateRecordImage is set, drawn by drawToRecorder, then released by releaseRecordFrame.
     */
    RawImage bitmapRawImage;
    byte[] encodeBuffer;
    /**
     * While true, recordFrame ends the recording on the frame whose millisecond timestamp matches
     * the latest preview frame.
     */
    private boolean recordEnded;
    private long latestPresentationTimeUs;
    /**
     * Besides holding the makeup settings, it is the lock that updateRecordMask holds.
     */
    final FlawlessParams makeupParams;
    /**
     * currentEntity is a clone of the newest frame and is replaced on every frame. cachedEntity is
     * a clone of the first frame after a release; it is the effect source and the getFrameData
     * source until releaseBackupEntity.
     */
    ProcessThread.RequestEntity currentEntity, cachedEntity;
    /**
     * Reset by resetFrameBarrier whenever an image slot is free.
     */
    CyclicBarrier frameBarrier;
    static {
        // A failed library load is only printed, so class initialization still finishes.
        try {
            APLMakeupConfig.loadRelatedSoLib();
            System.loadLibrary("ArcSoftSpotlight3DStickerFaceShape");
            System.loadLibrary("arcsoft_mirror");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Private; instances come from create(). The pool starts at three images, and the segment
     * engine is prepared on the background executor so construction does not wait for it.
     */
    private CallaVelEngine() {
        resultQueue = new ArrayList<>();
        effects = new CopyOnWriteArrayList<>();
        makeupParams = new FlawlessParams(0);
        setMaxImagePoolSize(3);
        liveFilter = APLLiveFilterHandler.createLiveFilter();
        BackgroundExecutor.getInstance().execute(CallaVelEngine::prepareSegmentEngine);
    }

    /**
     * detectSegment runs segmentation only when this finds an effect with isSegment set.
     */
    private boolean hasSegmentEffect() {
        List<Effect> list = getEffects();
        if (list != null) {
            for (Effect effect : list) {
                if (effect.isSegment()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static CallaVelEngine create() {
        return new CallaVelEngine();
    }

    /**
     * True for an empty or null list, or when every effect is a BaseProcessor whose hasEffect is
     * false. One plain Effect, or one processor with hasEffect true, gives false, and
     * processEntity then renders the effects.
     */
    private boolean hasNoBlockingEffects(List<Effect> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        for (Effect effect : list) {
            if (!(effect instanceof BaseProcessor)
                    || ((BaseProcessor) effect).hasEffect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether PreviewThread routes a frame through ContourFlawlessThread and whether
     * onDrawFrame runs the texture chain.
     */
    private boolean hasRunningMakeupEffect() {
        List<Effect> list = getEffects();
        if (list != null) {
            for (Effect effect : list) {
                if (effect instanceof BaseProcessor && ((BaseProcessor) effect).isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMirrorData() {
        return recorder.isDataMirror();
    }

    private boolean isBronzerEnabled() {
        return makeupParams.isDoBronzer();
    }

    private boolean isConcealerEnabled() {
        return makeupParams.isDoConcealer();
    }

    private boolean isContourEnabled() {
        return makeupParams.isDoContour();
    }

    private boolean isFlawlessEnabled() {
        return makeupParams.isDoFlawlessFace();
    }

    /**
     * Both checks run under recordSync, the lock finishRecording holds while it releases the
     * encoder, so the surface cannot be released between them.
     */
    private boolean isRecordingWithSurface() {
        synchronized (recorder.recordSync) {
            return recorder.isRecording() && recorder.getEncodeSurface() != null;
        }
    }

    /**
     * Computes the size lazily; the result stays null until updateOutputSize sees four positive
     * dimensions.
     */
    private Ratio getOutputSize() {
        if (outputSize == null) {
            updateOutputSize();
        }
        return outputSize;
    }

    /**
     * Null when no callback is set; otherwise the callback's layout must supply a layout.
     */
    private GLBaseView getPreviewView() {
        if (engineCallback != null) {
            return engineCallback.getLayout().getGLImageView();
        }
        return null;
    }

    /**
     * RenderThread prefers this context, so its textures live in the same share group as the
     * preview view.
     */
    private EGLContext getSharedEglContext() {
        GLBaseView view = getPreviewView();
        if (view != null) {
            return view.getCurGLContext();
        }
        return null;
    }

    /**
     * Clearing the old pool destroys its images and zeros allocatedImages before the new deque,
     * with the new capacity, replaces it.
     */
    private void setMaxImagePoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        if (rawImagePool != null) {
            clearImagePool();
        }
        rawImagePool = new LinkedBlockingDeque<>(maxPoolSize);
    }

    /**
     * Resetting a CyclicBarrier makes any thread waiting on it receive BrokenBarrierException.
     * This happens only while an image slot is free.
     */
    private void resetFrameBarrier() {
        if (frameBarrier != null && hasFreeImageSlot()) {
            try {
                frameBarrier.reset();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The callback runs while the queue lock is held, so a pollResult from another thread waits
     * until the callback returns.
     */
    private void enqueueResult(ProcessThread.RequestEntity entity) {
        synchronized (resultQueue) {
            resultQueue.add(entity);
            if (engineCallback != null) {
                engineCallback.onProcessFinished();
            }
        }
    }

    /**
     * Lazily creates the render thread and sets the record bit 0x100. With flags 1 (waiting),
     * compareAndSet turns them into 4 and marks this frame; with flags 4 or 6 the frame is marked
     * without a transition. When nothing needs the render thread and a shared texture is pending,
     * the view is reset to the plain raw image.
     */
    private void updateRecordMask(ProcessThread.RequestEntity entity) {
        synchronized (makeupParams) {
            if (renderThread == null) {
                renderThread = new RenderThread();
                renderThread.setFp3dHighResTexture(highResTexture);
                renderThread.avFrameTime = 1000000 / frameRate;
            }
            boolean doRealHair = makeupParams.isDoRealHair();
            if (hasRunningMakeupEffect() || doRealHair || has3DMakeupEnabled() || isRecording()) {
                if (isRecording()) {
                    long status = recordStateFlags.get();
                    boolean started = (status & 1) == 1;
                    if (started) {
                        // compareAndSet lets only one caller perform the waiting-to-started
                        // transition; for example 1 becomes 4 and 3 becomes 6, since bit 1 is
                        // cleared and bit 4 is set.
                        if (recordStateFlags.compareAndSet(status, (status & ~1L) | 4)) {
                            renderThread.addData(null);
                            entity.nDoAlgMask |= 0x100;
                        }
                    } else if ((status & 4) == 4) {
                        entity.nDoAlgMask |= 0x100;
                    }
                }
            } else if (renderThread != null && renderThread.sharePending) {
                renderThread.sharePending = false;
                renderThread.addData(null);
                GLBaseView view = getPreviewView();
                if (view != null) {
                    view.updateShareTexture(entity.rawImg, 0, 0, false);
                }
            }
        }
    }

    /**
     * Takes a pooled image first, and allocates a new one only while allocatedImages is at most
     * maxPoolSize (with 3, allocation happens at counts 0 through 3). Otherwise it returns null
     * and the frame is dropped. A reuse image is copied as is; raw bytes go through copyImageData,
     * which applies mirroring, resizing and orientation.
     */
    private RawImage obtainRawImage(RawImage reuseImage, byte[] frameData, int frameWidth, int frameHeight, int colorFormat) {
        RawImage image = null;
        if (!rawImagePool.isEmpty()) {
            image = rawImagePool.poll();
        }
        if (image == null && allocatedImages <= maxPoolSize) {
            image = new RawImage();
            allocatedImages++;
        }
        if (image != null) {
            if (reuseImage != null) {
                image.copyDataFrom(reuseImage);
            } else {
                image = copyImageData(image, frameData, frameWidth, frameHeight, colorFormat);
            }
            // copyImageData has already destroyed the image, so the allocation count is taken
            // back. Only the raw-bytes branch can reach this.
            if (image == null) {
                synchronized (rawImagePool) {
                    allocatedImages--;
                }
            }
        }
        return image;
    }

    /**
     * When the entity cannot be built, the image goes back to the pool; a null image is ignored by
     * recycleRawImage.
     */
    private ProcessThread.RequestEntity createEntityFromFrame(RawImage img, byte[] data, int width, int height, int colorFormat, long timeUs) {
        RawImage image = obtainRawImage(img, data, width, height, colorFormat);
        ProcessThread.RequestEntity entity = createEntity(image, timeUs);
        if (entity == null) {
            recycleRawImage(image);
        }
        return entity;
    }

    /**
     * Called once per onDrawFrame, after the face stages and before the texture chain.
     */
    private void notifyEffectsFrame() {
        List<Effect> list = getEffects();
        if (list != null) {
            for (Effect effect : list) {
                effect.onFrameEnd();
            }
        }
    }

    /**
     * Replaces the entity's boundary paths with ones parsed from the segmentation mask at the
     * frame's presentation time.
     */
    private void updateBoundaryPaths(ProcessThread.RequestEntity entity, RawImage maskImage, Bitmap maskBitmap) {
        entity.boundaryPathInfos = SegmentEngine.getInstance().parsePathInfos(maskImage, maskBitmap, entity.presentationTime);
    }

    /**
     * Renders every effect once per entity; effectDone makes repeat calls report FALSE without
     * work. Layers are composited only when skipRotateForRecord is set. The composite is rotated
     * by minus the image's clockwise degree (90 gives -90) back to the raw orientation. It then
     * becomes bitmapRawImage for recording, or is drawn onto the entity's own image.
     */
    private boolean applyEffects(ProcessThread.RequestEntity entity, List<Effect> effects, ResultCallback<Boolean> callback, boolean skipRotateForRecord, boolean updateRecordImage) {
        if (entity == null || entity.effectDone) {
            if (callback != null) {
                callback.accept(Boolean.FALSE);
            }
            return false;
        }

        // A cached first frame, when present, is the effect source instead of the current frame.
        FrameData sourceImage = cachedEntity != null
                ? new FrameData(cachedEntity.rawImg, entity.presentationTime, baseTime)
                : new FrameData(entity.rawImg, entity.presentationTime, baseTime);
        sourceImage.composite = skipRotateForRecord;
        sourceImage.mirrored = directPreview;

        Bitmap composite = null;
        if (effects != null && !effects.isEmpty()) {
            Bitmap layer = null;
            Canvas canvas = null;
            for (Effect effect : effects) {
                // The previous layer is recycled before the next render, so at most one layer
                // bitmap is alive; the last one is recycled after the loop.
                BitmapUtils.recycle(layer);
                layer = effect.render(sourceImage);
                if (skipRotateForRecord && layer != null) {
                    if (composite == null) {
                        // The composite has the size the image takes after orientation is applied,
                        // so layers drawn at 0,0 cover it fully.
                        composite = Bitmap.createBitmap(entity.rawImg.afterOrientImgWidth(), entity.rawImg.afterOrientImgHeight(), Bitmap.Config.ARGB_8888);
                    }
                    if (canvas == null) {
                        canvas = new Canvas(composite);
                    }
                    canvas.drawBitmap(layer, 0, 0, null);
                }
            }
            BitmapUtils.recycle(layer);
        }

        if (composite != null && !composite.isRecycled()) {
            Bitmap rotated = BitmapUtils.rotate(composite, -entity.rawImg.getCWDegree(), true, true);
            if (composite != rotated) {
                BitmapUtils.recycle(composite);
            }
            // The previous record frame is released first, and the rotated bitmap is freed once
            // its pixels are in bitmapRawImage.
            if (updateRecordImage) {
                releaseRecordFrame();
                bitmapRawImage = RawImage.createBy(rotated);
                BitmapUtils.recycle(rotated);
            } else {
                // The frame is resampled to a bitmap, the overlay is drawn on it, and the result
                // is copied back into the entity's image.
                Bitmap raw = entity.rawImg.resample2JavaBmp(null);
                BitmapUtils.drawBitmap(raw, rotated, 0, 0, true);
                if (raw != rotated) {
                    BitmapUtils.recycle(rotated);
                }
                entity.rawImg.copyBitmap(raw);
                BitmapUtils.recycle(raw);
            }
        }
        entity.effectDone = true;
        if (callback != null) {
            callback.accept(Boolean.TRUE);
        }
        return true;
    }

    /**
     * Runs on the background executor. Because skipRotateForRecord is false here, no composite is
     * built; the effects render and the entity is marked done.
     */
    private void applyEffectsAsync(ProcessThread.RequestEntity entity, List<Effect> list, ResultCallback<Boolean> callback, boolean updateRecordImage) {
        applyEffects(entity, list, callback, false, updateRecordImage);
    }

    /**
     * Chains active processors, each receiving the last valid texture; makeup processors also get
     * the selected face outline. Ids 0 and -1 are returned unchanged. With input 5, A returning 7
     * and B returning 9, texture 7 is deleted, A's output is released, and 9 is returned. If B
     * returned an invalid id, 7 would be returned instead.
     */
    private int applyMakeupEffectsToTexture(ProcessThread.RequestEntity entity, GlContextHolder textureProvider, int textureId) {
        if (textureId == 0 || -1 == textureId) {
            return textureId;
        }
        List<Effect> list = getEffects();
        if (list == null) {
            return textureId;
        }
        int resultTextureId = textureId;
        BaseProcessor lastProcessor = null;
        for (Effect effect : list) {
            if (!(effect instanceof BaseProcessor)) {
                continue;
            }
            BaseProcessor processor = (BaseProcessor) effect;
            if (!processor.isActive()) {
                continue;
            }
            processor.setGlContext(textureProvider);
            int outputTextureId = processor.process(new EffectRequest(entity.rawImg, entity.presentationTime, resultTextureId,
                    entity.segmentTextureId, entity.boundaryPathInfos,
                    processor.isMakeup() ? entity.faceInfo.getSelectedFaceOutline() : null));
            if (PathUtils.isValidTexture(outputTextureId)) {
                // 中间纹理不再需要时释放
                if (resultTextureId != textureId && resultTextureId != outputTextureId) {
                    textureProvider.deleteTexture(resultTextureId);
                }
                // A processor's output is released once a later processor has replaced it.
                if (lastProcessor != null) {
                    lastProcessor.releaseOutput();
                }
                resultTextureId = outputTextureId;
                lastProcessor = processor;
                continue;
            }
            // A processor that returns an invalid texture has its output released, and the chain
            // keeps the last valid texture.
            processor.releaseOutput();
        }
        return resultTextureId;
    }

    /**
     * Forwards to the callback only when enabled and faces are present; the callback is read into
     * a local once so a concurrent clear cannot null it mid-check. The result is false in every
     * case.
     */
    private boolean processSkinAnalysis(ProcessThread.RequestEntity entity) {
        if (skinAnalysisEnabled) {
            EngineCallback callback = engineCallback;
            if (callback != null && entity.rawImg != null
                    && entity.faceInfo != null && entity.faceInfo.getFaces() != null) {
                callback.onSkinAnalysis(entity.rawImg, entity.faceInfo);
            }
        }
        return false;
    }

    /**
     * Stores the makeup flag on the entity and fills entity.faceInfo by face tracking only when
     * makeup, skin analysis or a makeup effect needs faces.
     */
    private void applyMakeup(ProcessThread.RequestEntity entity) {
        final boolean makeupEnable = makeupParams.isDoMakeup();
        entity.bNeedMakeup = makeupEnable;
        if (makeupEnable || skinAnalysisEnabled || hasMakeupEffect()) {
            //人脸检测
            final RawImage rawImage = entity.rawImg;
            final long startTime = System.currentTimeMillis();
            faceTracker.process(rawImage, entity.faceInfo);
            final long endTime = System.currentTimeMillis();
        }

    }

    /**
     * 人脸检测的处理数据并提供线程.
     */
    private void dispatchPreviewEntity(ProcessThread.RequestEntity entity) {
        // Before initialize or after shutdown there is no preview thread, so the entity goes
        // straight back to the pools. Otherwise face tracking runs here, on the caller's thread,
        // before the entity is queued.
        if (previewThread == null) {
            releaseEntity(entity);
            return;
        }
        if (entity != null) {
            applyMakeup(entity);
            previewThread.addData(entity);
        }
    }

    /**
     * Looks for any effect flagged as makeup; applyMakeup uses it to decide whether face tracking
     * is needed.
     */
    private boolean hasMakeupEffect() {
        List<Effect> list = getEffects();
        if (list != null) {
            for (Effect effect : list) {
                if (effect.isMakeup()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Face infos are cleared first, then results, then pooled images.
     */
    private void clearAllQueues() {
        clearFaceInfoPool();
        clearResultQueue();
        clearImagePool();
    }

    /**
     * Entity images are destroyed rather than pooled, and each one takes one off allocatedImages
     * under the pool lock; face infos are recycled rather than pooled.
     */
    private void clearResultQueue() {
        synchronized (resultQueue) {
            while (resultQueue.size() > 0) {
                ProcessThread.RequestEntity entity = resultQueue.remove(0);
                if (entity != null) {
                    if (entity.rawImg != null) {
                        synchronized (rawImagePool) {
                            allocatedImages--;
                        }
                        entity.rawImg.destroyData();
                        releaseSegmentAndBoundary(entity);
                        entity.rawImg = null;
                    }
                    if (entity.faceInfo != null) {
                        entity.faceInfo.recycle();
                        entity.faceInfo = null;
                    }
                }
            }
        }
    }

    /**
     * Destroys every pooled image and sets the allocation count to zero.
     */
    private void clearImagePool() {
        while (!rawImagePool.isEmpty()) {
            RawImage rawImage = rawImagePool.poll();
            if (rawImage != null) {
                rawImage.destroyData();
            }
        }
        allocatedImages = 0;
    }

    /**
     * Recycles every pooled FaceInfo under the pool lock, leaving the pool empty.
     */
    private void clearFaceInfoPool() {
        synchronized (faceInfoPool) {
            while (faceInfoPool.size() > 0) {
                FaceInfo faceInfo = faceInfoPool.remove(0);
                if (faceInfo != null) {
                    faceInfo.recycle();
                }
            }
        }
    }

    /**
     * With encodeBuffer cleared, a converting recordFrame reads the recorder's own encoder bytes
     * instead.
     */
    private void releaseRecordFrame() {
        RawImage image = bitmapRawImage;
        if (image != null) {
            image.destroyData();
            bitmapRawImage = null;
        }
        if (encodeBuffer != null) {
            encodeBuffer = null;
        }
    }

    /**
     * Removes the oldest result. Its FaceInfo has already been reset and pooled, so the returned
     * entity has a null faceInfo but keeps its rawImg.
     */
    public ProcessThread.RequestEntity pollResult() {
        ProcessThread.RequestEntity entity = null;
        boolean success = false;
        synchronized (resultQueue) {
            if (resultQueue.size() > 0) {
                entity = resultQueue.remove(0);
            }
        }
        if (entity != null) {
            recycleFaceInfo(entity);
            success = true;
        }
        return success ? entity : null;
    }

    /**
     * Resets the FaceInfo and returns it to the pool instead of recycling it, so createEntity can
     * hand it out again.
     */
    private void recycleFaceInfo(ProcessThread.RequestEntity entity) {
        if (entity.faceInfo != null) {
            entity.faceInfo.reset();
            synchronized (faceInfoPool) {
                faceInfoPool.add(entity.faceInfo);
            }
            entity.faceInfo = null;
        }
    }

    /**
     * Destroys the image and FaceInfo outright instead of pooling them, which suits clones that
     * own private copies from cloneEntity.
     */
    private void destroyEntityResources(ProcessThread.RequestEntity entity, boolean releaseSegment) {
        if (entity == null) {
            return;
        }
        if (entity.faceInfo != null) {
            entity.faceInfo.recycle();
        }
        if (entity.rawImg != null) {
            entity.rawImg.destroyData();
        }
        if (releaseSegment) {
            releaseSegmentAndBoundary(entity);
        }
    }

    /**
     * Returns the image to the pool (destroyed when the pool is full), releases segment data and
     * pools the FaceInfo.
     */
    private void releaseEntity(ProcessThread.RequestEntity entity) {
        if (entity != null) {
            recycleRawImage(entity.rawImg);
            releaseSegmentAndBoundary(entity);
            entity.rawImg = null;
            recycleFaceInfo(entity);
        }
    }

    /**
     * Takes a FaceInfo from the pool, adding one first when the pool is empty; any exception
     * yields null.
     */
    private ProcessThread.RequestEntity createEntity(RawImage rawImage, long presentationTime) {
        if (rawImage == null) {
            return null;
        }
        ProcessThread.RequestEntity entity = null;
        try {
            entity = new ProcessThread.RequestEntity();
            entity.rawImg = rawImage;
            entity.timestamp = System.currentTimeMillis();
            entity.presentationTime = presentationTime;
            synchronized (faceInfoPool) {
                if (faceInfoPool.isEmpty()) {
                    faceInfoPool.add(new FaceInfo());
                }
                entity.faceInfo = faceInfoPool.remove(0);
            }
        } catch (Exception ex) {
            entity = null;
        }
        return entity;
    }

    /**
     * Clones the image and face data deeply. The boundary list is a new list holding the same path
     * objects, and the segment texture id is shared. nDoAlgMask, bNeedMakeup and effectDone are
     * not copied, so they keep the RequestEntity defaults.
     */
    private ProcessThread.RequestEntity cloneEntity(ProcessThread.RequestEntity source) {
        if (source == null || source.rawImg == null) {
            return null;
        }
        ProcessThread.RequestEntity cloned = null;
        try {
            cloned = new ProcessThread.RequestEntity();
            cloned.rawImg = source.rawImg.cloneRawImg();
            cloned.timestamp = source.timestamp;
            cloned.faceInfo = new FaceInfo();
            cloned.faceInfo.copyFrom(source.faceInfo);
            cloned.presentationTime = source.presentationTime;
            cloned.segmentTextureId = source.segmentTextureId;
            if (source.boundaryPathInfos != null) {
                cloned.boundaryPathInfos = new ArrayList<>(source.boundaryPathInfos);
            } else {
                cloned.boundaryPathInfos = null;
            }
        } catch (Exception ex) {
            cloned = null;
        }
        return cloned;
    }

    /**
     * Fills the given parameter from makeupParams for the item type; rawImg is not read.
     */
    void load3DMakeupParams(APLMakeupItemType eType, LiveGLAlgThread.FP3DParameter pFP3DParam, RawImage rawImg){
        if (null != pFP3DParam) {
            makeupParams.get3DMakeupParam(pFP3DParam, eType);
        }
    }

    /**
     * Fills the face-shape parameter from makeupParams; rawImg is not read.
     */
    void loadFP3DParams(LiveGLAlgThread.FP3DParameter pFP3DParam, RawImage rawImg){
        if (null != pFP3DParam) {
            makeupParams.getFP3DParams(pFP3DParam);
        }
    }

    /**
     * Fails without any change unless all four sizes are positive; otherwise
     * MediaUtils.calculateScale fits the output size to the constrained size.
     */
    private boolean updateOutputSize() {
        if (outputWidth <= 0 || outputHeight <= 0 || constrainedWidth <= 0 || constrainedHeight <= 0) {
            return false;
        }
        outputSize = MediaUtils.calculateScale(new Ratio(constrainedWidth, constrainedHeight), new Ratio(outputWidth, outputHeight));
        return true;
    }

    /**
     * Forwards the encoder settings; prepareRecorder later overrides the bitrate with its own
     * argument.
     */
    public void setRecordParams(int fps, int bitrate, int iFrameInterval) {
        recorder.setBitRate(bitrate);
        recorder.setIFrameInterval(iFrameInterval);
        recorder.setFps(fps);
    }

    /**
     * Builds an entity, then clones it into cachedEntity when none is held. The previous
     * currentEntity clone is destroyed and replaced by a fresh clone. On the first frame an
     * independent second entity is queued ahead of the main one. When no image slot is free, the
     * frame is discarded and the callback is told processing finished.
     */
    public void onPreviewFrame(RawImage frame, byte[] imageData, int width, int height, long presentationTime) {
        ProcessThread.RequestEntity entity = createEntityFromFrame(frame, imageData, width, height, 3, presentationTime);
        if (entity != null) {
            if (cachedEntity == null) {
                cachedEntity = cloneEntity(entity);
            }
            destroyEntityResources(currentEntity, false);
            currentEntity = cloneEntity(entity);
            if (firstFrame) {
                firstFrame = false;
                ProcessThread.RequestEntity firstEntity = createEntityFromFrame(frame, imageData, width, height, 3, presentationTime);
                if (firstEntity != null) {
                    // This extra entity skips applyMakeup, so it enters the preview thread without
                    // face tracking.
                    previewThread.addData(firstEntity);
                }
            }
            latestPresentationTimeUs = presentationTime;
            dispatchPreviewEntity(entity);
        } else if (engineCallback != null) {
            engineCallback.onProcessFinished();
            Logger.logDebugMessage("DIYdebug", "processPreview discard:" + presentationTime);
        }
    }

    /**
     * Pools the image while there is room. Otherwise it destroys the image, unless it is the very
     * image held by currentEntity. Each call then gives a blocked barrier the chance to reset.
     */
    public void recycleRawImage(RawImage image) {
        if (image != null) {
            if (rawImagePool.size() < maxPoolSize) {
                rawImagePool.add(image);
            } else if (currentEntity == null || image != currentEntity.rawImg) {
                image.destroyData();
            }
            resetFrameBarrier();
        }
    }

    /**
     * Duplicates are ignored. The list is scanned from the end for the last effect whose order is
     * at most the new one, and the new effect goes after it, so equal orders keep insertion order.
     * Orders [1,3,3,5] plus 3 give index 3 and [1,3,3,3,5]; a new order 0 goes to the front.
     */
    public void addEffect(Effect effect) {
        synchronized (effects) {
            if (null == effects) {
                effects = new CopyOnWriteArrayList<>();
            } else if (effects.contains(effect)) {
                return;
            }
            effect.pipeline = this;
            // 按 order 升序插入
            int insertIndex = 0;
            for (int i = effects.size() - 1; i >= 0; i--) {
                if (effects.get(i).order <= effect.order) {
                    insertIndex = i + 1;
                    break;
                }
            }
            if (insertIndex >= effects.size()) {
                effects.add(effect);
            } else {
                effects.add(insertIndex, effect);
            }
        }
    }

    /**
     * A null dictionary leaves the current makeup items in place.
     */
    public void setMakeupItems(MakeupItemDictionary makeupItems) {
        if (null != makeupItems) {
            makeupParams.setMakeupItems(makeupItems);
        }
    }

    /**
     * current is remaining milliseconds (at least 1) while recording, 0 on recordFrame's final
     * frame, -1 from recordFrame's finishRecording, and -2 from stopRecording.
     */
    public void notifyRecordProgress(long total, long current) {
        if (progressListeners != null) {
            for (RecordProgressListener listener : progressListeners) {
                listener.onRecordProgress(total, current);
            }
        }
    }

    /**
     * Null is ignored; the same listener can be added more than once and is then notified once per
     * entry.
     */
    public void addRecordListener(RecordProgressListener listener) {
        if (listener == null) {
            return;
        }
        if (progressListeners == null) {
            progressListeners = new ArrayList<>();
        }
        progressListeners.add(listener);
    }

    /**
     * Discards old data when the size differs. The mirror flip is 0 when not mirrored, 1 for
     * orientation 0 or 180, and 2 for 90 or 270, so mirrored at 270 gives 2. A frame matching the
     * output size is copied, any other frame is resized to it, and any failure destroys the image
     * and returns null.
     */
    private RawImage copyImageData(RawImage targetImage, byte[] frameData, int width, int height, int colorFormat) {
        if (targetImage.imageWidth() > 0 && targetImage.imageHeight() > 0
                && (targetImage.imageWidth() != width || targetImage.imageHeight() != height)) {
            targetImage.destroyData();
        }
        // 镜像方式取决于方向, 0 为不镜像
        int mirroredFlip = mirrored ? (orientation != 90 && orientation != 270) ? 1 : 2 : 0;
        // getOutputSize must already be non-null here, so configure has to have succeeded before
        // frames arrive.
        if (MediaUtils.isSameSize(width, height, getOutputSize().first, getOutputSize().second)) {
            if (!targetImage.copyDataWithMirror(frameData, width, height, colorFormat, mirroredFlip)) {
                targetImage.destroyData();
                targetImage = null;
            }
        } else {
            final int targetWidth = outputWidth == 0 ? width : outputWidth;
            final int targetHeight = outputHeight == 0 ? height : outputHeight;
            if (!targetImage.resizeMirrorData(frameData, width, height, colorFormat, targetWidth, targetHeight, mirroredFlip, orientation)) {
                targetImage.destroyData();
                targetImage = null;
            }
        }
        if (targetImage != null) {
            targetImage.setOrientation(orientation, false, false);
            // The lock is on the class, so brightness and contrast processing is serialized across
            // all engine instances.
            synchronized (BriContrast.class) {
                brightnessContrast.process(targetImage);
            }
        }
        return targetImage;
    }

    /**
     * Read only when updateRecordMask first creates the render thread, so a later change does not
     * reach an existing one.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The worker threads are stopped first, and the render thread's cache textures are released
     * before that thread finishes. With previewThread null, a later initialize builds a fresh set
     * of threads.
     */
    public void shutdown() {
        if (previewThread != null) {
            previewThread.finish();
            previewThread = null;
        }
        if (contourThread != null) {
            contourThread.finish();
            contourThread = null;
        }
        if (renderThread != null) {
            releaseCacheTexture();
            renderThread.finish();
            renderThread = null;
        }
        if (faceTracker != null) {
            faceTracker.uninit();
            faceTracker = null;
        }
        clearRecordListeners();
        resetEngine();
    }

    /**
     * Also run by finalize. Afterwards brightnessContrast is null, so copyImageData must no longer
     * run.
     */
    public void releaseResources() {
        if (brightnessContrast != null) {
            brightnessContrast.recycle();
            brightnessContrast = null;
        }
        makeupParams.destroy();
    }

    /**
     * Drops the render thread's delayed and regular cache textures; it does nothing when no render
     * thread exists.
     */
    public void releaseCacheTexture() {
        if (renderThread == null) {
            return;
        }
        renderThread.releaseDelayCacheTextureId(-1);
        renderThread.deleteCacheTexture();
    }

    /**
     * Aborts any recording without progress notification, clears every pool, destroys the current
     * and cached clones, and releases and removes all effects.
     */
    public void resetEngine() {
        if (lastFaceInfo != null) {
            lastFaceInfo.recycle();
            lastFaceInfo = null;
        }
        if (previewFaceInfo != null) {
            previewFaceInfo.recycle();
            previewFaceInfo = null;
        }
        finishRecording(false, true, -2);
        clearAllQueues();
        makeupParams.clearCacheMakeupParam();
        destroyEntityResources(currentEntity, true);
        releaseBackupEntity();
        if (effects != null && !effects.isEmpty()) {
            for (Effect effect : effects) {
                effect.release();
            }
            effects.clear();
        }
        if (renderWrap != null) {
            renderWrap.recycle();
            renderWrap = null;
        }
    }

    /**
     * Returns null for a null item or one that is not valid for the chosen side; ConvertTypeLight
     * picks the light side and any other type picks the dark side. For each area, the template is
     * loaded by item type: bronzer, eye-color concealer (wrapped from its light template) or
     * contour light/shadow. An area is added only when both its template and color item exist.
     */
    public APLContourParameter buildContourParameter(APLTwiceMultiTemplateColorImpl itemImpl, CallaVelProcessor.ConvertType targetConvert) {
        APLLRUCacheObject.APLLRUCacheItemNewContourTemplate template = null;
        if (itemImpl == null) {
            return null;
        }
        boolean isLight = (targetConvert == CallaVelProcessor.ConvertType.ConvertTypeLight);
        if (!itemImpl.isValidItemParam(isLight)) {
            return null;
        }

        APLContourParameter parameter = new APLContourParameter();
        for (APLItemsEditSessionInterface.APLMakeupContourAreaType areaType : itemImpl.areaTypeKeys(isLight)) {
            String templateIdentity = itemImpl.templateIdentity(isLight, areaType);

            if (itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_Bronzer) {
                template = APLProcessParamDataCache.sharedInstance().loadBronzerTemplateDataByTemplateIdentity(areaType, templateIdentity, itemImpl.extraTag());

            } else if (itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_EyecolorConcealer) {
                APLLRUCacheObject.APLLRUCacheItemContourTemplate baseTemplate = APLProcessParamDataCache.sharedInstance()
                        .loadEyecolorConcealerLightTemplateDataByTemplateIdentity(areaType, templateIdentity, itemImpl.extraTag());
                if (baseTemplate != null) {
                    template = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(baseTemplate.templateImageModel(), baseTemplate.maskImageModel(), baseTemplate.keyPoints(), false);
                }

            } else if (itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_Contour) {
                if (isLight) {
                    template = APLProcessParamDataCache.sharedInstance().loadContourLightTemplateDataByTemplateIdentity(areaType, templateIdentity, itemImpl.extraTag());
                } else {
                    template = APLProcessParamDataCache.sharedInstance().loadContourShadowTemplateDataByTemplateIdentity(areaType, templateIdentity, itemImpl.extraTag());
                }
            }

            APLMakeupColorParamItemImpl colorItem = itemImpl.colorParamItem(isLight, areaType);
            if (template != null && colorItem != null) {
                parameter.addTemplate(template.templateImageModel(), template.maskImageModel(), template.keyPoints(),
                        colorItem.getColorValue(), colorItem.getIntensity(), areaType);
            }
        }
        return parameter;
    }

    /**
     * Only clears the list; nothing is notified.
     */
    public void clearRecordListeners() {
        if (progressListeners != null) {
            progressListeners.clear();
        }
    }

    /**
     * Once released, the next onPreviewFrame clones a new cached entity.
     */
    public void releaseBackupEntity() {
        destroyEntityResources(cachedEntity, true);
        cachedEntity = null;
    }

    /**
     * The path list is cleared in place; clones keep their own list copies, so theirs stay filled.
     */
    public void releaseSegmentAndBoundary(ProcessThread.RequestEntity entity) {
        if (entity == null) {
            return;
        }
        if (renderThread != null) {
            renderThread.onSegmentTexture(entity.segmentTextureId);
        }
        List<BoundaryPath> pathInfos = entity.boundaryPathInfos;
        if (pathInfos != null) {
            pathInfos.clear();
        }
        entity.boundaryPathInfos = null;
    }

    /**
     * Only removes the effect; it is not released and its pipeline reference is kept.
     */
    public boolean removeEffect(Effect effect) {
        if (null == effect || effects == null || effects.isEmpty()) {
            return false;
        }
        return effects.remove(effect);
    }

    /**
     * Null while no callback is set.
     */
    @Override
    public EffectState getPreviewState() {
        return engineCallback != null ? engineCallback.getFrameInfo() : null;
    }

    /**
     * Null until the output size exists; the presentation time is 0 when no current frame is held.
     */
    @Override
    public EffectTiming getTiming() {
        if (getOutputSize() == null) {
            return null;
        }
        return currentEntity != null ? new EffectTiming(getOutputSize().first, getOutputSize().second, orientation, baseTime, currentEntity.presentationTime, directPreview, isRecording())
                : new EffectTiming(getOutputSize().first, getOutputSize().second, orientation, baseTime, 0, directPreview, isRecording());
    }

    /**
     * When no blocking effect exists, the callback gets TRUE at once and the entity is left
     * untouched. The sync path composites layers for recording, while the async path on the
     * executor only renders and marks the entity done.
     */
    public void processEntity(ProcessThread.RequestEntity entity, ResultCallback<Boolean> callback, boolean sync, boolean recordImage) {
        List<Effect> list = getEffects();
        if (hasNoBlockingEffects(list)) {
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
            return;
        }
        if (sync) {
            applyEffects(entity, list, callback, true, recordImage);
        } else {
            BackgroundExecutor.getInstance().execute(() -> applyEffectsAsync(entity, list, callback, recordImage));
        }
    }

    /**
     * Returns a snapshot copy, so callers iterate a list that later add or remove calls do not
     * change.
     */
    public List<Effect> getEffects() {
        synchronized (effects) {
            return effects != null ? new CopyOnWriteArrayList<>(effects) : null;
        }
    }

    /**
     * Built from the cached first frame; null until one is held.
     */
    @Override
    public FrameData getFrameData() {
        return cachedEntity != null ? new FrameData(cachedEntity.rawImg, cachedEntity.presentationTime, baseTime) : null;
    }

    public void setDirectPreview(boolean directPreview) {
        this.directPreview = directPreview;
    }

    /**
     * Sends a clone of the newest frame through the pipeline again.
     */
    @Override
    public void release() {
        requeueCurrentFrame();
    }

    /**
     * Called at the start of every onDrawFrame so that processors begin each frame reset.
     */
    public void refreshMakeupEffects() {
        List<Effect> list = getEffects();
        if (list == null) {
            return;
        }
        for (Effect effect : list) {
            if (effect instanceof BaseProcessor) {
                ((BaseProcessor) effect).reset();
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * makeupParams notifies this listener of parameter changes.
     */
    protected void setMakeupParamsListener(MakeupParamsChangedListener listener) {
        makeupParams.m_listerParamsChanged = listener;
    }

    public void setProcessListener(ProcessListener listener) {
    }

    /**
     * Runs releaseResources when the engine is finalized, then the superclass finalizer.
     */
    @Override
    protected void finalize() {
        releaseResources();
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setRecordEnded(boolean ended) {
        recordEnded = ended;
    }

    /**
     * Stores the values, then throws when updateOutputSize fails, for example when maxWidth is 0
     * or outputWidth was never set; the stored values remain after the throw.
     */
    public void configure(boolean mirror, int orientation, long baseTime, int maxWidth, int maxHeight) {
        this.orientation = orientation;
        mirrored = mirror;
        this.baseTime = baseTime;
        constrainedWidth = maxWidth;
        constrainedHeight = maxHeight;
        if (!updateOutputSize()) {
            throw new RuntimeException("constrainedWidth and constrainedHeight must be initialized.");
        }
    }

    /**
     * Matches obtainRawImage's condition: a pooled image exists, or another one may still be
     * allocated.
     */
    public boolean hasFreeImageSlot() {
        return !rawImagePool.isEmpty() || allocatedImages <= maxPoolSize;
    }

    /**
     * A barrier set here is reset by recycleRawImage through resetFrameBarrier.
     */
    public void setFrameBarrier(CyclicBarrier barrier) {
        frameBarrier = barrier;
    }

    /**
     * Controls view lookup, frame delivery and result notification; with null, frames still run
     * but nothing reaches a view.
     */
    public void setEngineCallback(EngineCallback callback) {
        engineCallback = callback;
    }

    /**
     * Does the setup only while no preview thread exists, so repeat calls before shutdown just
     * update appContext. It seeds three face infos, empties the image pool and restarts both
     * worker threads with firstFrame set.
     */
    public void initialize(UserData userData, Context context) {
        if (previewThread == null) {
            setFaceTracker(new Spotlight(), userData, context);
            faceInfoPool.add(new FaceInfo());
            faceInfoPool.add(new FaceInfo());
            faceInfoPool.add(new FaceInfo());
            rawImagePool.clear();
            allocatedImages = 0;
            lastFaceInfo = null;
            recordStateFlags.set(0);
            makeupParams.clearCacheMakeupParam();
            previewThread = new PreviewThread();
            contourThread = new ContourFlawlessThread();
            firstFrame = true;
            previewFaceInfo = null;
        }
        appContext = context;
    }

    /**
     * Does nothing and returns false while recording. Audio is turned off for mirrored capture.
     * recordPending records whether the encoder is ready, and when autoStart is false, recording
     * starts immediately.
     */
    protected boolean prepareRecorder(String path, long duration, int bitrate, boolean audio, boolean needRecord) {
        boolean canContinue = false;
        if (!recorder.isRecording()) {
            boolean allowAudio = audio;
            if (mirrored && audio) {
                allowAudio = false;
            }
            recorder.setBitRate(bitrate);
            canContinue = recorder.prepareEncoder(path, getOutputSize(), new Ratio(constrainedWidth, constrainedHeight), duration, orientation, needRecord, allowAudio);
            recordPending.set(canContinue);
            if (!autoStart) {
                startRecording();
            }
        }
        return canContinue;
    }

    /**
     * Consumes the pending flag once, clears bits 2 and 4 and sets bit 1, so 6 becomes 1. Frames
     * carry the record bit only after updateRecordMask moves 1 to 4.
     */
    public boolean startRecording() {
        if (recordPending.compareAndSet(true, false)) {
            long status = recordStateFlags.get();
            status = (status & ~6L) | 1;
            recordStateFlags.set(status);
            setRecordEnded(false);
            recorder.start();
            return true;
        }
        return false;
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * Bit 2 is set before the encoder is aborted, so a concurrent recordFrame also treats the
     * recording as ending; listeners then get -2 and the render queue is emptied.
     */
    public void stopRecording() {
        if (recorder.isRecording()) {
            long status = recordStateFlags.get();
            recordStateFlags.set(status | 2);
            finishRecording(true, true, -2);
            releaseCacheTexture();
            if (renderThread != null) {
                renderThread.clearQueue();
                renderThread.addData(null);
            }
        }
    }

    /**
     * A null currentEntity clones to null, which dispatchPreviewEntity ignores.
     */
    public void requeueCurrentFrame() {
        dispatchPreviewEntity(cloneEntity(currentEntity));
    }

    /**
     * Any previous tracker is uninitialized before the new one replaces it.
     */
    public void setFaceTracker(APLLiveFaceTracking tracker, UserData userData, Context context) {
        if (faceTracker != null) {
            faceTracker.uninit();
        }
        faceTracker = tracker;
        faceTracker.init(0, context, userData);
    }

    /**
     * Checks the same feature set as RenderThread.isMakeupFP3D, but reads makeupParams directly.
     */
    public boolean has3DMakeupEnabled() {
        return makeupParams.isDoFPaint3D()
                || makeupParams.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)
                || makeupParams.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)
                || makeupParams.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);
    }

    public boolean isLiveFilterEnabled() {
        return liveFilter.isDoLiveFilter();
    }

    /**
     * Under recordSync the encoder is always released, while abort happens only when requested and
     * the recorder was running. Listeners are notified with endReason as current only when it was
     * running and requestStop is set. The record frame, record wrap and converter are released
     * even if nothing was recording.
     */
    private void finishRecording(boolean requestStop, boolean abortRecording, int endReason) {
        synchronized (recorder.recordSync) {
            boolean wasRecording = recorder.isRecording();
            if (wasRecording && abortRecording) {
                recorder.abortRecord();
            }
            recorder.releaseEncoder();
            if (wasRecording && requestStop) {
                notifyRecordProgress(recorder.getDurationMs(), endReason);
            }
            releaseRecordFrame();
            if (recordWrap != null) {
                recordWrap.recycle();
                recordWrap = null;
            }
            if (colorConverter != null) {
                colorConverter.release();
                colorConverter = null;
            }
        }
    }

    /**
     * Starts itself on construction. postResult runs skin analysis, clears the mask, adds the
     * record bit, and then routes the entity.
     */
    private class PreviewThread extends BaseProcessThread {
        public PreviewThread() {
            this.start();
        }

        @Override
        protected void postResult(ProcessThread.RequestEntity requestEntity) {
            if (CallaVelEngine.this.skinAnalysisEnabled) {
                CallaVelEngine.this.processSkinAnalysis(requestEntity);
            }
            requestEntity.nDoAlgMask = 0;
            updateRecordMask(requestEntity);
            // updateRecordMask above has just ensured renderThread exists. Frames that need
            // neither makeup nor a running processor skip the contour stage.
            if (!requestEntity.bNeedMakeup && !CallaVelEngine.this.hasRunningMakeupEffect()) {
                renderThread.addData(requestEntity);
            } else {
                contourThread.addData(requestEntity);
            }
        }
    }

    /**
     * Cleared results go back to the pools, while destroyed entities free their image and FaceInfo
     * outright.
     */
    private class BaseProcessThread extends ProcessThread {
        BaseProcessThread() {
        }

        @Override
        protected void clearResult(ProcessThread.RequestEntity requestEntity) {
            CallaVelEngine.this.releaseEntity(requestEntity);
        }

        @Override
        protected void destroyEntity(ProcessThread.RequestEntity requestEntity) {
            if (null == requestEntity) {
                return;
            }
            if (null != requestEntity.rawImg) {
                requestEntity.rawImg.destroyData();
                requestEntity.rawImg = null;
            }
            if (null != requestEntity.faceInfo) {
                requestEntity.faceInfo.recycle();
                requestEntity.faceInfo = null;
            }
        }
    }

    /**
     * Runs the GL stages for one entity per onDrawFrame; effectApplied and faceEffectApplied carry
     * per-frame state from onDrawFrame into postResult.
     */
    public class RenderThread extends LiveGLAlgThread {
        private boolean effectApplied;
        volatile boolean sharePending = false;
        private boolean faceEffectApplied;
        private boolean delayCacheEnabled;
        private boolean recorded;
        private FP3DParameter faceShapeParams, freckleParams, dimpleParams, beautySpotParams;
        private APLRealHairParameter realHairParams;
        /**
         * Texture provider given to processors and segmentation. Created textures are tracked in
         * the cache, and deleteTexture skips deleting 0 and -1 but still untracks the id.
         */
        private GlContextHolder textureCacheCallback = new GlContextHolder() {
            @Override
            public void deleteTexture(int textureId) {
                if (textureId != 0 && -1 != textureId) {
                    delCacheTextureId(textureId);
                }
                removeCacheTextureId(textureId);
            }

            @Override
            public int createTexture(int width, int height, boolean transparent) {
                int texture = makeTextureId(width, height, transparent);
                addCacheTextureId(texture);
                return texture;
            }

            @Override
            public EGLContext getEglContext() {
                return getSharedContext();
            }
        };

        public RenderThread() {
            this.start();
        }

        /**
         * Runs queued GL tasks before each draw.
         */
        @Override
        protected void beforeDraw() {
            glThreadTask.flush();
        }

        /**
         * The parameter objects are cleared and set to null after the thread finishes, so
         * doFacePaint3D and doRealHair would recreate them.
         */
        @Override
        public void finish() {
            super.finish();
            if (null != faceShapeParams) {
                faceShapeParams.clear();
                faceShapeParams = null;
            }

            if (null != freckleParams) {
                freckleParams.clear();
                freckleParams = null;
            }

            if (null != dimpleParams) {
                dimpleParams.clear();
                dimpleParams = null;
            }

            if (null != beautySpotParams) {
                beautySpotParams.clear();
                beautySpotParams = null;
            }

            if (null != realHairParams) {
                realHairParams.clear();
                realHairParams = null;
            }
        }

        // nDoAlgMask: 0x1 真发, 0x10 3D 妆容, 0x100 录制, 0x1000 2D 贴纸, 0x10000 特效处理
        @Override
        protected final boolean isNeedGLContext(ProcessThread.RequestEntity requestEntity) {
            // Bits are checked in order, and the first one that is set and whose feature is active
            // wins. For example, 0x11010 with no 3D makeup or sticker but a running processor
            // returns true through 0x10000.
            boolean needContext = false;
            if ((requestEntity.nDoAlgMask & 0x10) == 0x10) {
                needContext = isMakeupFP3D();
            }
            if (!needContext && (requestEntity.nDoAlgMask & 1) == 1) {
                needContext = isMakeupRealHair();
            }
            if (!needContext && (requestEntity.nDoAlgMask & 0x1000) == 0x1000) {
                needContext = isMakeup2DSticker();
            }
            if (!needContext && (requestEntity.nDoAlgMask & 0x100) == 0x100) {
                needContext = isRecording();
            }
            if (!needContext && (requestEntity.nDoAlgMask & 0x10000) == 0x10000) {
                needContext = hasRunningMakeupEffect();
            }
            return needContext;
        }

        /**
         * Gives the render texture to the view. When ready, a different returned texture joins the
         * regular cache, while the same texture moves to the delay cache keyed by presentation
         * time. When not ready, the thread adopts the view's texture. If the view kept the
         * entity's image, its previous image is recycled; otherwise the entity's image is.
         */
        private void updateTex2View(final ProcessThread.RequestEntity entity, boolean madgeReady) {
            final long lProcRTSTime = System.currentTimeMillis();
            GLBaseView view = getPreviewView();
            RawImage im = null;
            if (view != null) {
                im = view.RawImageObj();
                // glFinish blocks until queued GL commands complete, so the view samples a
                // finished texture.
                GLES10.glFinish();
                int textureID = view.updateShareTexture(entity.rawImg, getTextureID(), get2dStickerTextureID(), madgeReady);
                if (madgeReady) {
                    if (getTextureID() != textureID) {
                        addCacheTextureId(textureID);
                        removeDelayCacheTextureId(textureID);
                    } else {
                        addDelayCacheTextureId(textureID, entity.presentationTime, true);
                        removeCacheTextureId(textureID);
                    }
                } else {
                    if (getTextureID() != textureID) {
                        addCacheTextureId(getTextureID());
                    }
                    reassignTexId(textureID);
                    removeCacheTextureId(textureID);
                }
                RawImage rawImage = view.RawImageObj();
                if (rawImage != entity.rawImg) {
                    im = entity.rawImg;
                }
                sharePending = true;
                // A non-null view implies the callback was non-null when getPreviewView read it.
                engineCallback.onFrameReady(entity);
            }
            updatePreviewFaceInfo(entity);
            if ( null == im) {
                im = entity.rawImg;
            }
            recycleFaceInfo(entity);
            recycleRawImage(im);
            onSegmentTexture(entity.segmentTextureId);
        }

        /**
         * Reuses one FaceInfo and resets it when the entity has no face data or copying fails.
         */
        private void updatePreviewFaceInfo(ProcessThread.RequestEntity requestEntity) {
            if (previewFaceInfo == null) {
                previewFaceInfo = new FaceInfo();
            }
            if (requestEntity.faceInfo == null || !previewFaceInfo.copyFrom(requestEntity.faceInfo)) {
                previewFaceInfo.reset();
            }
        }

        /**
         * Runs only for segment effects and only when the entity has no segment texture yet. The
         * mask becomes an ALPHA_8 bitmap for boundary parsing and is uploaded through
         * textureCacheCallback, so the texture is tracked in the cache.
         */
        private synchronized void detectSegment(ProcessThread.RequestEntity requestEntity) {
            if (hasSegmentEffect() && !PathUtils.isTexture(requestEntity.segmentTextureId)) {
                Logger.logInfo("SegmentEngine", "detectSegment start");
                RawImage maskImage = SegmentEngine.getInstance().process(requestEntity.rawImg);
                Logger.logInfo("SegmentEngine", "detectSegment end");
                if (maskImage != null) {
                    Bitmap maskBitmap = maskImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
                    updateBoundaryPaths(requestEntity, maskImage, maskBitmap);
                    maskImage.destroyData();
                    if (maskBitmap != null && !maskBitmap.isRecycled()) {
                        requestEntity.segmentTextureId = GlUtils.loadBitmapTexture(maskBitmap, -1, false, textureCacheCallback);
                        BitmapUtils.recycle(maskBitmap);
                    }
                }
            }
        }

        /**
         * The sticker path drops ".ini" and is prefixed with the disk cache directory, so
         * "a/b.ini" becomes that directory plus "a/b".
         */
        private void do2DSticker(ProcessThread.RequestEntity requestEntity) {
            final String path = makeupParams.get2dSticherParam();
            if (!TextUtils.isEmpty(path)) {
                long time = System.currentTimeMillis();
                if (this.spotlight2dSticker(requestEntity.rawImg, requestEntity.faceInfo, APLDiskDataCache.getFileDirPath() + path.replace(".ini", ""), true)) {
                    effectApplied = true;
                }
            }
        }

        /**
         * Resets per-frame flags, deletes the previous frame's cache textures, resets processors,
         * and runs segmentation and the hair, sticker and 3D stages selected by nDoAlgMask. It
         * then runs the processor chain and either records or renders effects asynchronously.
         */
        @Override
        protected void onDrawFrame(ProcessThread.RequestEntity requestEntity) {
            effectApplied = false;
            faceEffectApplied = false;
            delayCacheEnabled = true;
            deleteCacheTexture();
            refreshMakeupEffects();
            glCurrent();
            detectSegment(requestEntity);
            if ((requestEntity.nDoAlgMask & 1) == 1) {
                doRealHair(requestEntity);
                Face[] faceArr = requestEntity.faceInfo.getFaces();
                if (faceArr != null && faceArr.length > 0) {
                    // Real-hair output is handed on only when hair produced a texture and a
                    // sticker or 3D stage will draw over it.
                    if (effectApplied && (makeupParams.isDo2DSticker() || has3DMakeupEnabled())) {
                        handleRealhairResult(requestEntity.rawImg);
                    }
                }
                // Set after hair whatever the outcome; the sticker and 3D stages below overwrite
                // it with effectApplied, so the last stage run decides.
                faceEffectApplied = true;
            }

            if ((requestEntity.nDoAlgMask & 0x1000) == 0x1000) {
                do2DSticker(requestEntity);
                faceEffectApplied = effectApplied;
            }

            if ((requestEntity.nDoAlgMask & 0x10) == 0x10) {
                doFacePaint3D(requestEntity);
                faceEffectApplied = effectApplied;
            }
            notifyEffectsFrame();
            if (hasRunningMakeupEffect() && getPreviewView() != null && getPreviewView().RawImageObj() != null) {
                int textureID;
                // Face stages already drew into the render texture, so the chain starts from it;
                // otherwise the raw image is uploaded into a new texture.
                if (faceEffectApplied && effectApplied) {
                    textureID = getTextureID();
                } else {
                    renderWrap = new APLRawImageWrap();
                    renderWrap.prepareContext(getSharedContext(), requestEntity.rawImg.imageWidth(), requestEntity.rawImg.imageHeight());
                    textureID = makeTextureId(requestEntity.rawImg.imageWidth(), requestEntity.rawImg.imageHeight(), true);
                    // On a failed upload the texture is tracked and then deleted, and id 0 makes
                    // the chain return it unchanged.
                    if (!renderWrap.renderRawImage2Texture(requestEntity.rawImg, textureID)) {
                        addCacheTextureId(textureID);
                        delCacheTextureId(textureID);
                        textureID = 0;
                    }
                    renderWrap.recycle();
                }
                int processedTextureId = applyMakeupEffectsToTexture(requestEntity, textureCacheCallback, textureID);
                glCurrent();
                // An unchanged or invalid result keeps the render texture. A temporary upload
                // texture is deleted, which happens whenever the face stages did not both succeed.
                if (processedTextureId == 0 || -1 == processedTextureId || processedTextureId == textureID) {
                    if (!effectApplied || !faceEffectApplied) {
                        addCacheTextureId(textureID);
                        delCacheTextureId(textureID);
                    }
                } else {
                    // The chain input and any replaced render texture are queued for deletion, and
                    // the processed texture becomes the render texture.
                    addCacheTextureId(textureID);
                    if (getTextureID() != processedTextureId && getTextureID() != 0 && -1 != getTextureID()) {
                        addCacheTextureId(getTextureID());
                    }
                    reassignTexId(processedTextureId);
                    removeCacheTextureId(processedTextureId);
                    effectApplied = true;
                }
            }

            // The render texture is kept in the delay cache keyed by presentation time instead of
            // being deleted with the regular cache.
            if (effectApplied) {
                addDelayCacheTextureId(getTextureID(), requestEntity.presentationTime, delayCacheEnabled);
                removeCacheTextureId(getTextureID());
            }
            // While recording, the frame is drawn, presented and encoded. With the record bit set
            // but the recorder stopped, the frame is drawn without presenting and released,
            // leaving rawImg null, which postResult ignores.
            if (isCanRecord(requestEntity)) {
                releaseRecordFrame();
                if (isRecording()) {
                    drawToRecorder(requestEntity, true);
                    recordFrame(requestEntity, encodeBuffer, false);
                    recorded = true;
                } else {
                    drawToRecorder(requestEntity, false);
                    effectApplied = false;
                    releaseEntity(requestEntity);
                }
                releaseRecordFrame();
                glCurrent();

            } else {
                // Frames that are not recorded still get their effects rendered on the background
                // executor.
                processEntity(requestEntity, null, false, false);
            }
        }

        /**
         * Requires bit 0x100, unless real hair ran in image-buffer mode. Mask 0x101 gives false
         * when m_bRHTexOrImgBuffer is false and true when it is true.
         */
        private boolean isCanRecord(ProcessThread.RequestEntity requestEntity) {
            return (requestEntity.nDoAlgMask & 0x100) == 0x100
                    && !((requestEntity.nDoAlgMask & 1) == 1 && !makeupParams.m_bRHTexOrImgBuffer);
        }


        /**
         * The wrap is bound to the encoder surface at the entity's size. With an applied texture
         * effect, layers are composited into bitmapRawImage and drawn over the render texture;
         * otherwise effects are drawn into the raw image, which is then drawn.
         */
        private void drawToRecorder(ProcessThread.RequestEntity requestEntity, boolean isFrameByFrame) {
            if (recordWrap == null) {
                recordWrap = new APLRawImageWrap();
                recordWrap.prepareContext(getSharedContext(), recorder.getEncodeSurface(), requestEntity.rawImg.imageWidth(), requestEntity.rawImg.imageHeight());
            }
            if (effectApplied) {
                processEntity(requestEntity, null, true, true);
                synchronized (recorder.recordSync) {
                    if (isRecordingWithSurface() && recordWrap != null) {
                        recordWrap.drawToSurface(getTextureID(), bitmapRawImage, isMirrorData());
                    }
                }
            } else {
                processEntity(requestEntity, null, true, false);
                synchronized (recorder.recordSync) {
                    if (isRecordingWithSurface() && recordWrap != null) {
                        recordWrap.drawData(0, new RawImage[]{requestEntity.rawImg}, isMirrorData());
                    }
                }
            }
            synchronized (recorder.recordSync) {
                if (isFrameByFrame && isRecordingWithSurface() && recordWrap != null) {
                    GLES20.glFinish();
                    // Presentation times are microseconds, and eglPresentationTimeANDROID takes
                    // nanoseconds, hence the factor of 1000.
                    EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW), requestEntity.presentationTime * 1000);
                    recordWrap.swapBuffers();
                }
            }

        }

        /**
         * Converts the presentation time to milliseconds. The frame ends the recording when
         * recordEnded is set and it matches the latest frame's millisecond time (5,000,000 and
         * 5,000,400 both give 5000), or when stop bit 2 is set. Progress reports duration minus
         * that time, at least 1, so 0 marks the end.
         */
        private void recordFrame(ProcessThread.RequestEntity requestEntity, byte[] encodeBuffer, boolean isFrameByFrame) {
            final long currentTime = System.currentTimeMillis();
            final long presentationTime = requestEntity.presentationTime / 1000;
            final long lRecordTimeMS = recorder.getDurationMs();
            boolean recordEnd = (recordEnded && (latestPresentationTimeUs / 1000) == presentationTime);
            final long time = (latestPresentationTimeUs / 1000);
            final long timeDiff = lRecordTimeMS - presentationTime;
            Logger.logDebugMessage("DIYdebug",
                    "doRecord[presentationTime:" + presentationTime + ",latestPresentationTimeUs:" + time + ",lRecordTimeMS:" + lRecordTimeMS + ",lRecordTimeMS - presentationTime:" + timeDiff + ",recordEnd:" + recordEnded + "]");

            recordEnd = recordEnd ? recordEnd : (recordStateFlags.get() & 2) == 2;
            byte[] convertedBuffer = encodeBuffer;
            if (recorder.needConvert()) {
                byte[] sourceBuffer = encodeBuffer != null ? encodeBuffer : recorder.getEncoderBytes();
                if (colorConverter == null) {
                    colorConverter = new ImageConverter();
                }
                convertedBuffer = colorConverter.convertToYuv(sourceBuffer, getOutputSize().first, getOutputSize().second, recorder.getInputColorFormat());
            }
            recorder.drainEncoder(convertedBuffer, recordEnd, requestEntity.presentationTime, isFrameByFrame);
            if (recordEnd) {
                notifyRecordProgress(lRecordTimeMS, 0);
            } else {
                notifyRecordProgress(lRecordTimeMS, Math.max(1, timeDiff));
            }
            // On the final frame bits 2 and 4 are cleared, and the encoder is finished without an
            // abort, which reports -1.
            if (recordEnd) {
                long activeFlags = recordStateFlags.get();
                activeFlags &= ~6L;
                recordStateFlags.set(activeFlags);
                finishRecording(true, false, -1);
                clearQueue();
                addData(null);
            }
        }

        public void onSegmentTexture(int textureId) {
            //Do nothing.
        }

        /**
         * A cleared entity goes back to the pools instead of being destroyed.
         */
        @Override
        protected void clearResult(final ProcessThread.RequestEntity requestEntity) {
            releaseEntity(requestEntity);
        }

        /**
         * Uses the preview view's context when available, so textures can be shared with it, and
         * falls back to the thread's own context.
         */
        @Override
        protected EGLContext getSharedContext() {
            final EGLContext context = getSharedEglContext();
            return context == null ? super.getSharedContext() : context;
        }

        /**
         * With direct preview, a view lacking an image gets the entity through the result queue;
         * otherwise the callback gets it and it is released. Otherwise the entity goes to
         * updateTex2View, the result queue, release, or back through ContourFlawlessThread, which
         * adds the real-hair bit again.
         */
        @Override
        protected void postResult(ProcessThread.RequestEntity requestEntity) {
            if (requestEntity != null && requestEntity.rawImg != null) {
                if (directPreview) {
                    // Direct preview requires a preview view to exist here.
                    if (getPreviewView().RawImageObj() == null) {
                        enqueueResult(requestEntity);
                        updatePreviewFaceInfo(requestEntity);
                    } else {
                        engineCallback.onFrameReady(requestEntity);
                        updatePreviewFaceInfo(requestEntity);
                        releaseEntity(requestEntity);
                    }
                } else {

                    // The mask is read before it is cleared, because the branches below still
                    // depend on the bits this frame carried.
                    int nDoAlgMask = requestEntity.nDoAlgMask;
                    //复位mask;
                    requestEntity.nDoAlgMask = 0;
                    if (effectApplied) {
                        updateTex2View(requestEntity,
                                (nDoAlgMask & 1) == 1
                                        || (nDoAlgMask & 0x10000) == 0x10000
                                        || (nDoAlgMask & 0x1000) == 0x1000);
                        effectApplied = false;
                    } else if ((nDoAlgMask & 1) != 1 || makeupParams.m_bRHTexOrImgBuffer) {
                        if ((nDoAlgMask & 1) == 1 && !isMakeupRealHair()) {
                            updatePreviewFaceInfo(requestEntity);
                            releaseEntity(requestEntity);
                        } else {
                            enqueueResult(requestEntity);
                            updatePreviewFaceInfo(requestEntity);
                        }
                    } else {
                        contourThread.addData(requestEntity);
                    }
                }
            }
        }

        /**
         * Skips frames without faces. The four parameter objects are allocated once, loaded each
         * frame and cleared afterwards.
         */
        private void doFacePaint3D(ProcessThread.RequestEntity requestEntity) {
            if (requestEntity.faceInfo.getFaceNum() <= 0) {
                return;
            }

            if (null == faceShapeParams) {
                faceShapeParams = new FP3DParameter();
            }

            if (null == freckleParams) {
                freckleParams = new FP3DParameter();
            }

            if (null == dimpleParams) {
                dimpleParams = new FP3DParameter();
            }

            if (null == beautySpotParams) {
                beautySpotParams = new FP3DParameter();
            }

            loadFP3DParams(faceShapeParams, requestEntity.rawImg);
            load3DMakeupParams(APLMakeupItemType.APLMakeupItemType_Freckle, freckleParams, requestEntity.rawImg);
            load3DMakeupParams(APLMakeupItemType.APLMakeupItemType_Dimple, dimpleParams, requestEntity.rawImg);
            load3DMakeupParams(APLMakeupItemType.APLMakeupItemType_BeautySpot, beautySpotParams, requestEntity.rawImg);

            if (isMakeupFP3D()) {
                final long time = System.currentTimeMillis();
                if (this.fp3dMakeup(requestEntity.rawImg, requestEntity.faceInfo, faceShapeParams, freckleParams, dimpleParams, beautySpotParams, true)) {
                    effectApplied = true;
                }
            }

            faceShapeParams.clear();
            freckleParams.clear();
            dimpleParams.clear();
            beautySpotParams.clear();
        }

        /**
         * effectApplied follows the texture mode, so image-buffer output counts as no texture
         * effect. When the effect fails in texture mode, the view is reset to the plain raw image.
         */
        private void doRealHair(final ProcessThread.RequestEntity requestEntity) {
            if (null == realHairParams) {
                realHairParams = new APLRealHairParameter();
            }
            makeupParams.getRealHairParams(realHairParams);
            long lProcStartTime = System.currentTimeMillis();
            final boolean readTex = makeupParams.m_bRHTexOrImgBuffer;
            if (realHairParams.colorImage != null && realHairMakeup(requestEntity.rawImg, readTex, requestEntity.faceInfo, realHairParams)) {
                effectApplied = readTex;
            } else if (readTex) {
                GLBaseView view = getPreviewView();
                if (view != null) {
                    view.updateShareTexture(requestEntity.rawImg, 0, 0, false);
                }
            }
            realHairParams.clear();
        }


        /**
         * Adds nothing to the inherited surface lookup.
         */
        @Override
        protected Surface getWndSurface() {
            return super.getWndSurface();
        }

        @Override
        protected boolean isMakeupRealHair() {
            return makeupParams.isDoRealHair();
        }

        @Override
        protected boolean isMakeup2DSticker() {
            return makeupParams.isDo2DSticker();
        }

        /**
         * Used by isNeedGLContext and doFacePaint3D; it checks the same features as
         * has3DMakeupEnabled, through the two overrides below.
         */
        @Override
        protected boolean isMakeupFP3D() {
            return this.isDoFaceshape()
                    || this.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)
                    || this.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)
                    || this.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);
        }

        @Override
        public boolean isDoFaceshape() {
            return makeupParams.isDoFPaint3D();
        }

        @Override
        public boolean isDo3DMakeup(APLMakeupItemType eType) {
            return makeupParams.isDo3DMakeup(eType);
        }
    }

    /**
     * Per frame it runs bronzer and concealer, then contour, then flawless skin, then the live
     * filter, each on the same rawImg and each only when enabled.
     */
    private class ContourFlawlessThread extends BaseProcessThread {
        private ContourEngine bronzerConcealerEngine;
        private ContourEngine contourEngine;
        private FlawlessEngine flawlessEngine = new FlawlessEngine(0);

        ContourFlawlessThread() {
            this.start();
        }

        /**
         * The bronzer is built from the shadow side and the concealer from the light side; each
         * engine is created on first use.
         */
        @Override
        protected void processData(ProcessThread.RequestEntity requestEntity) {
            if ((isBronzerEnabled() || isConcealerEnabled()) && CallaVelEngine.this.makeupParams != null) {
                if (null == bronzerConcealerEngine) {
                    bronzerConcealerEngine = new ContourEngine(true);
                }

                APLTwiceMultiTemplateColorImpl bronzerParamItem = makeupParams.getBronzerItem();
                APLContourParameter tBronzerParams = buildContourParameter(bronzerParamItem, CallaVelProcessor.ConvertType.ConvertTypeShadow);

                APLTwiceMultiTemplateColorImpl concealerParamItem = makeupParams.getConcealerItem();
                APLContourParameter tConcealerParams = buildContourParameter(concealerParamItem, CallaVelProcessor.ConvertType.ConvertTypeLight);
                bronzerConcealerEngine.processData(requestEntity.rawImg, requestEntity.faceInfo, tConcealerParams, tBronzerParams);
            }

            if (isContourEnabled() && CallaVelEngine.this.makeupParams != null) {
                if (null == contourEngine) {
                    contourEngine = new ContourEngine(false);
                }
                APLTwiceMultiTemplateColorImpl contourParamItem = makeupParams.getContourItem();
                APLContourParameter tContourShadowParams = buildContourParameter(contourParamItem, CallaVelProcessor.ConvertType.ConvertTypeShadow);
                APLContourParameter tContourLightParams = buildContourParameter(contourParamItem, CallaVelProcessor.ConvertType.ConvertTypeLight);
                contourEngine.processData(requestEntity.rawImg, requestEntity.faceInfo, tContourLightParams, tContourShadowParams);
            }
            long steTime = System.currentTimeMillis();
            // Parameters are pushed to native code before the flawless pass reads them.
            if (isFlawlessEnabled()) {
                makeupParams.updateParam2Native();
                flawlessEngine.processData(requestEntity.rawImg, requestEntity.faceInfo, makeupParams,
                        flawlessEnabled, requestEntity.nSplitPosY, requestEntity.bFrontCamera);

            }
            final long endTime = System.currentTimeMillis();

            if (isLiveFilterEnabled()) {
                liveFilter.processLivePixelBuffer(requestEntity.rawImg, true, null);
            }
        }

        /**
         * Adds the record bit and, when real hair is on, builds the hair mask here, off the render
         * thread, and sets bit 1. updateRecordMask has already ensured renderThread exists.
         */
        @Override
        protected void postResult(ProcessThread.RequestEntity requestEntity) {
            updateRecordMask(requestEntity);
            if (renderThread != null && makeupParams.isDoRealHair()) {
                long lRHTimeStart = System.currentTimeMillis();
                renderThread.otherThreadRHCreateMask(requestEntity);
                requestEntity.nDoAlgMask |= 1;
            }
            // 特效处理 | 2D 贴纸 | 3D 妆容
            requestEntity.nDoAlgMask |= 0x11010;
            renderThread.addData(requestEntity);
        }

        /**
         * The engines are destroyed after the thread finishes, so no frame is still using them.
         */
        @Override
        public void finish() {
            super.finish();
            if (bronzerConcealerEngine != null) {
                bronzerConcealerEngine.destroy();
                bronzerConcealerEngine = null;
            }
            if (flawlessEngine != null) {
                flawlessEngine.destroy();
                flawlessEngine = null;
            }
            if (null != contourEngine) {
                contourEngine.destroy();
                contourEngine = null;
            }
        }
    }

    /**
     * Receives the total duration and a current value, which is remaining milliseconds or an end
     * code as described at notifyRecordProgress.
     */
    public interface RecordProgressListener {
        /**
         * 录制进度.
         */
        void onRecordProgress(long total, long current);
    }

    /**
     * Runs on the background executor, started by the constructor.
     */
    private static void prepareSegmentEngine() {
        SegmentEngine.getInstance().prepare();
    }

    /**
     * Declares no methods; setProcessListener accepts one but does nothing with it.
     */
    public interface ProcessListener {
    }

    /**
     * Supplies the view layout and frame state, and receives finished frames, skin analysis and
     * completion notices.
     */
    public interface EngineCallback {
        GLLayout getLayout();

        /**
         * Called from the render thread with the entity just given to the view.
         */
        void onFrameReady(ProcessThread.RequestEntity requestEntity);

        void onSkinAnalysis(RawImage rawImage, FaceInfo faceInfo);

        void onProcessFinished();

        EffectState getFrameInfo();
    }

}
