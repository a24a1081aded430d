/*
 * Plain holder for one migration step: a start version, an end version and the SQL statements to
 * run, with a readable toString. @Keep stops code shrinking from removing or renaming it.
 */
package com.jalsario.video.app.database;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class MigrationBean {

    int startVersion;
    int endVersion;
    String[] sql;

    /**
     * sql is varargs, so a call that gives only the two versions passes an empty array, not null.
     */
    public MigrationBean(int startVersion, int endVersion, String... sql) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
        if (sql == null) {
            throw new IllegalArgumentException("sql commend can't be empty:" + toString());
        }
        this.sql = sql;
    }

    @Override
    public String toString() {
        return "MigrationBean{" +
            "startVersion=" + startVersion +
            ", endVersion=" + endVersion +
            ", sql=" + Arrays.toString(sql) +
            '}';
    }
}
