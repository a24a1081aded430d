package util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Watches an activity's window for the soft keyboard: the part of the content view that the visible
 * frame leaves uncovered at the bottom is the keyboard's height.
 */
public class KeyboardUtil {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    /** Calls the listener on each change between shown and hidden, with the keyboard height in px. */
    public static void observeKeyboard(Activity activity, KeyboardListener listener) {
        View root = activity.getWindow().getDecorView();
        int[] lastHeight = {0};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getHeight() - visible.bottom;
            // Less than a sixth of the window is a navigation bar, not a keyboard.
            boolean shown = height > root.getHeight() / 6;
            if (shown && height != lastHeight[0]) {
                lastHeight[0] = height;
                listener.onKeyboardShown(height);
            } else if (!shown && lastHeight[0] != 0) {
                lastHeight[0] = 0;
                listener.onKeyboardHidden(height);
            }
        });
    }
}
