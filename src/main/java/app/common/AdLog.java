package app.common;

import com.SelneTix.tools.Logger;

/**
 * Ad log lines, written through Logger (only while debug logging is on).
 */
public class AdLog {
    public static void log(String tag, String message) {
        Logger.logDebug(tag, message);
    }
}
