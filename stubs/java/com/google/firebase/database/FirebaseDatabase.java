// Stand-in for the Firebase Realtime Database (not served): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> watchers = new ArrayList<>();
    private final Gson gson = new Gson();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    synchronized String nextPushKey() {
        return String.format("-P%016d", ++pushCount);
    }

    /** Reads a copy of the value at path: a leaf, a TreeMap of children, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String part : DatabaseReference.parts(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return copy(node);
    }

    void write(String path, Object value) {
        synchronized (this) {
            // Keys holding '.', '#', '$', '[' or ']' are accepted here, while Firebase rejects
            // such paths with an exception.
            List<String> parts = DatabaseReference.parts(path);
            Object stored = toTree(value);
            if (parts.isEmpty()) {
                root.clear();
                // A leaf written at the root is dropped and leaves the tree empty, while Firebase
                // would keep it as the root's value.
                if (stored instanceof Map) {
                    root.putAll(castMap(stored));
                }
            } else {
                TreeMap<String, Object> node = root;
                for (String part : parts.subList(0, parts.size() - 1)) {
                    Object next = node.get(part);
                    if (!(next instanceof TreeMap)) {
                        next = new TreeMap<String, Object>();
                        node.put(part, next);
                    }
                    node = castMap(next);
                }
                String last = parts.get(parts.size() - 1);
                if (stored == null) {
                    node.remove(last);
                } else {
                    node.put(last, stored);
                }
            }
        }
        for (Object[] watcher : new ArrayList<>(watchers)) {
            String watched = (String) watcher[0];
            if (isAtOrBelow(path, watched) || isAtOrBelow(watched, path)) {
                deliver(watched, (ValueEventListener) watcher[1]);
            }
        }
    }

    synchronized void watch(String path, ValueEventListener listener) {
        watchers.add(new Object[]{path, listener});
    }

    synchronized void unwatch(ValueEventListener listener) {
        watchers.removeIf(watcher -> watcher[1] == listener);
    }

    /** Reads, changes and writes the node at path with no other write in between. */
    void transact(String path, Transaction.Handler handler) {
        DataSnapshot snapshot;
        synchronized (this) {
            write(path, handler.doTransaction(new MutableData(read(path))).value);
            snapshot = new DataSnapshot(this, path, read(path));
        }
        // This always reports committed with no error, while Firebase can report an error, or
        // committed false when the handler aborts.
        post(() -> handler.onComplete(null, true, snapshot));
    }

    void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(this, path, read(path));
        post(() -> listener.onDataChange(snapshot));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    <T> T convert(Object value, Class<T> type) {
        return gson.fromJson(gson.toJsonTree(value), type);
    }

    private static boolean isAtOrBelow(String path, String base) {
        return base.isEmpty() || path.equals(base) || path.startsWith(base + "/");
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castMap(Object map) {
        return (TreeMap<String, Object>) map;
    }

    private Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        return fromJson(gson.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isNumber()) {
                BigDecimal number = new BigDecimal(p.getAsNumber().toString()).stripTrailingZeros();
                return number.scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
            }
            return p.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        // Arrays become maps keyed "0", "1" and so on, and read back as maps, while Firebase's
        // getValue returns a List for such nodes.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putChild(map, String.valueOf(i), fromJson(array.get(i)));
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            for (String key : object.keySet()) {
                putChild(map, key, fromJson(object.get(key)));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> e : castMap(node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
