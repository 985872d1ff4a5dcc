// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        if (documentPath.isEmpty()) {
            throw new IllegalArgumentException("Invalid document reference: empty document path in " + path);
        }
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /** Stores the data under a new random 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        document.set(data);
        return Tasks.forResult(document);
    }
}
