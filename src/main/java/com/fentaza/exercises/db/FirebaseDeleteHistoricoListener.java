/*
 * Callback whose single onSuccess reports a finished delete of historico data.
 */
package com.fentaza.exercises.db;

public interface FirebaseDeleteHistoricoListener {
  public void onSuccess();
}
