/*
 * Forwards a Bundle of extras onto a cursor through Cursor.setExtras, with no other handling.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

public final class CursorCompat {

    public static void setExtras(@NonNull Cursor cursor, @NonNull Bundle extras) {
        cursor.setExtras(extras);
    }
}
