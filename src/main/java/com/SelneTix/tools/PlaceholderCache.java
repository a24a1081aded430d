/*
 * isEnabled always returns true; a private three-element Object array sits alongside it.
 */
package com.SelneTix.tools;

public class PlaceholderCache {
    public static boolean isEnabled() {
        return true;
    }

    private static Object[] slots = new Object[3];
}
