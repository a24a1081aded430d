package arcsoft.pssg.aplmakeupprocess;

import android.os.Looper;
import android.util.Log;

/**
 * Debug checks of the SDK: they log a broken expectation and go on.
 */
public final class DebugAssert {

    private static final String TAG = "APLDebugAssert";

    private DebugAssert() {
    }

    /** The caller expects to run on the main thread. */
    public static void debug_MainThreadCall_Assert() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "expected a main-thread call", new Throwable());
        }
    }

    public static void debug_NSParameterAssert(boolean condition) {
        if (!condition) {
            Log.w(TAG, "parameter assertion failed", new Throwable());
        }
    }

    public static void debug_outputMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void forceExecGC() {
        System.gc();
    }
}
