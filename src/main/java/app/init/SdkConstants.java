/*
 * Holds one shared Boolean constant, DEFAULT_FLAG, set to false.
 */
package app.init;

public final class SdkConstants {

    public static final Boolean DEFAULT_FLAG = Boolean.FALSE;
}
