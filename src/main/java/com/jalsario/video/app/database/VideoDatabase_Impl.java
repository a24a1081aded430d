/*
 * Concrete VideoDatabase at schema version 5, holding only the colorPalette table.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, validates and opens the
 * table, and passes it to the configured SQLite helper factory. The remaining overrides tell Room
 * there are no auto-migrations, that colorPalette is the tracked table and which converters the
 * DAO needs. They also build that DAO lazily.
 */
package com.jalsario.video.app.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalsario.video.feature.colorboard.ColorPaletteDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import palette.ui.ColorPaletteDao_Impl;

@SuppressWarnings("unchecked")
public final class VideoDatabase_Impl extends VideoDatabase {
  private volatile ColorPaletteDao _colorPaletteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 has to match the end version of DatabaseManager's migrations. The two strings
    // after the delegate are the identity hashes Room checks against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The same statement as the 1→2 migration, so a new file and an upgraded one end with
        // identical tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `colorPalette` (`color` INTEGER NOT NULL, `templateKey` TEXT NOT NULL, PRIMARY KEY(`color`, `templateKey`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the schema's identity hash, which Room compares on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db4e7d578a1f1711ac7bad2031d49788')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the database destructively. Callbacks hear about it only after
        // the table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `colorPalette`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection for the RoomDatabase base class and starts table-change
        // tracking before any user callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before the migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: both columns NOT NULL, color first and templateKey second in the primary
        // key, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsColorPalette = new HashMap<String, TableInfo.Column>(2);
        _columnsColorPalette.put("color", new TableInfo.Column("color", "INTEGER", true, 1, null, 1));
        _columnsColorPalette.put("templateKey", new TableInfo.Column("templateKey", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysColorPalette = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesColorPalette = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoColorPalette = new TableInfo("colorPalette", _columnsColorPalette, _foreignKeysColorPalette, _indicesColorPalette);
        final TableInfo _existingColorPalette = TableInfo.read(_db, "colorPalette");
        // Any difference fails the open with both schemas in the message. For example, a table
        // keyed on color alone would fail here.
        if (! _infoColorPalette.equals(_existingColorPalette)) {
          return new RoomOpenHelper.ValidationResult(false, "colorPalette(com.jalsario.video.feature.colorboard.ColorPalette).\n"
                  + " Expected:\n" + _infoColorPalette + "\n"
                  + " Found:\n" + _existingColorPalette);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "db4e7d578a1f1711ac7bad2031d49788", "bfd4d3488c2f42f7673dcbb42168450b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so every upgrade path comes from the manual migrations given
    // to the builder.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check. It honours the allowMainThreadQueries setting made in
    // DatabaseManager.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `colorPalette`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes the deletions into the main
      // file. VACUUM then shrinks that file, but only when no outer transaction is still open,
      // because VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only colorPalette is watched, with no shadow or view tables, so observers are notified when
    // rows in that table change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "colorPalette");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ColorPaletteDao.class, ColorPaletteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ColorPaletteDao colorPaletteDao() {
    // The volatile field lets later calls skip the lock. The synchronized re-check makes sure only
    // one DAO is built per database.
    if (_colorPaletteDao != null) {
      return _colorPaletteDao;
    } else {
      synchronized(this) {
        if(_colorPaletteDao == null) {
          _colorPaletteDao = new ColorPaletteDao_Impl(this);
        }
        return _colorPaletteDao;
      }
    }
  }
}
