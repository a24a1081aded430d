/*
 * Static wrappers that forward straight to the platform SQLite classes. They cover write-ahead
 * logging state on a database or an open helper, a raw query run through a caller-given cursor
 * factory with cancellation, and deleting a database file.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import java.io.File;

public final class SqliteCompat {

    public static boolean isWalEnabled(@NonNull SQLiteDatabase db) {
        return db.isWriteAheadLoggingEnabled();
    }

    @NonNull
    public static Cursor rawQuery(@NonNull SQLiteDatabase db, @NonNull String sql,
                           @NonNull String[] selectionArgs, @NonNull String editTable,
                           @NonNull CancellationSignal cancellationSignal,
                           @NonNull SQLiteDatabase.CursorFactory cursorFactory) {
        // The argument order differs from this method's: the factory goes first and the
        // cancellation signal last, as rawQueryWithFactory expects.
        return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable,
                cancellationSignal);
    }

    public static void setWalEnabled(@NonNull SQLiteOpenHelper helper, boolean enable) {
        helper.setWriteAheadLoggingEnabled(enable);
    }

    public static boolean deleteDatabase(@NonNull File file) {
        return SQLiteDatabase.deleteDatabase(file);
    }
}
