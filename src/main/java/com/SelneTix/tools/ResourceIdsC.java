package com.SelneTix.tools;

/**
 * Holds two compile-time integer resource ID constants, named first and second.
 */
public final class ResourceIdsC {
    public static final int resourceIdFirst = 2132018444;
    public static final int resourceIdSecond = 2132018446;
}
