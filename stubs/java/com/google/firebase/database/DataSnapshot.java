// Stand-in for the Firebase Realtime Database (not served): a copy of one node as it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final FirebaseDatabase database;
    private final String path;
    private final Object value;

    DataSnapshot(FirebaseDatabase database, String path, Object value) {
        this.database = database;
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Conversion goes through Gson, which maps fields by name and ignores Firebase's
        // @PropertyName, @Exclude and getters.
        return value == null ? null : database.convert(value, type);
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String childPath) {
        Object node = value;
        for (String part : DatabaseReference.parts(childPath)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(database, DatabaseReference.normalize(path + "/" + childPath), node);
    }

    public boolean hasChild(String childPath) {
        return child(childPath).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            // Children come in TreeMap string order, so "10" precedes "2", while Firebase puts
            // integer-like keys first and orders them numerically.
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }
}
