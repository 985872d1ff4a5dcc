/*
 * Callback whose single onSuccess reports a finished delete of a rutina.
 */
package com.fentaza.exercises.db;

public interface FirebaseDeleteRutinaListener {
  public void onSuccess();
}
