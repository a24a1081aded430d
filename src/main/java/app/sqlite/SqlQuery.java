package app.sqlite;

/**
 * A query's SQL and the values it binds to its positional parameters.
 */
public interface SqlQuery {

    String getSql();

    void bind(SqlProgram program);
}
