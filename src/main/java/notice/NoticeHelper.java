package notice;

import com.hjq.toast.ToastUtils;

/**
 * Shows a short notice to the user.
 */
public class NoticeHelper {
    private static final NoticeHelper INSTANCE = new NoticeHelper();

    public static NoticeHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        ToastUtils.show(resId);
    }
}
