package app.toast;

import com.hjq.toast.ToastUtils;

/**
 * Shows a string resource or a text as a short message.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        ToastUtils.show(resId);
    }

    /** Shows {@code message}; a duration of up to two seconds is the short toast length. */
    public void show(String message, int durationMs) {
        ToastUtils.show(message);
    }
}
