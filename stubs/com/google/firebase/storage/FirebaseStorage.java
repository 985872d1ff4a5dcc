// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): in-memory, for this project's tests and runs.
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** The bytes of each object, by path, held in a temp file whose file: uri is the download url. */
    final Map<String, File> objects = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
