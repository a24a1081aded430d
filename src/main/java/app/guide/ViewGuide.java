/*
 * Shows a remove-ads hint under the anchor only while the stored flag in help_info is false. The
 * flag is written before the popup is posted, so the hint counts as shown even when the posted
 * task finds the activity finishing or the anchor detached and shows nothing.
 */
package app.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.video.R;

/**
 * A one-time hint shown under a view the first time the screen shows it.
 */
public final class ViewGuide {
    private static final String PREF = "help_info";
    private static final String KEY = "view_guide_shown";

    private ViewGuide() {
    }

    public static void show(Activity activity, View anchor) {
        if (anchor == null || PreferenceHelper.getBoolean(activity, PREF, KEY, false)) return;
        PreferenceHelper.putBoolean(activity, PREF, KEY, true);
        // Posting defers the work until the anchor's message queue runs, when the window token
        // check can tell whether the anchor is attached.
        anchor.post(() -> {
            if (activity.isFinishing() || anchor.getWindowToken() == null) return;
            TextView hint = new TextView(activity);
            hint.setText(R.string.view_guide_remove_ads);
            hint.setTextColor(0xFFFFFFFF);
            hint.setBackgroundColor(0xCC000000);
            // Converts 8 dp to pixels; for example, a density of 2.0 gives 16 px.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            hint.setPadding(padding, padding, padding, padding);
            PopupWindow popup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(true);
            // Besides any outside-touch handling, tapping the hint itself dismisses the popup.
            hint.setOnClickListener(v -> popup.dismiss());
            popup.showAsDropDown(anchor, 0, 0, Gravity.START);
        });
    }
}
