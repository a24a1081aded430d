/*
 * Declares the database operations the package works against. Queries take either raw SQL text or
 * a SqlQuery, which carries both its SQL and its argument binding, as SimpleSqlQuery does. Being
 * Closeable, it can be used with try-with-resources.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {

    void execSql(String sql) throws SQLException;

    SqlStatement compileStatement(String sql);

    boolean isWalEnabled();

    String getPath();

    Cursor rawQuery(String sql);

    List<Pair<String, String>> getAttachedDbs();

    boolean isReadOnly();

    Cursor rawQueryWithSignal(SqlQuery sqlQuery, CancellationSignal cancelSignal);

    void execSqlWithArgs(String sql, Object[] bindArgs) throws SQLException;

    void beginTransaction();

    void setTransactionSuccessful();

    boolean isOpen();

    void endTransaction();

    Cursor query(SqlQuery sqlQuery);

    void yieldIfContended();
}
