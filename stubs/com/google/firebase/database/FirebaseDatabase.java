// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree of values shared by every
// reference in the process, with value listeners told of changes on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the only copy of the data in this process, so nothing persists or syncs across devices;
 * values must be strings, booleans, numbers or maps, while Firebase also takes Lists and bean
 * objects, which throw here.
 */
public class FirebaseDatabase {

    // All process-wide state (the tree and its listeners) lives here; tests may null this field by reflection to start afresh.
    private static FirebaseDatabase instance;

    // the tree: null, a leaf (String, Long, Double, Boolean) or a Map<String, Object> of non-empty children;
    // nodes are never changed once built (a write copies the maps along its path), so snapshots may share them
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void write(List<String> path, Object value) {
        Object newRoot = put(root, path, 0, normalize(value));
        for (Registration reg : registrations) {
            if (isPrefix(reg.path, path) || isPrefix(path, reg.path)) {
                Object before = get(root, reg.path);
                Object after = get(newRoot, reg.path);
                if (before == null ? after != null : !before.equals(after)) {
                    deliver(reg, after);
                }
            }
        }
        root = newRoot;
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration reg = new Registration(path, listener);
        registrations.add(reg);
        deliver(reg, get(root, path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration reg = it.next();
            if (reg.listener == listener && reg.path.equals(path)) {
                reg.active = false;
                it.remove();
            }
        }
    }

    private static void deliver(final Registration reg, Object value) {
        String key = reg.path.isEmpty() ? null : reg.path.get(reg.path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reg.active) {
                    reg.listener.onDataChange(snapshot);
                }
            }
        });
    }

    static List<String> split(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // turns a written value into a tree node the way Firebase stores it
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        throw new IllegalArgumentException("Value type not supported by the database stand-in: " + value.getClass().getName());
    }
}
