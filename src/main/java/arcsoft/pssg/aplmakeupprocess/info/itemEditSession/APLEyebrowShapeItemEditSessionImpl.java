/*
 * Reads and writes three shape intensities of one eyebrow shape item that it fetches from the
 * session's data operation. Each getter reads the current item. Each setter clones that item with
 * one intensity changed and hands the clone back, so the other two intensities come from the
 * stored item. When there is no data operation, or the stored item has another class,
 * getMakeupItem builds an enabled item with all three intensities at 0, so the getters then return
 * 0.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * Edits the eyebrow shape item's three intensities (position, width, length).
 */
public class APLEyebrowShapeItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLEyebrowShapeIntensityItemEditSession {

    private APLEyebrowShapeItemEditSessionImpl() {
    }

    public static APLEyebrowShapeItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLEyebrowShapeItemEditSessionImpl session = new APLEyebrowShapeItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_EyebrowShape);
        return session;
    }

    private APLMakeupEyebrowShapeItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        APLMakeupItem item = op != null ? op.getMakeupItemByItemType(itemType()) : null;
        if (item instanceof APLMakeupEyebrowShapeItem) {
            return (APLMakeupEyebrowShapeItem) item;
        }
        // This item is built anew on every call and is not stored. A setter that reaches this path
        // sends an item whose other two intensities are 0, for example position 40 with width 0
        // and length 0.
        return getMakeupParamFactory().createEyebrowShapeItem(itemType(), true, 0, 0, 0);
    }

    private boolean setItem(APLMakeupItem item) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        // Does the same as the base putItem. It returns false when there is no data operation or
        // no item. An item equal to the current one is skipped unless force makeup is on.
        return op != null && item != null && op.setMakeupItem(item, itemType(), isDecideEqualItem());
    }

    @Override
    public int getLocateShapeIntensity() {
        return getMakeupItem().getShapeLocateIntensity();
    }

    @Override
    public boolean setLocateShapeIntensity(int intensity) {
        // The clone has only the locate intensity replaced. The result is whatever the data
        // operation reports, so an unchanged item gives false unless force makeup is on.
        return setItem(getMakeupItem().cloneWithShapeLocateIntensity(intensity));
    }

    @Override
    public int getWidthShapeIntensity() {
        return getMakeupItem().getShapeWidthIntensity();
    }

    @Override
    public boolean setWidthShapeIntensity(int intensity) {
        return setItem(getMakeupItem().cloneWithShapeWidthIntensity(intensity));
    }

    @Override
    public int getLengthenShapeIntensity() {
        return getMakeupItem().getShapeLengthenIntensity();
    }

    @Override
    public boolean setLengthenShapeIntensity(int intensity) {
        return setItem(getMakeupItem().cloneWithShapeLengthenIntensity(intensity));
    }
}
