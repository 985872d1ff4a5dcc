// Stand-in for Cloud Firestore (com.google.firebase.firestore): in-memory, for this project's tests and runs.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

/** A copy of one document as read; data is null when the document does not exist. */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /** Maps the fields onto the class's fields of the same names (through Gson). */
    public <T> T toObject(Class<T> valueType) {
        Gson gson = new Gson();
        return data == null ? null : gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
