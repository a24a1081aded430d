/*
 * Reads and sets the list of URIs a cursor watches for change notifications, forwarding directly
 * to the Cursor methods; setting needs a ContentResolver to register the observers with.
 */
package app.sqlite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

public final class NotificationUrisCompat {

    @NonNull
    public static List<Uri> getNotificationUris(@NonNull final Cursor cursor) {
        return cursor.getNotificationUris();
    }

    public static void setNotificationUris(@NonNull final Cursor cursor,
                                           @NonNull final ContentResolver cr,
                                           @NonNull List<Uri> uris) {
        cursor.setNotificationUris(cr, uris);
    }
}
