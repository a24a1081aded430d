package arcsoft.pssg.aplmakeupprocess.api;

/**
 * Photo and live color filters: the filter kinds and the edit behaviors on a filter item.
 */
public interface APLFilterPublic {

    enum APLFilterType {
        APLFilterTypeUnknown,
        APLFilterTypeGray001
    }

    enum APLFilterEditItemType {
        APLFilterEditItemType_Unknown,
        APLFilterEditItemType_Filter
    }

    enum APLFilterEditBehaviorType {
        APLFilterEditBehaviorType_Unknown,
        APLFilterEditBehaviorIntensity
    }

    /** A filter session on an image. */
    interface APLFilterBaseBehavior {
    }

    /** Edits one filter item. */
    interface APLFilterEditBehavior {
        APLFilterEditBehaviorType getBehaviorType();

        APLFilterEditItemType getEditItemType();
    }

    /** Edits the filter's type and intensity. */
    interface APLFilterIntensityBehavior extends APLFilterEditBehavior {
        APLFilterType getFilterType();

        int getIntensityValue();

        boolean setFilterType(APLFilterType type);

        boolean setIntensityValue(int val);

        boolean setIntensityValue(int val, APLFilterType type);
    }
}
