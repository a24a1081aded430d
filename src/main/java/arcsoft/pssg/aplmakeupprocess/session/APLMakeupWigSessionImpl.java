/*
 * Groups the wig adjust sessions of the current face: moving one control point, panning the whole
 * wig and zooming it between two touch points. Each session's createWith calls the shared
 * initWith, which retains the face's wig engine and copies the touch point. The gesture methods
 * forward to that engine and return its result, or null once the engine is gone. On commit the
 * engine's current control points go to the weakly held receiver. Commit, rollback and destroy all
 * release the engine reference.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;

/**
 * The wig adjust sessions of a face: move one control point, pan the wig, or zoom it, through the
 * hair piece engine; the new control points go to the face session on commit.
 */
public final class APLMakeupWigSessionImpl {

    /**
     * Only holds the nested types and is never instantiated.
     */
    private APLMakeupWigSessionImpl() {
    }

    /** A wig adjust session. */
    public interface APLMakeupWigAdjustSession extends APLMakeupPublic.APLMakeupFaceEditSession {
    }

    /** Takes the wig's new control points into the face session. */
    public interface APLMakeupWigAdjustSessionParamReceiver {
        void wigAdjustSession(APLMakeupWigAdjustSession session, APLWigControlPointsInfo wigControlPtInfo);
    }

    /** Common part: the wig engine of the face, the touch point and the receiver. */
    abstract static class WigSessionBase extends APLMakeupAdjustSessionBase implements APLMakeupWigAdjustSession {
        /**
         * Retained in initWith and released by destroy. It is null before setup and after release,
         * and then the gesture methods return null.
         */
        protected APLHairPieceEngine m_engine;
        /**
         * A copy of the caller's point, so later changes to the caller's Point object do not
         * affect it.
         */
        protected Point m_touchPoint;
        private WeakReference<APLMakeupWigAdjustSessionParamReceiver> m_paramReceiver;

        protected boolean initWith(APLProcessStep.APLMakeupProcessEngineProvider provider, MakeupImgRecyclerDelegate recycler,
                                   APLProcessParamInfo info, Point touchPoint) {
            // Fails before any engine is retained, so there is nothing to release.
            if (provider == null || info == null || info.getCurFaceMakeupInfo() == null) {
                return false;
            }
            APLBaseEngine engine = provider.retainEngine(APLProcessStep.APLMakeupProcessEngineProvider.WIG, info.curFaceIndex());
            // An engine of another kind is released at once so its reference is not held, and
            // setup fails.
            if (!(engine instanceof APLHairPieceEngine)) {
                if (engine != null) {
                    engine.releaseRef();
                }
                return false;
            }
            // Base setup runs only after the engine is confirmed, so when setup fails createWith
            // returns null without a half-built session.
            baseInitWith(provider, info, recycler);
            m_engine = (APLHairPieceEngine) engine;
            m_touchPoint = touchPoint != null ? new Point(touchPoint) : null;
            return true;
        }

        public void setParamReceiver(APLMakeupWigAdjustSessionParamReceiver receiver) {
            m_paramReceiver = new WeakReference<>(receiver);
        }

        /** The engine's current control points. */
        public int[] getCurWigEngineCtrlPts() {
            return m_engine != null ? m_engine.getHairControlPoints() : null;
        }

        @Override
        protected void onCommit() {
            APLMakeupWigAdjustSessionParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
            // Read from the engine at commit time, so the points reflect every gesture applied in
            // the session.
            int[] points = getCurWigEngineCtrlPts();
            if (receiver != null && points != null) {
                receiver.wigAdjustSession(this, APLWigControlPointsInfo.createWith(points, null));
            }
            // Releases the engine even when nothing was delivered.
            destroy();
        }

        @Override
        public void rollback() {
            super.rollback();
            destroy();
        }

        public void destroy() {
            // Nulling the field makes repeated calls do nothing.
            if (m_engine != null) {
                m_engine.releaseRef();
                m_engine = null;
            }
        }
    }

    /** Moves the control point under the touch point. */
    public static class APLMakeupWigAdjustPointSessionImpl extends WigSessionBase implements APLMakeupPublic.APLMakeupWigAdjustPointSession {
        public static APLMakeupWigAdjustPointSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                                   APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                                   MakeupImgRecyclerDelegate recycler, APLProcessParamInfo info,
                                                                   Point touchPoint) {
            APLMakeupWigAdjustPointSessionImpl session = new APLMakeupWigAdjustPointSessionImpl();
            // Null when initWith fails, for example when there is no current face or the provider
            // gives no wig engine.
            return session.initWith(provider, recycler, info, touchPoint) ? session : null;
        }

        public int[] moveTo(Point point, APLHairPieceEngine.APLHairPieceEngineFingerState fingerState) {
            return m_engine != null ? m_engine.adjustHairWithPoint(point, fingerState) : null;
        }
    }

    /** Moves the whole wig. */
    public static class APLMakeupWigPanHairSessionImpl extends WigSessionBase implements APLMakeupPublic.APLMakeupWigPanHairSession {
        public static APLMakeupWigPanHairSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                               APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                               MakeupImgRecyclerDelegate recycler, APLProcessParamInfo info,
                                                               Point touchPoint) {
            APLMakeupWigPanHairSessionImpl session = new APLMakeupWigPanHairSessionImpl();
            return session.initWith(provider, recycler, info, touchPoint) ? session : null;
        }

        public int[] panBy(Point offset) {
            return m_engine != null ? m_engine.panHairWithOffset(offset) : null;
        }
    }

    /** Scales the wig between two touch points. */
    public static class APLMakeupWigZoomHairSessionImpl extends WigSessionBase implements APLMakeupPublic.APLMakeupWigZoomHairSession {
        /**
         * The second finger's point, copied in the same way as the first.
         */
        private Point m_secondPoint;

        public static APLMakeupWigZoomHairSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                                APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                                MakeupImgRecyclerDelegate recycler, APLProcessParamInfo info,
                                                                Point firstPoint, Point secondPoint) {
            APLMakeupWigZoomHairSessionImpl session = new APLMakeupWigZoomHairSessionImpl();
            if (!session.initWith(provider, recycler, info, firstPoint)) {
                return null;
            }
            session.m_secondPoint = secondPoint != null ? new Point(secondPoint) : null;
            // Zoom starts only when both points exist; if either is missing the engine gets no
            // touch start, and zoomMove still forwards to it.
            if (session.m_touchPoint != null && session.m_secondPoint != null) {
                session.m_engine.zoomHairTouch(session.m_touchPoint, session.m_secondPoint);
            }
            return session;
        }

        public int[] zoomMove(Point point) {
            // Returns the engine's result for each move, and null after the session is committed
            // or rolled back.
            return m_engine != null ? m_engine.zoomHairMove(point) : null;
        }
    }
}
