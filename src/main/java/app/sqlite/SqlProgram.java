/*
 * Binds values to a compiled statement's parameters by index; SimpleSqlQuery.bindAll calls these
 * with indexes starting at 1.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqlProgram extends Closeable {

    void bindLong(int sqlParamIndex, long value);

    void bindString(int sqlParamIndex, String value);

    void bindBlob(int sqlParamIndex, byte[] value);

    void bindNull(int sqlParamIndex);

    void bindDouble(int sqlParamIndex, double value);
}
