/*
 * Edits a makeup item that carries only an intensity, for whatever item type it was created with.
 * For SkinSoften and DeBlemish, when a normal-color foundation item exists, setIntensity maps an
 * input v to floor + v * (100 - floor) / 100, and getIntensity maps the stored value back. The
 * floor is 40% (SkinSoften) or 20% (DeBlemish) of the foundation intensity. Other item types, or a
 * missing or non-normal foundation, store and report the value as given.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLIntensityItemEditSession {
    /**
     * Private, so instances come only from createWith, which always runs baseInitWith.
     */
    private APLIntensityItemEditSessionImpl() {
    }

    public static APLIntensityItemEditSessionImpl createWith(APLMakeupItemType itemType) {

        APLIntensityItemEditSessionImpl editSession = new APLIntensityItemEditSessionImpl();

        editSession.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Intensity);

        return editSession;
    }

    /**
     * Reads the foundation item from the same data operation, cast to a color item; null without a
     * data operation. Its intensity sets the floor for SkinSoften and DeBlemish.
     */
    private APLMakeupColorItem getFoundationItem() {

        APLMakeupColorItem colorItem = null;

        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            colorItem = (APLMakeupColorItem) dataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
        }

        return colorItem;
    }

    @Override
    public int getIntensity() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupIntensityItem intensityItem = this.getMakeupItem();
        if (intensityItem == null) {
            // Zero when no item exists.
            return 0;
        }

        int intensity = intensityItem.getIntensity();
        do {
            APLMakeupItemType itemType = this.getItemType();
            // Only SkinSoften and DeBlemish are remapped. The do/while(false) block lets every
            // other case break out and keep the stored intensity.
            if ((itemType != APLMakeupItemType.APLMakeupItemType_SkinSoften) &&
                    (itemType != APLMakeupItemType.APLMakeupItemType_DeBlemish)) {
                break;
            }

            APLMakeupColorItem foundation = this.getFoundationItem();
            if ((foundation == null) || (!foundation.isNormalColor())) {
                break;
            }

            float fSoftenIntensity = 0.4f;
            if (itemType == APLMakeupItemType.APLMakeupItemType_DeBlemish) {
                fSoftenIntensity = 0.2f;
            }
            float fBaseIntensity = (float) foundation.getIntensity();
            // DeBlemish over foundation 50 has a floor of 10, so a stored 55 reads back as (55 -
            // 10) * 100 / 90 = 50. A stored value below the floor reads back as 0 through the
            // Math.max clamp.
            fSoftenIntensity = fSoftenIntensity * fBaseIntensity;
            // reverse of the mapping applied in setIntensity
            intensity = Math.max(0, intensity - (int) fSoftenIntensity) * 100;
            // Example: foundation 50 gives a SkinSoften floor of 20, and a stored 60 reads back as
            // (60 - 20) * 100 / (100 - 20) = 50. Any fraction is rounded up.
            intensity = (int) Math.ceil(intensity / (float) (100 - (int) fSoftenIntensity));
            intensity = (int) Math.ceil(intensity);

        } while (false);

        return intensity;
    }

    public APLMakeupIntensityItem getMakeupItem() {

        APLMakeupIntensityItem intensityItem = null;

        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            intensityItem = (APLMakeupIntensityItem) dataOperation.getMakeupItemByItemType(this.itemType());
        }

        return intensityItem;
    }

    @Override
    public boolean setIntensity(int intensity) {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupParamFactory makeupParamFactory = this.getMakeupParamFactory();
        APLMakeupItemType itemType = this.itemType();
        float value = (float) intensity;
        APLMakeupIntensityItem intensityItem = makeupParamFactory.createMakeupIntensityItem(itemType, intensity, value);
        do {
            itemType = this.getItemType();
            if ((itemType != APLMakeupItemType.APLMakeupItemType_SkinSoften) &&
                    (itemType != APLMakeupItemType.APLMakeupItemType_DeBlemish)) {
                break;
            }

            APLMakeupColorItem foundation = this.getFoundationItem();
            if ((foundation == null) || (!foundation.isNormalColor())) {
                break;
            }

            float fSoftenIntensity = 0.4f;
            if (itemType == APLMakeupItemType.APLMakeupItemType_DeBlemish) {
                fSoftenIntensity = 0.2f;
            }
            float fBaseIntensity = (float) foundation.getIntensity();
            fSoftenIntensity = fSoftenIntensity * fBaseIntensity;
            // Example: SkinSoften over foundation 50 has floor 20, so 50 becomes 20 + 50 * 80 /
            // 100 = 60. With foundation 33 the floor is 13.2, so 50 becomes 56.6 and the int cast
            // stores it as 56. getIntensity reads that back with its truncated floor 13 as
            // ceil(4300 / 87) = 50.
            value = fSoftenIntensity + value * (100.0f - fSoftenIntensity) / 100.0f;
            APLMakeupParamFactory makeupParamFactory1 = this.getMakeupParamFactory();
            // The int field gets the truncated value, and the float field keeps the unrounded one.
            intensityItem = makeupParamFactory1.createMakeupIntensityItem(itemType, (int) value, value);

        } while (false);

        if (intensityItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(intensityItem, this.itemType(), this.isDecideEqualItem());
            }
        }

        return false;
    }
}
