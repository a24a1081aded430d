/*
 * Creates a session that edits the placement parameters of one texture stick template, chosen by
 * identity, on the current face. createWith finds that template in the face's texture stick item
 * and starts from its parameters, or from defaults when it is absent. setCurParamInfo replaces
 * those parameters as the user adjusts. On commit the item is read again, and the matching
 * template with the current parameters is sent as a new item to the weakly held receiver.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;

/**
 * Adjusts the placement of one texture stick template (by identity) of the face.
 */
public class APLMakeupTextureStickAdjustSessionImpl extends APLMakeupAdjustSessionBase
        implements APLMakeupPublic.APLMakeupTextureStickAdjustSession {

    /** Takes the adjusted texture stick item into the face session. */
    public interface APLMakeupTextureStickAdjustSessionImplParamReceiver {
        void doAdjustTextureStick(APLMakeupTextureStickAdjustSessionImpl session, APLMakeupMultiTemplateItem stickItem);
    }

    private WeakReference<APLMakeupTextureStickAdjustSessionImplParamReceiver> m_paramReceiver;
    private String m_templateIdentity;
    /**
     * Defaults stay when the item or the template identity is not found.
     */
    private APLMakeupParamInfo m_curParamInfo = APLMakeupParamInfo.createWithDefualtParam();

    private APLMakeupTextureStickAdjustSessionImpl() {
    }

    public static APLMakeupTextureStickAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider provider,
                                                                   APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                                   APLProcessParamInfo processParamInfo,
                                                                   MakeupImgRecyclerDelegate imgRecyclerDelegate,
                                                                   String templateIdentity) {
        // A null identity is refused here, so the later equals calls on m_templateIdentity cannot
        // throw.
        if (processParamInfo == null || processParamInfo.getCurFaceMakeupInfo() == null || templateIdentity == null) {
            return null;
        }
        APLMakeupTextureStickAdjustSessionImpl session = new APLMakeupTextureStickAdjustSessionImpl();
        session.baseInitWith(provider, processParamInfo, imgRecyclerDelegate);
        session.m_templateIdentity = templateIdentity;
        APLMakeupMultiTemplateItem item = session.item();
        if (item != null && item.getMakeupTemplateInfo() != null) {
            // There is no break, so if several templates share the identity, the last one's
            // parameters are kept.
            for (APLMakeupTemplateInfo info : item.getMakeupTemplateInfo()) {
                if (templateIdentity.equals(info.getTemplateIdentity())) {
                    session.m_curParamInfo = info.getParamInfo();
                }
            }
        }
        return session;
    }

    private APLMakeupMultiTemplateItem item() {
        // Reads the face's current texture stick item on each call, so commit sees the item as it
        // is then, not as it was at creation.
        return (APLMakeupMultiTemplateItem) currentItem(APLMakeupItemType.APLMakeupItemType_TextureStick);
    }

    public void setParamReceiver(APLMakeupTextureStickAdjustSessionImplParamReceiver receiver) {
        m_paramReceiver = new WeakReference<>(receiver);
    }

    public void setCurParamInfo(APLMakeupParamInfo paramInfo) {
        // Null is ignored and the last parameters are kept.
        if (paramInfo != null) {
            m_curParamInfo = paramInfo;
        }
    }

    @Override
    protected void onCommit() {
        APLMakeupTextureStickAdjustSessionImplParamReceiver receiver = m_paramReceiver != null ? m_paramReceiver.get() : null;
        APLMakeupMultiTemplateItem item = item();
        // Without a receiver, an item or its templates, commit returns having delivered nothing.
        if (receiver == null || item == null || item.getMakeupTemplateInfo() == null) {
            return;
        }
        for (APLMakeupTemplateInfo info : item.getMakeupTemplateInfo()) {
            if (m_templateIdentity.equals(info.getTemplateIdentity())) {
                // Sends the first matching template, with its parameters replaced by the current
                // ones, as a new item, and stops the loop.
                receiver.doAdjustTextureStick(this, item.cloneTemplateWithInfo(info.cloneWithParamInfo(m_curParamInfo), m_templateIdentity));
                return;
            }
        }
    }
}
