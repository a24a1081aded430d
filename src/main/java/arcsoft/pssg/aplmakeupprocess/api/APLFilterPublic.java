package arcsoft.pssg.aplmakeupprocess.api;

/**
 * Photo and live color filters: the filter kinds and the edit behaviors on a filter item.
 */
public interface APLFilterPublic {

    enum APLFilterType {
        APLFilterType_Unknown
    }

    enum APLFilterEditItemType {
        APLFilterEditItemType_Unknown,
        APLFilterEditItemType_Filter
    }

    enum APLFilterEditBehaviorType {
        APLFilterEditBehaviorType_Unknown,
        APLFilterEditBehaviorType_Intensity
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
    }
}
