/*
 * Shares one writable SQLiteDatabase from a DatabaseHelperLocal by counting opens: the first
 * openDatabaseLocal opens it, later calls return the same handle, and closeDatabaseLocal closes it
 * only when the count falls back to zero. initializeInstance must run before getInstance, only its
 * first helper is kept, and each open needs one matching close.
 */
package com.fentaza.exercises.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DataBaseManagerLocal {


  private static DataBaseManagerLocal instance;
  private static DatabaseHelperLocal mHelperLocal;

  private SQLiteDatabase mDatabase;

  private AtomicInteger mOpenCounter = new AtomicInteger();

  public static synchronized void initializeInstance(DatabaseHelperLocal helper) {
    if (instance == null) {
      instance = new DataBaseManagerLocal();
      mHelperLocal = helper;
    }
  }

  public static synchronized DataBaseManagerLocal getInstance() {

    if (instance == null) {
      throw new IllegalStateException(DataBaseManagerLocal.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
    }
    return instance;
  }

  public static DatabaseHelperLocal getDataBaseLocal() {
    return mHelperLocal;
  }

  public synchronized SQLiteDatabase openDatabaseLocal() {
    if (mOpenCounter.incrementAndGet() == 1) {
      // Opening new database
      mDatabase = mHelperLocal.getWritableDatabase();
    }
    return mDatabase;
  }

  public synchronized void closeDatabaseLocal() {
    if (mOpenCounter.decrementAndGet() == 0) {
      // Closing database
      mDatabase.close();

    }
  }

}
