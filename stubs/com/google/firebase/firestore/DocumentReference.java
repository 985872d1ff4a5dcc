// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(new DocumentSnapshot(getId(), FirebaseFirestore.copy(firestore.documents.get(path))));
        }
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (firestore) {
            firestore.documents.put(path, FirebaseFirestore.copy(data));
        }
        return Tasks.forResult(null);
    }

    /** The only option is SetOptions.merge(): given fields (nested maps too) are merged into the document. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // The options argument is never read, so mergeFields options also merge every given field.
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null) {
                firestore.documents.put(path, FirebaseFirestore.copy(data));
            } else {
                merge(document, FirebaseFirestore.copy(data));
            }
        }
        return Tasks.forResult(null);
    }

    /** Replaces the given top-level fields; fails as Firestore does when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null) {
                // Plain FirebaseException here, where the SDK fails with a
                // FirebaseFirestoreException whose code is NOT_FOUND.
                return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + path));
            }
            // Keys are taken literally here; the SDK reads dotted keys such as "a.b" as nested
            // field paths.
            document.putAll(FirebaseFirestore.copy(data));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents.remove(path);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
