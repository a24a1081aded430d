/*
 * Holds the state and lifecycle shared by the sessions that adjust one item of the current face.
 * Subclasses call baseInitWith first, which stores the parameter info and makes the parameter's
 * source image both the shown source and the shown result. processSourceWithItem runs a full
 * makeup job with one item replaced and, on success, shows that image as both source and result.
 * commit runs onCommit at most once, rollback only closes, and after either the session is closed.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;

/**
 * Common part of the sessions that adjust one item of a face on a photo: the face's process
 * parameters, the image shown while adjusting, the face edit delegate, commit and rollback.
 */
public abstract class APLMakeupAdjustSessionBase implements APLMakeupPublic.APLMakeupFaceEditSession {

    protected APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    protected APLProcessParamInfo m_processParamInfo;
    protected MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    protected RawImage m_displayImageSrc;
    protected RawImage m_displayImageResult;
    protected boolean m_closed;
    /**
     * Held weakly so the session does not keep its delegate alive; getDelegate returns null once
     * the delegate has been collected.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;

    protected final void baseInitWith(APLProcessStep.APLMakeupProcessEngineProvider provider, APLProcessParamInfo processParamInfo,
                                MakeupImgRecyclerDelegate imgRecyclerDelegate) {
        m_processEngineProvider = provider;
        m_processParamInfo = processParamInfo;
        m_imgRecyclerDelegate = imgRecyclerDelegate;
        // Source and result start as the same object and differ only once a subclass sets a new
        // result.
        m_displayImageSrc = processParamInfo.sourceReferImageModel();
        m_displayImageResult = m_displayImageSrc;
    }

    protected APLMakeupItem currentItem(APLMakeupItemType type) {
        // Null when there is no current face or that face has no item of this type.
        return m_processParamInfo.getCurFaceMakeupInfo() != null
                ? m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(type) : null;
    }

    protected APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {
        return m_delegate != null ? m_delegate.get() : null;
    }

    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
        m_delegate = new WeakReference<>(delegate);
    }

    /**
     * Makes the photo with the item replaced (e.g. emptied) the image shown as source; the callback
     * gets the process result.
     */
    protected void processSourceWithItem(APLMakeupItem item, final APLMakeupPublic.ImageResultCallback callback) {
        // A null item runs the job with the parameters unchanged.
        APLProcessParamInfo info = item != null ? m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(item, item.itemType())
                : m_processParamInfo;
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(m_processParamInfo.sourceReferImageModel(),
                m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getImgRecyclerProvider() : null,
                m_processEngineProvider, info, null, null, (resultType, resultImage, checker) -> {
                    // On failure the shown images stay as they were, and the callback still
                    // receives the result type.
                    if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && resultImage != null) {
                        m_displayImageSrc = resultImage;
                        m_displayImageResult = resultImage;
                    }
                    if (callback != null) {
                        callback.completion(resultType, resultImage);
                    }
                }, null);
    }

    /** Hands the adjusted item to the face session. */
    protected abstract void onCommit();

    @Override
    public void commit() {
        // m_closed guards onCommit, so a second commit, or a commit after rollback, does nothing.
        if (!m_closed) {
            m_closed = true;
            onCommit();
        }
    }

    @Override
    public void rollback() {
        m_closed = true;
    }

    @Override
    public RawImage getDisplayImageResultNoWait() {
        return m_displayImageResult;
    }

    @Override
    public RawImage getPureImageResultNoWait() {
        return m_displayImageResult;
    }
}
