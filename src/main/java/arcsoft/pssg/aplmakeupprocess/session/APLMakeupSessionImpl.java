/*
 * Runs a makeup editing session over one source photo. It holds the source image, the displayed
 * result, a list of per-face sessions and the optional paint, paint-pro and background sessions,
 * and turns edits into asynchronous makeup runs. Edits reported by face sessions, the background
 * session and the paint-pro session go through makeDirty, which bumps the dirty change version and
 * starts a run. The shared ProcessTaskRsltCallback then swaps in the result, moves the display
 * version up to the version the run was built for, and fires every queued image callback that this
 * version has reached. Face detection, face adding and style saving return through a main-thread
 * Handler that holds the session weakly, so late results for a dropped session are ignored.
 * cleanMemory marks the dirty version deprecated and frees images, caches, face sessions, paints
 * and engines, after which edits and engine requests stop early.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessResultType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessSession;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.BackgroundProcessResultCallback;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLMakeupDecideValidFaceConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLPhotoSource;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLStyleIdentity;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLFaceSource;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLMakeupFaceEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLMakeupFaceSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLPaintProRenderType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLPaintProSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLPaintSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.AddFaceCallback;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.DetectFaceCallback;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.ImageResultCallback;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.MakeupNotifyListener;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.SaveStyleCallback;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.background.APLBackgroundProcessSessionImpl;
import arcsoft.pssg.aplmakeupprocess.cache.APLResultImageDiskCache;
import arcsoft.pssg.aplmakeupprocess.cache.APLResultImageDiskCache.RIDCRsltImgCallback;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo.APLMidResultInfoProvider;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLFaceDetection;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr.MakeupResultListener;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep.APLMakeupProcessEngineProvider;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupFaceSessionImpl.APLMakeupFaceSessionDelegate;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static arcsoft.pssg.aplmakeupprocess.DebugAssert.debug_MainThreadCall_Assert;
import static arcsoft.pssg.aplmakeupprocess.DebugAssert.debug_NSParameterAssert;
import static arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType.APLProcessResultType_Abort;
import static arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
import static arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success;

/**
 * Serves several roles at once: it is the public session, the delegate of every face session, the
 * engine provider handed to process steps, the receiver of background results and the receiver of
 * paint-pro reprocess requests.
 */
