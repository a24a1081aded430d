/*
 * Implements ColorPaletteDao on a RoomDatabase. The constructor builds two entity adapters holding
 * the insert-or-replace and delete statements; insert and delete each run one inside its own
 * transaction, and the two queryByKey overloads acquire a pooled query, bind its arguments and map
 * cursor rows with read. Every statement binds the template key through bindKey, so a null key
 * binds SQL NULL.
 */
package palette.ui;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalsario.video.feature.colorboard.ColorPalette;
import com.jalsario.video.feature.colorboard.ColorPaletteDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The implementation of {@link ColorPaletteDao} that {@code VideoDatabase_Impl} hands out, in the form Room's
 * compiler writes a DAO: the colorPalette table's rows read and written through bound statements.
 */
@SuppressWarnings("unchecked")
public final class ColorPaletteDao_Impl extends ColorPaletteDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ColorPalette> __insertionAdapterOfColorPalette;
    private final EntityDeletionOrUpdateAdapter<ColorPalette> __deletionAdapterOfColorPalette;

    public ColorPaletteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfColorPalette = new EntityInsertionAdapter<ColorPalette>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that breaks one of the table's constraints replace the
                // existing row instead of failing.
                return "INSERT OR REPLACE INTO `colorPalette` (`color`,`templateKey`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ColorPalette value) {
                stmt.bindLong(1, value.color);
                bindKey(stmt, 2, value.templateKey);
            }
        };
        this.__deletionAdapterOfColorPalette = new EntityDeletionOrUpdateAdapter<ColorPalette>(__db) {
            @Override
            public String createQuery() {
                // Both columns must match; since = never matches NULL in SQL, a palette whose
                // templateKey is null deletes no row.
                return "DELETE FROM `colorPalette` WHERE `color` = ? AND `templateKey` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ColorPalette value) {
                stmt.bindLong(1, value.color);
                bindKey(stmt, 2, value.templateKey);
            }
        };
    }

    @Override
    public void insert(ColorPalette colorPalette) {
        __db.assertNotSuspendingTransaction();
        // The transaction ends in finally; if the adapter throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfColorPalette.insert(colorPalette);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ColorPalette colorPalette) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfColorPalette.handle(colorPalette);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ColorPalette> queryByKey(String templateKey) {
        // The query comes from Room's pool with one argument slot and is released in finally so
        // the pooled instance can be reused.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ColorPalette WHERE templateKey = ?", 1);
        // A null key binds NULL, and templateKey = NULL matches no row, so the result list is then
        // empty.
        bindKey(_statement, 1, templateKey);
        List<ColorPalette> _result = new ArrayList<>();
        __db.assertNotSuspendingTransaction();
        // false asks for no cursor copy, and null gives no cancellation signal.
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            while (_cursor.moveToNext()) {
                _result.add(read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ColorPalette queryByKey(String templateKey, int color) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM ColorPalette WHERE templateKey =  ? and color = ?", 2);
        bindKey(_statement, 1, templateKey);
        _statement.bindLong(2, color);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only the first matching row is read; with no match the method returns null.
            return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static ColorPalette read(Cursor cursor) {
        ColorPalette palette = new ColorPalette();
        // Column indexes are looked up by name for each row, and a missing column throws.
        palette.color = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "color"));
        int key = CursorUtil.getColumnIndexOrThrow(cursor, "templateKey");
        // A NULL column stays null instead of being read as a string.
        palette.templateKey = cursor.isNull(key) ? null : cursor.getString(key);
        return palette;
    }

    private static void bindKey(androidx.sqlite.db.SupportSQLiteProgram statement, int index, String key) {
        if (key == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, key);
        }
    }

    /** The type converters this DAO uses: none. */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
