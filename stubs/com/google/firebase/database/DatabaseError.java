// Stand-in for Firebase Realtime Database (com.google.firebase.database): in-memory, for this project's tests and runs.
package com.google.firebase.database;

/** Never raised here: the local tree neither refuses a write nor cancels a read. */
public abstract class DatabaseError {

    public abstract String getMessage();
}
