/*
 * Offers a log call that takes a flag and a message; its body is empty.
 */
package app.assets;

public class DebugUtils {

    public static void log(boolean debug, String msg) {
    }

}
