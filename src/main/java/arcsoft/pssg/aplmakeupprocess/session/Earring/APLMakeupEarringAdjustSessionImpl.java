/*
 * Creates a session that adjusts the standard paint size of the current face's earrings.
 * createWith starts from the earring item's parameters, or from defaults when there is no item.
 * setStandardPaintSize replaces those parameters with a copy carrying the new size.
 * constructSrcImageWithoutEarring processes the source with a disabled earring item, so the photo
 * can be shown without earrings. On commit, a new earring item built from the current item and
 * these parameters goes to the weakly held receiver.
 */
package arcsoft.pssg.aplmakeupprocess.session.Earring;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupAdjustSessionBase;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;

import java.lang.ref.WeakReference;

/**
 * Adjusts the face's earrings (size) on the photo; the photo without earrings is shown underneath
 * while adjusting.
 */
public class APLMakeupEarringAdjustSessionImpl extends APLMakeupAdjustSessionBase {

    /** Takes the adjusted earrings into the face session. */
    public interface APLMakeupEarringAdjustSessionImplParamReceiver {
        void doAdjustEarring(APLMakeupEarringAdjustSessionImpl session, APLMakeupTwiceAccessoryItem earringItem);
    }

    private WeakReference<APLMakeupEarringAdjustSessionImplParamReceiver> m_paramReceiver;
    /**
     * Working parameters; each change assigns a new object returned by cloneWithStandardPaintSize.
     */
    private APLMakeupTwiceAccessoryParamInfo m_curParamInfo;

    private APLMakeupEarringAdjustSessionImpl() {
    }

    public static APLMakeupEarringAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                              APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                              APLProcessParamInfo processParamInfo,
                                                              MakeupImgRecyclerDelegate imgRecyclerDelegate) {
        if (processParamInfo == null || processParamInfo.getCurFaceMakeupInfo() == null) {
            return null;
        }
        APLMakeupEarringAdjustSessionImpl session = new APLMakeupEarringAdjustSessionImpl();
        session.baseInitWith(provider, processParamInfo, imgRecyclerDelegate);
        APLMakeupTwiceAccessoryItem item = session.item();
        // Without an earring item the session starts from default parameters.
        session.m_curParamInfo = item != null ? item.getParamInfo() : APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam();
        return session;
    }

    private APLMakeupTwiceAccessoryItem item() {
        // Read fresh on each call, so later steps use the face's item as it is at that moment.
        return (APLMakeupTwiceAccessoryItem) currentItem(APLMakeupItemType.APLMakeupItemType_Earring);
    }

    public void setParamReceiver(APLMakeupEarringAdjustSessionImplParamReceiver receiver) {
        m_paramReceiver = new WeakReference<>(receiver);
    }

    /** The earrings drawn at the given standard paint size. */
    public void setStandardPaintSize(float size) {
        // Only m_curParamInfo changes here; nothing is processed or delivered until commit.
        m_curParamInfo = m_curParamInfo.cloneWithStandardPaintSize(size);
    }

    /** Shows the photo without earrings, then calls back. */
    public void constructSrcImageWithoutEarring(APLMakeupPublic.ImageResultCallback callback) {
        APLMakeupTwiceAccessoryItem item = item();
        // Built like the commit item, but with enabled false, the empty template identity in the
        // template position and the stored parameters rather than the adjusted ones. With no item,
        // null is processed.
        processSourceWithItem(item != null ? APLMakeupParamFactory.sharedInstance().createAccessoryItem(item.getItemType(), false,
                item.getEmptyTemplateIdentity(), item.getParamInfo(), item.getEmptyTemplateIdentity(), item.getIntensity()) : null, callback);
    }

    @Override
    protected void onCommit() {
        APLMakeupEarringAdjustSessionImplParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
        APLMakeupTwiceAccessoryItem item = item();
        // Without a receiver or an earring item, commit delivers nothing.
        if (receiver != null && item != null) {
            // Rebuilds the item with its own enabled flag, template identity, empty template and
            // intensity; only the parameters are replaced by the adjusted ones.
            receiver.doAdjustEarring(this, APLMakeupParamFactory.sharedInstance().createAccessoryItem(item.getItemType(),
                    item.isEnabled(), item.getTemplateIdentity(), m_curParamInfo, item.getEmptyTemplateIdentity(), item.getIntensity()));
        }
    }
}
