/*
 * Builds a session that edits the current face's real hair mask through a real hair engine
 * retained from the provider. buildRealHairSession retains the engine, seeds it with the face's
 * stored mask and passes the session, or null, to the callback. adjustMaskWithPoints then sends
 * each stroke to the engine and keeps the latest mask it returns. onCommit wraps that mask in a
 * mask info for the weakly held receiver. Commit and rollback both drop the engine reference,
 * after which strokes return false.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustSessionParamReceiver;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;

import java.lang.ref.WeakReference;

/**
 * Adjusts the face's real hair mask with brush and eraser strokes through the real hair engine;
 * the new mask goes to the face session on commit.
 */
public class APLMakeupRealHairAdjustSessionImpl extends APLMakeupAdjustSessionBase
        implements APLMakeupPublic.APLMakeupRealHairAdjustSession {

    /**
     * Held weakly so the session does not keep its receiver alive; once the receiver is cleared,
     * commit delivers nothing.
     */
    private WeakReference<APLAdjustSessionParamReceiver> m_paramReceiver;
    private APLRealHairEngine m_engine;
    /**
     * Latest mask. It starts as the face's stored mask at build time, then takes each non-null
     * mask the engine returns, and may stay null.
     */
    private RawImage m_maskImage;

    private APLMakeupRealHairAdjustSessionImpl() {
    }

    /** Builds the session for the current face (engine from the provider) and hands it to the callback; null when it cannot. */
    public static void buildRealHairSession(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                            MakeupImgRecyclerDelegate imgRecyclerDelegate,
                                            APLProcessParamInfo processParamInfo, APLRealHairFaceInfo realHairFaceInfo,
                                            APLMakeupPublic.RealHairAdjustSessionCallback callback) {
        APLMakeupRealHairAdjustSessionImpl session = null;
        if (provider != null && processParamInfo != null && processParamInfo.getCurFaceMakeupInfo() != null) {
            // The face index comes from realHairFaceInfo when it is given, else from the
            // processing params, so the engine is retained for that face.
            APLBaseEngine engine = provider.retainEngine(APLProcessStep.APLMakeupProcessEngineProvider.REAL_HAIR,
                    realHairFaceInfo != null ? realHairFaceInfo.curFaceIndex() : processParamInfo.curFaceIndex());
            if (engine instanceof APLRealHairEngine) {
                session = new APLMakeupRealHairAdjustSessionImpl();
                session.baseInitWith(provider, processParamInfo, imgRecyclerDelegate);
                session.m_engine = (APLRealHairEngine) engine;
                if (realHairFaceInfo != null) {
                    session.m_engine.setFaceInfo(realHairFaceInfo);
                }
                APLRealHairMaskInfo maskInfo = processParamInfo.getCurFaceMakeupInfo().realHairMaskInfo();
                session.m_maskImage = maskInfo != null ? maskInfo.getMaskImageModel() : null;
                // Seeds the engine with the existing mask so that new strokes edit it.
                if (session.m_maskImage != null) {
                    session.m_engine.setMaskImageModel(session.m_maskImage);
                }
            } else if (engine != null) {
                engine.releaseRef();
            }
        }
        if (callback != null) {
            callback.completion(session);
        }
    }

    public void setParamReceiver(APLAdjustSessionParamReceiver receiver) {
        m_paramReceiver = new WeakReference<>(receiver);
    }

    /** Adds (brush) or removes (eraser) the stroke's area from the mask. */
    public boolean adjustMaskWithPoints(int[] points, APLAdjustPenType penType, float expand) {
        if (m_engine == null || points == null) {
            return false;
        }
        // A null mask from the engine leaves the previous mask in place and reports false.
        RawImage mask = m_engine.adjustHairMaskWithPoints(points, penType, expand);
        if (mask != null) {
            m_maskImage = mask;
        }
        return mask != null;
    }

    @Override
    protected void onCommit() {
        APLAdjustSessionParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
        if (receiver != null && m_maskImage != null) {
            receiver.adjustSession(this, APLRealHairMaskInfo.createWith(m_maskImage), APLType.REALHAIR);
        }
        // Runs even when nothing was delivered, so the engine reference is given back on every
        // commit.
        release();
    }

    @Override
    public void rollback() {
        super.rollback();
        release();
    }

    /**
     * Clears the field after releasing, so a second call does nothing and later strokes return
     * false.
     */
    private void release() {
        if (m_engine != null) {
            m_engine.releaseRef();
            m_engine = null;
        }
    }
}
