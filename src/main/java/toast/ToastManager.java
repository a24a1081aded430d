package toast;

import com.hjq.toast.ToastUtils;

/**
 * Shows short messages through the app's toast utility.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    /** Shows {@code message}; a duration of up to two seconds is the short toast length. */
    public void show(String message, int durationMs) {
        ToastUtils.show(message);
    }
}
