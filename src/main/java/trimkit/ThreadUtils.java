package trimkit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the UI thread. Tasks posted under the same tag run in posting order.
 */
public final class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void postDelayed(String tag, Runnable task, long delayMs) {
        MAIN.postAtTime(task, tag, SystemClock.uptimeMillis() + delayMs);
    }
}
