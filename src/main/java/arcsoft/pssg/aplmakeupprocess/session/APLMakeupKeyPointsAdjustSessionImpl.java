/*
 * Keeps one face outline under edit and hands it on when the session commits. createWith takes the
 * starting outline from the current face's makeup info. setFaceOutline replaces it with any
 * non-null outline. The onCommit override passes the session and the latest outline to a receiver
 * that is held only weakly.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;

/**
 * Adjusts the face's key points (outline); the new outline goes to the face session on commit.
 */
public class APLMakeupKeyPointsAdjustSessionImpl extends APLMakeupAdjustSessionBase
        implements APLMakeupPublic.APLMakeupKeyPointsAdjustSession {

    /** Takes the adjusted outline into the face session. */
    public interface APLMakeupKeyPointsAdjustSessionParamReceiver {
        /**
         * The receiver gets the committing session along with its outline.
         */
        void keyPointsAdjustSession(APLMakeupKeyPointsAdjustSessionImpl session, APLFaceOutline faceOutline);
    }

    /**
     * This is a weak reference, so the session does not keep the receiver alive. If the receiver
     * has been collected, commit delivers nothing.
     */
    private WeakReference<APLMakeupKeyPointsAdjustSessionParamReceiver> m_paramReceiver;
    private APLFaceOutline m_faceOutline;

    /**
     * The constructor is private, so sessions exist only through createWith, which runs the base
     * initialisation.
     */
    private APLMakeupKeyPointsAdjustSessionImpl() {
    }

    public static APLMakeupKeyPointsAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                                APLProcessParamInfo processParamInfo,
                                                                MakeupImgRecyclerDelegate imgRecyclerDelegate) {
        // Without current face makeup info there is no outline to start from, so no session is
        // made and the caller gets null.
        if (processParamInfo == null || processParamInfo.getCurFaceMakeupInfo() == null) {
            return null;
        }
        APLMakeupKeyPointsAdjustSessionImpl session = new APLMakeupKeyPointsAdjustSessionImpl();
        // The base initialisation runs before the outline is read from the same parameter info.
        session.baseInitWith(provider, processParamInfo, imgRecyclerDelegate);
        session.m_faceOutline = processParamInfo.getCurFaceMakeupInfo().faceOutline();
        return session;
    }

    public void setParamReceiver(APLMakeupKeyPointsAdjustSessionParamReceiver receiver) {
        // Even a null receiver gets wrapped; onCommit then finds get() returning null and skips
        // the call.
        m_paramReceiver = new WeakReference<>(receiver);
    }

    public APLFaceOutline getFaceOutline() {
        return m_faceOutline;
    }

    public void setFaceOutline(APLFaceOutline faceOutline) {
        // A null outline is ignored and the previous one is kept. The starting outline from
        // createWith can still be null if the face info had none.
        if (faceOutline != null) {
            m_faceOutline = faceOutline;
        }
    }

    @Override
    protected void onCommit() {
        // This covers both a receiver that was never set and one that has been collected.
        APLMakeupKeyPointsAdjustSessionParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
        if (receiver != null) {
            receiver.keyPointsAdjustSession(this, m_faceOutline);
        }
    }
}
