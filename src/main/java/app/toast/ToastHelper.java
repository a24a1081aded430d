package app.toast;

import com.hjq.toast.ToastUtils;

/**
 * Shows a string resource as a short message.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        ToastUtils.show(resId);
    }
}
