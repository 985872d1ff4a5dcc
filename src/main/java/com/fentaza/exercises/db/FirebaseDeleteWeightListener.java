/*
 * Callback whose single onSuccess reports a finished delete of weight data.
 */
package com.fentaza.exercises.db;

public interface FirebaseDeleteWeightListener {
  public void onSuccess();
}
