/*
 * Presents two stored items, an upper and a lower one, as a single session by keeping one child
 * session for each and forwarding every call to the selected child. For GlitterUpLow the children
 * edit template and intensity only. For any other type they are multi-color template sessions on
 * the eyeshadow upper and lower items. Calls that need colors go through curColor, which is null
 * for the glitter children, so those calls report false or 0 there. The data operation and the
 * extra tag are pushed down to both children so that their edits land in the same place as this
 * session's.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edits a pair of items through one session: the upper and lower eyeshadow (EyeShadowUpLow), or
 * the upper and lower glitter (GlitterUpLow). Every call goes to the selected one (upper at
 * first). Glitter items have no color: the color calls change nothing there.
 */
public class APLUpLowItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession,
        APLItemsEditSessionInterface.APLGlitterUpLowEditSession {

    /**
     * Both children are set only in createWith and never replaced; each works on its own item
     * type, not on this session's.
     */
    private APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession m_upperSession;
    private APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession m_lowerSession;
    /**
     * Selects the child that gets the next call; it starts on the upper child.
     */
    private boolean m_upper = true;

    private APLUpLowItemEditSessionImpl() {
    }

    /**
     * Only GlitterUpLow gets glitter children. Every other item type passed in, not just
     * EyeShadowUpLow, gets the eyeshadow upper and lower children.
     */
    public static APLUpLowItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLUpLowItemEditSessionImpl session = new APLUpLowItemEditSessionImpl();
        if (itemType == APLMakeupItemType.APLMakeupItemType_GlitterUpLow) {
            session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_GlitterUpLow);
            session.m_upperSession = APLTemplateIntensityItemEditSessionImpl.createWith(APLMakeupItemType.APLMakeupItemType_GlitterUpper);
            session.m_lowerSession = APLTemplateIntensityItemEditSessionImpl.createWith(APLMakeupItemType.APLMakeupItemType_GlitterLower);
        } else {
            session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceTemplateMultiColor);
            session.m_upperSession = APLTemplateMultiColorItemEditSessionImpl.createWith(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper);
            session.m_lowerSession = APLTemplateMultiColorItemEditSessionImpl.createWith(APLMakeupItemType.APLMakeupItemType_EyeshadowLower);
        }
        return session;
    }

    @Override
    public void setDataOperation(APLMakeupItemEditSessionDataOperation dataOperation) {
        // The casts hold because createWith builds both children from concrete session classes
        // that are cast to APLMakeupItemEditSessionImpl here. Without this, the children would
        // have no data operation to read and write items through.
        super.setDataOperation(dataOperation);
        ((APLMakeupItemEditSessionImpl) m_upperSession).setDataOperation(dataOperation);
        ((APLMakeupItemEditSessionImpl) m_lowerSession).setDataOperation(dataOperation);
    }

    @Override
    public boolean setExtraTag(String newTag) {
        // The children's results are ignored. Only this session's own result is returned, so a
        // failure in a child is not reported.
        m_upperSession.setExtraTag(newTag);
        m_lowerSession.setExtraTag(newTag);
        return super.setExtraTag(newTag);
    }

    /**
     * Picks the child by the current flag. Selecting a half is therefore instant and changes
     * nothing stored.
     */
    private APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession cur() {
        return m_upper ? m_upperSession : m_lowerSession;
    }

    /** The selected session when it edits colors, else null. */
    private APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession curColor() {
        return cur() instanceof APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession
                ? (APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession) cur() : null;
    }

    @Override
    public void selectUpperTemplate(boolean upper) {
        m_upper = upper;
    }

    @Override
    public int getIntensity() {
        return cur().getIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        return cur().setIntensity(intensity);
    }

    @Override
    public String getTemplateIdentity() {
        return cur().getTemplateIdentity();
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        return cur().setTemplateIdentity(templateIdentity);
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity, int[] colors, int colorLayerIndex) {
        // Glitter children have no color layers, so the colors and layer index are dropped and
        // only the template identity is set.
        return curColor() != null ? curColor().setTemplateIdentity(templateIdentity, colors, colorLayerIndex)
                : cur().setTemplateIdentity(templateIdentity);
    }

    @Override
    public boolean clearTemplate() {
        return cur().clearTemplate();
    }

    @Override
    public boolean isNormalTemplate() {
        return cur().isNormalTemplate();
    }

    @Override
    public boolean setCurColorLayerIndex(int index) {
        // Returns false for glitter, where there are no color layers to select.
        return curColor() != null && curColor().setCurColorLayerIndex(index);
    }

    @Override
    public int getColorValue() {
        // Glitter reports color 0, which looks the same as a stored color value of 0.
        return curColor() != null ? curColor().getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        return curColor() != null && curColor().setColorValue(colorValue);
    }

    @Override
    public boolean clearColor() {
        return curColor() != null && curColor().clearColor();
    }

    @Override
    public boolean isNormalColor() {
        return curColor() != null && curColor().isNormalColor();
    }
}
