/*
 * Resolves a display name for a feature and passes a message, a button label and that name to
 * TrackingManager's show call. Each method uses the explicit key when it is non-empty, and
 * otherwise looks the name up from the route key through FeatureCodes. When no name results, the
 * method does nothing. showDialogWithOption can chain into showDialog, so one call may produce two
 * show calls in order.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.TrackingManager;
import com.SelneTix.tools.UuidFormatUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;

public class DialogHelper {
    public static void showRouteDialog(Context context, String routeKey) {
        showDialog(context, routeKey, "");
    }

    public static void showDialog(Context context, String routeKey, String key) {
        String name = key;
        if (TextUtils.isEmpty(name)) {
            name = FeatureCodes.nameForKey(routeKey);
        }
        if (!TextUtils.isEmpty(name)) {
            TrackingManager.getInstance().show(context.getString(R.string.pro_dialog_on), context.getString(R.string.ok), name);
        }
    }

    /**
     * Sends the off message first. With canShowDialog it then passes the already resolved name to
     * showDialog, which skips the lookup and sends the on message.
     */
    public static void showDialogWithOption(Context context, String routeKey, String key, boolean canShowDialog) {
        String name = key;
        if (TextUtils.isEmpty(name)) {
            name = FeatureCodes.nameForKey(routeKey);
        }
        if (!TextUtils.isEmpty(name)) {
            TrackingManager.getInstance().show(context.getString(R.string.pro_dialog_off), context.getString(R.string.ok), name);
            if (canShowDialog) {
                showDialog(context, routeKey, name);
            }
        }
    }

    public static void showConfirmDialog(Context context, String routeKey, boolean turnOn) {
        String name = FeatureCodes.nameForKey(routeKey);
        if (!TextUtils.isEmpty(name)) {
            String message = turnOn ? UuidFormatUtils.formatSafely(context.getString(R.string.helpinfo_hide_confirm_message), name)
                    : UuidFormatUtils.formatSafely(context.getString(R.string.helpinfo_show_confirm_message), name);
            TrackingManager.getInstance().show(message, context.getString(R.string.undo_yes), name);
        }
    }


    
}
