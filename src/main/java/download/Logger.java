/*
 * Discards every message; calls to log have no effect.
 */
package download;

public class Logger {
    // 不输出日志
    public static void log(String tag, String msg) {
    }

}
