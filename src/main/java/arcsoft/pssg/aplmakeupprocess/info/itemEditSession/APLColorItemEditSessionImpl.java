/*
 * Edits one color item of a makeup item type through the session's data operation. Getters read
 * the item the data operation holds; each setter builds a new item and passes it back through
 * setMakeupItem. Getters fall back to the default intensity or color 0 when no color item exists.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * Edits a color + intensity item (lipstick, eyebrow dye): every change builds a new item and sets
 * it through the data operation.
 */
public class APLColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLColorItemEditSession {

    private APLColorItemEditSessionImpl() {
    }

    public static APLColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLColorItemEditSessionImpl session = new APLColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Color);
        return session;
    }

    private APLMakeupColorItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        // Returns null when there is no data operation or the stored item for this type is not a
        // color item.
        APLMakeupItem item = op != null ? op.getMakeupItemByItemType(itemType()) : null;
        return item instanceof APLMakeupColorItem ? (APLMakeupColorItem) item : null;
    }

    private boolean setItem(APLMakeupItem item) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        // Returns false when there is no data operation or no item. Otherwise it returns the
        // result of setMakeupItem, which also receives the session's isDecideEqualItem flag.
        return op != null && item != null && op.setMakeupItem(item, itemType(), isDecideEqualItem());
    }

    @Override
    public int getIntensity() {
        APLMakeupColorItem item = getMakeupItem();
        return item != null ? item.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorItem item = getMakeupItem();
        // Needs an existing color item; without one nothing is set and false comes back.
        return item != null && setItem(item.cloneWithIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupColorItem item = getMakeupItem();
        return item != null ? item.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorItem item = getMakeupItem();
        // Unlike setIntensity, this works without an existing item, because the factory builds a
        // new one. The current intensity is kept unless the session always uses the default. For
        // example, a current 60 stays 60, but with that flag set, or with no item, the default
        // intensity is used.
        int intensity = (item != null && !isAlwaysUseDefautlIntensity()) ? item.getIntensity() : getDefaultIntensity();
        return setItem(getMakeupParamFactory().createMakeupColorItem(itemType(), true, getExtraTag(), colorValue, intensity));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorItem item = getMakeupItem();
        // Needs an existing item, as setIntensity does; otherwise false.
        return item != null && setItem(item.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupColorItem item = getMakeupItem();
        return item != null && item.isNormalColor();
    }
}
