// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The documents of one collection, ordered by id, at most limit of them. */
public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.limit = limit;
    }

    public Query limit(long limit) {
        return new Query(firestore, path, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            // Keys from path + "/" up to path + "0" ('0' follows '/') are this collection's documents and
            // those of its subcollections; ids holding a '/' belong to the subcollections.
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.subMap(path + "/", path + "0").entrySet()) {
                String id = entry.getKey().substring(path.length() + 1);
                if (id.indexOf('/') < 0 && documents.size() < limit) {
                    documents.add(new QueryDocumentSnapshot(id, FirebaseFirestore.copy(entry.getValue())));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