@SuppressWarnings("javadoc")
@SuppressLint("UseSparseArrays")
public class APLMakeupSessionImpl implements APLMakeupPublic.APLMakeupSession,
	APLMakeupFaceSessionDelegate,
	APLMakeupProcessEngineProvider,
	APLBackgroundProcessSessionImpl.APLBackgroundProcessResultUpdater,
	APLPaintProSessionImpl.APLMakeupPaintProSessionImplParamReceiver {
	///////////////////////////////////////////////////////////////////////////////////////
	//all the api must be called in main thread, the callback results are also delivered in main thread.


	//----------------------   private  --------------
	private APLMakeupAppProvide.APLPhotoSource  m_photoSource=null;
	/**
	 * Created lazily by retainHairPieceEngine and reference-counted; it is read and written only
	 * inside synchronized(this) blocks, in the retain methods, getCurWigEngineControlPts and
	 * cleanMemory.
	 */
	private APLHairPieceEngine  m_hairPieceEngine=null;
	/**
	 * Created lazily by retainRealHairEngineByFaceSessionId from the current makeup source and
	 * guarded by the same synchronized(this) blocks as the hair piece engine.
	 */
	private APLRealHairEngine  m_realHairEngine=null;
	/**
	 * Set in createWith; every use in this class checks it for null before calling it.
	 */
	private APLResultImageDiskCache m_rsltImgDiskCache=null;
	/**
	 * Created by getBackgroundSession; while it exists, its current result replaces the source
	 * photo as the makeup input in getMakeupImageSource.
	 */
	private APLBackgroundProcessSessionImpl  bgSession=null;
	/**
	 * Created by getPaintProSession; while it is non-null, doAllPaint and doCurrentPaint apply it
	 * before the other paint sessions.
	 */
	private APLPaintProSessionImpl  paintProSession=null;
	private String m_sampleId=null;
	/**
	 * Created only when a sample id is given, and handed to face sessions through
	 * getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession.
	 */
	private APLSamplePhotoWigControlPointsInfoMgr  m_samplePhotoWigControlPointsInfoMgr=null;


	/**
	 * Starts as a copy of the dirty version; v2Completion advances it to the version the finished
	 * run was built for.
	 */
	private APLChangeVersion m_dispResultChangeVersion=null;

	//记录resultImage 对应的最后修改版本和当前最新编辑修改版本相比较。
	//if (m_dispResultChangeVersion == m_dirtyChangeVersion)  result can use.

	private APLChangeVersion  m_dirtyChangeVersion=null;
	//记录编辑当前最新版本，每次做makup动作，编辑修改1.
	private RawImage m_displayImageSrc = null;
	//the picture use to show before do any make up.
	//any result calc is base on this image.

	private RawImage m_displayImageResult = null;

	//most time should = (srcImage + makeup(param1) + makeup(param2) ....)


	private  RecycleRawImgMgr  m_recycledImgMgr=null;
	/**
	 * Shared with m_recycledImgMgr and with every face session through getMidResultInfoProvider;
	 * makeDirty passes it each change context together with the new version.
	 */
	private  APLMidResultMgr m_displayMidResultMgr=null;
	/**
	 * Grows only through addFaceSource and is cleared only in cleanMemory, so the index a face
	 * receives stays stable for the life of the session.
	 */
	private   ArrayList<APLMakeupFaceSessionImpl>  m_faceSessions = null;
	/**
	 * Index into m_faceSessions; -1 means no current face, and getFaceSessionAtIndex then returns
	 * null.
	 */
	private  int m_curFaceIndex= 0;

	/**
	 * Created on the first deferred getDisplayImageResultWithCompletion call;
	 * resultImgNotification removes each entry once its version is reached.
	 */
	private SparseArray<APLMakeupPublic.ImageResultCallback> m_resultImgDoneNotify = null;
	//callbacks waiting for the result image, keyed by change version.
	private  static final int MAKEUPSESSION_FACEDETECT=1000;
	private  static final int MAKEUPSESSION_ADDFACE=1001;
	private  static final int MAKEUPSESSION_SAVESTYLE=1002; //SaveStyle//保存风格 。









	/**
	 * Carries a callback, its payload and the result type from a worker thread to the main-thread
	 * handler; the save-style path leaves the result type unset because that branch judges success
	 * from the payload.
	 */
	private static class  PriMSGDataWrapper {
		public Object m_listenerObj;
		public Object m_dataObj;
		APLProcessResultType   m_rsltType;
	}

	/**
	 * Counts overlapping display runs; enterProcess reports the first entry, which sends the Begin
	 * notification, and leaveProcess reports the last exit, which sends the End notification.
	 */
	private APLProcessRunningSession m_processRunningSession;


	/**
	 * notifyListener reads this once per call and does nothing while it is null.
	 */
	private MakeupNotifyListener m_makeupNotifyListener;


	/**
	 * Handles a cached result image for a face and style. It holds the session weakly and keeps
	 * the dirty checker captured when the cached image was requested.
	 */
	private static class RIDCRsltImgCallbackImpl implements RIDCRsltImgCallback {
		private APLProcessSourceDirtyChecker  m_proSrcDirtyChecker;
		private WeakReference<APLMakeupSessionImpl>   m_Owner=null;  //weak ref
		private RIDCRsltImgCallbackImpl(APLMakeupSessionImpl fnOwner, APLProcessSourceDirtyChecker proSrcDirtyChecker){
			m_Owner=new WeakReference<APLMakeupSessionImpl>(fnOwner);
			m_proSrcDirtyChecker=proSrcDirtyChecker;
			debug_NSParameterAssert(m_proSrcDirtyChecker!=null);
		}

		/**
		 * Uses the cached image only when the request succeeded and the current face session still
		 * has the same id and the same style identity object, compared by reference. In any other
		 * case it frees the image and, if no newer edit has happened, runs the normal makeup
		 * instead. Both references are cleared at the end, so the object does its work at most
		 * once.
		 */
		@Override
		public void completion(int faceSessionIdentity,
							   APLStyleIdentity styleIdentity,
							   APLProcessResultType rsltType,
							   RawImage rsltImg) {
			debug_MainThreadCall_Assert();

			APLMakeupSessionImpl makeupSession=m_Owner.get();
			// With the session gone, nothing can take ownership of the image, so it is freed here.
			if(makeupSession==null){
				if(rsltImg!=null){
					rsltImg.destroyData();
				}
				m_proSrcDirtyChecker = null;
				return;
			}


			boolean useCache=false;
			if (rsltType == APLProcessResultType.APLProcessResultType_Success){
				APLMakeupFaceSessionImpl  curFaceSession = (APLMakeupFaceSessionImpl)makeupSession.getCurrentFaceSession();
				if(curFaceSession!=null  && (curFaceSession.faceSessionId()==faceSessionIdentity)
						&& (curFaceSession.getCurStyleIdentity()==styleIdentity)){
					useCache=true;
					// Passing true marks the image as coming from the cache, so v2Completion does
					// not write it back to the cache.
					makeupSession.m_processTaskRsltCallback.v2Completion(rsltType,rsltImg,m_proSrcDirtyChecker,true);
				}
			}

			if(!useCache){
				if(rsltImg!=null){
					rsltImg.destroyData();
				}
				// A dirty checker means a newer edit has already started its own run, so no
				// fallback run is needed for this one.
				if(m_proSrcDirtyChecker!=null && (!m_proSrcDirtyChecker.isDirty())){
					makeupSession.toDoMakeupWith(m_proSrcDirtyChecker,null);
				}
			}

			m_proSrcDirtyChecker = null;
			m_Owner.clear();
		}
	}

	/**
	 * One shared listener for all display runs; it is created on the first
	 * startMakeupDispImageTask call and holds the session weakly.
	 */
	private   static class  ProcessTaskRsltCallback implements  MakeupResultListener {
		private WeakReference<APLMakeupSessionImpl>  m_Owner=null;

		/**
		 * Applies a finished display run. It advances the display version, swaps in the new image
		 * on success, saves it to the disk cache unless it came from there, notifies waiting
		 * callbacks with the painted result, and closes the running-process bracket.
		 */
		private void v2Completion(APLProcessResultType  rsltProcessType,RawImage  rsltImg,APLProcessSourceDirtyChecker proSrcDirtyChecker,boolean fromRsltImgCache){
			debug_MainThreadCall_Assert();
			APLMakeupSessionImpl makupSession=m_Owner.get();
			// The session is gone, so the image has no owner and is freed.
			if(makupSession==null){
				if(rsltImg!=null){
					rsltImg.destroyData();
				}
				return;
			}

			boolean imgRsltHasChange = false;
			// Example: an edit bumps the dirty version to 5 and its run finishes, so the display
			// version also becomes 5 and the result counts as valid. If another edit has meanwhile
			// raised the dirty version to 6, the versions differ and getPureResultNoWait(false)
			// returns null until the run for version 6 arrives.
			if(makupSession.m_dispResultChangeVersion!=null  && proSrcDirtyChecker!=null){
				makupSession.m_dispResultChangeVersion.updateChangeVersion(proSrcDirtyChecker.getCurDoVersion());
			}

			// Failure or abort keeps the previous result image, and the waiting callbacks then
			// receive a null image. A success with a null image keeps the current result but still
			// counts as a change.
			if( makupSession.m_displayImageSrc!=null  &&   (rsltProcessType == APLProcessResultType.APLProcessResultType_Success) ){
				if(rsltImg!=null) {
					makupSession.swapResultImage(rsltImg);
				}
				imgRsltHasChange = true;
			}

			RawImage dispResult=null;
			if(imgRsltHasChange){
				dispResult = makupSession.m_displayImageResult;
				makupSession.notifyListener(APLMakeupSessionDidChangeDispResultImageNotification, makupSession);
				if(!fromRsltImgCache) {
					makupSession.saveCurFaceStyleRsltImg();
				}
			}

			// Called after every completion, whatever the outcome, so the waiting callbacks always
			// get an answer; this step relies on a non-null dirty checker.
			makupSession.resultImgNotification(proSrcDirtyChecker.getCurDoVersion().curVersion(), rsltProcessType, dispResult);

			//update status. leave process.
			//leave or enter status. for notify msgid only.
			if(makupSession.m_processRunningSession.leaveProcess()){
				makupSession.notifyListener(APLMakeupSessionEndProcessDispResultImageNotification, makupSession);
			}
		} ////end v2Completion
		/**
		 * Entry point used by APLMakeupProcessMgr for a freshly computed result.
		 */
		@Override
		public void completion(APLProcessResultType rsltProcessType,RawImage  rsltImg,APLProcessSourceDirtyChecker proSrcDirtyChecker) {
			v2Completion(rsltProcessType,rsltImg,proSrcDirtyChecker,false);
		} ////end completion
		private ProcessTaskRsltCallback(APLMakeupSessionImpl fnOwner){
			m_Owner=new WeakReference<APLMakeupSessionImpl>(fnOwner);
		}
	}
	private ProcessTaskRsltCallback m_processTaskRsltCallback=null;


	//-----------------------------------------
	@SuppressLint("HandlerLeak")
	private static class  MainThreadHandler extends Handler {
		private WeakReference<APLMakeupSessionImpl>   mOwner;

		MainThreadHandler(APLMakeupSessionImpl fnOwner){
			mOwner=new WeakReference<APLMakeupSessionImpl>(fnOwner);
		}

		/**
		 * Called at the end of cleanMemory; after it, queued messages find no owner and are
		 * dropped.
		 */
		void clearWeakRef(){
			mOwner.clear();
		}

		@Override
		public void handleMessage(Message msg) {
			APLMakeupSessionImpl mainEditor=mOwner.get();
			if(mainEditor==null) {
				return;
			}
			mainEditor.handleNotifyMsgInUIThread(msg);
		}
	}
	private MainThreadHandler m_MTHandler=null;

	/**
	 * Notification ids given to the listener; each id string is identical to its constant name.
	 */
	private  static final String  APLMakeupSessionBeginProcessDispResultImageNotification="APLMakeupSessionBeginProcessDispResultImageNotification";
	private  static final String  APLMakeupSessionEndProcessDispResultImageNotification="APLMakeupSessionEndProcessDispResultImageNotification";
	private  static final String  APLMakeupSessionDidChangeDispResultImageNotification="APLMakeupSessionDidChangeDispResultImageNotification";


	/**
	 * Paint sessions by type, created on demand by getPaintSession. HashMap iteration order is not
	 * defined, so this code does not fix the order in which doPaint applies the types.
	 */
	private  Map<APLPaintType, APLPaintSessionImpl>   m_paintList= new HashMap<APLPaintType,APLPaintSessionImpl>();

	//-----------------------function -----------------------------------

	public static APLMakeupSessionImpl createWith(RawImage  srcImage, APLMakeupAppProvide.APLPhotoSource photoSource, String sampleId){
		// A null source is rejected in debug builds and yields null otherwise.
		if (srcImage==null  ) {
			debug_NSParameterAssert(false);
			return null;
		}

		APLMakeupSessionImpl session = new APLMakeupSessionImpl();
		session.m_displayImageSrc = srcImage;
		session.m_photoSource = photoSource;
		session.m_sampleId = sampleId;


		session.m_faceSessions = new ArrayList<APLMakeupFaceSessionImpl>();
		// Stays -1 until initFaceSources or a face-detect result adds faces.
		session.m_curFaceIndex = -1;

		// The handler binds to the calling thread's looper, so creation must happen on the main
		// thread.
		debug_MainThreadCall_Assert();
		session.m_MTHandler=new MainThreadHandler(session);
		session.m_dirtyChangeVersion = new APLChangeVersion();
		// Starting both versions equal, with the result set to the source, makes the untouched
		// photo a valid result before any makeup has run.
		session.m_dispResultChangeVersion = session.m_dirtyChangeVersion.copy();

		session.m_displayImageResult = session.m_displayImageSrc;
		session.m_displayMidResultMgr = new APLMidResultMgr();

		session.m_processRunningSession=new APLProcessRunningSession();


		 if(sampleId!=null){
			 session.m_samplePhotoWigControlPointsInfoMgr=APLSamplePhotoWigControlPointsInfoMgr.createWith(sampleId);
		 }

		// The recycler is tied to the source image and to the mid-result manager created above, so
		// both must exist first.
		session.m_recycledImgMgr = new RecycleRawImgMgr(srcImage, session.m_displayMidResultMgr);

		session.m_rsltImgDiskCache=APLResultImageDiskCache.createWith(session);
		return session;
	}

	private APLMakeupSessionImpl() {
	}

	public boolean initFaceSources(APLFaceSource[] sources, int curFaceIndex) {
		debug_MainThreadCall_Assert();

		// A negative curFaceIndex passes this check, never matches a loop index, and therefore
		// ends in the fallback to face 0.
		if ( sources == null  ||  curFaceIndex >= sources.length ) {
			debug_NSParameterAssert(false);
			return false;
		}

		// Faces can be initialised only once; later calls return false without changing anything.
		if (m_faceSessions.size() != 0) {
			return false;
		}

		// Rejected sources take no slot, so indices shift. Example: with three sources where
		// source 0 is invalid and curFaceIndex is 1, source 1 is stored at index 0 and
		// m_curFaceIndex becomes 0.
		for(int n = 0; n < sources.length; n++) {
			int faceID = addFaceSource(sources[n]);
			if ((faceID != -1)  && (n == curFaceIndex)) {
				m_curFaceIndex = faceID;
			}
		}

		// If the requested source was rejected but others were accepted, the first stored face
		// becomes current.
		if ( (m_curFaceIndex == -1)  && (m_faceSessions.size()>0) ) {
			m_curFaceIndex = 0;
		}

		// Returns false only when no source was accepted.
		return (m_curFaceIndex != -1);
	}

	private int addFaceSource(APLFaceSource faceSource){
		// The app may supply a validity rule; when none is configured, every non-null source is
		// accepted.
		APLMakeupDecideValidFaceConfig config = APLMakeupConfig.sharedInstance().decideValidFaceConfig;
		if (faceSource == null  || (config!=null && !config.isValidFace(faceSource))) {
			return -1;
		}

		APLMakeupFaceSessionImpl  faceSession = APLMakeupFaceSessionImpl.createWith(faceSource);
		if(faceSession==null){
			return -1;
		}

		// The delete is asynchronous, and nothing in this method waits for it to finish.
		if(m_rsltImgDiskCache!=null){
			//清理可能由存有原先该faceSessionId结果图文件。
			m_rsltImgDiskCache.asyncDeleteCacheFiles(faceSession.faceSessionId(), null);
		}

		faceSession.setDelegate(this);
		m_faceSessions.add(faceSession);
		// Returns the new face's index in m_faceSessions, which is the value m_curFaceIndex uses.
		return m_faceSessions.size() - 1;
	}


	/**
	 * The size always comes from the original source, while the reference image may be the
	 * background session's result; face parameters are listed in m_faceSessions order, so
	 * m_curFaceIndex indexes them directly.
	 */
	private APLProcessParamInfo createProcessParamInfoWithCurFace(){
		CGSize srcImageSize= new CGSize(m_displayImageSrc.imageWidth(),m_displayImageSrc.imageHeight());
		RawImage  referImage = getMakeupImageSource();
		ArrayList<APLProcessFaceParamInfo>  allFaceParamInfos=getAllFaceParamInfos();
		return APLProcessParamInfo.createWith(referImage,srcImageSize,allFaceParamInfos,m_curFaceIndex);
	}

	/**
	 * Runs on the main thread for results that were posted from detector and saver threads, and
	 * finishes each request by calling its callback.
	 */
	private void handleNotifyMsgInUIThread(Message msg){
		switch(msg.what){
			case MAKEUPSESSION_FACEDETECT:{
				// NOTE: must called in  main thread not the calling thread.
					if(msg.obj==null   || (!(msg.obj instanceof  PriMSGDataWrapper) ) ){
					break;
					}
					PriMSGDataWrapper  wrapper=(PriMSGDataWrapper)msg.obj;
				DetectFaceCallback fnCallback=(DetectFaceCallback)wrapper.m_listenerObj;
				try{
					if (wrapper.m_rsltType==APLProcessResultType.APLProcessResultType_Success)   {
						if( !(wrapper.m_dataObj  instanceof ArrayList) ) {
							wrapper.m_rsltType=APLProcessResultType.APLProcessResultType_Fail;
							// The break leaves the switch, but the finally block still runs first,
							// so the callback receives Fail.
							break;
						}
						ArrayList  faceArray= (ArrayList)wrapper.m_dataObj;
						APLFaceSource[] faceSourceArray = new APLFaceSource[faceArray.size()];
						for ( int i = 0;  i < faceArray.size();  i++) {
							faceSourceArray[i]=(APLFaceSource)faceArray.get(i);
						}
						// The detected faces are installed with index 0 as the current face; the
						// detector's result type is what gets reported, and initFaceSources'
						// return value does not change it.
						initFaceSources(faceSourceArray, 0);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					wrapper.m_rsltType=APLProcessResultType.APLProcessResultType_Fail;
				}finally{
					// Runs on every path through the try block, including exceptions and the break
					// above, so each detect request gets exactly one answer.
					fnCallback.completion(wrapper.m_rsltType);
				}
				break;
			} //end MAKEUPSESSION_FACEDETECT


			case MAKEUPSESSION_ADDFACE:{
			 	// NOTE: must called in  main thread not the calling thread.
				if(msg.obj==null || (!(msg.obj instanceof  PriMSGDataWrapper) ) ){
						break;
				}
				PriMSGDataWrapper  wrapper=(PriMSGDataWrapper)msg.obj;
				AddFaceCallback fnCallback=(AddFaceCallback)wrapper.m_listenerObj;
				int faceIndex=-1;
				try{
					if (wrapper.m_rsltType==APLProcessResultType.APLProcessResultType_Success)   {
						// A payload that is not an APLFaceSource, or a face rejected by
						// addFaceSource, leaves faceIndex at -1 and turns the result into Fail.
						if(wrapper.m_dataObj  instanceof APLFaceSource){
							faceIndex = addFaceSource((APLFaceSource)wrapper.m_dataObj);
						}
						if( faceIndex == -1 ) {
							wrapper.m_rsltType= APLProcessResultType.APLProcessResultType_Fail;
							break;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					wrapper.m_rsltType= APLProcessResultType.APLProcessResultType_Fail;
				}finally{
					// On success faceIndex is the new face's index; on failure or abort it is -1.
					fnCallback.completion(wrapper.m_rsltType,faceIndex);
				}

				break;
			} //end MAKEUPSESSION_ADDFACE

			// Success is judged only from the payload: a non-empty byte array counts as success,
			// and a null or empty one as failure.
			case MAKEUPSESSION_SAVESTYLE: {
				if( (msg.obj==null) || (!(msg.obj instanceof PriMSGDataWrapper)) ) {
					break;
				}

			PriMSGDataWrapper  wrapper=(PriMSGDataWrapper)msg.obj;
			try{
				SaveStyleCallback fnCallback=(SaveStyleCallback)wrapper.m_listenerObj;
				byte[] styleData = (byte[])wrapper.m_dataObj;
				fnCallback.completion((styleData!=null && styleData.length>0),styleData);
			}catch(Exception ex){
				ex.printStackTrace();
			}
				break;
			} //end MAKEUPSESSION_SAVESTYLE
		}//end switch
	}

	private void notifyListener(String notifyId,Object obj){
		MakeupNotifyListener fnListener = m_makeupNotifyListener;
		if(fnListener!=null) {
			fnListener.notification(notifyId, obj);
		}
	}

	private  boolean isDisplayImageResultValid(){
		// The result is valid only when no edit has happened since the last run that finished was
		// started.
		return m_dirtyChangeVersion.equals(m_dispResultChangeVersion);
	}



	/**
	 * Hands an image back to the recycle pool, except images owned by the disk cache and the
	 * currently displayed result; both of those stay in use.
	 */
	@Override
	public void recycleRawImage(RawImage image) {
		debug_MainThreadCall_Assert();

		if( m_rsltImgDiskCache!=null  && m_rsltImgDiskCache.isExistRawImg(image)){
			return;
		}

		if(m_recycledImgMgr !=null  &&  (m_displayImageResult != image)){
			m_recycledImgMgr.pushRawImage(image);
		}
	}

	/**
	 * Paints are applied first on every call, even when no callback is waiting. All waiting keys
	 * whose absolute value is at or below the run's version are then notified. Example: with keys
	 * 3, 5 and 8 and a run at version 5, keys 3 and 5 are removed and called, and key 8 keeps
	 * waiting.
	 */
	private  void resultImgNotification(int diffVersion,APLProcessResultType rsltType,RawImage  dispImgResult){
		dispImgResult=doAllPaint(dispImgResult,true);

		if(m_resultImgDoneNotify==null) {
			return;
		}

		int  notifyCount = m_resultImgDoneNotify.size();
		if(notifyCount==0) {
			return;
		}


		long  curNeedDoVersion= (diffVersion<0) ? -diffVersion : diffVersion;
		// Matching keys are collected before any delete, because deleting while looping over keyAt
		// would shift the indices still to be read.
		ArrayList<Integer>  notifyIndexList=new ArrayList<Integer>();
		for(int oi=0;oi<notifyCount; oi++){
			int notifyKey= m_resultImgDoneNotify.keyAt(oi);  //可能为负
			long notifyVersion=(notifyKey<0) ?(long)-notifyKey:notifyKey;
			if(curNeedDoVersion>=notifyVersion)	{
				notifyIndexList.add(notifyKey);
			}
		} //end for(int oi=0

		for(int i=notifyIndexList.size()-1;i>=0; i--){
			int notifyKey= notifyIndexList.get(i);
			ImageResultCallback  callback=m_resultImgDoneNotify.get(notifyKey);
			// Removing the entry before calling the callback means a callback that queues a new
			// request for the same version is not wiped out afterwards.
			m_resultImgDoneNotify.delete(notifyKey);
			if(callback!=null){
				callback.completion(rsltType, dispImgResult);
			}
		}//end  for(int i=notifyIndexList.size()-1;i>=0; i--)

	} //end  resultImgNotification

	@Override
	public void swapResultImage(RawImage newResultImg){
		// The previous result is neither freed nor recycled here.
		m_displayImageResult=newResultImg;
	}

	/**
	 * Builds one parameter entry per face in list order, each from that face's current makeup
	 * info.
	 */
	private  ArrayList<APLProcessFaceParamInfo> getAllFaceParamInfos(){
		ArrayList<APLProcessFaceParamInfo> aryParamInfo= new ArrayList<APLProcessFaceParamInfo>();
		for (APLMakeupFaceSessionImpl  faceSession :m_faceSessions) {
			APLFaceMakeupInfo  faceMakeupInfo = faceSession.getCurrentFaceMakeupInfo();
			APLProcessFaceParamInfo faceParamInfo = APLProcessFaceParamInfo.createWith(faceSession.faceSessionId(), faceSession.faceModel(), faceMakeupInfo);
			aryParamInfo.add(faceParamInfo);
		}

		return aryParamInfo;
	}

	private void cleanMemory(){
		// Deprecating first makes makeDirty, the engine retain methods,
		// updateBackgroundProcessResult and reprocessEditor return early for anything still
		// arriving.
		m_dirtyChangeVersion.markDeprecated();

		if(m_displayImageSrc !=null){
			m_displayImageSrc.destroyData();
		}

		if(m_displayImageResult !=null){
			m_displayImageResult.destroyData();
		}

		m_displayMidResultMgr.releaseMidResult();

		m_recycledImgMgr.destroySelf();

		if(m_rsltImgDiskCache!=null){
			// The face session ids are read here, before m_faceSessions is cleared below, so the
			// cache files of every face can still be found.
			int[]  allFaceSessionIds = makeFaceSessionIds(false);
			m_rsltImgDiskCache.syncRemoveCacheFiles(allFaceSessionIds);
			m_rsltImgDiskCache.destroy();
		}

		if(m_faceSessions !=null){
			for(APLMakeupFaceSessionImpl faceSession :m_faceSessions){
				if(faceSession!=null){
					faceSession.recycle();
				}
			}
			m_faceSessions.clear();
		}

		///--paint release
		releasePaint();

		releaseBackground();

		synchronized(this) {
            if (m_realHairEngine != null) {
				m_realHairEngine.releaseRef();
                m_realHairEngine = null;
            }

            if(m_hairPieceEngine != null) {
				m_hairPieceEngine.releaseRef();
                m_hairPieceEngine = null;
            }
        }


		if(m_resultImgDoneNotify !=null){
			//hold by client. can clean up.
			m_resultImgDoneNotify.clear();
		}

		// Last step: messages still queued for this session are dropped once the weak reference is
		// cleared.
		m_MTHandler.clearWeakRef();
	}

	/**
	 * The dirty checker snapshots both versions, so the run can tell later whether a newer edit
	 * made its result stale.
	 */
	private void startMakeupDispImageTask(RawImage procDispNotSrc,BackgroundProcessResultCallback bgCallback) {
		APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion,m_dispResultChangeVersion);


		// Only the first overlapping run sends the Begin notification.
		boolean isFirstEnter=m_processRunningSession.enterProcess();
		if(isFirstEnter){
			notifyListener(APLMakeupSessionBeginProcessDispResultImageNotification, this);
		}

		if(m_processTaskRsltCallback==null){
			m_processTaskRsltCallback=new ProcessTaskRsltCallback(this);
		}

		// Invalidates cached images before the new run, while the current face's change context
		// still shows what was modified.
		styleCachedResultImgProcessByContext();

		// A ready-made image the same size as the source is treated as the finished result
		// straight away, with no makeup run; any other size, or a null image, starts a full run.
		if( procDispNotSrc!=null && m_displayImageSrc!=null && procDispNotSrc.imageHeight()==m_displayImageSrc.imageHeight() && procDispNotSrc.imageWidth()==m_displayImageSrc.imageWidth()){
			m_processTaskRsltCallback.completion(APLProcessResultType.APLProcessResultType_Success,procDispNotSrc,dirtyChecker);
			if(bgCallback!=null) {
				bgCallback.completion(APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess, procDispNotSrc);
			}
		}else{
			toDoMakeupWith(dirtyChecker,bgCallback);
		}
	}

	/**
	 * Starts a run on the current makeup source; the process manager reports back through
	 * m_processTaskRsltCallback, which must already exist, and startMakeupDispImageTask makes sure
	 * it does.
	 */
	private void toDoMakeupWith(APLProcessSourceDirtyChecker dirtyChecker,BackgroundProcessResultCallback bgCallback){
		APLProcessParamInfo   processParamInfo=createProcessParamInfoWithCurFace();
		RawImage  referImage=getMakeupImageSource();
		APLMakeupProcessMgr.sharedInstance().startMakeupWith(referImage, m_recycledImgMgr,this, processParamInfo, m_displayMidResultMgr,dirtyChecker, m_processTaskRsltCallback,bgCallback);
	}

	/**
	 * While a background session exists, its latest result is used without waiting, and the
	 * original source is used only without one.
	 */
	private RawImage getMakeupImageSource() {
        RawImage m_SrcImg =   m_displayImageSrc;

		APLBackgroundProcessSessionImpl  bgBackground1=bgSession;
		if(bgBackground1!=null){
			m_SrcImg=bgBackground1.getDisplayImageResultWithoutWait();
		}
		return m_SrcImg;
	}


	/**
	 * Collects face session ids, optionally leaving out the current face. Example: with three
	 * faces and face 1 current, filtering gives the ids of faces 0 and 2. Filtering with one face
	 * or fewer returns null; without filtering, zero faces give an empty array.
	 */
	private int[] makeFaceSessionIds(boolean bFilterCurFaceSession){
		if(m_faceSessions == null  ||  (bFilterCurFaceSession && m_faceSessions.size()<=1)  ){
			return null;
		}
		ArrayList<Integer>  allFaceSessionIds=new ArrayList<Integer>();
		for (int  index=0; index < m_faceSessions.size(); index++) {
			if(bFilterCurFaceSession  && index==m_curFaceIndex) {
				continue;
			}
			APLMakeupFaceSessionImpl faceSession = m_faceSessions.get(index);
			allFaceSessionIds.add(faceSession.faceSessionId());
		}

		int[]   arrSessionIds=new int[allFaceSessionIds.size()];
		for (int  index=0; index < allFaceSessionIds.size(); index++) {
			arrSessionIds[index]=allFaceSessionIds.get(index);
		}
		return arrSessionIds;
	}

	/**
	 * When the current face's key points or hair mask changed, cached images for this face that
	 * were made alongside the other faces are deleted, because they no longer match.
	 */
	private void  styleCachedResultImgProcessByContext(){
		APLMakeupFaceSessionImpl faceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
		if(m_rsltImgDiskCache==null  || (faceSession==null)){
			return;
		}

		APLMidResultChangeContext  midRsltChagneContext=faceSession.getCurFaceMakeupMidRsltContext();
		if(midRsltChagneContext!=null && midRsltChagneContext.m_bKeyPtsOrRhMaskModified){
			int[]  allOtherFaceSessionIds =makeFaceSessionIds(true);
			m_rsltImgDiskCache.asyncDeleteCacheFiles(faceSession.faceSessionId(), allOtherFaceSessionIds);
		}
	}

	/**
	 * Saves the current pure result under the current face, its style and the ids of the other
	 * faces. This happens only when the result matches the latest edit, the face has a style
	 * identity, and the face has makeup applied.
	 */
	private void  saveCurFaceStyleRsltImg(){
		if(isDisplayImageResultValid()==false || m_rsltImgDiskCache==null){
			return;
		}

		RawImage dispImageResult=getPureResultNoWait(false);
		APLMakeupFaceSessionImpl faceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
		if(dispImageResult==null   || faceSession==null  || faceSession.getCurStyleIdentity()==null){
			return;
		}

		if(!faceSession.isMakeuped()){
			return;
		}

		int[]  allOtherFaceSessionIds = makeFaceSessionIds(true);
		m_rsltImgDiskCache.saveResultImg(faceSession.faceSessionId(),faceSession.getCurStyleIdentity(),allOtherFaceSessionIds,dispImageResult);
	}

	/**
	 * Turns an edit into a new run. When the edit came from a face other than the current one,
	 * both that face's context and the change context are marked as changed in key points, and the
	 * wig preview mid-result is not reused.
	 */
	private void makeDirty(APLMakeupFaceSessionImpl modifiedFaceSession,RawImage procDispNotSrc,APLMidResultChangeContext changeContext,BackgroundProcessResultCallback bgCallback) {
		// After cleanMemory no run is started; the background callback is still completed with the
		// image it passed in, so the caller is not left waiting.
		if( m_dirtyChangeVersion.isDeprecated() ){
			if( bgCallback!=null ) {
				bgCallback.completion(APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess, procDispNotSrc);
			}
			return;
		}  else  {
			if (modifiedFaceSession != null) {
				APLMakeupFaceSessionImpl curFaceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
				if( curFaceSession!=modifiedFaceSession && (curFaceSession!=null)) {
					APLMidResultChangeContext onMoveContext = modifiedFaceSession.getCurFaceMakeupMidRsltContext();
					if (onMoveContext != null) {
						onMoveContext.m_bKeyPtsOrRhMaskModified = true;
						onMoveContext.m_reserveCurWigPrevImageMidResult = false;
						if (changeContext == null) {
							// Skin mid-results are reused for the edited face only if the caller's
							// change context says so, and never when no context was given.
							onMoveContext.m_reserveSkinMidResult = false;
						} else {
							onMoveContext.m_reserveSkinMidResult = changeContext.m_reserveSkinMidResult;
						}
					}

					if (changeContext != null) {
						changeContext.m_bKeyPtsOrRhMaskModified = true;
						changeContext.m_reserveCurWigPrevImageMidResult = false;
					}
				}
			}


			// The version is raised before the mid-result manager is marked, so the mid-results
			// are tagged with the version of the run about to start.
			m_dirtyChangeVersion.increaseVersion();
			m_displayMidResultMgr.makeDirty(changeContext, m_dirtyChangeVersion.curVersion());
		}
		startMakeupDispImageTask(procDispNotSrc,bgCallback);
	}

	private void releaseBackground() {
		if(bgSession!=null){
			bgSession.releaseBackgroundContext();
			bgSession=null;
		}
	}

 	private void releasePaint() {
		// Releases every paint session and empties the map in the same pass, using the iterator's
		// remove so the loop stays valid.
		for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it=m_paintList.entrySet().iterator();it.hasNext();){
			Map.Entry<APLPaintType, APLPaintSessionImpl> entry = it.next();
			APLPaintSessionImpl session= entry.getValue();
			if(session!=null)  {
				session.release();
			}
	    	it.remove();
		}

		if( paintProSession != null ){
			paintProSession.releaseData();
			paintProSession=null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try{
			cleanMemory();
		}catch(Throwable e) {} //ignore
		super.finalize();
	}



	//-------------------------- public interface -----------------------
	// 	APLMakeupSession protocol
	@Override
  	public RawImage getCurResultImage() {
		// Returns the result with all paints applied, even when it is older than the latest edit.
		return  getDisplayImageResultNoWait(true);
	}

	@Override
	public APLPhotoSource getPhotoSource(){
        return m_photoSource;
	}


	@Override
	public String getSampleId() {
		return m_sampleId;
	}

	@Override
	public RawImage getDisplayImageSrc() {
		return m_displayImageSrc;
	}

	@Override
	public RecycleRawImgMgr getImgRecyclerProvider() {
		return m_recycledImgMgr;
	}

	@Override
	public boolean hasPaint()
	{
		// Only the per-type paint sessions count here; the paint-pro session is not checked.
		if ( (m_paintList == null) ||  (m_paintList.isEmpty()) )
			return false;
		Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>>  iter = m_paintList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<APLPaintType, APLPaintSessionImpl> entry = iter.next();
            APLPaintSessionImpl session = entry.getValue();
			if(session != null && session.hasValidAction()) {
                return true;
            }
        }

		return false;
	}


	@Override
	public RawImage getPerfectResult(RawImage rGBAScreenInformation) {

		// Applies paint-pro and all paint sessions to the caller's image instead of the session's
		// result.
		return doAllPaint(rGBAScreenInformation, true);
    }

	private RawImage doPaintPro(RawImage image,boolean bNeedFixImageSize){
		if( image==null || paintProSession==null )  {
			return image;
		}

		return paintProSession.applyPaintPro(image,bNeedFixImageSize);
	}

	/**
	 * Chains every paint session over the image. The size-fix flag is passed only while the
	 * running image is still the input image; once a session returns a new image, later sessions
	 * get false. An empty map returns the input unchanged.
	 */
	private RawImage doPaint(RawImage image,boolean bNeedFixImageSize) {
		RawImage rsImg=null;
		if(image==null)  {
			return image;
		}

		for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it=m_paintList.entrySet().iterator();it.hasNext();){
			Map.Entry<APLPaintType, APLPaintSessionImpl> entry = it.next();
			APLPaintSessionImpl session= entry.getValue();

			if(rsImg==null){
 				rsImg=image;
			}
			if( session!=null ){
				if(image!=rsImg) {
					rsImg = session.doMakeupPaint(rsImg,false);
				} else {
					rsImg = session.doMakeupPaint(rsImg,bNeedFixImageSize);
				}
			}
		}
		if(rsImg==null){
			rsImg=image;
		}

		return rsImg;
	}

	/**
	 * Applies paint-pro first with the caller's size-fix flag, then clears the flag so that
	 * doPaint does not fix the size a second time; a null image is returned as null.
	 */
	private RawImage doAllPaint(RawImage image,boolean bNeedFixImageSize){
		if( image==null  )  {
			return image;
		}

		RawImage rsImg=image;

		if( paintProSession !=null ){
			image=doPaintPro(rsImg,bNeedFixImageSize);//return only handle paintPro
			bNeedFixImageSize=false; // only do it once.
		}

		rsImg=doPaint(image,bNeedFixImageSize);
		if( rsImg==null ){
			rsImg=image;
		}
		return rsImg;
	}

	/**
	 * Works like doAllPaint on the pure result, except that the session of curPaintType draws its
	 * in-progress stroke through doSessionPaint; the size-fix flag stays true only while the image
	 * is still the unpainted pure result.
	 */
	public  RawImage doCurrentPaint(APLPaintType curPaintType){
		RawImage srcImageResultNoWait=getPureResultNoWait(false);
		RawImage rsImg=null;
		if( paintProSession !=null ){
			rsImg=doPaintPro(srcImageResultNoWait,true);//return only handle paintPro
		}

		for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it=m_paintList.entrySet().iterator();it.hasNext();){
			Map.Entry<APLPaintType, APLPaintSessionImpl> entry = it.next();
			APLPaintType type= entry.getKey();
			APLPaintSessionImpl session= entry.getValue();

			if(rsImg==null) {
				rsImg=srcImageResultNoWait;
			}
			if( session!=null ){
				if(curPaintType== type){
					rsImg = session.doSessionPaint(rsImg,(rsImg==srcImageResultNoWait));
				}  else {
					rsImg = session.doMakeupPaint(rsImg,(rsImg==srcImageResultNoWait));
				}
			}
		}

		return rsImg;
	}

	@Override
	public APLMakeupFaceSession getCurrentFaceSession() {
		debug_MainThreadCall_Assert();
        return getFaceSessionAtIndex(getCurrentFaceIndex());
	}

	@Override
	public int getCurrentFaceIndex(){
		debug_MainThreadCall_Assert();
		return m_curFaceIndex;
	}
	
	@Override  
	public void setCurrentFaceIndex(int faceIndex){
		debug_MainThreadCall_Assert();

		// Out-of-range indices are rejected; choosing the face that is already current does
		// nothing.
		if (faceIndex >= getFaceCount()){
			debug_NSParameterAssert(false);
			return ;
		}

		if (m_curFaceIndex == faceIndex) {
			return;
		}
		
		int orgIndex= m_curFaceIndex;
		m_curFaceIndex=faceIndex;

		// Switching faces triggers a new run only when some face wears hair. Example: switching
		// from face 0 to face 2 while only face 1 has hair reruns and keeps the wig preview
		// mid-result; if face 0 or face 2 has hair, that reuse is turned off.
		boolean bNeedMakeDirty = false;

		APLMidResultChangeContext  changeContext=new APLMidResultChangeContext();
		for (int  index=0; index < m_faceSessions.size(); index++) {
			APLMakeupFaceSessionImpl  faceSession=m_faceSessions.get(index);
			APLMakeupItem makeupItem = faceSession.getCurrentFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Hair);
            if (makeupItem != null) {
				APLItemsEditSessionInterface.APLMakeupHairType hairType = ((APLMakeupHairItem)makeupItem).getHairType();
				if ( hairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None ) {
					bNeedMakeDirty=true;
					if(index==orgIndex || index==m_curFaceIndex) {
						changeContext.m_reserveCurWigPrevImageMidResult = false;
						break;
					}
				}
			}
		}

		if(bNeedMakeDirty) {
			// No face session is passed, so makeDirty skips the cross-face marking and uses only
			// this context.
			makeDirty(null, null, changeContext,null);
		}
	}

	@Override
	public int  getFaceCount(){   //NOTE: must in Main thread.
		debug_MainThreadCall_Assert();
		return m_faceSessions.size();
	}

	@Override
	public Rect getFaceRectAtIndex(int faceIndex) {
		debug_MainThreadCall_Assert();
		if(faceIndex>=m_faceSessions.size()){
			return null;
		}
		APLMakeupFaceSessionImpl  faceSession=m_faceSessions.get(faceIndex);
		 return faceSession.getFaceRect();
	}
	
	
	@Override
	public APLMakeupFaceSession getFaceSessionAtIndex(int faceIndex) {
		debug_MainThreadCall_Assert();
    	// Negative or too-large indices give null, which is how a current index of -1 reads as no
    	// face.
    	if( faceIndex<0  || (faceIndex>=m_faceSessions.size()) ){
    		return null;
    	}
    	return m_faceSessions.get(faceIndex);
	}

	@Override
	public void detectFaceWithCompletion(final DetectFaceCallback fnCallback) {
		debug_MainThreadCall_Assert();
		if(fnCallback==null){
			debug_NSParameterAssert(false);
			return;
		}

		// Faces already exist, so detection is refused; the abort is posted so that the callback
		// still arrives later on the main thread and never inside this call.
		if(getFaceCount() > 0){
			//Faces exist already after detect Face. then the client needs to delete faces first.
			//NOTE has dealwith in Main thread.
			m_MTHandler.post(new Runnable() {
				@Override
				public void run() {
					fnCallback.completion(APLProcessResultType_Abort);
				}
			});
			return;
		}
		// The detector holds the session only weakly, so a session dropped before detection ends
		// never gets its callback.
		final WeakReference<APLMakeupSessionImpl> weakSession=new WeakReference<APLMakeupSessionImpl>(this);
		APLFaceDetection.sharedInstance().detectFace(m_displayImageSrc,new APLFaceDetection.FDResultListener(){
			@Override
			public void completion(APLProcessResultType m_rsltType, ArrayList<APLFaceSource> m_dataObj) {
					final APLMakeupSessionImpl theSession=weakSession.get();
					if(theSession==null){
						return;
					}
					PriMSGDataWrapper  wrapper=new PriMSGDataWrapper();
					wrapper.m_listenerObj=fnCallback;
					wrapper.m_dataObj=m_dataObj;
					wrapper.m_rsltType=m_rsltType;
					// The result is handed to the main-thread handler so that initFaceSources and
					// the client callback run there.
					Message msg=theSession.m_MTHandler.obtainMessage(MAKEUPSESSION_FACEDETECT,wrapper);
					theSession.m_MTHandler.sendMessage(msg);
						}//end completion
		 });
	}

	@Override
	public  void addFaceWith(Rect useDefinedFaceRect,final AddFaceCallback fnCallback){
		debug_MainThreadCall_Assert();
		if(fnCallback==null){
			debug_NSParameterAssert(false);
			return;
		}

        // Same weak-reference and handler path as face detection; the new face is added in
        // handleNotifyMsgInUIThread.
        final WeakReference<APLMakeupSessionImpl> weakSession=new WeakReference<APLMakeupSessionImpl>(this);
	   APLFaceDetection.AddFaceResultListener addFaceInfoListner=new  APLFaceDetection.AddFaceResultListener() {
				@Override
				public void completion(APLProcessResultType m_rsltType, APLFaceSource m_dataObj) {
					APLMakeupSessionImpl theSession=weakSession.get();
					if(theSession==null){
						return;
					}

					PriMSGDataWrapper  wrapper=new PriMSGDataWrapper();
					wrapper.m_listenerObj=fnCallback;
					wrapper.m_dataObj=m_dataObj;
					wrapper.m_rsltType= m_rsltType;
					Message msg=theSession.m_MTHandler.obtainMessage(MAKEUPSESSION_ADDFACE,wrapper);
					theSession.m_MTHandler.sendMessage(msg);
				}
		};

		APLFaceDetection.sharedInstance().addFaceRect(useDefinedFaceRect, m_displayImageSrc, addFaceInfoListner);
	}

	@Override
	public RawImage detectSoftskinMask(){
		// Uses the original source image, not the background result, together with the current
		// face's model and outline.
		ArrayList<APLProcessFaceParamInfo>  allFaceSessionParamInfos=getAllFaceParamInfos();
		int faceIndex = getCurrentFaceIndex();
		if( allFaceSessionParamInfos==null || allFaceSessionParamInfos.size()<=0 || faceIndex>=allFaceSessionParamInfos.size() ){
			return null;
		}


		APLProcessFaceParamInfo  faceParamInfo= allFaceSessionParamInfos.get(faceIndex);

		return APLMakeupProcessMgr.sharedInstance().detectSoftskinMask(m_displayImageSrc,faceParamInfo.faceModel(),faceParamInfo.faceMakeupInfo().faceOutline());
	}

	//////////////////////////////////  background
	@Override
	public APLBackgroundProcessSession  getBackgroundSession(){
		if(bgSession!=null) {
			return bgSession;
		}

		//the background session works on its own copy of the source image.
		RawImage tmpBackImage=RawImage.createBy(m_displayImageSrc.imageWidth(),m_displayImageSrc.imageHeight(),17);
		tmpBackImage.copyDataFrom(m_displayImageSrc);
		// Registering this session as delegate makes background results come back through
		// updateBackgroundProcessResult.
		APLBackgroundProcessSessionImpl backSession=APLBackgroundProcessSessionImpl.createSessionWith(tmpBackImage,m_recycledImgMgr);
		backSession.setDelegate(this);

		bgSession= backSession;
		return backSession;
	}

	@Override
	public APLBaseEngine  retainEngine(int faceSessionId, int engineType){
		//engineType 1: real hair engine, 2: hair piece engine
		switch(engineType){
			case 1: {
				return retainRealHairEngineByFaceSessionId(faceSessionId);
			}
			case 2: {
				return retainHairPieceEngine();
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * The faceSessionId is not used: one engine is shared by all faces and is built from the
	 * makeup source at first request. Each call adds a reference for the caller, cleanMemory
	 * releases the session's own reference, and null is returned once the session is deprecated.
	 */
	public APLRealHairEngine retainRealHairEngineByFaceSessionId(int faceSessionId){
		APLRealHairEngine realHairEngine;
        synchronized(this) {
        	if (m_dirtyChangeVersion.isDeprecated()) {
				return null;
			}

			if (m_realHairEngine == null) {
				m_realHairEngine = APLRealHairEngine.createWith(getMakeupImageSource());
			}

			realHairEngine = m_realHairEngine;
			if (realHairEngine != null) {
				realHairEngine.retainRef();
			}
		}
		return realHairEngine;
	}

	/**
	 * Same lazy, reference-counted and locked pattern as the real hair engine, but needing no
	 * source image.
	 */
	public APLHairPieceEngine retainHairPieceEngine()	{
		APLHairPieceEngine hairPieceEngine;
        synchronized(this) {
        	if (m_dirtyChangeVersion.isDeprecated()) {
				return null;
			}

			if (m_hairPieceEngine == null) {
				m_hairPieceEngine = APLHairPieceEngine.createWith();
			}

			hairPieceEngine = m_hairPieceEngine;
			if (hairPieceEngine != null) {
				hairPieceEngine.retainRef();
			}
		}
		return hairPieceEngine;
	}

	@Override
    public int [] getCurWigEngineControlPts() {
		synchronized(this) {
            if (m_hairPieceEngine != null) {
                // Returns null while no hair piece engine has been created.
                return m_hairPieceEngine.getHairControlPoints();
            }
		}
        return null;
    }

	/**
	 * Each call starts a new thread. The style is serialised even if the session is gone
	 * meanwhile, and then the result is dropped; otherwise the bytes go to the main-thread
	 * handler, which calls the callback.
	 */
	@Override
	public void threadSaveStyle(MakeupItemDictionary itemDictionary, SaveStyleCallback fnCallback){
        final WeakReference<APLMakeupSessionImpl> weakSelf=new WeakReference<APLMakeupSessionImpl>(this);

        final MakeupItemDictionary fnItems= itemDictionary;
        final SaveStyleCallback   fnCallbackCopy= fnCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
					byte[] styleData = APLStyleSaver.saveStyleWithMakeupItems(fnItems);
					APLMakeupSessionImpl session = weakSelf.get();
					if(session == null){
						return;
					}
					PriMSGDataWrapper  wrapper=new PriMSGDataWrapper();
					wrapper.m_listenerObj=fnCallbackCopy;
					wrapper.m_dataObj=styleData;
					Message msg=session.m_MTHandler.obtainMessage(MAKEUPSESSION_SAVESTYLE,wrapper);
					session.m_MTHandler.sendMessage(msg);
			}
		}).start();
	}


	//----------  for user clean up  large data  -----------------------
	@Override
	public void destroySelf() {
		// Besides this session's own teardown, it also frees the process manager's shared memory,
		// so a later session starts from a cleared manager.
		cleanMemory(); //clean up engine and others.
		APLMakeupProcessMgr.cleanMemory();
	}


	///////////////////////////////    APLMakeupFaceSessionDelegate
	@Override
	public  void  styleChanged(){
		// A new style drops every paint session, and paint sessions are created again on demand.
		// The mid-result context is reset only while a background session exists.
		releasePaint();

		APLMakeupFaceSessionImpl  curFaceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
		if(curFaceSession!=null &&  bgSession!=null) {
			curFaceSession.resetMidResultContext();
		}
	}

	/**
	 * On each call the paint-pro input is rebuilt from the pure result with the per-type paints
	 * applied, whether the paint-pro session is being created or updated.
	 */
	@Override
	public APLPaintProSession getPaintProSession(){
		if(paintProSession != null){
			RawImage resultImg = doPaint(getPureResultNoWait(true),true);
			if (resultImg != m_displayImageSrc  &&  resultImg != m_displayImageResult) {
				recycleRawImage(resultImg);
			}
			paintProSession.updateImageSrc(resultImg);
		}else{
			RawImage resultImg = doPaint(getPureResultNoWait(true),true);

            if( resultImg != m_displayImageSrc  &&  resultImg != m_displayImageResult ) {
                recycleRawImage(resultImg);
            }
			// New paint-pro sessions start in matte render mode, and their reprocess requests come
			// back to reprocessEditor.
			paintProSession = APLPaintProSessionImpl.createWith(resultImg, APLPaintProRenderType.APLPaintProRenderTypeMatte);
			paintProSession.setParamReceiver(this);
		}
		return paintProSession;
	}


	@Override
	public RawImage getDisplayImageResultWithRate(float optRate) {
		debug_MainThreadCall_Assert(); //make ensure

		// Uses the painted result even if it is older than the latest edit; the source is returned
		// when either image is missing.
		RawImage dispResult= getDisplayImageResultNoWait(true);

		if (dispResult==null ||  m_displayImageSrc ==null) {
			return m_displayImageSrc;
		}

		// The painted image is cloned, and the painted copy is then freed unless it is the stored
		// result, so the caller owns the image returned here.
		RawImage	rsltImg = dispResult.cloneRawImg();
		if (dispResult!= m_displayImageResult) {
			dispResult.destroyData();
		}

		if (rsltImg != null) {
			// The rate is clamped to 0..1 before mixing, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
			// If mixing fails, the clone is freed and the unmixed source is returned.
			boolean bOK = rsltImg.mixRawImageByRawImage(m_displayImageSrc,Math.min(1.0f,Math.max(0.0f, optRate)));

			if (!bOK) {
				rsltImg.destroyData();
				rsltImg = m_displayImageSrc;
			}
			return rsltImg;
        }
		return m_displayImageSrc;
	}


	/**
	 * Runs the current faces' makeup on a separate large image. It uses its own recycler, no
	 * mid-result manager and no dirty checker, so it never changes the display versions or the
	 * displayed result.
	 */
	@Override
	public void processLargeImage(final RawImage inputRawImg, final ImageResultCallback fnCallback) {
		// Empty or zero-sized input fails at once and synchronously.
		if (inputRawImg == null  ||  inputRawImg.imageWidth() == 0  ||  inputRawImg.imageHeight() == 0){
			if(fnCallback!=null) {
				fnCallback.completion(APLProcessResultType_Fail, null);
			}
			return;
		}
		final APLProcessParamInfo processParamInfo = createProcessParamInfoWithCurFace();
		RawImage procImg = inputRawImg;
		APLBackgroundProcessSessionImpl backgroundSession = bgSession;
		RawImage rsImg=null;
		// Background matting is applied first; the result of that step then becomes the image the
		// makeup works on.
		if(backgroundSession != null   &&    backgroundSession.hasMatting()) {
			//deal background first.
			rsImg=backgroundSession.doLargeImageBackground(procImg);

			if (rsImg != procImg) {
                procImg.destroyData();
            }
			procImg = rsImg;
		}

		final RecycleRawImgMgr fnCacheRawImgMgr = new RecycleRawImgMgr(procImg,null); //no displayMidMgr
		final APLMakeupSessionImpl fnMakupSession = this;
		final ImageResultCallback fnCallbackCopy = fnCallback;
		MakeupResultListener taskRsltCallback = new MakeupResultListener() {
				@Override
				public void completion(APLProcessResultType rsltProcessType,RawImage  rsltImg,APLProcessSourceDirtyChecker proSrcDirtyChecker) {
					debug_MainThreadCall_Assert();
					// The callback receives the result image, and that image is freed right after
					// the callback returns, so a caller that needs it later must copy it inside
					// the callback.
					fnMakupSession.doAllPaint(rsltImg,false);
					if(fnCallbackCopy!=null)  {
						fnCallbackCopy.completion(rsltProcessType, rsltImg);
					}
					RawImage tmpOriginalImg = fnCacheRawImgMgr.getSrcImage();
					if(tmpOriginalImg != null) {
                        tmpOriginalImg.destroyData();
                	}
					fnCacheRawImgMgr.destroySelf();
					if(rsltImg!=null){
						rsltImg.destroyData();
					}
				}//end completion
		};

		APLMakeupProcessMgr.sharedInstance().startMakeupWith(procImg, fnCacheRawImgMgr, this, processParamInfo, null,null,taskRsltCallback,null);
	}


	@Override
	public RawImage  getPureResultNoWait(boolean bForceNoSameReturn) {
		debug_MainThreadCall_Assert(); //make ensure
		// With bForceNoSameReturn false, null is returned while the result is older than the
		// latest edit; with true, the stored result is always returned.
		if(!bForceNoSameReturn){
			if(!isDisplayImageResultValid())
				return null;
		}
		return m_displayImageResult;
	}

	@Override
	public RawImage  getDisplayImageResultNoWait(boolean bForceNoSameReturn) {
		debug_MainThreadCall_Assert(); //make ensure

		if(!bForceNoSameReturn){
			if(!isDisplayImageResultValid())
				return null;
		}
		// Paints are applied on every call, so the returned image may be a new image rather than
		// the stored result.
		return doAllPaint(m_displayImageResult,true);
	}



	@Override
	public void getDisplayImageResultWithCompletion(final ImageResultCallback fnCallback){
		debug_MainThreadCall_Assert(); //make ensure

		if(fnCallback==null){
			debug_NSParameterAssert(false);
			return;
		}
		// Answers synchronously when the result is current; otherwise the callback is queued until
		// resultImgNotification reaches this version.
		RawImage disImageResult=getDisplayImageResultNoWait(false);
		if(disImageResult!=null) { //如果，立即有返回就立即返回
			fnCallback.completion(APLProcessResultType_Success, disImageResult);
			return;
		}

		if(m_resultImgDoneNotify==null){
			m_resultImgDoneNotify=new SparseArray<ImageResultCallback>();
		}

		//keyed by the current dirty version, notified once the result reaches it
		m_resultImgDoneNotify.put(m_dirtyChangeVersion.curVersion(),fnCallback);
	}


	@Override
	public void updateBackgroundProcessResult(RawImage rsltImage, BackgroundProcessResultCallback fnResultCallback) {
		// After teardown the background callback is completed at once with the image it supplied.
		if(m_dirtyChangeVersion.isDeprecated()){
			if(fnResultCallback!=null) {
				fnResultCallback.completion(APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess, rsltImage);
			}
			return;
		}
		APLMakeupFaceSessionImpl  updateFaceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
		if(updateFaceSession!=null){
			APLMidResultChangeContext curFaceContext=updateFaceSession.getCurFaceMakeupMidRsltContext();
			if(curFaceContext!=null){
				// A background change affects the whole picture, so the current face is fully
				// remade before the new run.
				curFaceContext.allReMakeup();
			}

			makeDirty(updateFaceSession,null,curFaceContext,fnResultCallback);
			return ;
		}else{
			// Without a current face, nothing is rerun and the background result is reported back
			// as it is.
			if(fnResultCallback!=null) {
				fnResultCallback.completion(APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess, rsltImage);
			}
			return;
		}
	}

	@Override
	public  void  makeupFaceSession(APLMakeupFaceSessionImpl updateFaceSession,APLMidResultChangeContext changeContext) {
		makeDirty(updateFaceSession,null,changeContext,null);
	}

	@Override
	public void   makeupAfterAdjust(APLMidResultChangeContext changeContext,APLMakeupFaceEditSession fnFaceEditSession){
		// The face edit session's pure result is offered as a ready-made result, and
		// startMakeupDispImageTask uses it directly when it has the source's size.
		makeDirty(null,fnFaceEditSession!=null?fnFaceEditSession.getPureImageResultNoWait():null,changeContext,null);
	}
	

	@Override
	public boolean needDetectFace() {
		debug_MainThreadCall_Assert();
		if(m_faceSessions.size() == 0) return true;
		return  false;
	}


	@Override
	public void recycleImage(RawImage image) {
		recycleRawImage(image);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//------------------------------------------MID RESULT ------------------------------------------------------
	@Override
	public APLMidResultInfoProvider  getMidResultInfoProvider(APLMakeupFaceSessionImpl  faceSession){
		// Every face shares the session's single mid-result manager; the faceSession argument does
		// not change the answer.
		return m_displayMidResultMgr;
	}

	@Override
	public APLMakeupProcessEngineProvider getProcessEngineProviderOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
		return this;
	}

	@Override
	public APLProcessParamInfo getProcessParamInfoOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
		return createProcessParamInfoWithCurFace();
	}

	@Override
	public APLSamplePhotoWigControlPointsInfoMgr getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
		return m_samplePhotoWigControlPointsInfoMgr;
	}

	//////////////////////////////////paint
	@Override
	public APLPaintSession retainPaintSession(APLPaintType paintType) {
		debug_MainThreadCall_Assert();
		// Only the three listed paint types are served; any other type gets null.
		if(APLPaintType.COLORCONCEALER != paintType &&  APLPaintType.HIGHLIGHT != paintType &&  APLPaintType.CONTOUR != paintType) {
			return null;
		}
		return getPaintSession(paintType);
	}

	/**
	 * Creates the session for a type on first request and caches it; nothing is cached when no
	 * paint face info can be built, so a later call tries again.
	 */
	private APLPaintSession getPaintSession(APLPaintType paintType) {
        APLPaintSessionImpl session = m_paintList.get(paintType);
		if (session == null) {
			APLProcessParamInfo processParamInfo = createProcessParamInfoWithCurFace();
			if (processParamInfo != null) {
				APLPaintFaceInfo  paintFaceInfo= processParamInfo.createPaintFaceInfo();
				if (paintFaceInfo != null) {
					session = APLPaintSessionImpl.createWith(processParamInfo.sourceReferImageModel(), paintFaceInfo, paintType);
					m_paintList.put(paintType, session);
				}
			}
		}
		return session;
	}

	//----------------------------->  APLPaintProSessionImpl delegate.
	@Override
	public void reprocessEditor(APLPaintProSessionImpl paintProSession,RawImage paintResult) {
		// paintResult is not read here; the request only triggers a full remake of the current
		// face, unless the session is already deprecated.
		if( m_dirtyChangeVersion.isDeprecated() ){
			return;
		}
		
		APLMakeupFaceSessionImpl  curFaceSession=(APLMakeupFaceSessionImpl)getCurrentFaceSession();
		if( curFaceSession!=null ){
			APLMidResultChangeContext curFaceContext=curFaceSession.getCurFaceMakeupMidRsltContext();
			if(curFaceContext!=null){
				curFaceContext.allReMakeup();
			}
			makeDirty(curFaceSession,null,curFaceContext,null);
		} 
	}
}
