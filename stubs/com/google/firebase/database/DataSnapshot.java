// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node of the tree, taken when it was sent.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads one node of the in-memory tree; children come in plain string key order, so "10" precedes
 * "9", whereas Firebase sorts integer keys numerically first.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;  // a node of FirebaseDatabase's tree, never changed

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.split(Collections.<String>emptyList(), path);
        if (segments.isEmpty()) {
            return this;
        }
        return new DataSnapshot(segments.get(segments.size() - 1), FirebaseDatabase.get(value, segments));
    }

    public Object getValue() {
        return copy(value);
    }

    public String getKey() {
        return key;
    }

    // the children in key order
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }
}
