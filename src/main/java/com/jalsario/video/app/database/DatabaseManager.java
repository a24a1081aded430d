/*
 * Keeps one process-wide Room database, stored under the app's external files directory in a
 * folder named after the device's current country. getInstance creates the manager on first use
 * under the class lock, and the constructor opens the database at once. open closes any earlier
 * database, builds the file path, turns the migration descriptions into Room migrations through
 * MigrationFactory, and builds VideoDatabase with main-thread queries allowed.
 */
package com.jalsario.video.app.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;

import com.jalsario.video.app.VideoApplication;

import java.io.File;
import java.util.Locale;

public class DatabaseManager {

  /**
   * Created on the first getInstance call; that method is synchronized, so two threads cannot both
   * create it.
   */
  private static DatabaseManager           instance;
  public         VideoDatabase database;

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      instance = new DatabaseManager();
    }
    return instance;
  }

  private DatabaseManager() {
    open(VideoApplication.getInstance());
  }

  private synchronized void open(Context context) {
    if (database != null) {
      database.close();
    }
    // With a country code of "US" the file ends up at <external files>/database/US/edit.db, so
    // changing the locale's country opens a different file.
    File fileDir = new File(context.getExternalFilesDir(null),
        "/database/" + Locale.getDefault().getCountry());
    // The folder must exist before SQLite can create edit.db inside it.
    if(!fileDir.exists()){
      fileDir.mkdirs();
    }
    File file = new File(fileDir, "/edit.db");
    String dbPath = file.getAbsolutePath();

    // The 1→2 step creates colorPalette, the one table the schema expects; versions 2 to 4 move
    // to 5 as they are, keeping the saved colours.
    final Migration[] migrations = MigrationFactory.createMigrations(new MigrationBean[]{

        new MigrationBean(1, 2, "CREATE TABLE IF NOT EXISTS `colorPalette` (`color` INTEGER NOT NULL, `templateKey` TEXT NOT NULL, PRIMARY KEY(`color`, `templateKey`))"),
        new MigrationBean(2, 5), new MigrationBean(3, 5), new MigrationBean(4, 5)
    });

    // A version 1 file upgrades through 1→2 and then 2→5. allowMainThreadQueries stops Room from
    // throwing when DAO calls run on the UI thread.
    database = Room.databaseBuilder(VideoApplication.getInstance(), VideoDatabase.class, dbPath)
        .addMigrations(migrations)
        .allowMainThreadQueries()
        .build();
  }
}
