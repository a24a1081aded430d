package com.SelneTix.tools;

/**
 * Holds a single compile-time integer resource ID constant.
 */
public final class ResourceIdsB {
    public static final int resourceId = 2131558495;
}
