package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's internal SQLite database file, opened through the platform helper and handed out as a
 * {@link DatabaseProvider}; its tables are created by the code that uses them.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider {

  static final String DATABASE_NAME = "internal.db";

  public BaseDatabaseHelper(Context context) {
    super(context.getApplicationContext(), DATABASE_NAME, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
