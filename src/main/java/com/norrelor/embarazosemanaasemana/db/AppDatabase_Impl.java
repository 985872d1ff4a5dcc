/*
 * Implements AppDatabase on top of Room's open helper. It creates the alarm, kick and photo tables
 * at schema version 1 and checks after a migration that each table still has the expected columns.
 * It also tells Room's invalidation tracker which tables to watch. Each DAO getter creates its
 * implementation on first use and returns the same one afterwards. clearAllTables empties all
 * three tables in one transaction and then compacts the file.
 */
package com.norrelor.embarazosemanaasemana.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norrelor.embarazosemanaasemana.db.objects.AlarmDao;
import com.norrelor.embarazosemanaasemana.db.objects.AlarmDao_Impl;
import com.norrelor.embarazosemanaasemana.db.objects.KickDao;
import com.norrelor.embarazosemanaasemana.db.objects.KickDao_Impl;
import com.norrelor.embarazosemanaasemana.db.objects.PhotoDao;
import com.norrelor.embarazosemanaasemana.db.objects.PhotoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Set lazily by its getter; volatile so that a DAO built under the lock is seen by threads that
   * read this field without the lock.
   */
  private volatile AlarmDao _alarmDao;

  private volatile KickDao _kickDao;

  private volatile PhotoDao _photoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version this helper creates or opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table uses creationDate, a nullable INTEGER, as its primary key. Columns marked NOT
        // NULL here must also be flagged non-null in validateMigration below, or that check fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm` (`creationDate` INTEGER, `id` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minutes` INTEGER NOT NULL, `name` TEXT, `active` INTEGER NOT NULL, `repeat` INTEGER NOT NULL, `days` TEXT, `isSync` INTEGER NOT NULL, PRIMARY KEY(`creationDate`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kick` (`creationDate` INTEGER, `date` TEXT, `startdate` TEXT, `enddate` TEXT, `count` INTEGER NOT NULL, `isSync` INTEGER NOT NULL, PRIMARY KEY(`creationDate`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`creationDate` INTEGER, `url` TEXT, `comment` TEXT, `uuid` TEXT, `isSync` INTEGER NOT NULL, PRIMARY KEY(`creationDate`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper below; Room compares it
        // on later opens to detect a schema change that has no migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ae53ebd14e800086ccf5757798e1fa6f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alarm`");
        _db.execSQL("DROP TABLE IF EXISTS `kick`");
        _db.execSQL("DROP TABLE IF EXISTS `photo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // Runs each registered callback's onCreate after the tables have been created.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set before user callbacks run,
        // so a callback can already use them.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAlarm = new HashMap<String, TableInfo.Column>(9);
        _columnsAlarm.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", false, 1));
        _columnsAlarm.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsAlarm.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsAlarm.put("minutes", new TableInfo.Column("minutes", "INTEGER", true, 0));
        _columnsAlarm.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAlarm.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsAlarm.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0));
        _columnsAlarm.put("days", new TableInfo.Column("days", "TEXT", false, 0));
        _columnsAlarm.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarm = new TableInfo("alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
        // TableInfo.read inspects the actual table as it exists in the open file.
        final TableInfo _existingAlarm = TableInfo.read(_db, "alarm");
        if (! _infoAlarm.equals(_existingAlarm)) {
          throw new IllegalStateException("Migration didn't properly handle alarm(com.norrelor.embarazosemanaasemana.db.objects.Alarm).\n"
                  + " Expected:\n" + _infoAlarm + "\n"
                  + " Found:\n" + _existingAlarm);
        }
        final HashMap<String, TableInfo.Column> _columnsKick = new HashMap<String, TableInfo.Column>(6);
        _columnsKick.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", false, 1));
        _columnsKick.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsKick.put("startdate", new TableInfo.Column("startdate", "TEXT", false, 0));
        _columnsKick.put("enddate", new TableInfo.Column("enddate", "TEXT", false, 0));
        _columnsKick.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsKick.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKick = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKick = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKick = new TableInfo("kick", _columnsKick, _foreignKeysKick, _indicesKick);
        final TableInfo _existingKick = TableInfo.read(_db, "kick");
        if (! _infoKick.equals(_existingKick)) {
          throw new IllegalStateException("Migration didn't properly handle kick(com.norrelor.embarazosemanaasemana.db.objects.Kick).\n"
                  + " Expected:\n" + _infoKick + "\n"
                  + " Found:\n" + _existingKick);
        }
        final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(5);
        _columnsPhoto.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", false, 1));
        _columnsPhoto.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsPhoto.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        _columnsPhoto.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsPhoto.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        final TableInfo _existingPhoto = TableInfo.read(_db, "photo");
        if (! _infoPhoto.equals(_existingPhoto)) {
          throw new IllegalStateException("Migration didn't properly handle photo(com.norrelor.embarazosemanaasemana.db.objects.Photo).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
      }
    }, "ae53ebd14e800086ccf5757798e1fa6f", "40fa1ca16bfff5c2a4ba66606410de82");
    // The open helper is built from Room's configuration plus the callback above; the configured
    // factory chooses the concrete SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Room watches these three tables so that queries observing them are notified when they
    // change.
    return new InvalidationTracker(this, "alarm","kick","photo");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so they commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alarm`");
      _db.execSQL("DELETE FROM `kick`");
      _db.execSQL("DELETE FROM `photo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending changes into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when the caller is
      // still inside an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlarmDao getAlarmDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }

  @Override
  public KickDao getKickDao() {
    if (_kickDao != null) {
      return _kickDao;
    } else {
      synchronized(this) {
        if(_kickDao == null) {
          _kickDao = new KickDao_Impl(this);
        }
        return _kickDao;
      }
    }
  }

  @Override
  public PhotoDao getPhotoDao() {
    if (_photoDao != null) {
      return _photoDao;
    } else {
      synchronized(this) {
        if(_photoDao == null) {
          _photoDao = new PhotoDao_Impl(this);
        }
        return _photoDao;
      }
    }
  }
}
