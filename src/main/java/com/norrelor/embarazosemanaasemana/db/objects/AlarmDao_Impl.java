/*
 * Implements AlarmDao on a RoomDatabase. The constructor builds three statement adapters:
 * insert-or-replace, delete by creationDate, and update by creationDate. Each adapter binds an
 * Alarm's fields to positional parameters, and each write method runs its adapter inside its own
 * transaction. Each of the four reads runs a fixed SELECT and maps every cursor row into a new
 * Alarm through its setters. Each read then closes the cursor and releases the pooled query in a
 * finally block. The column order in every SQL string must match the bind indices used beside it.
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
public final class AlarmDao_Impl implements AlarmDao {
  // The database that every adapter and query runs on; the adapters are built against it in the
  // constructor, so this object is tied to that one instance.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Alarm> __insertionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter<Alarm> __deletionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter<Alarm> __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that when a row with the same key already exists, SQLite removes it
    // and inserts this one. So addAlarm never fails on a duplicate creationDate; it overwrites
    // every column of the old row instead.
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `alarm`(`creationDate`,`id`,`hour`,`minutes`,`name`,`active`,`repeat`,`days`,`isSync`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Parameters are 1-based and follow the column list above, with 1 as creationDate and 9 as
        // isSync; reordering only one side would write values into the wrong columns. A null
        // creationDate is bound as NULL rather than unboxed.
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        // id, hour, minutes, active, repeat and isSync are bound straight from their getters, with
        // no null branch.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getMinutes());
        // name and days are the only text columns; each is bound either as text or as NULL.
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getActive());
        stmt.bindLong(7, value.getRepeat());
        if (value.getDays() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDays());
        }
        stmt.bindLong(9, value.getIsSync());
      }
    };
    // Deletion matches on creationDate alone, so the other fields of the passed Alarm need not
    // match the stored row. With a null creationDate the clause becomes "= NULL", which matches no
    // row in SQL, so nothing is deleted.
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `alarm` WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
      }
    };
    // Rewrites all nine columns of the row whose creationDate equals the object's. OR ABORT makes
    // a constraint violation fail the statement and throw. If no row has that key, nothing changes
    // and no error is raised.
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `alarm` SET `creationDate` = ?,`id` = ?,`hour` = ?,`minutes` = ?,`name` = ?,`active` = ?,`repeat` = ?,`days` = ?,`isSync` = ? WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getMinutes());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getActive());
        stmt.bindLong(7, value.getRepeat());
        if (value.getDays() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDays());
        }
        stmt.bindLong(9, value.getIsSync());
        // Parameter 10 fills the WHERE clause from the same getter as parameter 1, so this update
        // cannot move an alarm to a new creationDate. An object with creationDate 500 yields SET
        // creationDate = 500 ... WHERE creationDate = 500.
        if (value.getCreationDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCreationDate());
        }
      }
    };
  }

  @Override
  public void addAlarm(final Alarm alarm) {
    // setTransactionSuccessful is reached only if the insert returns normally. endTransaction in
    // the finally block then commits, or rolls back if the insert threw, and the exception still
    // reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAlarm(final Alarm alarm) {
    __db.beginTransaction();
    try {
      // handle returns the affected-row count, but it is dropped here, so callers cannot tell
      // whether any row matched.
      __deletionAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarm(final Alarm alarm) {
    __db.beginTransaction();
    try {
      // As with deleteAlarm, an object whose creationDate matches no row is a silent no-op,
      // because the count from handle is discarded.
      __updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Alarm> getAllPendingAlarm() {
    // Keeps rows whose isSync is neither 2 nor 3; rows with isSync 0, 1, 2 and 3 would yield only
    // the 0 and 1 rows.
    final String _sql = "SELECT * FROM alarm WHERE isSync<>2 AND isSync<>3";
    // acquire takes a pooled query object with zero bind arguments; the release in the finally
    // block hands it back, so it must not be kept past this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop, not per row; getColumnIndexOrThrow
      // throws IllegalArgumentException if the result lacks any of these columns.
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // The list is presized from the row count; when no row matches, the loop never runs and an
      // empty list, not null, is returned.
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        final Long _tmpCreationDate;
        // creationDate is the only column checked with isNull first, so a stored NULL becomes a
        // null Long rather than a number.
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setHour(_cursor.getInt(_cursorIndexOfHour));
        _item.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setActive(_cursor.getInt(_cursorIndexOfActive));
        _item.setRepeat(_cursor.getInt(_cursorIndexOfRepeat));
        _item.setDays(_cursor.getString(_cursorIndexOfDays));
        _item.setIsSync(_cursor.getInt(_cursorIndexOfIsSync));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, whether the method returns
      // normally or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Alarm> getAllAlarm() {
    // Differs from getAllPendingAlarm only by also returning isSync 2 rows; there is no ORDER BY,
    // so the order is whatever SQLite produces.
    final String _sql = "SELECT * FROM alarm WHERE isSync<>3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setHour(_cursor.getInt(_cursorIndexOfHour));
        _item.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setActive(_cursor.getInt(_cursorIndexOfActive));
        _item.setRepeat(_cursor.getInt(_cursorIndexOfRepeat));
        _item.setDays(_cursor.getString(_cursorIndexOfDays));
        _item.setIsSync(_cursor.getInt(_cursorIndexOfIsSync));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Alarm> getAllPendingDeleteAlarm() {
    // Returns exactly the isSync 3 rows that getAllAlarm and getAllPendingAlarm both leave out, so
    // this is the only read here that surfaces them.
    final String _sql = "SELECT * FROM alarm WHERE isSync=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setHour(_cursor.getInt(_cursorIndexOfHour));
        _item.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setActive(_cursor.getInt(_cursorIndexOfActive));
        _item.setRepeat(_cursor.getInt(_cursorIndexOfRepeat));
        _item.setDays(_cursor.getString(_cursorIndexOfDays));
        _item.setIsSync(_cursor.getInt(_cursorIndexOfIsSync));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Alarm getAlarm(final long creationDate) {
    // The creationDate argument is bound to parameter 1 rather than being joined into the SQL
    // text.
    final String _sql = "SELECT * FROM alarm WHERE creationDate=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, creationDate);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Alarm _result;
      // Only the first matching row is mapped. When no alarm has the given creationDate, for
      // example 1000, the method returns null, so callers must check before using the result.
      if(_cursor.moveToFirst()) {
        _result = new Alarm();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _result.setCreationDate(_tmpCreationDate);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setHour(_cursor.getInt(_cursorIndexOfHour));
        _result.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setActive(_cursor.getInt(_cursorIndexOfActive));
        _result.setRepeat(_cursor.getInt(_cursorIndexOfRepeat));
        _result.setDays(_cursor.getString(_cursorIndexOfDays));
        _result.setIsSync(_cursor.getInt(_cursorIndexOfIsSync));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
