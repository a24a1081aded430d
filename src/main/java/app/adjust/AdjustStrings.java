package app.adjust;

import app.registry.RegKeys;
import segment.SegmentEngine;

public class AdjustStrings {
    public static String scopedKey(String scope, String field) {
        // Without Vulkan support, the plain field is returned and no scope is added.
        if (!SegmentEngine.getInstance().isVulkanSupported()) {
            return field;
        }
        return RegKeys.combine(scope, field);
    }

    public static String[] splitKey(String key) {
        return RegKeys.parse(key);
    }
}
