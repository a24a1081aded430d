/*
 * Forwards two platform queries unchanged: the URI a cursor watches for change notifications, and
 * whether the activity manager reports a low-RAM device.
 */
package app.sqlite;

import android.app.ActivityManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public final class MiscCompat {

    @NonNull
    public static Uri getNotificationUri(@NonNull Cursor cursor) {
        return cursor.getNotificationUri();
    }

    public static boolean isLowRamDevice(@NonNull ActivityManager activityManager) {
        return activityManager.isLowRamDevice();
    }
}
