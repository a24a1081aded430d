/*
 * Holds the state that every item edit session shares: the item type and session type set by
 * baseInitWith from a subclass factory, an extra tag, two flags, and a weak link to the data
 * operation. Subclasses read items through itemOfType and write them through putItem. Both give
 * null or false while no data operation is set or after it has been garbage collected, so
 * setDataOperation must be called before any edit takes effect. The force-makeup flag turns off
 * the equal-item check that writes pass along. Default intensities come from the shared config and
 * fall back to 0 when it is absent.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the item edit sessions: the edited item type, the session type, the extra tag and the
 * data operation (the live params or a photo face session) the session reads and writes items
 * through.
 */
public abstract class APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLMakeupItemEditSession {

    /** Where a session reads and writes the items it edits. */
    public interface APLMakeupItemEditSessionDataOperation {
        boolean isLiveOrPhoto();

        int[] getCurWigEngineControlPts();

        APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String wigTemplateIdentity);

        ArrayList<RectF> getStickTemplateIdentityRects();

        APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType);

        /**
         * Sessions pass isDecideEqualItem() as bChkSameItem, which is false while force makeup is
         * on. The returned boolean is what the session setters report to their callers.
         */
        boolean setMakeupItem(APLMakeupItem item, APLMakeupItemType itemType, boolean bChkSameItem);

        boolean setMakeupItem(APLMakeupItem item, APLMakeupItemType itemType, APLConsumer<Boolean> consumer, boolean bChkSameItem);

        boolean setMakeupItems(ArrayList<APLMakeupItem> itemList, ArrayList<APLMakeupItemType> itemTypeList, boolean bChkSameItem);

        APLMakeupOperationRecordSet getMakeupOperationRecordSet();
    }

    private APLMakeupItemType m_itemType;
    private APLMakeupItemEditSessionType m_sessionType;
    private String m_extraTag;
    private boolean m_forceMakeup;
    private boolean m_alwaysUseDefaultIntensity;
    /**
     * Held weakly, so the session does not keep its data operation alive. Something else must hold
     * a strong reference to it, or reads return null and writes return false.
     */
    private WeakReference<APLMakeupItemEditSessionDataOperation> m_dataOperation;

    protected APLMakeupItemEditSessionImpl() {
    }

    /**
     * Subclass factories call this right after construction. No shown code changes either type
     * afterwards.
     */
    protected void baseInitWith(APLMakeupItemType itemType, APLMakeupItemEditSessionType sessionType) {
        m_itemType = itemType;
        m_sessionType = sessionType;
    }

    public void setDataOperation(APLMakeupItemEditSessionDataOperation dataOperation) {
        // Replaces any earlier link. Passing null stores a reference to null, which reads the same
        // as having no data operation.
        m_dataOperation = new WeakReference<>(dataOperation);
    }

    protected APLMakeupItemEditSessionDataOperation dataOperation() {
        // Returns null before setDataOperation is called or once the referent has been collected.
        return m_dataOperation != null ? m_dataOperation.get() : null;
    }

    /** The current item of the type, null when there is none or no data operation. */
    protected APLMakeupItem itemOfType(APLMakeupItemType itemType) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        return op != null ? op.getMakeupItemByItemType(itemType) : null;
    }

    /** Sets the item under the type; false when nothing changed. */
    protected boolean putItem(APLMakeupItem item, APLMakeupItemType itemType) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        // Also returns false when there is no data operation or the item is null, so callers can
        // pass a clone result without checking it first.
        return op != null && item != null && op.setMakeupItem(item, itemType, isDecideEqualItem());
    }

    /** Reads the session's state from the current items; sessions that keep state override it. */
    public void loadSessionData() {
    }

    protected APLMakeupParamFactory getMakeupParamFactory() {
        return APLMakeupParamFactory.sharedInstance();
    }

    /**
     * Final, so subclasses always read the stored type. It returns the same value as
     * getItemType().
     */
    public final APLMakeupItemType itemType() {
        return m_itemType;
    }

    @Override
    public APLMakeupItemType getItemType() {
        return m_itemType;
    }

    @Override
    public APLMakeupItemEditSessionType getSessionType() {
        return m_sessionType;
    }

    @Override
    public String getExtraTag() {
        return m_extraTag;
    }

    @Override
    public boolean setExtraTag(String newTag) {
        // Reports whether the tag changed, compared with APLMakeupItem.whetherSameObject, but
        // stores the new tag either way. The tag goes into items that subclasses build later, not
        // into the item already stored.
        boolean changed = !APLMakeupItem.whetherSameObject(m_extraTag, newTag);
        m_extraTag = newTag;
        return changed;
    }

    @Override
    public boolean isForceMakeup() {
        return m_forceMakeup;
    }

    @Override
    public void setForceMakeup(boolean isForceMakeupValue) {
        m_forceMakeup = isForceMakeupValue;
    }

    @Override
    public boolean isAlwaysUseDefautlIntensity() {
        return m_alwaysUseDefaultIntensity;
    }

    @Override
    public void setAlwaysUseDefautlIntensity(boolean isAlwaysUseDefautlIntensity) {
        m_alwaysUseDefaultIntensity = isAlwaysUseDefautlIntensity;
    }

    /** Whether setting an item equal to the current one is skipped: not when makeup is forced. */
    protected boolean isDecideEqualItem() {
        return !m_forceMakeup;
    }

    public int getDefaultIntensity() {
        // Index 0 is the main intensity. The two-intensity session reads index 1 for thickness,
        // and the multi-color session reads one index per layer.
        return getDefaultIntensityAtIndex(0);
    }

    protected int getDefaultIntensityAtIndex(int index) {
        APLMakeupAppProvide.APLMakeupDefaultIntensityConfig config = APLMakeupConfig.sharedInstance().defaultIntensityConfig;
        return config != null ? config.getDefaultIntensityByItemType(m_itemType, index) : 0;
    }

    /**
     * Looks up hair defaults by hair type and index, not by the session's item type. It gives 0
     * when no config is set.
     */
    protected int getDefaultHairIntensityAtIndex(APLItemsEditSessionInterface.APLMakeupHairType hairType, int index) {
        APLMakeupAppProvide.APLMakeupDefaultIntensityConfig config = APLMakeupConfig.sharedInstance().defaultIntensityConfig;
        return config != null ? config.getDefaultIntensityOfHair(hairType, index) : 0;
    }
}
