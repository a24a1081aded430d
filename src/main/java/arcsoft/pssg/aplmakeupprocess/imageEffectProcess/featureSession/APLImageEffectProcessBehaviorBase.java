/*
 * Records the item type and behavior type of one image-effect edit behavior, and reaches the
 * owner's makeup items through a delegate. The delegate is not passed to the constructor and must
 * be attached with setProcessDelegate. Until then, or once the weakly held delegate is collected,
 * getEditDelegate and getEditMakeupItem return null. Subclasses read their current item through
 * getEditMakeupItem, which asks the delegate for the item stored under this behavior's item type.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

import java.lang.ref.WeakReference;

/**
 * ImageEffect Behavior基类
 */

public class APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessEditBehavior {

    private APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType;

    private APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType;

    /**
     * Weak, so this behavior does not keep its delegate alive; it stays null until
     * setProcessDelegate runs.
     */
    private WeakReference<APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate> pDelegate;

    /**
     * Implemented by the owner of the image-effect makeup items, which looks items up and stores
     * them by edit item type.
     */
    public interface APLImageEffectProcessEditBehaviorDelegate {
        APLIEPMakeupItem getMakeupItemByItemType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType);

        boolean setMakeupItem(APLIEPMakeupItem createItem, APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType);
    }


    APLImageEffectProcessBehaviorBase(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorTye) {
        this.itemType = type;
        this.behaviorType = behaviorTye;
    }

    public static APLImageEffectProcessBehaviorBase createBehaviorWithType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType) {
        return new APLImageEffectProcessBehaviorBase(type, behaviorType);
    }

    @Override
    public APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType getBehaviorType() {
        return this.behaviorType;
    }

    public APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate getEditDelegate() {
        APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate pDelegate = null;
        if (this.pDelegate != null)
            pDelegate = this.pDelegate.get();
        return pDelegate;
    }

    @Override
    public APLImageEffectProcessPublic.APLImageEffectProcessEditItemType getEditItemType() {
        return this.itemType;
    }

    public APLIEPMakeupItem getEditMakeupItem() {
        APLIEPMakeupItem makeupItem = null;
        APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate delegate = this.getEditDelegate();
        if (delegate != null) {
            makeupItem = delegate.getMakeupItemByItemType(this.getEditItemType());
        }
        return makeupItem;
    }

    /**
     * Final, so subclasses cannot change how the delegate is held; passing null leaves a reference
     * that yields null.
     */
    public final void setProcessDelegate(APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate d) {
        this.pDelegate = new WeakReference<>(d);
    }


}
