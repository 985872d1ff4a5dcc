/*
 * Callback with one method, onGetProfile, for callers of a sign-in step.
 */
package com.fentaza.exercises.db;

public interface FirebaseDatabaseSignInListener {
  public void onGetProfile();
}
