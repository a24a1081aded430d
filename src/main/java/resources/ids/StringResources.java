/*
 * Holds a single string resource id as a raw integer constant.
 */
package resources.ids;

public final class StringResources {
    public static final int stringId = 2132017527;
}
