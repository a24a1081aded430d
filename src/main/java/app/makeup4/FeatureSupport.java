/*
 * Support holds only while externalAvailableMb() reports 80 or more.
 */
package app.makeup4;

import util.StorageUtils;

public class FeatureSupport {
    public static boolean isSupported() {
        return 80 <= StorageUtils.externalAvailableMb();
    }
}
