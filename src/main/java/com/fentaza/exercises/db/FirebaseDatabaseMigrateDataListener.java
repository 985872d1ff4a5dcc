/*
 * Callback with two outcomes, yesData and noData, for a migrate-data step.
 */
package com.fentaza.exercises.db;

public interface FirebaseDatabaseMigrateDataListener {
  public void yesData();

  public void noData();
}
