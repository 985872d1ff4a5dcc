/*
 * Implements the photo data-access operations on a Room database. The constructor builds one
 * insert adapter and two delete/update adapters once, and every add, delete and update call reuses
 * them inside its own transaction. The three read methods are identical except for the isSync
 * filter in their SQL. Delete and update find their row by creationDate, so a Photo must still
 * hold the creationDate it was stored with for those calls to reach its row. Each read maps every
 * cursor row into a new Photo, then closes the cursor and releases the statement in a finally
 * block.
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
public final class PhotoDao_Impl implements PhotoDao {
  // Every adapter is created against this database, and every transaction and query in the class
  // runs through it.
  private final RoomDatabase __db;

  // Built once in the constructor, so every addPhoto call reuses the same INSERT statement.
  private final EntityInsertionAdapter __insertionAdapterOfPhoto;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPhoto;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPhoto;

  public PhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that a row conflicting on a unique or primary key is replaced
    // instead of making the insert fail.
    this.__insertionAdapterOfPhoto = new EntityInsertionAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `photo`(`creationDate`,`url`,`comment`,`uuid`,`isSync`) VALUES (?,?,?,?,?)";
      }

      // Binds the five placeholders in column order. Each nullable field is bound as SQL NULL when
      // absent, while isSync is a primitive int and is always bound as a number.
      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getComment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getComment());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUuid());
        }
        stmt.bindLong(5, value.getIsSync());
      }
    };
    // Deletes by creationDate alone. A null creationDate binds NULL, and in SQL "= NULL" never
    // matches a row, so such a call deletes nothing.
    this.__deletionAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `photo` WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
      }
    };
    // UPDATE OR ABORT stops and undoes this statement if the new values break a table constraint.
    this.__updateAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `photo` SET `creationDate` = ?,`url` = ?,`comment` = ?,`uuid` = ?,`isSync` = ? WHERE `creationDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        if (value.getCreationDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCreationDate());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getComment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getComment());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUuid());
        }
        stmt.bindLong(5, value.getIsSync());
        // Placeholder 6 is the WHERE key and reuses the creationDate bound at placeholder 1. An
        // update therefore rewrites the other columns of the row that already has this
        // creationDate and cannot move the row to a new one.
        if (value.getCreationDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCreationDate());
        }
      }
    };
  }

  // setTransactionSuccessful is reached only when the adapter call returns normally, so if it
  // throws, endTransaction in the finally rolls the write back.
  @Override
  public void addPhoto(Photo photo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhoto.insert(photo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhoto(Photo photo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPhoto.handle(photo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePhoto(Photo photo) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPhoto.handle(photo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Photo> getAllPendingDeletePhoto() {
    // acquire with 0 arguments takes a query object that has no bindings; release in the finally
    // hands it back.
    final String _sql = "SELECT * FROM photo WHERE isSync=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // The list is sized from getCount. With no matching rows the loop never runs, and an empty
      // list, not null, is returned.
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final Long _tmpCreationDate;
        // getLong returns a primitive, so a NULL creationDate is mapped to a null Long explicitly;
        // the string columns are passed through from getString as they come.
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync);
        _item.setIsSync(_tmpIsSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen here even when getColumnIndexOrThrow
      // throws for a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  // Excludes only isSync values 2 and 3, so rows with any other value, for example 0 or 1, are
  // returned.
  @Override
  public List<Photo> getAllPendingPhotos() {
    final String _sql = "SELECT * FROM photo WHERE isSync<>2 AND isSync<>3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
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
  public List<Photo> getAllPhotos() {
    // Drops only rows with isSync 3; unlike getAllPendingPhotos, it keeps rows with isSync 2.
    final String _sql = "SELECT * FROM photo WHERE isSync<>3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final Long _tmpCreationDate;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmpCreationDate = null;
        } else {
          _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(_tmpCreationDate);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.setComment(_tmpComment);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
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
}
