// Stand-in for com.hjq.toast.ToastUtils (Toaster, not served by a reachable registry): shows
// plain android.widget.Toast messages on the main thread, with only the members the app calls.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static int gravity = -1;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int g) {
        gravity = g;
    }

    public static void show(int resId) {
        if (application == null) return;
        show(application.getText(resId));
    }

    public static void show(CharSequence text) {
        if (application == null || text == null) return;
        HANDLER.post(() -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            if (gravity != -1) toast.setGravity(gravity, 0, 0);
            toast.show();
        });
    }
}
