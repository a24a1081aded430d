/*
 * Runs a mole-removal editing session over one source image. Each added point becomes a new undo
 * step that holds the full point list, and every edit, undo, redo or reset increases a dirty
 * version and starts an asynchronous makeup task on the shared process manager. Results come back
 * on the main thread through a callback that holds the session weakly; it records the processed
 * version, swaps in the result image and notifies the delegate. Commit passes the current point
 * list to a param receiver, and rollback recycles the result; both then drop references and
 * deprecate the dirty version, so later edits start no work.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMoleRemoveActionInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLMakeupMoleRemoveSessionImpl implements APLMakeupPublic.APLMakeupMoleRemoveSession, APLUndoRedoMgr.APLUndoRedoDelegate {

    /**
     * Gets the committed point list on commit. The session holds it only weakly, so the caller
     * must keep it alive until then.
     */
    public static interface APLMakeupMoleRemoveSessionImplParamReceiver {
        void doMoleRemove(APLMakeupMoleRemoveSessionImpl instance,ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos);
    }

    /**
     * Holds its owner weakly, so a pending task does not keep a discarded session alive; if the
     * owner has been collected, the result is ignored.
     */
    private static class ProcessTaskRsltCallback implements APLMakeupProcessMgr.MakeupResultListener {
        private ProcessTaskRsltCallback(APLMakeupMoleRemoveSessionImpl owner) {
            m_Owner = new WeakReference<APLMakeupMoleRemoveSessionImpl>(owner);
        }

        @Override
        public void completion(APLMakeupPublic.APLProcessResultType retType, RawImage rstImg, APLProcessSourceDirtyChecker dirtyChecker) {
            DebugAssert.debug_MainThreadCall_Assert();

            APLMakeupMoleRemoveSessionImpl owner = m_Owner.get();
            if (owner == null) {
                return;
            }

            // Records which version the finished task processed; commit compares the dirty version
            // with this one to decide whether the shown result is stale.
            if (owner.m_dispResultChangeVersion != null && dirtyChecker != null) {
                owner.m_dispResultChangeVersion.updateChangeVersion(dirtyChecker.getCurDoVersion());
            }

            // A null source means the session has already been released, so the result is kept
            // only for a live session and a successful task with an image.
            if (owner.m_displayImageSrc != null &&
                    retType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success &&
                    rstImg != null) {
                owner.swapResultBuffer(rstImg);
            }

            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = owner.getDelegate();
            if (delegate != null) {
                delegate.didChangedResultImageOfMakeupFaceEditSession(owner);
            }

            // Reached on every completion that still has an owner, whether or not an image was
            // swapped, so the delegate's end notice follows each finished task.
            owner.notifyEndProcess();
        }

        private WeakReference<APLMakeupMoleRemoveSessionImpl> m_Owner;
    }

    /**
     * Returns null when no param info is given. The result starts as the source image itself, and
     * the result version starts as a copy of the dirty version, so nothing counts as stale before
     * the first edit.
     */
    public static APLMakeupMoleRemoveSessionImpl createWith (APLProcessStep.APLMakeupProcessEngineProvider engineProvider,
                                                             APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                             APLProcessParamInfo processParamInfo,
                                                             MakeupImgRecyclerDelegate imgRecyclerDelegate) {

        if (processParamInfo == null) {
            return null;
        }

        APLMakeupMoleRemoveSessionImpl retInst = new APLMakeupMoleRemoveSessionImpl();

        retInst.m_processEngineProvider = engineProvider;
        retInst.m_processParamInfo = processParamInfo;
        retInst.m_imgRecyclerDelegate = imgRecyclerDelegate;
        retInst.m_midResultInfoProvider = midResultInfoProvider;

        retInst.m_displayImageSrc = processParamInfo.sourceReferImageModel();

        retInst.m_dirtyChangeVersion = new APLChangeVersion();
        retInst.m_dispResultChangeVersion = retInst.m_dirtyChangeVersion.copy();

        retInst.m_displayImageResult = retInst.m_displayImageSrc;

        retInst.m_processRunningSession = new APLProcessRunningSession();

        // Default undo limit; it is read only when the undo manager is created lazily, so
        // setUndoMaxStep has an effect only before that first use.
        retInst.m_maxUndoStep = 30;

        return retInst;
    }


    // From APLMakeupMoleRemoveSession

    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
        m_delegate = new WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>(delegate);
    }

    @Override
    public void addMoleRemovePoint (Point point, int PinSize) {
        DebugAssert.debug_MainThreadCall_Assert();

        // The current action info is the undo manager's present state. The new one is a clone with
        // the point appended, so each step stores the whole list: adding p1 then p2 gives [] then
        // [p1] then [p1,p2], and undo goes back to [p1] and reprocesses that whole list.
        APLMoleRemoveActionInfo orgMoleRemoveActionInfo = getCurMoleRemoveActionInfo();
        if (orgMoleRemoveActionInfo != null) {
            APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo itemInfo = APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo.createWith(point, PinSize);
            APLMoleRemoveActionInfo curMoleRemoveActionInfo =  orgMoleRemoveActionInfo.cloneWithAddItemInfo(itemInfo);

            if (curMoleRemoveActionInfo != null) {
                getUndoRedoMgr().pushActionInfo(curMoleRemoveActionInfo);

                startProcessMakeupWithMakeDirty();
            }
        }
    }

    @Override
    public void commit() {
        DebugAssert.debug_MainThreadCall_Assert();

        if (m_sessionClosed) {
            return;
        }

        // Set before any other work, so a repeated commit returns at once and
        // startMakeupDispImageTask refuses new tasks.
        m_sessionClosed = true;

        APLMoleRemoveActionInfo curMoleRemoveActionInfo = getCurMoleRemoveActionInfo();

        // The receiver is called only when the undo manager reports it can reset and a current
        // action info exists; otherwise commit just releases references.
        if (isEditInfoChanged() && curMoleRemoveActionInfo != null) {
            APLMakeupMoleRemoveSessionImplParamReceiver paramReceiver = paramReceiver();
            if (paramReceiver != null) {
                //recycle result image, if result has made dirty already.
                if (m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion()) {
                    if (m_imgRecyclerDelegate != null &&
                            m_displayImageResult != null &&
                            m_displayImageResult != m_displayImageSrc) {
                        m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
                    }
                    m_displayImageResult = null;
                }

                paramReceiver.doMoleRemove(this, curMoleRemoveActionInfo.itemInfos());
            }
        }

        // Runs even when nothing changed; it deprecates the dirty version, so later edit or undo
        // callbacks start no task.
        releaseRef();
    }

    @Override
    public void rollback() {
        DebugAssert.debug_MainThreadCall_Assert();

        // Unlike commit, there is no early return here; the result is recycled only when it is a
        // separate image from the source.
        m_sessionClosed = true;

        if (m_imgRecyclerDelegate != null &&
                m_displayImageResult != null &&
                m_displayImageResult != m_displayImageSrc) {
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }

        releaseUndoData();

        releaseRef();
    }

    @Override
    public RawImage getPureImageResultNoWait() {
        // Returns the raw result reference; it is the source image before any task finishes, and
        // null after release.
        return m_displayImageResult;
    }

    @Override
    public RawImage getDisplayImageResultNoWait() {
        RawImage retInst = m_displayImageResult;
        if (m_imgRecyclerDelegate != null) {
            // With a recycler delegate, the displayed image is whatever getPerfectResult returns
            // for the current result.
            retInst = m_imgRecyclerDelegate.getPerfectResult(m_displayImageResult);
        }

        return retInst;
    }

    @Override
    public APLUndoRedo getUndoRedo() {
        DebugAssert.debug_MainThreadCall_Assert();

        return getUndoRedoMgr();
    }

    /**
     * Created lazily. The first action info is a copy of the point list from the current face
     * makeup's mole-remove item, or an empty list when there is none. Creating it reads
     * m_processParamInfo, so a first call after release would find that reference null.
     */
    public APLUndoRedoMgr getUndoRedoMgr() {
        if (m_undoRedoMgr == null) {

            ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos = null;
            APLMakeupMoleRemoveItem curItem = (APLMakeupMoleRemoveItem) m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_MoleRemove);
            if (curItem != null) {
                itemInfos = new ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo>(curItem.itemInfos());
            }

            if (itemInfos == null) {
                itemInfos = new ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo>();
            }

            APLMoleRemoveActionInfo extInfo = APLMoleRemoveActionInfo.createWith(itemInfos);

            m_undoRedoMgr = APLUndoRedoMgr.createWith(extInfo, m_maxUndoStep);

            DebugAssert.debug_NSParameterAssert(m_undoRedoMgr != null);

            // Registers the session so that reset, undo and redo all call back here and trigger
            // reprocessing.
            m_undoRedoMgr.setDelegate(this);
        }

        return m_undoRedoMgr;
    }

    @Override
    public void setUndoMaxStep(int maxUndoStep) {
        m_maxUndoStep = maxUndoStep;
    }

    public void setParamReceiver(APLMakeupMoleRemoveSessionImplParamReceiver receiver) {
        m_paramReceiver = new WeakReference<APLMakeupMoleRemoveSessionImplParamReceiver>(receiver);
    }

    // From APLUndoRedoMgr.APLUndoRedoDelegate


    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo) {

        // All three undo-manager callbacks ignore their arguments; processing reads the current
        // action info back from the manager.
        startProcessMakeupWithMakeDirty();
    }

    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, APLUndoRedoMgr.APLUndoActionInfo nextActionInfo, boolean bCanUndoMore) {
        startProcessMakeupWithMakeDirty();
    }

    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, APLUndoRedoMgr.APLUndoActionInfo nextActionInfo, boolean bCanRedoMore) {
        startProcessMakeupWithMakeDirty();
    }

    // protected

    @Override
    protected void finalize() throws Throwable {

        // Covers sessions that were never committed or rolled back, releasing undo data and
        // deprecating the dirty version.
        releaseUndoData();

        releaseRef();


        super.finalize();
    }

    // private

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {
        return m_delegate != null ? m_delegate.get() : null;
    }

    private APLMoleRemoveActionInfo getCurMoleRemoveActionInfo() {
        return (APLMoleRemoveActionInfo)getUndoRedoMgr().getCurrentActionInfo();
    }

    private boolean isEditInfoChanged() {
        // Used by commit as the test for whether the point list differs from the state the manager
        // can reset to.
        return getUndoRedoMgr().canReset();
    }

    private void notifyBeginProcess() {
        // The delegate hears a begin notice only when enterProcess returns true, and an end notice
        // only when leaveProcess returns true, so the running-session object decides which calls
        // produce notices.
        if (m_processRunningSession.enterProcess()) {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if (delegate != null) {
                delegate.beginProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private void notifyEndProcess() {
        if (m_processRunningSession.leaveProcess()) {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if (delegate != null) {
                delegate.endProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private APLMakeupMoleRemoveSessionImplParamReceiver paramReceiver() {
        return m_paramReceiver != null ? m_paramReceiver.get() : null;
    }

    private void releaseRef() {
        // Deprecating first makes startProcessMakeupWithMakeDirty return early from now on, even
        // if callbacks still arrive.
        m_dirtyChangeVersion.markDeprecated();

        m_processEngineProvider = null;
        m_processParamInfo = null;
        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;
        m_midResultInfoProvider = null;
    }

    private void releaseUndoData () {
        // the undo manager is created lazily and may not exist yet
        if (m_undoRedoMgr != null) {
            m_undoRedoMgr.clearAllRef();
        }
    }

    private void startMakeupDispImageTask() {
        // Builds the task from the undo manager's current list, not from any single edit, so undo
        // and redo reprocess the complete set of points.
        APLMoleRemoveActionInfo moleRemoveActionInfo = getCurMoleRemoveActionInfo();
        if (moleRemoveActionInfo == null) {
            return;
        }

        // Closed sessions and released param info start no task; the dirty version has still been
        // increased by the caller.
        if (m_sessionClosed ||
            m_processParamInfo == null) {
            return;
        }

        APLMakeupItem moleRemoveItem = APLMakeupParamFactory.sharedInstance().createMoleRemoveItemWithItemInfos(moleRemoveActionInfo.itemInfos());

        // The task uses a clone of the param info whose current face mole-remove item is replaced,
        // so the session's own param info stays unchanged.
        APLProcessParamInfo dispImgPrcsInfo = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(moleRemoveItem, moleRemoveItem.itemType());

        // Pairs the dirty and result version objects; the checker reports the version the task
        // processed back to the completion callback.
        APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        dirtyChecker.setCheckAtProccessBeginning(true);

        // One callback object is created and reused for every task of this session.
        if (m_processTaskRsltCallback == null) {
            m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
        }

        RecycleRawImgMgr imgMgr = null;
        if (m_imgRecyclerDelegate != null) {
            imgMgr = m_imgRecyclerDelegate.getImgRecyclerProvider();
        }

        APLMakeupProcessMgr.sharedInstance().startMakeupWith(m_displayImageSrc,
                                                             imgMgr,
                                                             m_processEngineProvider,
                                                             dispImgPrcsInfo,
                                                             m_midResultInfoProvider,
                                                             dirtyChecker,
                                                             m_processTaskRsltCallback,
                                                             null);
    }

    private void startProcessMakeupWithMakeDirty() {
        if (m_dirtyChangeVersion.isDeprecated()) {
            return;
        }

        // The increase happens before the task starts, so the result counts as stale until a
        // completion records a matching version.
        m_dirtyChangeVersion.increaseVersion();

        notifyBeginProcess();

        startMakeupDispImageTask();
    }

    private void swapResultBuffer(RawImage rstBuffer) {
        m_displayImageResult = rstBuffer;
    }

    // construction


    private APLMakeupMoleRemoveSessionImpl() {
    }

    // data members
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLProcessParamInfo m_processParamInfo;
    /**
     * Set by commit and rollback; checked before starting a task.
     */
    private boolean m_sessionClosed;

    private RawImage m_displayImageSrc;
    /**
     * Increased once per edit, undo, redo or reset; marked deprecated on release.
     */
    private APLChangeVersion m_dirtyChangeVersion;

    private RawImage m_displayImageResult;
    /**
     * Updated from each completion's dirty checker; equal to the dirty version when the shown
     * result is current.
     */
    private APLChangeVersion m_dispResultChangeVersion;

    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    private APLProcessRunningSession m_processRunningSession;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;

    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
    private WeakReference<APLMakeupMoleRemoveSessionImplParamReceiver> m_paramReceiver;
    private APLUndoRedoMgr m_undoRedoMgr;

    /**
     * Undo step limit passed to the undo manager when it is created; 30 unless changed before
     * then.
     */
    private int m_maxUndoStep;

    private ProcessTaskRsltCallback m_processTaskRsltCallback;
}
