package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Supplies readable and writable SQLite database handles; marked deprecated.
 */
@Deprecated
public interface DatabaseProvider {

  /**
   * @return A readable {@link SQLiteDatabase}.
   */
  SQLiteDatabase getReadableDatabase();

  /**
   * @return A writable {@link SQLiteDatabase}.
   */
  SQLiteDatabase getWritableDatabase();
}
