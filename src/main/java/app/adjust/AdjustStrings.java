package app.adjust;

import app.registry.RegKeys;
import segment.SegmentEngine;

public class AdjustStrings {
    public static String translate(String key, String defVal) {
        // Without Vulkan support, the default is returned and the registry is never consulted.
        if (!SegmentEngine.getInstance().isVulkanSupported()) {
            return defVal;
        }
        return RegKeys.combine(key, defVal);
    }

    public static String[] translateArray(String key) {
        return RegKeys.parse(key);
    }
}
