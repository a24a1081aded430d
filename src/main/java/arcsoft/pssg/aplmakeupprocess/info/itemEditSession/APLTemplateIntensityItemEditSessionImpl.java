/*
 * Edits one stored item made of a template identity and a single intensity, with no color.
 * getMakeupItem and setItem talk to the data operation directly, doing the same work as the base
 * itemOfType and putItem. setTemplateIdentity is the only setter that works without a stored item.
 * Changing the intensity and clearing the template both need an existing item and return false
 * otherwise.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 * Edits a template + intensity item (glitter, face paint, color eyeliner, lip tattoo...): every
 * change builds a new item and sets it through the data operation.
 */
public class APLTemplateIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession {

    private APLTemplateIntensityItemEditSessionImpl() {
    }

    public static APLTemplateIntensityItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateIntensityItemEditSessionImpl session = new APLTemplateIntensityItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateIntensity);
        return session;
    }

    private APLMakeupTemplateIntensityItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        APLMakeupItem item = op != null ? op.getMakeupItemByItemType(itemType()) : null;
        return item instanceof APLMakeupTemplateIntensityItem ? (APLMakeupTemplateIntensityItem) item : null;
    }

    /**
     * Returns false when there is no data operation or the item is null. An item equal to the
     * current one is skipped unless force makeup is on.
     */
    private boolean setItem(APLMakeupItem item) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        return op != null && item != null && op.setMakeupItem(item, itemType(), isDecideEqualItem());
    }

    @Override
    public int getIntensity() {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        // Without an item this reports the default intensity, which is the value
        // setTemplateIdentity would use for a new item.
        return item != null ? item.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        // With no item to clone, nothing is written. A template must be set before the intensity
        // can be stored.
        if (item == null) {
            return false;
        }
        return setItem(item.cloneWithIntensity(intensity));
    }

    @Override
    public String getTemplateIdentity() {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity() : null;
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        // Example: a stored intensity of 55 carries over to the new template. With
        // always-use-default on, or with no item, the config default at index 0 is used instead.
        int intensity = (item != null && !isAlwaysUseDefautlIntensity()) ? item.getIntensity() : getDefaultIntensity();
        return setItem(APLMakeupParamFactory.sharedInstance().createMakeupTemplateIntensityItem(itemType(), true,
                getExtraTag(), templateIdentity, intensity));
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        // Returns false when there is no item. Otherwise the item is written back with an emptied
        // template and its intensity is not reset here.
        return item != null && setItem(item.cloneWithEmptyTemplate());
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTemplateIntensityItem item = getMakeupItem();
        return item != null && item.isNormalTemplate();
    }
}
