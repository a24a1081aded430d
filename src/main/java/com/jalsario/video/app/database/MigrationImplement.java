/*
 * Room Migration built from a MigrationBean. The constructor hands the bean's version pair to
 * Migration. When Room upgrades across that range, migrate runs the bean's statements in array
 * order on the open database.
 */
package com.jalsario.video.app.database;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration that runs the SQL statements of a {@link MigrationBean}, skipping empty ones.
 */
@Keep
public class MigrationImplement extends Migration {

    private final String[] sql;

    public MigrationImplement(@NonNull MigrationBean migrationBean) {
        super(migrationBean.startVersion, migrationBean.endVersion);
        this.sql = migrationBean.sql;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        for (String str : sql) {
            // Null and empty strings are skipped, so a bean with no statements, such as 2→5, only
            // moves the version number.
            if (!TextUtils.isEmpty(str)) {
                database.execSQL(str);
            }
        }
    }
}
