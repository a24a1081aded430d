/*
 * Runs a live makeup pipeline over camera or video frames. Each frame is copied into a pooled
 * RawImage and paired with a pooled FaceInfo as a RequestEntity. The face is tracked when makeup,
 * skin analysis or a makeup effect needs it, and the entity is handed to PostThread. PostThread
 * sends it straight to RenderThread, or first through BeautyThread, which applies contour,
 * bronzer, concealer, flawless and live-filter steps to the image and tags it with algorithm bits
 * in nDoAlgMask. RenderThread runs segmentation, real hair, 2D sticker, 3D makeup and the active
 * filter processors on a GL context shared with the preview view, then shows the result, queues it
 * for pollProcessed, or draws it to the recorder's encoder surface. The pools, params, recordFlags
 * and makeupNowQueue are shared by all these threads; without init, postThread is null and
 * processEntity only releases each frame.
 */
package app.makeup;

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
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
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
import arcsoft.pssg.engineapi.ProcessThread.RequestEntity;
import arcsoft.pssg.engineapi.Spotlight;
import arcsoft.pssg.media.APLSysRecorder;

import app.assets.BitmapUtils;
import com.SelneTix.tools.Logger;
import app.assets.MediaUtils;
import app.assets.PathUtils;
import app.callavel.ImageConverter;
import app.callavel.RecordSession.RecordProgressListener;
import callback.ResultCallback;
import effect.Effect;
import executor.BackgroundExecutor;
import effect.EffectRequest;
import effect.EffectState;
import effect.EffectTiming;
import effect.FrameData;
import gl.render.GlContextHolder;
import gl.render.RenderPipeline;
import processor.BaseProcessor;
import segment.SegmentEngine;
import app.gl.GlUtils;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLContext;

