/*
 * Holds a SQL string with an optional argument array and binds those arguments to a SqlProgram by
 * type. bind delegates to the static bindAll, which walks the array and lets bindArg pick the
 * SqlProgram bind method for each value. bindAll is public, so other code can bind any array the
 * same way.
 */
package app.sqlite;

import androidx.annotation.Nullable;

public final class SimpleSqlQuery implements SqlQuery {
    private final String sql;
    /**
     * Null when built with the one-argument constructor; bind then binds nothing.
     */
    @Nullable
    private final Object[] bindArgs;

    public SimpleSqlQuery(String query) {
        this(query, null);
    }

    public SimpleSqlQuery(String query, @Nullable Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bind(SqlProgram program) {
        bindAll(program, bindArgs);
    }

    /**
     * Floats are widened to double, every integral box to long, and Boolean to 1 or 0; any other
     * type throws IllegalArgumentException.
     */
    private static void bindArg(SqlProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            Boolean b = (Boolean) arg;
            program.bindLong(index, b ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }

    public static void bindAll(SqlProgram bindableItem, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; ) {
            Object arg = args[i];
            // The pre-increment makes parameter indexes 1-based: args {"a", 5} binds "a" at index
            // 1 and 5 as a long at index 2.
            bindArg(bindableItem, ++i, arg);
        }
    }
}
