/*
 * Gives read and write access to the filter type and intensity of one edit item, backed by an
 * APLFilterMakeupIntensity that the provider holds. Each getter fetches the current item from the
 * provider and falls back to a default when there is none. Each setter builds a replacement item,
 * either derived from the current one or newly created, and hands it to the provider. It returns
 * what the provider reports, or false when the provider is gone.
 */
package arcsoft.pssg.aplmakeupprocess.filter.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

public class APLFilterIntensity extends APLFilterBehaviorBase implements APLFilterPublic.APLFilterIntensityBehavior {

    APLFilterIntensity(APLFilterPublic.APLFilterEditItemType type,
                       APLFilterPublic.APLFilterEditBehaviorType behaviorType,
                       APLFilterBehaviorBase.APLFilterBehaviorProvider provider) {
        super(type, behaviorType, provider);
    }

    /**
     * The behavior type is fixed to intensity here; only the item type and the provider vary.
     */
    public static APLFilterIntensity createFilterIntensityWith(APLFilterPublic.APLFilterEditItemType type, APLFilterBehaviorBase.APLFilterBehaviorProvider provider) {
        return new APLFilterIntensity(type,
                APLFilterPublic.APLFilterEditBehaviorType.APLFilterEditBehaviorIntensity,
                provider);
    }

    /**
     * The provider's item for this type is cast to APLFilterMakeupIntensity, so the provider must
     * store that kind of item under this type or the cast throws ClassCastException.
     */
    private APLFilterMakeupIntensity getMakeupItem() {
        APLFilterBehaviorBase.APLFilterBehaviorProvider provider = this.getBehaviorProvider();
        if (provider != null) {
            APLFilterMakeupItem item = provider.getMakeupItemByItemType(this.getEditItemType());
            if (item != null)
                return (APLFilterMakeupIntensity) item;
        }

        return null;
    }

    @Override
    public APLFilterPublic.APLFilterType getFilterType() {
        APLFilterMakeupIntensity Item = this.getMakeupItem();
        if (Item != null) {
            return Item.getFilterType();
        } else {
            // With no item stored yet, the filter reads as unknown rather than null.
            return APLFilterPublic.APLFilterType.APLFilterTypeUnknown;
        }
    }

    @Override
    public int getIntensityValue() {
        APLFilterMakeupIntensity Item = this.getMakeupItem();
        if (Item != null) {
            return Item.getIntensity();
        } else {
            return 0;
        }
    }

    @Override
    public boolean setFilterType(APLFilterPublic.APLFilterType type) {
        boolean isSet = false;

        // The item passed to the provider comes from itemWithFilterType on the current item, or,
        // when there is no item, a new one with the given type and intensity 0.
        APLFilterMakeupItem newItem = null;
        APLFilterMakeupIntensity Item = this.getMakeupItem();
        if (Item != null) {
            newItem = Item.itemWithFilterType(type);
        } else {
            newItem = APLFilterMakeupIntensity.createIntensityItem(this.getEditItemType(),type,0);
        }

        if (newItem != null) {
            APLFilterBehaviorBase.APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null)
                isSet = provider.setMakeupItem(newItem, newItem.getEditItemType());
        }

        return isSet;
    }

    @Override
    public boolean setIntensityValue(int val) {
        APLFilterMakeupItem newItem = null;
        APLFilterMakeupIntensity Item = this.getMakeupItem();
        if (Item != null) {
            newItem = Item.itemWithIntensity(val);
        } else {
            // With no item stored yet, setting only an intensity creates one with Gray001 as its
            // default filter type.
            newItem = APLFilterMakeupIntensity.createIntensityItem(this.getEditItemType(),APLFilterPublic.APLFilterType.APLFilterTypeGray001,val);
        }

        if (newItem != null) {
            APLFilterBehaviorBase.APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null)
                return provider.setMakeupItem(newItem, newItem.getEditItemType());
        }

        return false;
    }

    @Override
    public boolean setIntensityValue(int val, APLFilterPublic.APLFilterType type) {
        APLFilterMakeupItem newItem = null;
        APLFilterMakeupIntensity Item = this.getMakeupItem();
        if (Item != null) {
            // The type is applied first, and the intensity is then applied to the item that step
            // returns.
            newItem = Item.itemWithFilterType(type).itemWithIntensity(val);
        } else {
            newItem =  APLFilterMakeupIntensity.createIntensityItem(this.getEditItemType(),type,val);
        }

        if (newItem != null) {
            APLFilterBehaviorBase.APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null)
                return provider.setMakeupItem(newItem, newItem.getEditItemType());
        }

        return false;
    }
}
