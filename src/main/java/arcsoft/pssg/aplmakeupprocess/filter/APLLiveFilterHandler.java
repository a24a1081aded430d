package arcsoft.pssg.aplmakeupprocess.filter;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFilterBehaviorBase;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFilterIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;
import arcsoft.pssg.aplmakeupprocess.filter.process.APLFilterProcessBase;

import java.util.HashMap;

/**
 * The color filter of live frames: the filter items, edited through behaviors, and a filter
 * process applied to each frame while a filter with an intensity is set.
 */
public class APLLiveFilterHandler implements APLFilterBehaviorBase.APLFilterBehaviorProvider {

    private final HashMap<APLFilterPublic.APLFilterEditItemType, APLFilterMakeupItem> m_items = new HashMap<>();
    private final APLFilterProcessBase m_process = APLFilterProcessBase.createProcessWith("live");
    private APLFilterPublic.APLFilterEditBehavior m_behavior;

    private APLLiveFilterHandler() {
    }

    public static APLLiveFilterHandler createLiveFilter() {
        return new APLLiveFilterHandler();
    }

    /** The behavior that edits the item of the type; the handler keeps it until destroyBehavior. */
    public synchronized APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType itemType) {
        m_behavior = APLFilterIntensity.createFilterIntensityWith(itemType, this);
        return m_behavior;
    }

    public synchronized void destroyBehavior() {
        m_behavior = null;
        m_items.clear();
    }

    @Override
    public synchronized APLFilterMakeupItem getMakeupItemByItemType(APLFilterPublic.APLFilterEditItemType type) {
        return m_items.get(type);
    }

    @Override
    public synchronized boolean setMakeupItem(APLFilterMakeupItem item, APLFilterPublic.APLFilterEditItemType type) {
        if (item == null) {
            return m_items.remove(type) != null;
        }
        m_items.put(type, item);
        return true;
    }

    private synchronized APLFilterMakeupIntensity intensityItem() {
        for (APLFilterMakeupItem item : m_items.values()) {
            if (item instanceof APLFilterMakeupIntensity) {
                return (APLFilterMakeupIntensity) item;
            }
        }
        return null;
    }

    /** Whether a filter is set and has an effect. */
    public boolean isDoLiveFilter() {
        APLFilterMakeupIntensity item = intensityItem();
        return item != null && item.getFilterType() != APLFilterPublic.APLFilterType.APLFilterTypeUnknown
                && item.getIntensity() > 0;
    }

    public int getIntensityFilterTypeOrdinal() {
        APLFilterMakeupIntensity item = intensityItem();
        return item != null ? item.getFilterType().ordinal() : APLFilterPublic.APLFilterType.APLFilterTypeUnknown.ordinal();
    }

    public int getIntensityFilterIntensity() {
        APLFilterMakeupIntensity item = intensityItem();
        return item != null ? item.getIntensity() : 0;
    }

    /** Filters the frame in place; the completion (may be null) gets whether it was filtered. */
    public void processLivePixelBuffer(RawImage frame, boolean inPlace, APLConsumer<Boolean> completion) {
        boolean done = frame != null && isDoLiveFilter() && m_process.processLiveFilter(frame, false, intensityItem());
        APLConsumer.consumerCheck(completion, done);
    }
}
