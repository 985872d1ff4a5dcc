// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
