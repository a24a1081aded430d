/*
 * Bundles the face makeup info after one undo step with the change context that says what
 * processing can keep. Both are fixed at creation, and recycle releases the makeup info's
 * resources.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;

/**
 * One undo step of a face session: the face's makeup after the step and what the step lets the
 * processing keep.
 */
public class APLFaceMakeupActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {

    private final APLFaceMakeupInfo m_faceMakeupInfo;
    private final APLMidResultChangeContext m_midResultChangeContext;

    private APLFaceMakeupActionInfo(APLFaceMakeupInfo faceMakeupInfo, APLMidResultChangeContext midResultChangeContext) {
        m_faceMakeupInfo = faceMakeupInfo;
        m_midResultChangeContext = midResultChangeContext;
    }

    public static APLFaceMakeupActionInfo createWith(APLFaceMakeupInfo faceMakeupInfo, APLMidResultChangeContext midResultChangeContext) {
        return new APLFaceMakeupActionInfo(faceMakeupInfo, midResultChangeContext);
    }

    public APLFaceMakeupInfo faceMakeupInfo() {
        return m_faceMakeupInfo;
    }

    public APLMidResultChangeContext midResultChangeContext() {
        return m_midResultChangeContext;
    }

    /**
     * Only the face makeup info is recycled; the change context holds plain flags. A null makeup
     * info is skipped.
     */
    public void recycle() {
        if (m_faceMakeupInfo != null) {
            m_faceMakeupInfo.recycle();
        }
    }
}
