/*
 * A fixed set of common width:height presets, a lookup for the preset nearest a given ratio, and a
 * formatter that turns 16:9 into "16_9".
 */
package ui.geometry;

public class AspectRatios {

    public static final Ratio RATIO_9_16 = new Ratio(9,16);
    public static final Ratio RATIO_16_9 = new Ratio(16,9);
    public static final Ratio RATIO_1_1 = new Ratio(1,1);
    public static final Ratio RATIO_3_4 = new Ratio(3, 4);
    public static final Ratio RATIO_4_3 = new Ratio(4, 3);
    public static final Ratio RATIO_4_5 = new Ratio(4,5);


    public static final Ratio[] ALL_RATIOS = {RATIO_9_16, RATIO_16_9, RATIO_1_1, RATIO_3_4, RATIO_4_3, RATIO_4_5 };

    public static Ratio closestRatio(Ratio target) {
        // Ratios are compared as width divided by height. For example, 1920x1080 gives about
        // 1.778, which matches 16:9 exactly.
        float targetRatio = target.first * 1f / target.second;
        float min = Math.abs(targetRatio - ALL_RATIOS[0].first * 1f / ALL_RATIOS[0].second);
        Ratio closestRatio = ALL_RATIOS[0];
        for (int i = 1; i < ALL_RATIOS.length; i++) {
            float newDistance = Math.abs(targetRatio - ALL_RATIOS[i].first * 1f / ALL_RATIOS[i].second);
            // The comparison is strict, so on a tie the earlier entry in ALL_RATIOS wins.
            if (min > newDistance) {
                min = newDistance;
                closestRatio = ALL_RATIOS[i];
            }
        }
        return closestRatio;
    }

    public static String formatRatio(Ratio ratio) {
        return ratio.first + "_" + ratio.second;
    }
}
