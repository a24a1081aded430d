/*
 * Turns MigrationBean descriptions into Room Migration objects, one MigrationImplement per bean in
 * the same order. An empty input gives an empty array.
 */
package com.jalsario.video.app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

public class MigrationFactory {

    public static Migration[] createMigrations(@NonNull MigrationBean[] migrationBeans) {
        if (migrationBeans.length == 0) {
            return new Migration[0];
        }
        Migration[] migrations = new Migration[migrationBeans.length];
        for (int i = 0; i < migrationBeans.length; i++) {
            migrations[i] = new MigrationImplement(migrationBeans[i]);
        }
        return migrations;
    }
}
