// Stand-in for Firebase Realtime Database (com.google.firebase.database): in-memory, for this project's tests and runs.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
