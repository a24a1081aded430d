/*
 * Describes one editing behavior for a makeup filter item by pairing an edit item type with a
 * behavior type, and holds the provider that looks up and stores makeup items by item type. The
 * provider is kept only through a weak reference, so subclasses must fetch it again through
 * getBehaviorProvider on each use and handle null once it has been collected.
 */
package arcsoft.pssg.aplmakeupprocess.filter.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

import java.lang.ref.WeakReference;

public class APLFilterBehaviorBase implements APLFilterPublic.APLFilterEditBehavior {

    /**
     * Supplied by whatever owns the makeup items; behaviors read the current item for their type
     * through it and write replacement items back through it.
     */
    public interface APLFilterBehaviorProvider {
        APLFilterMakeupItem getMakeupItemByItemType(APLFilterPublic.APLFilterEditItemType type);

        boolean setMakeupItem(APLFilterMakeupItem item, APLFilterPublic.APLFilterEditItemType type);
    }

    private WeakReference<APLFilterBehaviorProvider> providerWeakReference;

    private APLFilterPublic.APLFilterEditItemType itemType;

    private APLFilterPublic.APLFilterEditBehaviorType behaviorType;

    APLFilterBehaviorBase(APLFilterPublic.APLFilterEditItemType type,
                          APLFilterPublic.APLFilterEditBehaviorType behaviorType,
                          APLFilterBehaviorProvider provider) {
        this.itemType = type;
        this.behaviorType = behaviorType;
        this.providerWeakReference = new WeakReference<>(provider);
    }

    public static APLFilterBehaviorBase createBehaviorWith(APLFilterPublic.APLFilterEditItemType type,
                                                           APLFilterPublic.APLFilterEditBehaviorType behaviorType,
                                                           APLFilterBehaviorProvider provider) {
        return new APLFilterBehaviorBase(type, behaviorType, provider);
    }

    /**
     * Returns null once the weakly held provider has been garbage-collected, so every caller
     * checks the result before using it.
     */
    public APLFilterBehaviorProvider getBehaviorProvider() {
        APLFilterBehaviorProvider provider = null;
        if (this.providerWeakReference != null)
            provider = this.providerWeakReference.get();

        return provider;
    }

    @Override
    public APLFilterPublic.APLFilterEditBehaviorType getBehaviorType() {
        return this.behaviorType;
    }

    @Override
    public APLFilterPublic.APLFilterEditItemType getEditItemType() {
        return this.itemType;
    }
}
