/*
 * Runs an adjust session for the current face's hair decoration. createWith sets up the base
 * session and takes the starting placement from the face's hair decoration item, or a default
 * placement when the face has none. Callers edit the placement through setCurParamInfo, and
 * constructSrcImageWithoutHairDecoration renders the photo with the decoration's template replaced
 * by its empty one. onCommit gives the receiver registered with setParamReceiver the item rebuilt
 * with the edited placement; the receiver is held only weakly.
 */
package arcsoft.pssg.aplmakeupprocess.session.HairDecoration;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupAdjustSessionBase;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;

import java.lang.ref.WeakReference;

/**
 * Adjusts the placement (scale, offset, angle) of the face's hair decoration on the photo; the
 * photo without the decoration is shown underneath while adjusting.
 */
public class APLMakeupHairDecorationAdjustSessionImpl extends APLMakeupAdjustSessionBase {

    /** A move in image pixels. */
    public static class OffsetPoint {
        public float x;
        public float y;

        public OffsetPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** Takes the adjusted hair decoration into the face session. */
    public interface APLMakeupHairDecorationAdjustSessionImplParamReceiver {
        void doAdjustHairDecoration(APLMakeupHairDecorationAdjustSessionImpl session, APLMakeupSingleAccessoryItem hairDecorationItem);
    }

    /**
     * Held weakly so the session does not keep the receiver alive; the caller must keep its own
     * reference, or onCommit finds null and delivers nothing.
     */
    private WeakReference<APLMakeupHairDecorationAdjustSessionImplParamReceiver> m_paramReceiver;
    /**
     * The placement being edited: set from the item at creation and afterwards replaced only by
     * non-null values, and it is what onCommit puts into the item it delivers.
     */
    private APLMakeupParamInfo m_curParamInfo;

    private APLMakeupHairDecorationAdjustSessionImpl() {
    }

    public static APLMakeupHairDecorationAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                                     APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                                     APLProcessParamInfo processParamInfo,
                                                                     MakeupImgRecyclerDelegate imgRecyclerDelegate) {
        // Without a parameter set or a current face there is nothing to adjust, so no session is
        // created and callers must handle null.
        if (processParamInfo == null || processParamInfo.getCurFaceMakeupInfo() == null) {
            return null;
        }
        APLMakeupHairDecorationAdjustSessionImpl session = new APLMakeupHairDecorationAdjustSessionImpl();
        // The base is initialised before item() is called, since item() goes through the base's
        // currentItem.
        session.baseInitWith(provider, processParamInfo, imgRecyclerDelegate);
        APLMakeupSingleAccessoryItem item = session.item();
        // A face without a hair decoration starts from the default placement, so getCurParamInfo
        // has a value either way.
        session.m_curParamInfo = item != null ? item.getParamInfo() : APLMakeupParamInfo.createWithDefualtParam();
        return session;
    }

    private APLMakeupSingleAccessoryItem item() {
        // The cast requires the hair decoration slot to hold an APLMakeupSingleAccessoryItem; any
        // other item class throws ClassCastException.
        return (APLMakeupSingleAccessoryItem) currentItem(APLMakeupItemType.APLMakeupItemType_HairDecoration);
    }

    public void setParamReceiver(APLMakeupHairDecorationAdjustSessionImplParamReceiver receiver) {
        // Each call replaces the previous receiver; passing null stores a reference to null, which
        // onCommit treats as no receiver.
        m_paramReceiver = new WeakReference<>(receiver);
    }

    public APLMakeupParamInfo getCurParamInfo() {
        return m_curParamInfo;
    }

    public void setCurParamInfo(APLMakeupParamInfo paramInfo) {
        // Null is ignored rather than stored, so onCommit keeps a placement to write.
        if (paramInfo != null) {
            m_curParamInfo = paramInfo;
        }
    }

    /** Shows the photo without the hair decoration, then calls back. */
    public void constructSrcImageWithoutHairDecoration(APLMakeupPublic.ImageResultCallback callback) {
        APLMakeupSingleAccessoryItem item = item();
        // The item with the empty template identity renders the photo as it looks without the
        // decoration; with no item, null is passed on to processSourceWithItem.
        processSourceWithItem(item != null ? item.cloneWithTemplateIdentity(item.getEmptyTemplateIdentity()) : null, callback);
    }

    @Override
    protected void onCommit() {
        // A receiver that was never set, or has been collected, gives null here.
        APLMakeupHairDecorationAdjustSessionImplParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
        APLMakeupSingleAccessoryItem item = item();
        // Nothing is delivered unless both a receiver and a hair decoration item exist; the
        // receiver gets the item rebuilt with the edited placement, not the placement on its own.
        if (receiver != null && item != null) {
            receiver.doAdjustHairDecoration(this, item.cloneWithParamInfo(m_curParamInfo));
        }
    }
}
