package viewinfo;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** A view worth capturing: attached to a window and shown. */
    public static boolean isValid(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    public static float getZ(View view) {
        return view.getZ();
    }
}
