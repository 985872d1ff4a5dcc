// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();

    /** Document data by full path ("users/u1/photos/p1"); every access holds this instance's lock. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instance(app.getName());
    }

    private static synchronized FirebaseFirestore instance(String appName) {
        FirebaseFirestore firestore = INSTANCES.get(appName);
        if (firestore == null) {
            // Starts empty in each process; the SDK keeps its data on the server and in a local
            // cache.
            firestore = new FirebaseFirestore();
            INSTANCES.put(appName, firestore);
        }
        return firestore;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Deep copy as Firestore stores values: whole numbers as Long, decimals as Double, HashMap, ArrayList. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        // Other values, custom objects included, are kept as the same reference; the SDK would
        // convert such objects to maps.
        Object copy = value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            copy = ((Number) value).longValue();
        } else if (value instanceof Float) {
            copy = ((Float) value).doubleValue();
        } else if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            copy = map;
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            copy = list;
        }
        return (T) copy;
    }
}