public class CallaVelProcessor implements RenderPipeline {
	static {
		// The native libraries are loaded once, when the class is initialised. Any failure,
		// including an UnsatisfiedLinkError, is only printed, so the class still loads when a
		// library is missing.
		try {
			APLMakeupConfig.loadRelatedSoLib();
			System.loadLibrary("ArcSoftSpotlight3DStickerFaceShape");
			System.loadLibrary("arcsoft_mirror");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Selects which side of a two-colour item buildContourParameter loads. Only ConvertTypeLight
	 * picks the light templates; ConvertTypeShadow and ConvertTypeNone both pick the shadow side.
	 */
	public enum ConvertType {
		ConvertTypeNone(0), ConvertTypeLight(1), ConvertTypeShadow(2);
		final int value;

		private ConvertType(int v) {
			value = v;
		}
	}

	/**
	 * Has no methods, and setProcessCallback ignores its argument.
	 */
	public interface ProcessCallback {
	}

	/**
	 * onProcessFinished fires when a frame lands in processedQueue, and on each retry while no
	 * image is free. getGLLayout supplies the view whose GL context RenderThread shares.
	 * onEntityReady is called from RenderThread once a frame is on the view, and onSkinAnalysis is
	 * called from PostThread when skin analysis is on.
	 */
	public interface ResultListener {
		void onProcessFinished();

		EffectState getPreviewInfo();

		GLLayout getGLLayout();

		void onEntityReady(ProcessThread.RequestEntity entity);

		void onSkinAnalysis(RawImage img, FaceInfo info);
	}

	/**
	 * Holds the makeup items and style identity saved before previewStyle applies another style,
	 * so that restoreStyle can put them back.
	 */
	private static class MakeupSnapshot {
		private MakeupItemDictionary items;
		private APLMakeupAppProvide.APLStyleIdentity identity;

		static MakeupSnapshot create(MakeupItemDictionary items, APLMakeupAppProvide.APLStyleIdentity id) {
			if (items == null) {
				return null;
			}
			MakeupSnapshot snapshot = new MakeupSnapshot();
			// The dictionary is copied, so later edits to the live items do not change the
			// snapshot; release clears only this copy.
			snapshot.items = new MakeupItemDictionary(items);
			snapshot.identity = id;
			return snapshot;
		}

		void release() {
			if (items != null) {
				items.clear();
			}
			items = null;
			identity = null;
		}
	}

	/**
	 * Written by updateFrameInfo and read by adjustImage, getTiming and startRecording, which can
	 * run on other threads; hence volatile.
	 */
	private volatile int orientation;
	private volatile boolean frontCamera;
	private volatile long timeOffset;

	/**
	 * The input size and the output size together give scaleSize through updateScaleSize; until
	 * all four are positive, scaleSize stays null.
	 */
	private volatile int inputWidth, inputHeight;
	int outputWidth, outputHeight;
	private Ratio scaleSize;

	/**
	 * imagePool holds free images. poolSize counts images created and not yet destroyed, whether
	 * pooled or in flight. poolCapacity bounds both the deque and new allocation in
	 * obtainRawImage.
	 */
	private BlockingDeque<RawImage> imagePool;
	private volatile int poolSize;
	private int poolCapacity;
	CyclicBarrier resetBarrier;

	/**
	 * faceInfoPool lends FaceInfo objects to new entities. processedQueue holds frames that
	 * finished without a makeup texture; pollProcessed drains it.
	 */
	private final List<FaceInfo> faceInfoPool = new ArrayList<>();
	private final List<RequestEntity> processedQueue = new ArrayList<>();
	/**
	 * currentEntity is a deep copy of the latest input frame, replaced on every processFrame and
	 * used by makeupNow to re-render. cachedEntity is a copy of the first frame, kept until
	 * releaseCachedEntity and used by getFrameData and applyEffects.
	 */
	ProcessThread.RequestEntity currentEntity;
	ProcessThread.RequestEntity cachedEntity;
	/**
	 * Retry bookkeeping for processFrame when no image can be obtained; lastProcessTime is the
	 * wall-clock time of the last accepted frame.
	 */
	int timeoutCount;
	long lastProcessTime;
	int restartCount;
	public boolean active = true;
	public volatile boolean firstFrame;

	/**
	 * effects is kept sorted by each effect's order field by addEffect. makeupNowQueue holds frame
	 * copies waiting to be re-rendered, and a null entry marks a copy that is still inside
	 * PostThread's queue.
	 */
	CopyOnWriteArrayList<Effect> effects = new CopyOnWriteArrayList<Effect>();
	CopyOnWriteArrayList<ProcessThread.RequestEntity> makeupNowQueue = new CopyOnWriteArrayList<ProcessThread.RequestEntity>();
	//current record status
	private final AtomicLong recordFlags = new AtomicLong(0);
	/**
	 * Set by endRecording, so that drainRecording treats the frame at lastPresentationTime as the
	 * last one of the recording.
	 */
	private volatile boolean recordKeyFrame;
	private long lastPresentationTime;
	private BriContrast brightnessContrast = new BriContrast();

	public boolean mirrorOutput;

	/**
	 * The makeup and beauty state shared by every stage; updateRenderTask also locks on this
	 * object.
	 */
	final FlawlessParams params = new FlawlessParams(0);

	final APLLiveFilterHandler liveFilter;

	private APLLiveFaceTracking faceTracker;

	private boolean needFlawless() {
		return params.isDoFlawlessFace();
	}

	private boolean needBronzer() {
		return params.isDoBronzer();
	}

	private boolean needConcealer() {
		return params.isDoConcealer();
	}

	private boolean needContour() {
		return params.isDoContour();
	}

	/**
	 * flawlessEnabled is passed to FlawlessEngine. needSkinAnalysis makes face tracking run and
	 * makes PostThread call analyzeSkin. highResTexture is given to each newly created
	 * RenderThread.
	 */
	private volatile boolean flawlessEnabled, needSkinAnalysis, highResTexture;
	private volatile FaceInfo lastFaceInfo;
	private volatile ResultListener resultListener;
	private PostThread postThread;
	private BeautyThread beautyThread;
	volatile RenderThread renderThread;
	private MakeupSnapshot pendingSnapshot;
	// 表示预览
	boolean previewing;
	/**
	 * Face data of the last frame RenderThread finished, copied by updatePreviewFaceInfo and
	 * recycled by releaseProcessors.
	 */
	private volatile FaceInfo previewFaceInfo;
	/**
	 * maskImage holds the composited effect overlay that drawToEncoder passes with the render
	 * texture. encoderBuffer is handed to drainRecording; releaseMaskImage drops both.
	 */
	RawImage maskImage;
	byte[] encoderBuffer;
	APLRawImageWrap tempRenderWrap;
	private List<RecordProgressListener> progressListeners;
	/**
	 * Created lazily while recording and freed by stopRecording: colorConverter when the recorder
	 * needs a colour conversion, and encodeWrap bound to the encoder surface.
	 */
	ImageConverter colorConverter;
	private int frameRate;
	APLRawImageWrap encodeWrap;
	private final APLSysRecorder recorder = new APLSysRecorder();
	private final AtomicBoolean started = new AtomicBoolean(false);
	/** Set by the share screen on the session that records the export. */
	public boolean recordEnabled;
	private volatile boolean aborted;

	/**
	 * The pool capacity starts at 3. The segmentation engine is prepared on the background
	 * executor, so construction does not wait for it.
	 */
	private CallaVelProcessor() {
		resetImagePool(3);
		liveFilter = APLLiveFilterHandler.createLiveFilter();
		BackgroundExecutor.getInstance().execute(CallaVelProcessor::initSegmentEngine);
	}

	public static CallaVelProcessor create() {
		return new CallaVelProcessor();
	}

	/**
	 * Runs on the background executor, started from the constructor.
	 */
	private static void initSegmentEngine() {
		SegmentEngine.getInstance().prepare();
	}

	/**
	 * parseStyle reports success or failure through callback.
	 */
	private void applyStyle(MakeupData data, APLConsumer<Boolean> callback) {
		params.parseStyle(data, callback);
	}

	/**
	 * Recycles every pooled FaceInfo outright instead of keeping it for reuse, under the pool lock
	 * that wrapEntity and recycleFaceInfo also take.
	 */
	private void clearFaceInfoPool() {
		synchronized (faceInfoPool) {
			while (faceInfoPool.size() > 0) {
				FaceInfo faceinfo = faceInfoPool.remove(0);
				if (faceinfo != null) {
					faceinfo.recycle();
				}
			}
		}
	}

	/**
	 * Destroys every pooled image and sets poolSize to zero. Images still held by entities in
	 * flight stop being counted, so obtainRawImage may allocate new ones in their place.
	 */
	private void clearImagePool() {
		while (!imagePool.isEmpty()) {
			RawImage image = imagePool.poll();
			if (image != null) {
				image.destroyData();
			}
		}
		poolSize = 0;
	}

	/**
	 * Frames waiting in processedQueue are destroyed rather than pooled, so poolSize is
	 * decremented for each one, under the same imagePool lock that obtainRawImage uses.
	 */
	private void clearProcessedQueue() {
		synchronized (processedQueue) {
			while (processedQueue.size() > 0) {
				RequestEntity entity = processedQueue.remove(0);
				if (entity != null) {
					if (entity.rawImg != null) {
						synchronized (imagePool) {
							poolSize--;
						}
						entity.rawImg.destroyData();
						releaseEntityBuffers(entity);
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

	/**
	 * Old pooled images are destroyed before the deque is replaced by a new one bounded to
	 * capacity; only the constructor calls this.
	 */
	private void resetImagePool(int capacity) {
		this.poolCapacity = capacity;
		if (imagePool != null) {
			clearImagePool();
		}
		imagePool = new LinkedBlockingDeque<>(capacity);
	}

	/**
	 * Resets resetBarrier once an image can be obtained. CyclicBarrier.reset makes any thread
	 * still waiting on it fail with BrokenBarrierException; an exception here is only printed.
	 */
	private void resetBarrierIfReady() {
		if (resetBarrier != null && hasFreeImage()) {
			try {
				resetBarrier.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the worker threads and drops pending frames and pooled images, then starts a fresh
	 * PostThread and BeautyThread. RenderThread is created again lazily by updateRenderTask.
	 */
	private void resetPipeline() {
		releaseProcessors();
		clearAllPending();
		postThread = new PostThread();
		beautyThread = new BeautyThread();
	}

	/**
	 * The previous tracker is uninitialised before the new one is adopted and initialised with
	 * mode 0.
	 */
	private void resetFaceTracker(APLLiveFaceTracking faceTracker, UserData data, Context context) {
		if (this.faceTracker != null) {
			this.faceTracker.uninit();
		}
		this.faceTracker = faceTracker;
		faceTracker.init(0, context, data);
	}

	/**
	 * Without a PostThread the entity goes straight back to the pools. Otherwise face tracking
	 * runs on the calling thread before the hand-off, so the entity reaches PostThread with its
	 * faceInfo filled.
	 */
	private void processEntity(ProcessThread.RequestEntity queueParam) {
		if (postThread == null) {
			releaseEntity(queueParam);
		} else if (queueParam != null) {
			runMakeupIfNeeded(queueParam);
			postThread.addData(queueParam);
		}
	}

	private void runMakeupIfNeeded(ProcessThread.RequestEntity queueParam) {
		// bNeedMakeup later decides in PostThread whether the frame goes through BeautyThread.
		queueParam.bNeedMakeup = params.isDoMakeup();
		// 是否需要分析肤质 或者 是否需要添加贴图特效
		if (queueParam.bNeedMakeup || needSkinAnalysis || hasMakeupEffect()) {
			RawImage rawImage = queueParam.rawImg;
			long start = System.currentTimeMillis();
			// Fills queueParam.faceInfo. When this is skipped, the faceInfo keeps the reset state
			// it had when it came from the pool.
			faceTracker.process(rawImage, queueParam.faceInfo);
			long end = System.currentTimeMillis();
		}
	}

	/**
	 * Each of these scans works on a snapshot from copyEffects, so effects added or removed
	 * meanwhile do not disturb the loop.
	 */
	private boolean hasMakeupEffect() {
		boolean success = false;
		List<Effect> effects = copyEffects();
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect.isMakeup()) {
					success = true;
					break;
				}
			}
		}
		return success;
	}

	/**
	 * Only BaseProcessor effects can count as active filters; other Effect kinds are ignored here.
	 */
	private boolean hasActiveFilter() {
		boolean success = false;
		List<Effect> effects = copyEffects();
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect instanceof BaseProcessor && ((BaseProcessor) effect).isActive()) {
					success = true;
					break;
				}
			}
		}
		return success;
	}

	private boolean hasSegmentEffect() {
		boolean success = false;
		List<Effect> effects = copyEffects();
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect.isSegment()) {
					success = true;
					break;
				}
			}
		}
		return success;
	}

	/**
	 * Called once per rendered frame from onDrawFrame, after the 3D step and before the filter
	 * step.
	 */
	private void endEffectFrame() {
		List<Effect> effects = copyEffects();
		if (effects != null) {
			for (Effect effect : effects) {
				effect.onFrameEnd();
			}
		}
	}

	/**
	 * 插入处理结果，直接做美妆渲染
	 *
	 * @param result
	 */
	private void updateRenderTask(ProcessThread.RequestEntity result) {
		// Runs on PostThread and BeautyThread; locking params keeps the lazy RenderThread creation
		// single. avFrameTime is 1000000 / frameRate, so 30 fps gives 33333, and a frameRate of 0
		// makes this throw ArithmeticException; setFrameRate must come before the first frame.
		synchronized (params) {
			if (renderThread == null) {
				renderThread = new RenderThread();
				renderThread.setFp3dHighResTexture(this.highResTexture);
				renderThread.avFrameTime = 1000000 / frameRate;
			}
			boolean postRealHair = params.isDoRealHair();
			// When nothing GL-based is needed, a render texture left dirty by an earlier makeup
			// frame is dropped: null is queued on the render thread and the view is given the
			// plain image again.
			if (!hasActiveFilter() && !postRealHair && !needFp3dMakeup() && !isRecording()) {
				if (renderThread != null && renderThread.textureDirty) {
					renderThread.textureDirty = false;
					renderThread.addData(null);
					GLBaseView glv = this.getGLView();
					if (glv != null) {
						glv.updateShareTexture(result.rawImg, 0, 0, false);
					}
				}
			} else if (isRecording()) {
				// recordFlags bit 0x01 is set by startRecording until a frame claims it, bit 0x04
				// stays on while frames are encoded, and bit 0x02 makes drainRecording finish. The
				// compareAndSet lets only one of the two calling threads claim the first frame;
				// for status 1 the new value is (1 & ~1) | 4 = 4.
				long status = this.recordFlags.get();
				if ((status & 0x01) == 0x01) {
					if (this.recordFlags.compareAndSet(status, status & ~0x01 | 0x04)) {
						renderThread.addData(null);
						// 次数修改为渲染取帧
						result.nDoAlgMask |= 0x0100;
					}
				} else if ((status & 0x04) == 0x04) {
					// Every later frame is tagged 0x0100, which RenderThread reads in
					// isNeedGLContext and isCanRecord to encode it.
					result.nDoAlgMask |= 0x0100;
				}
			}
		}
	}

	/**
	 * Frees the render thread's GL resources when forced or when it holds a texture; returns
	 * whether anything was freed.
	 */
	public boolean destroyRenderResources(boolean force) {
		if (renderThread != null && (force || renderThread.getTextureID() != 0)) {
			renderThread.destroyResources();
			return true;
		}
		return false;
	}

	/**
	 * Stops PostThread, then BeautyThread, then RenderThread, releasing the render thread's cached
	 * textures before it finishes; the two kept FaceInfo copies are recycled last.
	 */
	private void releaseProcessors() {
		if (postThread != null) {
			postThread.finish();
			postThread = null;
		}
		if (beautyThread != null) {
			beautyThread.finish();
			beautyThread = null;
		}
		if (renderThread != null) {
			releaseDelayCacheTexture();
			renderThread.finish();
			renderThread = null;
		}
		if (lastFaceInfo != null) {
			lastFaceInfo.recycle();
			lastFaceInfo = null;
		}
		if (previewFaceInfo != null) {
			previewFaceInfo.recycle();
			previewFaceInfo = null;
		}
	}

	/**
	 * Returns false and leaves scaleSize unchanged, possibly null, unless all four sizes are
	 * positive.
	 */
	private boolean updateScaleSize() {
		if (outputWidth > 0 && outputHeight > 0 && inputWidth > 0 && inputHeight > 0) {
			this.scaleSize = MediaUtils
					.calculateScale(new Ratio(inputWidth, inputHeight), new Ratio(outputWidth, outputHeight));
			return true;
		}
		return false;
	}

	/**
	 * The FaceInfo is reset before pooling, so the next frame that borrows it starts empty.
	 */
	private void recycleFaceInfo(RequestEntity entity) {
		if (entity.faceInfo != null) {
			entity.faceInfo.reset();
			synchronized (faceInfoPool) {
				faceInfoPool.add(entity.faceInfo);
			}
			entity.faceInfo = null;
		}
	}

	/**
	 * The listener is notified while the queue lock is held, so it can call pollProcessed only on
	 * another thread or after returning.
	 */
	private void queueProcessed(RequestEntity entity) {
		synchronized (processedQueue) {
			processedQueue.add(entity);
			if (resultListener != null) {
				resultListener.onProcessFinished();
			}
		}
	}

	/**
	 * Returns the image to the pool (or destroys it when the pool is full), frees per-frame
	 * buffers and returns the face info to faceInfoPool.
	 */
	private void releaseEntity(RequestEntity entity) {
		if (entity == null) {
			return;
		}
		recycleImage(entity.rawImg);
		releaseEntityBuffers(entity);
		entity.rawImg = null;
		recycleFaceInfo(entity);
	}

	/**
	 * The segment texture is handed to the render thread, the boundary path list is cleared and
	 * the mask bitmap is recycled; the entity keeps its image.
	 */
	public void releaseEntityBuffers(RequestEntity entity) {
		if (entity == null) {
			return;
		}
		if (renderThread != null) {
			renderThread.releaseSegmentTexture(entity.segmentTextureId);
		}
		if (entity.boundaryPathInfos != null) {
			entity.boundaryPathInfos.clear();
		}
		BitmapUtils.recycle(entity.maskBM);
		entity.boundaryPathInfos = null;
	}

	/**
	 * Makes a deep copy: the image is cloned, the FaceInfo is new, and the boundary list is copied
	 * into a new list, while the segment texture id is shared. Returns null when the source or its
	 * image is null, or when any step throws.
	 */
	private ProcessThread.RequestEntity copyEntity(ProcessThread.RequestEntity entity) {
		ProcessThread.RequestEntity copy = null;
		if (entity != null && entity.rawImg != null) {
			try {
				ProcessThread.RequestEntity result = new ProcessThread.RequestEntity();
				result.rawImg = entity.rawImg.cloneRawImg();
				result.timestamp = entity.timestamp;
				(result.faceInfo = new FaceInfo()).copyFrom(entity.faceInfo);
				result.presentationTime = entity.presentationTime;
				result.segmentTextureId = entity.segmentTextureId;
				if (entity.boundaryPathInfos != null) {
					result.boundaryPathInfos = new ArrayList<>(entity.boundaryPathInfos);
				} else {
					result.boundaryPathInfos = null;
				}
				copy = result;
			} catch (Exception ignored) {
			}
		}
		return copy;
	}

	/**
	 * Borrows a FaceInfo from the pool, creating one when the pool is empty; the timestamp is in
	 * milliseconds.
	 */
	private RequestEntity wrapEntity(RawImage img) {
		if (img == null) {
			return null;
		}
		RequestEntity result = null;
		try {
			result = new RequestEntity();
			result.rawImg = img;
			result.timestamp = System.currentTimeMillis();
			synchronized (faceInfoPool) {
				if (faceInfoPool.isEmpty()) {
					faceInfoPool.add(new FaceInfo());
				}
				result.faceInfo = faceInfoPool.remove(0);
			}
		} catch (Exception ignored) {
			result = null;
		}
		return result;
	}

	/**
	 * A pooled image is reused first. Otherwise a new one is created while poolSize is at most
	 * poolCapacity: with capacity 3, poolSize 3 still allows one more and becomes 4, after which
	 * null is returned until an image comes back.
	 */
	private RawImage obtainRawImage(RawImage raw, byte[] data, int width, int height, int format) {
		RawImage result = null;
		if (!imagePool.isEmpty()) {
			result = imagePool.poll();
		}
		if (result == null && poolSize <= poolCapacity) {
			result = new RawImage();
			poolSize++;
		}
		if (result != null) {
			if (raw != null) {
				result.copyDataFrom(raw);
			} else {
				result = adjustImage(result, data, width, height, format);
			}
			// adjustImage has already destroyed the image when it returns null, so only the count
			// is given back.
			if (result == null) {
				synchronized (imagePool) {
					poolSize--;
				}
			}
		}
		return result;
	}

	/**
	 * If wrapping fails, the image goes back to the pool instead of being lost.
	 */
	private ProcessThread.RequestEntity createEntity(RawImage raw, byte[] data, int width, int height, int format) {
		RawImage img = obtainRawImage(raw, data, width, height, format);
		RequestEntity request = wrapEntity(img);
		if (request == null) {
			recycleImage(img);
		}
		return request;
	}

	/**
	 * Destroys the image and face info instead of pooling them. Per-frame buffers are freed only
	 * with forceClear, so processFrame's replacement of currentEntity leaves the segment texture
	 * id the copy shares with the live entity alone.
	 */
	private void releaseEntityResources(ProcessThread.RequestEntity queueParam, boolean forceClear) {
		if (queueParam == null) {
			return;
		}
		if (queueParam.faceInfo != null) {
			queueParam.faceInfo.recycle();
		}
		if (queueParam.rawImg != null) {
			queueParam.rawImg.destroyData();
		}
		if (forceClear) {
			releaseEntityBuffers(queueParam);
		}
	}

	/**
	 * Outlines are parsed from the segmentation mask and tagged with the entity's presentation
	 * time.
	 */
	private void attachBoundaryPaths(ProcessThread.RequestEntity entity, RawImage raw, Bitmap maskBitmap) {
		entity.boundaryPathInfos = SegmentEngine.getInstance().parsePathInfos(raw, maskBitmap, entity.presentationTime);
	}

	/**
	 * A second call for the same entity does nothing and reports false because of effectDone. When
	 * cachedEntity exists, effects render from its image while the timing follows this entity.
	 */
	private boolean applyEffects(ProcessThread.RequestEntity entity, List<Effect> effects, ResultCallback<Boolean> callback, boolean composite, boolean putMaskBitmap) {
		if (entity == null || entity.effectDone) {
			if (callback != null) {
				callback.accept(false);
			}
			return false;
		}
		FrameData frameData = null;
		ProcessThread.RequestEntity singleEntity = this.cachedEntity;
		if (singleEntity != null) {
			frameData = new FrameData(singleEntity.rawImg, entity.presentationTime, this.timeOffset);
		} else {
			frameData = new FrameData(entity.rawImg, entity.presentationTime, this.timeOffset);
		}
		frameData.composite = composite;
		frameData.mirrored = this.mirrorOutput;
		Bitmap allMap = null;
		Bitmap effectBitmap = null;
		Canvas canvas = null;
		if (effects != null && !effects.isEmpty()) {
			int size = effects.size();
			Effect effect = null;
			// Each effect's bitmap is recycled before the next effect renders. With composite,
			// each one is drawn in order onto one ARGB_8888 canvas sized to the oriented image.
			for (int i = 0; i < size; ++i) {
				effect = effects.get(i);
				BitmapUtils.recycle(effectBitmap);
				effectBitmap = effect.render(frameData);
				if (composite && effectBitmap != null) {
					if (allMap == null) {
						allMap = Bitmap.createBitmap(entity.rawImg.afterOrientImgWidth(), entity.rawImg.afterOrientImgHeight(), Bitmap.Config.ARGB_8888);
					}
					if (canvas == null) {
						canvas = new Canvas(allMap);
					}
					canvas.drawBitmap(effectBitmap, 0, 0, null);
				}
			}
			BitmapUtils.recycle(effectBitmap);
		}
		if (allMap != null && !allMap.isRecycled()) {
			// The overlay is rotated back by the negative clockwise degree into the raw image's
			// orientation; for a 90 degree image it turns by -90.
			Bitmap rawBitmap = BitmapUtils.rotate(allMap, -entity.rawImg.getCWDegree(), true, true);
			if (allMap != rawBitmap) {
				BitmapUtils.recycle(allMap);
			}
			// With putMaskBitmap, the overlay becomes maskImage for drawToEncoder. Otherwise it is
			// drawn over the entity's own pixels and copied back into its image.
			if (putMaskBitmap) {
				releaseMaskImage();
				maskImage = RawImage.createBy(rawBitmap);
				BitmapUtils.recycle(rawBitmap);
			} else {
				Bitmap chartBitmap = entity.rawImg.resample2JavaBmp(null);
				BitmapUtils.drawBitmap(chartBitmap, rawBitmap, 0, 0, true);
				if (chartBitmap != rawBitmap) {
					BitmapUtils.recycle(rawBitmap);
				}
				entity.rawImg.copyBitmap(chartBitmap);
				BitmapUtils.recycle(chartBitmap);
			}
		}
		// The entity is marked done even when no overlay was drawn, for example without composite.
		entity.effectDone = true;
		if (callback != null) {
			callback.accept(true);
		}
		return true;
	}

	/**
	 * When nothing would draw, callback gets true at once. immediately composites on the calling
	 * thread; otherwise the effects render on the background executor without compositing back.
	 */
	public void submitEffects(ProcessThread.RequestEntity entity, ResultCallback<Boolean> callback, boolean immediately,
			boolean putMaskBitmap) {
		List<Effect> effects = copyEffects();
		boolean hasNoEffect = hasNoEffect(effects);
		if (hasNoEffect) {
			if (callback != null) {
				callback.accept(true);
			}
		} else if (immediately) {
			applyEffects(entity, effects, callback, true, putMaskBitmap);
		} else {
			BackgroundExecutor.getInstance()
					.execute(() -> processEffectsOnThread(entity, effects, callback, putMaskBitmap));
		}
	}

	private void processEffectsOnThread(ProcessThread.RequestEntity entity,
			List<Effect> effects, ResultCallback<Boolean> callback, boolean putMaskBitmap) {
		applyEffects(entity, effects, callback, false, putMaskBitmap);
	}

	/**
	 * encoderBuffer is only dereferenced here; maskImage's native data is destroyed.
	 */
	private void releaseMaskImage() {
		if (maskImage != null) {
			maskImage.destroyData();
			maskImage = null;
		}
		if (encoderBuffer != null) {
			encoderBuffer = null;
		}
	}

	/**
	 * Any Effect that is not a BaseProcessor counts as an effect, and a BaseProcessor only when
	 * hasEffect is true; a null or empty list has none.
	 */
	private boolean hasNoEffect(List<Effect> effects) {
		if (effects == null || effects.isEmpty()) {
			return true;
		}
		for (Effect effect : effects) {
			if (effect instanceof BaseProcessor) {
				if (((BaseProcessor) effect).hasEffect()) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands the image and faces to the listener when all are present; the result is always false,
	 * and PostThread ignores it.
	 */
	private boolean analyzeSkin(ProcessThread.RequestEntity entity) {
		if (this.needSkinAnalysis
				&& resultListener != null
				&& entity.rawImg != null
				&& entity.faceInfo != null
				&& entity.faceInfo.getFaces() != null) {
			resultListener.onSkinAnalysis(entity.rawImg, entity.faceInfo);
		}
		return false;
	}

	public boolean hasPendingSnapshot() {
		return pendingSnapshot != null;
	}

	/**
	 * Called when params finishes restoring the snapshot; the snapshot is freed before the
	 * consumer hears the outcome.
	 */
	private void finishStyleReplace(APLConsumer<Boolean> callback, Boolean success) {
		pendingSnapshot.release();
		pendingSnapshot = null;
		APLConsumer.consumerCheck(callback, success);
	}

	/**
	 * The recording is aborted only on failure. On success, listeners get the total duration with
	 * remaining -1 after the encoder is released; the overlay, encode surface wrapper and
	 * converter are freed in both cases.
	 */
	private void stopRecording(boolean success) {
		boolean recording = recorder.isRecording();
		if (recording && !success) {
			recorder.abortRecord();
		}
		recorder.releaseEncoder();
		if (recording && success) {
			notifyFrameListeners(recorder.getDurationMs(), -1);
		}
		releaseMaskImage();
		if (encodeWrap != null) {
			encodeWrap.recycle();
			encodeWrap = null;
		}
		if (colorConverter != null) {
			colorConverter.release();
			colorConverter = null;
		}
	}

	//添加到队列线程队列并result是true，并且比较，存在大于等于两个item，那么删除第二个item，并将添加一个到队列
	//添加到队列线程队列并result为false，显示不添加队列
	//添加到队列线程队列并result为true，添加一个到队列
	public void makeupNow() {
		Logger.logDebug("DIYwei", "makeupNow[size:" + makeupNowQueue.size() + "]");
		// Trace: with an empty queue, the copy goes to PostThread and a null marker is added,
		// giving [null]; the next call gives [null, A]; a third call removes and releases A,
		// giving [null, B]. When the render thread finishes, runNextMakeupNow drops the null
		// marker and processes B.
		synchronized (makeupNowQueue) {
			if (currentEntity != null) {
				if (makeupNowQueue.isEmpty()) {
					ProcessThread.RequestEntity queueParam = copyEntity(currentEntity);
					Logger.logDebug("DIYwei", "makeup[RequestEntity:" + queueParam + "]");
					processEntity(queueParam);
					// 在进入处理队列后并且处理队列不存在的时候，那么也是添加到makeupNowQueue
					if (postThread.inTaskQueue(queueParam)) {
						// 添加一个假的
						makeupNowQueue.add(null);
					}
				} else {
					// Only the head and the newest waiting copy are kept, so repeated calls during
					// one render cost one extra frame at most.
					if (makeupNowQueue.size() >= 2) {
						ProcessThread.RequestEntity needRemoveQueueParam = makeupNowQueue.remove(1);
						if (needRemoveQueueParam != null) {
							// 清除掉上一帧数据，只插入最近的一帧
							releaseEntity(needRemoveQueueParam);
						}
					}
					makeupNowQueue.add(copyEntity(currentEntity));
				}
				Logger.logDebug("DIYwei", "makeupNow end[size:" + makeupNowQueue.size() + "]");
			}
		}
	}

	/**
	 * Called after each RenderThread result. A null marker, or an entity that is no longer in
	 * PostThread's queue after processEntity, moves straight on to the next entry; the recursion
	 * re-enters the same lock.
	 */
	private void runNextMakeupNow() {
		Logger.logDebug("DIYwei", "removeMakeupNowTask[size:" + makeupNowQueue.size() + "]");
		synchronized (makeupNowQueue) {
			if (!makeupNowQueue.isEmpty()) {
				ProcessThread.RequestEntity queueParam = makeupNowQueue.remove(0);
				if (queueParam != null) {
					processEntity(queueParam);
					if (!postThread.inTaskQueue(queueParam)) {
						Logger.logDebug("DIYwei", "removeMakeupNowTask next 01[size:" + makeupNowQueue.size() + "]");
						runNextMakeupNow();
					}
				} else {
					Logger.logDebug("DIYwei", "removeMakeupNowTask next 02[size:" + makeupNowQueue.size() + "]");
					runNextMakeupNow();
				}
				Logger.logDebug("DIYwei", "removeMakeupNowTask end[size:" + makeupNowQueue.size() + "]");
			}
		}
	}

	// runs the active filter processors in order, each on the previous output texture
	private int applyPreviewEffects(ProcessThread.RequestEntity entity, GlContextHolder holder, int texture) {
		// 0 and -1 are not treated as textures and are returned as given. Trace: input T, P1
		// returns A, P2 returns B; at P2, A is neither T nor B, so A is deleted and P1's output
		// released, and B is returned.
		if (texture != 0 && -1 != texture) {
			List<Effect> effects = copyEffects();
			if (effects == null) {
				return texture;
			}
			Iterator<Effect> iterator = effects.iterator();
			int current = texture;
			BaseProcessor lastProcessor = null;
			while (iterator.hasNext()) {
				Effect effect = iterator.next();
				if (!(effect instanceof BaseProcessor)) {
					continue;
				}
				BaseProcessor processor = (BaseProcessor) effect;
				if (!processor.isActive()) {
					continue;
				}
				processor.setGlContext(holder);
				FaceInfo faceInfo = entity.faceInfo;
				EffectRequest request = new EffectRequest(entity.rawImg, entity.presentationTime, current,
						entity.segmentTextureId, entity.boundaryPathInfos,
						faceInfo == null ? null : faceInfo.getSelectedFaceOutline());
				request.maskBitmap = entity.maskBM;
				int output = processor.process(request);
				if (PathUtils.isValidTexture(output)) {
					// The caller's input texture is never deleted here, nor one the processor
					// handed back unchanged.
					if (current != texture && current != output) {
						holder.deleteTexture(current);
					}
					if (lastProcessor != null) {
						lastProcessor.releaseOutput();
					}
					current = output;
					lastProcessor = processor;
					continue;
				}
				// An invalid output only releases this processor's output; current keeps the last
				// good texture.
				processor.releaseOutput();
			}
			return current;
		}
		return texture;
	}

	/**
	 * Goes through the listener's GL layout; without a listener there is no view.
	 */
	private GLBaseView getGLView() {
		if (resultListener != null) {
			return resultListener.getGLLayout().getGLImageView();
		}
		return null;
	}

	private EGLContext getSharedEGLContext() {
		GLBaseView view = getGLView();
		if (view != null) {
			return view.getCurGLContext();
		}
		return null;
	}

	private boolean isMirrorData() {
		return recorder.isDataMirror();
	}

	/**
	 * Stays null until updateFrameInfo and the output size give four positive sizes.
	 */
	public Ratio getScaleSize() {
		if (scaleSize == null) {
			updateScaleSize();
		}
		return scaleSize;
	}

	/**
	 * Worker threads are stopped first, then the tracker, an unfinished recording is aborted,
	 * pools and cached params are cleared, both kept entities are destroyed with their buffers,
	 * every effect is destroyed, and the temporary render wrapper is recycled.
	 */
	public void release() {
		releaseProcessors();
		APLLiveFaceTracking tracker = this.faceTracker;
		if (tracker != null) {
			tracker.uninit();
			this.faceTracker = null;
		}
		int i = 0;
		stopRecording(false);
		clearAllPending();
		params.clearCacheMakeupParam();
		releaseEntityResources(currentEntity, true);
		releaseCachedEntity();
		CopyOnWriteArrayList<Effect> list = effects;
		if (list != null && !list.isEmpty()) {
			for (; i < effects.size(); i++) {
				effects.get(i).destroy();
			}
			effects.clear();
		}
		APLRawImageWrap wrap = tempRenderWrap;
		if (wrap != null) {
			wrap.recycle();
		}
	}

	/**
	 * True when face paint 3D or any of the freckle, dimple or beauty-spot 3D items is on.
	 */
	public boolean needFp3dMakeup() {
		return params.isDoFPaint3D() || params.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)
				|| params.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)
				|| params.isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);
	}

	public boolean isLiveFilterOn() {
		return liveFilter.isDoLiveFilter();
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	/**
	 * Starts recording the processed frames to path at the output size; the end is reported to the
	 * progress listeners with remaining -1 (finished).
	 */
	public boolean startRecording(String path, long durationMs, boolean mirror) {
		// The encoder is sized to the scaled output with the input size, orientation and mirror
		// flag. On success recordFlags becomes 1, so the next updateRenderTask claims the first
		// frame to record.
		aborted = false;
		recordKeyFrame = false;
		boolean ready = recorder.prepareEncoder(path, getScaleSize(), new Ratio(inputWidth, inputHeight), durationMs, orientation, mirror, false);
		if (ready) {
			recorder.start();
			recordFlags.set(1L);
		}
		return ready;
	}

	/** Stops a running recording without finishing its file. */
	public void abortRecording() {
		// aborted is true only when a recording was actually running.
		aborted = recorder.isRecording();
		stopRecording(false);
	}

	/**
	 * The video ended: the recording finishes with its last frame, which is rendered once more in
	 * case it was encoded before the end was known.
	 */
	public void endRecording() {
		// The current frame is re-rendered through makeupNow; drainRecording sees recordKeyFrame
		// and finishes on that frame.
		if (isRecording()) {
			recordKeyFrame = true;
			makeupNow();
		}
	}

	public boolean isAborted() {
		return aborted;
	}

	/** The beauty (flawless) parameters holding the applied makeup items. */
	public FlawlessParams getBeautyParams() {
		return params;
	}

	/**
	 * The makeup items are cloned from the given params; a null argument is ignored.
	 */
	public void setBeautyParams(FlawlessParams beautyParams) {
		if (beautyParams != null) {
			setMakeupItems(beautyParams.cloneCurMakeupItems());
		}
	}

	/**
	 * Trace with orders [1,3,3,5] and a new 3: i=3 (5 > 3), i=2 (3 <= 3), so i becomes 3 and the
	 * list is [1,3,3,new,5]. When no order is lower or equal, i drops below 0 and the effect goes
	 * first.
	 */
	public void addEffect(Effect effect) {
		CopyOnWriteArrayList<Effect> list = effects;
		if (list == null) {
			effects = new CopyOnWriteArrayList<>();
		} else if (list.contains(effect)) {
			return;
		}
		effect.pipeline = this;
		// keep the list sorted by order, inserting after equal entries
		int i = effects.size() - 1;
		while (true) {
			if (i < 0) {
				i = 0;
				break;
			}
			if (effects.get(i).order <= effect.order) {
				i++;
				break;
			}
			i--;
		}
		if (i >= effects.size()) {
			effects.add(effect);
		} else {
			effects.add(i, effect);
		}
	}

	public void mergeMakeupData(byte[] data, APLConsumer<Boolean> consumer) {
		params.mergeMBA(data, consumer);
	}

	public void addProgressListener(RecordProgressListener listener) {
		if (listener == null) {
			return;
		}
		// The list is created lazily; it is not synchronised, so listeners should be added before
		// recording starts notifying.
		if (progressListeners == null) {
			progressListeners = new ArrayList<>();
		}
		progressListeners.add(listener);
	}

	/** Replaces the progress listeners with this one. */
	public void setProgressListener(RecordProgressListener listener) {
		// Setting the field to null first makes addProgressListener start a new list.
		progressListeners = null;
		addProgressListener(listener);
	}

	public boolean previewStyle(APLMakeupAppProvide.APLStyleIdentity identity, APLConsumer<Boolean> consumer) {
		// Asserts the main thread. Effects are switched into style preview only on the first call,
		// and stay there until restoreStyle.
		DebugAssert.debug_MainThreadCall_Assert();
		if (!previewing) {
			previewing = true;
			setEffectsStylePreview(true);
		}
		// Refused while an earlier preview still has its snapshot pending.
		if (hasPendingSnapshot()) {
			APLConsumer.consumerCheck(consumer, Boolean.FALSE);
			return false;
		}
		// Previewing the style already applied is refused, so a snapshot of it would not replace
		// the real one.
		if (APLMakeupItem.whetherSameObject(identity, params.currentStyleIdentity())) {
			APLConsumer.consumerCheck(consumer, Boolean.FALSE);
			return false;
		}
		// The current items are saved before the new style is parsed; without current items
		// nothing is applied and false is returned.
		if ((pendingSnapshot = MakeupSnapshot.create(params.getCurMakeupItems(), params.currentStyleIdentity())) != null) {
			applyStyle(new MakeupData(identity, true), consumer);
		} else {
			APLConsumer.consumerCheck(consumer, Boolean.FALSE);
		}
		return hasPendingSnapshot();
	}

	/**
	 * Uses the same rule as obtainRawImage, so true means the next frame can get an image.
	 */
	public boolean hasFreeImage() {
		return !imagePool.isEmpty() || poolSize <= poolCapacity;
	}

	public void resetEffects() {
		CopyOnWriteArrayList<Effect> list = effects;
		if (list != null && !list.isEmpty()) {
			for (Effect effect : effects) {
				effect.reset();
			}
		}
	}

	/**
	 * Takes the oldest finished frame; its FaceInfo goes back to the pool, and the image stays
	 * with the returned entity.
	 */
	public ProcessThread.RequestEntity pollProcessed() {
		ProcessThread.RequestEntity entity;
		synchronized (processedQueue) {
			if (processedQueue.size() > 0) {
				entity = processedQueue.remove(0);
			} else {
				entity = null;
			}
		}
		if (entity != null) {
			recycleFaceInfo(entity);
			return entity;
		}
		return null;
	}

	/**
	 * Resetting the counters also restarts processFrame's six-second retry window.
	 */
	public void clearAllPending() {
		clearFaceInfoPool();
		clearProcessedQueue();
		clearImagePool();
		lastProcessTime = 0L;
		timeoutCount = 0;
	}

	/**
	 * Entries that PostThread still holds are left for it to finish; null markers are ignored by
	 * releaseEntity.
	 */
	public void clearMakeupNowQueue() {
		synchronized (makeupNowQueue) {
			if (!makeupNowQueue.isEmpty()) {
				for (ProcessThread.RequestEntity entity : makeupNowQueue) {
					if (!postThread.inTaskQueue(entity)) {
						releaseEntity(entity);
					}
				}
				makeupNowQueue.clear();
			}
		}
	}

	public void processFrame(RawImage image, byte[] data, int width, int height, long presentationTime) {
		// currentEntity is replaced by a deep copy on every frame, while cachedEntity is filled
		// only once.
		ProcessThread.RequestEntity entity = createEntity(image, data, width, height, 3);
		if (entity != null) {
			entity.addTime = System.currentTimeMillis() * 1000L;
			entity.presentationTime = presentationTime;
			releaseEntityResources(currentEntity, false);
			currentEntity = copyEntity(entity);
			if (cachedEntity == null) {
				cachedEntity = copyEntity(entity);
			}
			// On the first frame only, a second entity from the same input is queued straight on
			// PostThread, without face tracking.
			if (firstFrame) {
				firstFrame = false;
				ProcessThread.RequestEntity extraEntity = createEntity(image, data, width, height, 3);
				if (extraEntity != null) {
					postThread.addData(extraEntity);
				}
			}
			lastPresentationTime = presentationTime;
			processEntity(entity);
			lastProcessTime = System.currentTimeMillis();
			timeoutCount = 0;
		} else if (resultListener != null) {
			// no free image: wait a while, then rebuild the pipeline a limited number of times
			if (lastProcessTime <= 0L || System.currentTimeMillis() - lastProcessTime <= 6000L) {
				int count = timeoutCount;
				if (count <= 20) {
					count++;
					timeoutCount = count;
					resultListener.onProcessFinished();
					return;
				}
			}
			if (restartCount > 2) {
				return;
			}
			// resetPipeline empties the pool and zeroes lastProcessTime and timeoutCount, so the
			// retried call either gets a new image or falls back into the retry path; restartCount
			// counts the rebuild afterwards.
			resetPipeline();
			processFrame(image, data, width, height, presentationTime);
			restartCount++;
		}
	}

	public void recycleImage(RawImage image) {
		if (image != null) {
			// A full pool destroys the image unless it is the one held by currentEntity.
			if (imagePool.size() >= poolCapacity) {
				ProcessThread.RequestEntity entity = currentEntity;
				if (entity == null || image != entity.rawImg) {
					image.destroyData();
				}
			} else {
				imagePool.add(image);
			}
			// Returning an image may free a waiting producer, so the barrier is checked each time.
			resetBarrierIfReady();
		}
	}

	public MakeupItemDictionary copyMakeupItems() {
		return params.cloneCurMakeupItems();
	}

	/**
	 * Returns null for a null item or when the item has no valid parameters for the chosen side;
	 * otherwise the result may still hold no areas.
	 */
	public APLContourParameter buildContourParameter(APLTwiceMultiTemplateColorImpl impl, ConvertType convertType) {
		APLLRUCacheObject.APLLRUCacheItemNewContourTemplate template = null;
		if (impl == null) {
			return null;
		}
		boolean light;
		if (convertType == ConvertType.ConvertTypeLight) {
			light = true;
		} else {
			light = false;
		}
		if (!impl.isValidItemParam(light)) {
			return null;
		}
		APLContourParameter parameter = new APLContourParameter();
		for (APLItemsEditSessionInterface.APLMakeupContourAreaType type : impl.areaTypeKeys(light)) {
			template = null;
			String identity = impl.templateIdentity(light, type);
			// Bronzer, eye-colour concealer and contour are the only types with a loader; any
			// other type leaves template null and the area is skipped.
			if (impl.getItemType() == APLMakeupItemType.APLMakeupItemType_Bronzer) {
				template = APLProcessParamDataCache.sharedInstance()
						.loadBronzerTemplateDataByTemplateIdentity(type, identity, impl.extraTag());
			} else if (impl.getItemType() == APLMakeupItemType.APLMakeupItemType_EyecolorConcealer) {
				APLLRUCacheObject.APLLRUCacheItemContourTemplate concealerTemplate = APLProcessParamDataCache.sharedInstance()
						.loadEyecolorConcealerLightTemplateDataByTemplateIdentity(type, identity, impl.extraTag());
				if (concealerTemplate != null) {
					template = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(concealerTemplate.templateImageModel(),
							concealerTemplate.maskImageModel(), concealerTemplate.keyPoints(), false);
				}
			} else if (impl.getItemType() == APLMakeupItemType.APLMakeupItemType_Contour) {
				if (light) {
					template = APLProcessParamDataCache.sharedInstance()
							.loadContourLightTemplateDataByTemplateIdentity(type, identity, impl.extraTag());
				} else {
					template = APLProcessParamDataCache.sharedInstance()
							.loadContourShadowTemplateDataByTemplateIdentity(type, identity, impl.extraTag());
				}
			}
			APLMakeupColorParamItemImpl colorItem = impl.colorParamItem(light, type);
			// An area is added only when both its template and its colour item exist, with that
			// item's colour and intensity.
			if (template != null && colorItem != null) {
				parameter.addTemplate(template.templateImageModel(), template.maskImageModel(), template.keyPoints(),
						colorItem.getColorValue(), colorItem.getIntensity(), type);
			}
		}
		return parameter;
	}

	@Override
	public EffectState getPreviewState() {
		if (resultListener != null) {
			return resultListener.getPreviewInfo();
		}
		return null;
	}

	/**
	 * Returns the same image filled from data, or null after destroying it when the copy fails.
	 */
	public RawImage adjustImage(RawImage image, byte[] data, int width, int height, int format) {
		RawImage result = image;
		// Data of a different size is destroyed first, so the copy below allocates for the new
		// size.
		if (image.imageWidth() > 0 && image.imageHeight() > 0 && (image.imageWidth() != width || image.imageHeight() != height)) {
			image.destroyData();
		}
		int mirrorMode;
		// mirrorMode is 0 for the back camera, 1 for a front camera at orientation 0 or 180, and 2
		// at 90 or 270.
		if (frontCamera) {
			int rotation = orientation;
			mirrorMode = rotation != 90 && rotation != 270 ? 1 : 2;
		} else {
			mirrorMode = 0;
		}
		boolean copied;
		Ratio scale = getScaleSize();
		// Input already at the scaled size is copied directly. Otherwise it is resized to the
		// output size, falling back to the input size for an unset one: output 0x0 with input
		// 1280x720 keeps 1280x720.
		if (scale != null && MediaUtils.isSameSize(width, height, scale.first.intValue(), scale.second.intValue())) {
			copied = image.copyDataWithMirror(data, width, height, format, mirrorMode);
		} else {
			int targetWidth = outputWidth <= 0 ? width : outputWidth;
			int targetHeight = outputHeight <= 0 ? height : outputHeight;
			copied = image.resizeMirrorData(data, width, height, format, targetWidth, targetHeight, mirrorMode, orientation);
		}
		if (!copied) {
			image.destroyData();
			result = null;
		} else {
			image.setOrientation(orientation, false, false);
			// Locking on the BriContrast class serialises brightness and contrast work across
			// every instance of this class.
			synchronized (BriContrast.class) {
				brightnessContrast.process(image);
			}
		}
		return result;
	}

	/**
	 * Reads the field once, so a concurrent setProgressListener does not swap the list mid-loop.
	 */
	public void notifyFrameListeners(long total, long remaining) {
		List<RecordProgressListener> list = progressListeners;
		if (list != null) {
			for (RecordProgressListener listener : list) {
				listener.onProgress(total, remaining);
			}
		}
	}

	@Override
	public EffectTiming getTiming() {
		// Returns null until scaleSize has been computed; without a current frame the presentation
		// time is 0.
		Pair2 size = scaleSize;
		if (size == null) {
			return null;
		}
		if (currentEntity != null) {
			return new EffectTiming((Integer) size.first, scaleSize.second.intValue(), orientation, timeOffset,
					currentEntity.presentationTime, mirrorOutput, isRecording());
		}
		return new EffectTiming((Integer) size.first, scaleSize.second.intValue(), orientation, timeOffset, 0L,
				mirrorOutput, isRecording());
	}

	public void destroy() {
		// Frees the brightness engine, the makeup params and a pending snapshot; threads and pools
		// are freed by release.
		BriContrast contrast = this.brightnessContrast;
		if (contrast != null) {
			contrast.recycle();
			this.brightnessContrast = null;
		}
		params.destroy();
		MakeupSnapshot snapshot = this.pendingSnapshot;
		if (snapshot != null) {
			snapshot.release();
			this.pendingSnapshot = null;
		}
	}

	@Override
	public FrameData getFrameData() {
		// Built from the first frame's cached copy, so effects always see that image.
		ProcessThread.RequestEntity entity = cachedEntity;
		if (entity != null) {
			return new FrameData(entity.rawImg, entity.presentationTime, timeOffset);
		}
		return null;
	}

	/**
	 * The edit session works on this instance's params.
	 */
	public APLMakeupItemEditSession createEditSession(APLMakeupItemType type) {
		return APLMakeupParamFactory.createMakeupEditSessionBy(type, params);
	}

	/**
	 * Re-renders the current frame through makeupNow.
	 */
	public void refresh() {
		makeupNow();
	}

	public void releaseDelayCacheTexture() {
		// Both the delayed and the ordinary texture caches of the render thread are released.
		if (renderThread != null) {
			renderThread.releaseDelayCacheTextureId(-1L);
			renderThread.deleteCacheTexture();
		}
	}

	@Override
	protected void finalize() {
		// Only destroy runs here; release must be called separately to stop the threads.
		destroy();
		try {
			super.finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void resetFilters() {
		// Releases the last output of every BaseProcessor; onDrawFrame calls this before each
		// frame.
		List<Effect> list = copyEffects();
		if (list != null) {
			for (Effect effect : list) {
				if (effect instanceof BaseProcessor) {
					((BaseProcessor) effect).releaseOutput();
				}
			}
		}
	}

	public void releaseCachedEntity() {
		// Destroys the first-frame copy together with its buffers.
		releaseEntityResources(cachedEntity, true);
		cachedEntity = null;
	}

	public void restoreStyle(APLConsumer<Boolean> consumer) {
		// Asserts the main thread and leaves style preview. The saved items are put back
		// asynchronously, and finishStyleReplace frees the snapshot once params reports back.
		DebugAssert.debug_MainThreadCall_Assert();
		if (previewing) {
			previewing = false;
			setEffectsStylePreview(false);
		}
		if (hasPendingSnapshot()) {
			params.replaceMakeupItems(pendingSnapshot.items, pendingSnapshot.identity,
					success -> finishStyleReplace(consumer, success));
		} else {
			APLConsumer.consumerCheck(consumer, Boolean.FALSE);
		}
	}

	void get3DMakeupParam(APLMakeupItemType type, LiveGLAlgThread.FP3DParameter parameter, RawImage image) {
		// Fills parameter for the given 3D item from params; a null parameter is skipped.
		if (parameter != null) {
			params.get3DMakeupParam(parameter, type);
		}
	}

	public APLMakeupAppProvide.APLStyleIdentity getCurrentStyleIdentity() {
		return params.currentStyleIdentity();
	}

	public boolean removeEffect(Effect effect) {
		// Returns whether the effect was in the list; its pipeline field is left as it is.
		if (effect != null) {
			CopyOnWriteArrayList<Effect> list = effects;
			if (list != null && !list.isEmpty()) {
				return effects.remove(effect);
			}
		}
		return false;
	}

	public Effect findEffect(int id) {
		// Linear search returning the first effect whose id matches.
		CopyOnWriteArrayList<Effect> list = effects;
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < effects.size(); i++) {
				Effect effect = effects.get(i);
				if (effect.id == id) {
					return effect;
				}
			}
		}
		return null;
	}

	public List<Effect> copyEffects() {
		// Returns a snapshot copy taken under the list's lock, so callers can iterate while
		// effects change.
		synchronized (effects) {
			if (effects != null) {
				return new CopyOnWriteArrayList<>(effects);
			}
		}
		return null;
	}

	void getFP3DParams(LiveGLAlgThread.FP3DParameter parameter, RawImage image) {
		// Fills the face paint 3D parameters from params; a null parameter is skipped.
		if (parameter != null) {
			params.getFP3DParams(parameter);
		}
	}

	public void updateEffectsTime(long time, boolean flag) {
		// Forwards the time and flag to each effect in a snapshot of the list.
		List<Effect> list = copyEffects();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).updateTime(time, flag);
			}
		}
	}

	public void setFrameRate(int frameRate) {
		// Must be positive before the first frame reaches updateRenderTask, which divides by it.
		this.frameRate = frameRate;
	}

	public MakeupItemDictionary getCurrentMakeupItems() {
		return params.cloneCurMakeupItems();
	}

	public void setMirrorOutput(boolean mirror) {
		mirrorOutput = mirror;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setMakeupItems(MakeupItemDictionary dictionary) {
		// A null dictionary is ignored, leaving the current items untouched.
		if (dictionary != null) {
			params.setMakeupItems(dictionary);
		}
	}

	public boolean hasValidMakeup() {
		// True as soon as one item reports a valid parameter; false for no items or none valid.
		AbstractMap curMakeupItems = params.getCurMakeupItems();
		if (curMakeupItems != null) {
			Iterator iterator = curMakeupItems.values().iterator();
			do {
				if (!iterator.hasNext()) {
					return false;
				}
			} while (!((APLMakeupItem) iterator.next()).isValidParam());
			return true;
		}
		return false;
	}

	protected void setParamsChangedListener(MakeupParamsChangedListener listener) {
		// params notifies this listener when its makeup parameters change.
		params.m_listerParamsChanged = listener;
	}

	public void setEffectsStylePreview(boolean preview) {
		// Forwards the preview flag to each effect in a snapshot of the list.
		List<Effect> list = copyEffects();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setStylePreview(preview);
			}
		}
	}

	public void setProcessCallback(ProcessCallback callback) {
	}

	public void updateFrameInfo(boolean frontCamera, int orientation, long timeOffset, int width, int height) {
		// The scale size is recomputed at once; it stays as it was while any size is not positive.
		this.orientation = orientation;
		this.frontCamera = frontCamera;
		this.timeOffset = timeOffset;
		this.inputWidth = width;
		this.inputHeight = height;
		updateScaleSize();
	}

	public void init(UserData data, Context context) {
		// Runs only while no PostThread exists, so a second call is a no-op until release stops
		// the threads. A Spotlight tracker is installed and three FaceInfo objects are pre-filled.
		if (postThread == null) {
			resetFaceTracker(new Spotlight(), data, context);
			faceInfoPool.add(new FaceInfo());
			faceInfoPool.add(new FaceInfo());
			faceInfoPool.add(new FaceInfo());
			imagePool.clear();
			poolSize = 0;
			lastFaceInfo = null;
			recordFlags.set(0L);
			params.clearCacheMakeupParam();
			postThread = new PostThread();
			beautyThread = new BeautyThread();
			firstFrame = true;
			previewFaceInfo = null;
		}
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	public void applyMakeupData(MakeupData data, APLConsumer<Boolean> consumer) {
		// Refused while a style preview holds a pending snapshot.
		if (!hasPendingSnapshot()) {
			applyStyle(data, consumer);
		} else {
			APLConsumer.consumerCheck(consumer, Boolean.FALSE);
		}
	}

	public void setEffectsMode(int mode) {
		// Changing the mode also restarts processFrame's retry window.
		CopyOnWriteArrayList<Effect> list = effects;
		if (list != null && !list.isEmpty()) {
			for (Effect effect : effects) {
				effect.setMode(mode);
			}
			lastProcessTime = 0L;
			timeoutCount = 0;
		}
	}

	/**
	 * The GL stage: onDrawFrame renders each entity on a context shared with the preview view, and
	 * postResult then shows, queues or releases it.
	 */
	public class RenderThread extends LiveGLAlgThread {
		/**
		 * Allocated lazily on the first 3D frame, cleared after each use and freed in finish.
		 */
		private LiveGLAlgThread.FP3DParameter faceParam, freckleParam, dimpleParam, beautySpotParam;
		private APLRealHairParameter realHairParam;
		/**
		 * makeupApplied means the frame's result is in this thread's texture. realHairApplied says
		 * whether that texture can feed the filter step. stickerApplied is set true each frame and
		 * passed to addDelayCacheTextureId.
		 */
		private boolean makeupApplied, recorded, realHairApplied, stickerApplied;
		/**
		 * Set once a texture is shown on the view; updateRenderTask clears it when it falls back
		 * to the plain image.
		 */
		volatile boolean textureDirty = false;

		/**
		 * Given to processors and GlUtils so that textures they create are registered in this
		 * thread's cache, and a deletion removes the id from the cache before deleting it.
		 */
		private GlContextHolder effectCallback = new GlContextHolder() {
			@Override
			public void deleteTexture(int textureId) {
				removeCacheTextureId(textureId);
				if (0 != textureId && -1 != textureId) {
					delCacheTextureId(textureId);
				}
			}

			@Override
			public int createTexture(int width, int height, boolean empty) {
				int textureId = makeTextureId(width, height, empty);
				if (0 != textureId && -1 != textureId) {
					RenderThread.this.addCacheTextureId(textureId);
				}
				return textureId;
			}

			@Override
			public EGLContext getEglContext() {
				return RenderThread.this.getSharedContext();
			}
		};

		/**
		 * The thread starts as soon as it is constructed.
		 */
		public RenderThread() {
			super();
			start();
		}

		/**
		 * Segmentation runs once per entity: it is skipped when no effect needs it or the entity
		 * already holds a texture.
		 */
		private synchronized void detectSegment(ProcessThread.RequestEntity queueParam) {
			if (hasSegmentEffect() && !PathUtils.isTexture(queueParam.segmentTextureId)) {
				Logger.logDebug("SegmentEngine", "detectSegment start");
				RawImage segment = SegmentEngine.getInstance().process(queueParam.rawImg);
				Logger.logDebug("SegmentEngine", "detectSegment end");
				if (segment != null) {
					Logger.logDebug("SegmentEngine", "generateSegmentId start");
					Bitmap bitmap = segment.resample2JavaBmp(Bitmap.Config.ALPHA_8);
					attachBoundaryPaths(queueParam, segment, bitmap);
					segment.destroyData();
					if (bitmap != null && !bitmap.isRecycled()) {
						// The mask is uploaded through effectCallback so the texture is tracked in
						// this thread's cache.
						queueParam.segmentTextureId = GlUtils.loadBitmapTexture(bitmap, -1, false, effectCallback);
						BitmapUtils.recycle(bitmap);
					}
					Logger.logDebug("SegmentEngine", "generateSegmentId end");
				}
			}
		}

		private void do2DSticker(ProcessThread.RequestEntity queueParam) {
			// The sticker path is the disk cache directory plus the parameter with ".ini" removed;
			// an empty parameter skips the step.
			String stickerParam = params.get2dSticherParam();
			if (!TextUtils.isEmpty(stickerParam)) {
				System.currentTimeMillis();
				if (spotlight2dSticker(queueParam.rawImg, queueParam.faceInfo,
						APLDiskDataCache.getFileDirPath() + stickerParam.replace(".ini", ""), true)) {
					makeupApplied = true;
				}
			}
		}

		private void doFacePaint3D(ProcessThread.RequestEntity queueParam) {
			// Skipped when no face was found or params.waitParams returns false.
			if (queueParam.faceInfo.getFaceNum() <= 0) {
				return;
			}
			if (!params.waitParams()) {
				return;
			}
			if (faceParam == null) {
				faceParam = new LiveGLAlgThread.FP3DParameter();
			}
			if (freckleParam == null) {
				freckleParam = new LiveGLAlgThread.FP3DParameter();
			}
			if (dimpleParam == null) {
				dimpleParam = new LiveGLAlgThread.FP3DParameter();
			}
			if (beautySpotParam == null) {
				beautySpotParam = new LiveGLAlgThread.FP3DParameter();
			}
			getFP3DParams(faceParam, queueParam.rawImg);
			get3DMakeupParam(APLMakeupItemType.APLMakeupItemType_Freckle, freckleParam, queueParam.rawImg);
			get3DMakeupParam(APLMakeupItemType.APLMakeupItemType_Dimple, dimpleParam, queueParam.rawImg);
			get3DMakeupParam(APLMakeupItemType.APLMakeupItemType_BeautySpot, beautySpotParam, queueParam.rawImg);
			if (isMakeupFP3D()) {
				System.currentTimeMillis();
				if (fp3dMakeup(queueParam.rawImg, queueParam.faceInfo, faceParam, freckleParam, dimpleParam,
						beautySpotParam, true)) {
					makeupApplied = true;
				}
			}
			// Cleared after each frame so no parameters leak into the next one.
			faceParam.clear();
			freckleParam.clear();
			dimpleParam.clear();
			beautySpotParam.clear();
		}

		private void doRealHair(ProcessThread.RequestEntity queueParam) {
			if (realHairParam == null) {
				realHairParam = new APLRealHairParameter();
			}
			params.getRealHairParams(realHairParam);
			System.currentTimeMillis();
			// In texture mode a successful real hair pass sets makeupApplied; in buffer mode it
			// stays false. A failure in texture mode puts the plain frame on the view.
			boolean texMode = params.m_bRHTexOrImgBuffer;
			APLRealHairParameter hairParam = realHairParam;
			if (hairParam.colorImage != null && realHairMakeup(queueParam.rawImg, texMode, queueParam.faceInfo, hairParam)) {
				makeupApplied = texMode;
			} else if (texMode) {
				GLBaseView glv = getGLView();
				if (glv != null) {
					glv.updateShareTexture(queueParam.rawImg, 0, 0, false);
				}
			}
			realHairParam.clear();
		}

		private void updatePreviewFaceInfo(ProcessThread.RequestEntity queueParam) {
			// Copies the frame's faces, or resets the preview copy when the frame has none or the
			// copy fails.
			if (previewFaceInfo == null) {
				previewFaceInfo = new FaceInfo();
			}
			if (queueParam.faceInfo == null || !previewFaceInfo.copyFrom(queueParam.faceInfo)) {
				previewFaceInfo.reset();
			}
		}

		private void updateTex2View(ProcessThread.RequestEntity queueParam, boolean faceInfoChanged) {
			long start = System.currentTimeMillis();
			RawImage newRaw = null;
			GLBaseView glv = getGLView();
			if (glv != null) {
				RawImage oldRaw = glv.RawImageObj();
				// glFinish makes the GL commands finish before the view shares the texture.
				GLES10.glFinish();
				int texId = glv.updateShareTexture(queueParam.rawImg,
						getTextureID(), get2dStickerTextureID(), faceInfoChanged);
				// With faceInfoChanged, a new view texture is cached for deletion, while the
				// thread's own texture is kept in the delayed cache under the frame's time.
				// Otherwise the thread adopts the view's texture and caches its old one.
				if (faceInfoChanged) {
					if (getTextureID() != texId) {
						addCacheTextureId(texId);
						removeDelayCacheTextureId(texId);
					} else {
						addDelayCacheTextureId(texId, queueParam.presentationTime, true);
						removeCacheTextureId(texId);
					}
				} else {
					if (getTextureID() != texId) {
						addCacheTextureId(getTextureID());
					}
					reassignTexId(texId);
					removeCacheTextureId(texId);
				}
				// recycle the image the view no longer holds
				newRaw = oldRaw;
				// newRaw becomes the image the view no longer holds: the old one when the view
				// took this frame's image, this frame's image otherwise.
				if (glv.RawImageObj() != queueParam.rawImg) {
					newRaw = queueParam.rawImg;
				}
				textureDirty = true;
				resultListener.onEntityReady(queueParam);
			}
			updatePreviewFaceInfo(queueParam);
			recycleFaceInfo(queueParam);
			// Without a view, the frame's own image goes back to the pool.
			recycleImage(glv == null ? queueParam.rawImg : newRaw);
			releaseSegmentTexture(queueParam.segmentTextureId);
		}

		/**
		 * 执行GL命令
		 */
		@Override
		protected void beforeDraw() {
			this.glThreadTask.flush();
		}

		@Override
		protected void clearResult(ProcessThread.RequestEntity queueParam) {
			releaseEntity(queueParam);
		}

		public void releaseSegmentTexture(int textureId) {
		}

		@Override
		public void finish() {
			// The base thread is finished before the per-frame parameters are freed.
			super.finish();
			if (faceParam != null) {
				faceParam.clear();
				faceParam = null;
			}
			if (freckleParam != null) {
				freckleParam.clear();
				freckleParam = null;
			}
			if (dimpleParam != null) {
				dimpleParam.clear();
				dimpleParam = null;
			}
			if (beautySpotParam != null) {
				beautySpotParam.clear();
				beautySpotParam = null;
			}
			if (realHairParam != null) {
				realHairParam.clear();
				realHairParam = null;
			}
		}

		/**
		 * 根据结果来后续处理
		 */
		@Override
		protected void postResult(final ProcessThread.RequestEntity queueParam) {
			// An entity already released, for example by the recording path, has no image and is
			// skipped.
			if (queueParam == null || queueParam.rawImg == null) {
				return;
			}
			// The mirrored path returns before runNextMakeupNow, so queued makeupNow copies are
			// not advanced from here.
			if (mirrorOutput) {
				// 镜像参数并预览或结果队列
				if (getGLView() != null && getGLView().RawImageObj() != null) {
					resultListener.onEntityReady(queueParam);
					updatePreviewFaceInfo(queueParam);
					releaseEntity(queueParam);
				} else {
					queueProcessed(queueParam);
					updatePreviewFaceInfo(queueParam);
				}
				return;
			}
			// The bits are read once and cleared, so a requeued entity starts with a clean mask.
			int nDoAlgMask = queueParam.nDoAlgMask;
			queueParam.nDoAlgMask = 0;
			if (this.makeupApplied) {
				// faceInfoChanged is true when the real hair, filter or sticker bit was set.
				updateTex2View(queueParam, ((nDoAlgMask & 0x01) == 0x01) || ((nDoAlgMask & 0x0001_0000) == 0x0001_0000) || ((nDoAlgMask & 0x1000) == 0x1000));
				this.makeupApplied = false;
			} else {
				// In real hair buffer mode the frame goes through BeautyThread again; with real
				// hair off it is released; otherwise it waits in processedQueue.
				if ((nDoAlgMask & 0x01) == 0x01 && !params.m_bRHTexOrImgBuffer) {
					beautyThread.addData(queueParam);
				} else if ((nDoAlgMask & 0x01) == 0x01 && !isMakeupRealHair()) {
					updatePreviewFaceInfo(queueParam);
					releaseEntity(queueParam);
				} else {
					queueProcessed(queueParam);
					updatePreviewFaceInfo(queueParam);
				}
			}
			// Each finished frame lets the next makeupNow copy run.
			runNextMakeupNow();
		}

		private boolean isCanRecord(final ProcessThread.RequestEntity queueParam) {
			// True only with the encode bit and either no real hair bit or texture mode: 0x0100
			// gives true, and 0x0101 in buffer mode gives false.
			int nSource = queueParam.nDoAlgMask;
			return 0x0100 == (nSource & 0x0100) && (0x0001 != (nSource & 0x01) || params.m_bRHTexOrImgBuffer);
		}

		/**
		 * 把当前帧绘制到编码器的 surface 上
		 */
		private void drawToEncoder(RequestEntity eq, boolean addRender) {
			// Built lazily on the encoder surface at the size of the first recorded frame's image.
			if (encodeWrap == null) {
				encodeWrap = new APLRawImageWrap();
				encodeWrap.prepareContext(this.getSharedContext(), recorder.getEncodeSurface(), eq.rawImg.imageWidth(), eq.rawImg.imageHeight());
			}
			// A makeup texture is drawn with the effect overlay as a mask. Otherwise the effects
			// are composited onto the image itself and the raw data is drawn.
			if (makeupApplied) {
				submitEffects(eq, null, true, true);
				encodeWrap.drawToSurface(this.getTextureID(), maskImage, isMirrorData());
			} else {
				submitEffects(eq, null, true, false);
				encodeWrap.drawData(0, new RawImage[] {eq.rawImg}, isMirrorData());
			}
			// presentationTime is multiplied by 1000 for eglPresentationTimeANDROID, which takes
			// nanoseconds, so it is in microseconds; swapBuffers submits the frame to the encoder.
			if (addRender) {
				GLES20.glFinish();
				EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW),
						eq.presentationTime * 1000);
				encodeWrap.swapBuffers();
			}
		}

		private void drainRecording(ProcessThread.RequestEntity queueParam, byte[] encodeBuffer, boolean selfInWorkThread) {
			long start = System.currentTimeMillis();
			// Dividing by 1000 gives milliseconds to compare with getDurationMs. A frame at
			// 2500000 gives 2500, and a 10000 ms recording then reports 7500 remaining.
			long durationUs = queueParam.presentationTime / 1000;
			long totalUs = recorder.getDurationMs();
			boolean generateSyncFrame = recordKeyFrame && (lastPresentationTime / 1000) == durationUs;
			if (!generateSyncFrame) {
				generateSyncFrame = (recordFlags.get() & 0x02) == 0x02;
			}
			byte[] buf = encodeBuffer;
			// The encoder buffer is used when none is passed, and it is converted to YUV at the
			// scaled size in the recorder's input colour format.
			if (recorder.needConvert()) {
				Logger.logDebugMessage("DIYwei", "record " + queueParam.presentationTime + " convert start");
				//color format need be convert
				if (encodeBuffer == null) {
					buf = recorder.getEncoderBytes();
				}
				if (colorConverter == null) {
					colorConverter = new ImageConverter();
				}
				buf = colorConverter.convertToYuv(buf, getScaleSize().first.intValue(), getScaleSize().second.intValue(), recorder.getInputColorFormat());
				Logger.logDebugMessage("DIYwei", "record " + queueParam.presentationTime + " convert end");
			}
			recorder.drainEncoder(buf, generateSyncFrame, queueParam.presentationTime, selfInWorkThread);
			// The final frame reports 0 remaining; other frames report total minus elapsed.
			if (generateSyncFrame) {
				notifyFrameListeners(totalUs, 0L);
			} else {
				notifyFrameListeners(totalUs, totalUs - durationUs);
			}
			if (generateSyncFrame) {
				// ~6 clears bits 0x02 and 0x04. The recording is then stopped, pending render work
				// is dropped, and null is queued.
				long flags = recordFlags.get() & ~6L;
				recordFlags.set(flags);
				stopRecording(true);
				clearQueue();
				this.addData(null);
			}
		}

		@Override
		protected final boolean isNeedGLContext(ProcessThread.RequestEntity queueParam) {
			// 0x10 is 3D makeup, 0x01 real hair, 0x1000 the 2D sticker, 0x0100 encoding and
			// 0x0001_0000 filters; a bit needs GL only when its feature is actually on.
			boolean needGl = false;
			if ((queueParam.nDoAlgMask & 0x10) == 0x10) {
				//3d makeup
				needGl = isMakeupFP3D();
			}
			if (!needGl && (queueParam.nDoAlgMask & 0x01) == 0x01) {
				//realhair
				needGl = isMakeupRealHair();
			}
			if (!needGl && (queueParam.nDoAlgMask & 0x1000) == 0x1000) {
				//2d sticker
				needGl = isMakeup2DSticker();
			}
			if (!needGl && (queueParam.nDoAlgMask & 0x0100) == 0x0100) {
				//encode to surface
				needGl = isRecording();
			}
			//是否添加滤镜
			if (!needGl && (queueParam.nDoAlgMask & 0x0001_0000) == 0x0001_0000) {
				needGl = hasActiveFilter();
			}
			return needGl;
		}

		/**
		 * 返回上下文与主线程共享
		 */
		@Override
		protected EGLContext getSharedContext() {
			// The preview view's context is preferred, so textures are shared with it; the base
			// context is the fallback.
			EGLContext eglContext = null;
			eglContext = getSharedEGLContext();
			return eglContext == null ? super.getSharedContext() : eglContext;
		}

		@Override
		protected Surface getWndSurface() {
			// While recording, the window surface is the encoder's input surface.
			if (isRecording()) {
				return recorder.getEncodeSurface();
			} else {
				return super.getWndSurface();
			}
		}

		@Override
		public boolean isDo3DMakeup(APLMakeupItemType type) {
			return params.isDo3DMakeup(type);
		}

		@Override
		public boolean isDoFaceshape() {
			return params.isDoFPaint3D();
		}

		@Override
		protected boolean isMakeup2DSticker() {
			return params.isDo2DSticker();
		}

		@Override
		protected boolean isMakeupFP3D() {
			return isDoFaceshape() || isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Freckle)
					|| isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_Dimple)
					|| isDo3DMakeup(APLMakeupItemType.APLMakeupItemType_BeautySpot);
		}

		@Override
		protected boolean isMakeupRealHair() {
			return params.isDoRealHair();
		}

		@Override
		protected void onDrawFrame(ProcessThread.RequestEntity queueParam) {
			// Per-frame flags are reset, cached textures deleted and filter outputs released
			// before the context is made current.
			this.makeupApplied = false;
			this.realHairApplied = false;
			this.stickerApplied = true;
			this.deleteCacheTexture();
			resetFilters();
			glCurrent();
			detectSegment(queueParam);
			// The real hair result is prepared for later steps only when faces exist, a texture
			// was made and a sticker or 3D step follows.
			if ((queueParam.nDoAlgMask & 0x01) == 0x01) {
				doRealHair(queueParam);
				Face[] faces = queueParam.faceInfo.getFaces();
				//只要返回的faces不为空时，表示有创建realhair蒙版成功，然后判断是否开启2dsticker,3dmaup做后续
				if (faces != null && faces.length > 0 && this.makeupApplied && (params.isDo2DSticker() || needFp3dMakeup())) {
					handleRealhairResult(queueParam.rawImg);
				}
				this.realHairApplied = true;
			}
			//2dsticker
			if ((queueParam.nDoAlgMask & 0x1000) == 0x1000) {
				do2DSticker(queueParam);
				// After the sticker or 3D step, the texture can feed the filters only if makeup
				// was applied.
				this.realHairApplied = this.makeupApplied;
			}
			if ((queueParam.nDoAlgMask & 0x10) == 0x10) {
				doFacePaint3D(queueParam);
				this.realHairApplied = this.makeupApplied;
			}
			params.waitEnd();
			endEffectFrame();
			//滤镜步骤
			if (hasActiveFilter() && getGLView() != null
					&& getGLView().RawImageObj() != null) {
				int texture = 0;
				// The filter input is the makeup texture when it is usable; otherwise the raw
				// image is rendered into a new texture.
				if (this.realHairApplied && this.makeupApplied) {
					texture = this.getTextureID();
				} else {
					tempRenderWrap = new APLRawImageWrap();
					tempRenderWrap.prepareContext(this.getSharedContext(),
							queueParam.rawImg.imageWidth(), queueParam.rawImg.imageHeight());
					int rawTexture = this.makeTextureId(queueParam.rawImg.imageWidth(), queueParam.rawImg.imageHeight(), true);
					// A texture that could not be filled is discarded, leaving the input at 0,
					// which applyPreviewEffects passes through.
					if (!tempRenderWrap.renderRawImage2Texture(queueParam.rawImg, rawTexture)) {
						this.addCacheTextureId(rawTexture);
						this.delCacheTextureId(rawTexture);
					} else {
						// 后期滤镜处理用到的话就用这个，否则回收这个资源
						texture = rawTexture;
					}
					tempRenderWrap.recycle();
				}
				int newTexId = applyPreviewEffects(queueParam, effectCallback, texture);
				glCurrent();
				// A new filter result replaces the thread texture; the input and the old texture
				// are cached for deletion.
				if (0 != newTexId && -1 != newTexId && newTexId != texture) {
					this.addCacheTextureId(texture);
					if (this.getTextureID() != newTexId
							&& 0 != this.getTextureID() && -1 != this.getTextureID()) {
						this.addCacheTextureId(this.getTextureID());
					}
					this.reassignTexId(newTexId);
					this.removeCacheTextureId(newTexId);
					this.makeupApplied = true;
				} else {
					// Without a new result, a temporary raw texture is discarded, and the thread's
					// own texture is kept.
					if (!this.makeupApplied || !this.realHairApplied) {
						this.addCacheTextureId(texture);
						this.delCacheTextureId(texture);
					}
				}
			}
			if (this.makeupApplied) {
				// The shown texture is kept in the delayed cache under the frame's presentation
				// time.
				this.addDelayCacheTextureId(this.getTextureID(), queueParam.presentationTime, this.stickerApplied);
				removeCacheTextureId(getTextureID());
			}
			//drain encoded data
			if (isCanRecord(queueParam)) {
				releaseMaskImage();
				if (isRecording()) {
					drawToEncoder(queueParam, true);
					// poll data from the encoder output
					drainRecording(queueParam, encoderBuffer, false);
					this.recorded = true;
				} else {
					// The encode bit is set but recording has stopped: the frame is drawn without
					// a swap and released, so postResult finds no image and skips it.
					drawToEncoder(queueParam, false);
					this.makeupApplied = false;
					// entity release
					releaseEntity(queueParam);
				}
				releaseMaskImage();
				// switch back to opengl context
				glCurrent();
			} else {
				//把所有的后期处理单独做
				submitEffects(queueParam, null, false, false);
			}
		}
	}

	/**
	 * The shared base of the CPU stages: destroyEntity frees an entity outright, while clearResult
	 * returns it to the pools.
	 */
	private class EntityThread extends ProcessThread {

		EntityThread() {
		}

		@Override
		protected void destroyEntity(ProcessThread.RequestEntity entity) {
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
		protected void clearResult(ProcessThread.RequestEntity queueParam) {
			releaseEntity(queueParam);
		}
	}

	/**
	 * Applies contour, bronzer, concealer, flawless and live filter in place on the entity's
	 * image, then hands it to RenderThread.
	 */
	private class BeautyThread extends EntityThread {
		private ContourEngine contourEngine;
		private ContourEngine shadowContourEngine;
		private FlawlessEngine flawlessEngine;

		BeautyThread() {
			super();
			// FlawlessEngine is created eagerly; the contour engines only when their item is first
			// needed.
			flawlessEngine = new FlawlessEngine(0);
			start();
		}

		@Override
		public void finish() {
			// The base thread is finished before the engines are destroyed.
			super.finish();
			if (shadowContourEngine != null) {
				shadowContourEngine.destroy();
				shadowContourEngine = null;
			}
			if (flawlessEngine != null) {
				flawlessEngine.destroy();
				flawlessEngine = null;
			}
			if (contourEngine != null) {
				contourEngine.destroy();
				contourEngine = null;
			}
		}

		@Override
		protected void processData(ProcessThread.RequestEntity queueParam) {
			// Bronzer takes the shadow side and concealer the light side, and both feed one
			// ContourEngine built with true.
			if ((needBronzer() || needConcealer()) && params != null) {
				if (shadowContourEngine == null) {
					shadowContourEngine = new ContourEngine(true);
				}
				APLTwiceMultiTemplateColorImpl bronzerItem = params.getBronzerItem();
				APLContourParameter bronzerContourParameter = buildContourParameter(bronzerItem, ConvertType.ConvertTypeShadow);
				APLTwiceMultiTemplateColorImpl concealerItem = params.getConcealerItem();
				APLContourParameter concealerContourParameter = buildContourParameter(concealerItem, ConvertType.ConvertTypeLight);
				shadowContourEngine.processData(queueParam.rawImg, queueParam.faceInfo,
						concealerContourParameter, bronzerContourParameter);
			}
			// One contour item supplies both its light and its shadow sides to a ContourEngine
			// built with false.
			if (needContour() && params != null) {
				if (contourEngine == null) {
					contourEngine = new ContourEngine(false);
				}
				APLTwiceMultiTemplateColorImpl contourItem = params.getContourItem();
				// color: shadow <-- contour
				APLContourParameter contourShadowParameter = buildContourParameter(contourItem, ConvertType.ConvertTypeShadow);
				// color: highLight <-- contour
				APLContourParameter contourLightParameter = buildContourParameter(contourItem, ConvertType.ConvertTypeLight);
				contourEngine.processData(queueParam.rawImg, queueParam.faceInfo, contourLightParameter, contourShadowParameter);
			}
			long time0 = System.currentTimeMillis();
			if (needFlawless()) {
				//flawless face
				params.updateParam2Native();
				flawlessEngine.processData(queueParam.rawImg, queueParam.faceInfo, params,
						flawlessEnabled, queueParam.nSplitPosY, queueParam.bFrontCamera);
			}
			long time1 = System.currentTimeMillis();
			// The live filter runs last, on the already retouched image.
			if (isLiveFilterOn()) {
				liveFilter.processLivePixelBuffer(queueParam.rawImg, true, null);
			}
		}

		@Override
		protected void postResult(ProcessThread.RequestEntity result) {
			// updateRenderTask comes first, so the render thread exists and the recording tag is
			// set before the hand-off.
			updateRenderTask(result);
			// 直接以线程的方式去做取值,需要插入到render thread中
			if (renderThread != null && params.isDoRealHair()) {
				long start = System.currentTimeMillis();
				renderThread.otherThreadRHCreateMask(result);
				long end = System.currentTimeMillis();
				// The real hair mask is built on this thread, and bit 0x01 tells RenderThread to
				// finish it.
				result.nDoAlgMask |= 0x01;
			}
			// 0x11010 sets the filter, 2D sticker and 3D bits; isNeedGLContext and onDrawFrame
			// then check whether each feature is on.
			result.nDoAlgMask |= 0x11010;
			renderThread.addData(result);
		}

	}

	/**
	 * The first stage after face tracking: skin analysis, then routing to the next stage.
	 */
	private class PostThread extends EntityThread {
		public PostThread() {
			super();
			start();
		}

		@Override
		protected void postResult(ProcessThread.RequestEntity result) {
			if (needSkinAnalysis) {
				analyzeSkin(result);
			}
			// The mask is cleared before updateRenderTask may add the encode bit.
			result.nDoAlgMask = 0x00;
			updateRenderTask(result);
			// Frames without makeup or an active filter skip BeautyThread and go straight to
			// rendering.
			if (!result.bNeedMakeup && !hasActiveFilter()) {
				renderThread.addData(result);
			} else {
				beautyThread.addData(result);
			}
		}
	}
}
