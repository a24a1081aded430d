package arcsoft.pssg.aplmakeupprocess;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The makeup items of one face or style, one item per item type.
 */
public class MakeupItemDictionary extends HashMap<APLMakeupItemType, APLMakeupItem> {

    /** Item types that paint the same area in different ways: setting one removes the others. */
    private static final APLMakeupItemType[][] EXCLUSIVE_GROUPS = {
            {APLMakeupItemType.APLMakeupItemType_Eyeshadow, APLMakeupItemType.APLMakeupItemType_MultiColorEyeshadow,
                    APLMakeupItemType.APLMakeupItemType_EyeShadowUpLow},
            {APLMakeupItemType.APLMakeupItemType_Glitter, APLMakeupItemType.APLMakeupItemType_GlitterUpLow},
            {APLMakeupItemType.APLMakeupItemType_Lipstick, APLMakeupItemType.APLMakeupItemType_LipstickUnion},
    };

    public MakeupItemDictionary() {
        super();
    }

    public MakeupItemDictionary(Map<APLMakeupItemType, APLMakeupItem> items) {
        // No branch before the super call: Robolectric's instrumentation can't rewrite one.
        super();
        if (items != null) {
            putAll(items);
        }
    }

    /**
     * Tidies a freshly parsed dictionary: drops null entries and, of the types that exclude each
     * other, keeps only the first present in group order.
     */
    public void initialAdjust() {
        values().removeIf(item -> item == null);
        for (APLMakeupItemType[] group : EXCLUSIVE_GROUPS) {
            boolean kept = false;
            for (APLMakeupItemType t : group) {
                if (containsKey(t)) {
                    if (kept) {
                        remove(t);
                    }
                    kept = true;
                }
            }
        }
    }

    /** Puts the item under its type and drops the items of the types it excludes. */
    public void pushAndAdjustExclusiveItem(APLMakeupItem item, APLMakeupItemType itemType) {
        put(itemType, item);
        for (APLMakeupItemType[] group : EXCLUSIVE_GROUPS) {
            boolean inGroup = false;
            for (APLMakeupItemType t : group) {
                if (t == itemType) {
                    inGroup = true;
                    break;
                }
            }
            if (inGroup) {
                for (APLMakeupItemType t : group) {
                    if (t != itemType) {
                        remove(t);
                    }
                }
            }
        }
    }
}
