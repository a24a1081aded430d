/*
 * Concrete helper that passes a Context straight to BaseDatabaseHelper and adds nothing else.
 */
package database;

import android.content.Context;

@Deprecated
public final class SqliteHelper extends BaseDatabaseHelper {

  public SqliteHelper(Context context) {
    super(context);
  }

}
