// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

/** Only declared as a field type by the callers; no snapshot listener is ever registered. */
public interface ListenerRegistration {
}
