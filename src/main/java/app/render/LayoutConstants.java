/*
 * Holds a fixed 1080 by 1920 default ratio and two predicates, one of which always returns false.
 */
package app.render;

import ui.geometry.Ratio;

public class LayoutConstants {
    public static final boolean isSpecialMask(int ordinal) {
        return (ordinal == 1 || ordinal == 0x1000000);
    }

    public static boolean isAvailable() {
        return false;
    }

    public static final Ratio DEFAULT_SIZE = new Ratio(1080, 1920);
}
