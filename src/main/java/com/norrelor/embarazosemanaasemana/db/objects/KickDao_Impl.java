/*
 * Implements KickDao on a RoomDatabase. The constructor builds insert-or-replace, delete and
 * update adapters that bind a Kick's six fields, and each write runs its adapter inside its own
 * transaction. Each read runs a fixed SELECT and copies every cursor row into a new Kick through
 * its setters. Each read then closes the cursor and releases the pooled query in a finally block.
 * The bind indices must stay in step with the column lists in the SQL strings.
 */
package com.norrelor.embarazosemanaasemana.db.objects;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KickDao_Impl implements KickDao {
  // The database shared by all adapters and queries; the adapters are built against it in the
  // constructor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Kick> __insertionAdapterOfKick;

  private final EntityDeletionOrUpdateAdapter<Kick> __deletionAdapterOfKick;

  private final EntityDeletionOrUpdateAdapter<Kick> __updateAdapterOfKick;

  public KickDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, adding a kick whose creationDate already exists replaces the whole stored
    // row instead of failing.
    this.__insertionAdapterOfKick = new EntityInsertionAdapter<Kick>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `kick`(`creationDate`,`date`,`startdate`,`enddate`,`count`,`isSync`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Kick value) {
        // Parameters follow the column list: 1 creationDate, 2 date, 3 startdate, 4 enddate, 5
        // count, 6 isSync. The three date fields are stored as text, and each nullable field is
        // bound as NULL when absent.
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getStartdate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartdate());
        }
        if (value.getEnddate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEnddate());
        }
        // count and isSync are bound directly from their getters, with no null branch.
        stmt.bindLong(5, value.getCount());
        stmt.bindLong(6, value.getIsSync());
      }
    };
    // Only creationDate is compared, so the rest of the passed Kick is ignored; a null
    // creationDate binds NULL, which matches no row in SQL.
    this.__deletionAdapterOfKick = new EntityDeletionOrUpdateAdapter<Kick>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `kick` WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Kick value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
      }
    };
    // Updates every column of the row keyed by the object's creationDate. OR ABORT throws on a
    // constraint violation, and when no row has that key nothing changes.
    this.__updateAdapterOfKick = new EntityDeletionOrUpdateAdapter<Kick>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `kick` SET `creationDate` = ?,`date` = ?,`startdate` = ?,`enddate` = ?,`count` = ?,`isSync` = ? WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Kick value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getStartdate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartdate());
        }
        if (value.getEnddate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEnddate());
        }
        stmt.bindLong(5, value.getCount());
        stmt.bindLong(6, value.getIsSync());
        // Parameter 7 reuses the creationDate from parameter 1, so the key itself is rewritten
        // with its own value and cannot be changed through updateKick.
        if (value.getCreationDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getCreationDate());
        }
      }
    };
  }

  @Override
  public void addKick(final Kick kick) {
    // The insert commits only if it returns normally; if it throws, endTransaction in the finally
    // block rolls back and the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKick.insert(kick);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteKick(final Kick kick) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting or updating a kick that is
      // not stored gives no signal.
      __deletionAdapterOfKick.handle(kick);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateKick(final Kick kick) {
    __db.beginTransaction();
    try {
      __updateAdapterOfKick.handle(kick);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Kick> getAllPendingDeletekick() {
    // Selects only rows with isSync 3, exactly the ones getAllPendingKicks and getAllKicks never
    // return.
    final String _sql = "SELECT * FROM kick WHERE isSync=3";
    // The pooled query takes no arguments and is handed back by the release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once; a missing column throws IllegalArgumentException
      // before any row is read.
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStartdate = _cursor.getColumnIndexOrThrow("startdate");
      final int _cursorIndexOfEnddate = _cursor.getColumnIndexOrThrow("enddate");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // Presized from the row count; with no matching rows an empty list is returned, never null.
      final List<Kick> _result = new ArrayList<Kick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Kick _item;
        _item = new Kick();
        final Long _tmpCreationDate;
        // Checked with isNull so that a NULL creationDate stays null in the Long instead of being
        // read as a number.
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        // date, startdate and enddate are copied as plain strings; no date parsing or validation
        // happens here.
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpStartdate;
        _tmpStartdate = _cursor.getString(_cursorIndexOfStartdate);
        _item.setStartdate(_tmpStartdate);
        final String _tmpEnddate;
        _tmpEnddate = _cursor.getString(_cursorIndexOfEnddate);
        _item.setEnddate(_tmpEnddate);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync);
        _item.setIsSync(_tmpIsSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query runs on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Kick> getAllPendingKicks() {
    // Excludes isSync 2 and 3, so a kick with isSync 0 or 1 is returned, while one with 2 appears
    // only in getAllKicks.
    final String _sql = "SELECT * FROM kick WHERE isSync<>2 AND isSync<>3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStartdate = _cursor.getColumnIndexOrThrow("startdate");
      final int _cursorIndexOfEnddate = _cursor.getColumnIndexOrThrow("enddate");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Kick> _result = new ArrayList<Kick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Kick _item;
        _item = new Kick();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpStartdate;
        _tmpStartdate = _cursor.getString(_cursorIndexOfStartdate);
        _item.setStartdate(_tmpStartdate);
        final String _tmpEnddate;
        _tmpEnddate = _cursor.getString(_cursorIndexOfEnddate);
        _item.setEnddate(_tmpEnddate);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync);
        _item.setIsSync(_tmpIsSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Kick> getAllKicks() {
    // Orders first by isSync ascending, then by creationDate descending within each isSync value.
    // Rows (isSync 0, 5), (1, 9) and (0, 7) come back as (0, 7), (0, 5), (1, 9).
    final String _sql = "SELECT * FROM kick WHERE isSync<>3 ORDER BY isSync, creationDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStartdate = _cursor.getColumnIndexOrThrow("startdate");
      final int _cursorIndexOfEnddate = _cursor.getColumnIndexOrThrow("enddate");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Kick> _result = new ArrayList<Kick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Kick _item;
        _item = new Kick();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpStartdate;
        _tmpStartdate = _cursor.getString(_cursorIndexOfStartdate);
        _item.setStartdate(_tmpStartdate);
        final String _tmpEnddate;
        _tmpEnddate = _cursor.getString(_cursorIndexOfEnddate);
        _item.setEnddate(_tmpEnddate);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync);
        _item.setIsSync(_tmpIsSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released before the result reaches the caller, even
      // if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
