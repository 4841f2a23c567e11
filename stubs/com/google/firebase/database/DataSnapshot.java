// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node of the tree, taken when it was sent.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>();
            for (Object k : ((Map<?, ?>) value).keySet()) {
                keys.add((String) k);
            }
            Collections.sort(keys, KEY_ORDER);
            for (String k : keys) {
                children.add(new DataSnapshot(k, ((Map<?, ?>) value).get(k)));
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

    // Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String s) {
        if (!s.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long n = Long.parseLong(s);
        return (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) ? Integer.valueOf((int) n) : null;
    }
}
