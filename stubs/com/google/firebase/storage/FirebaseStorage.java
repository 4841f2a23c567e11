// Stand-in for Firebase Storage's FirebaseStorage: one in-memory store of objects (bytes and the time they were
// last written), kept by path; the bucket URL is only a name.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    // All process-wide state lives here, one instance whatever the bucket URL; tests may null this field by reflection to start afresh.
    private static FirebaseStorage instance;

    private final Map<String, byte[]> bytes = new HashMap<>();
    private final Map<String, Long> updated = new HashMap<>();
    private long lastWrite = 0;

    /**
     * The URL is ignored here, unlike Firebase, which keeps one instance per bucket.
     */
    public static synchronized FirebaseStorage getInstance(String url) {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    synchronized void write(String path, byte[] data) {
        lastWrite = Math.max(System.currentTimeMillis(), lastWrite + 1);
        bytes.put(path, data.clone());
        updated.put(path, lastWrite);
    }

    // the object's bytes, or null when there is none
    synchronized byte[] read(String path) {
        byte[] data = bytes.get(path);
        return data == null ? null : data.clone();
    }

    // the time the object was last written, or null when there is none
    synchronized Long updatedTime(String path) {
        return updated.get(path);
    }

    synchronized boolean remove(String path) {
        updated.remove(path);
        return bytes.remove(path) != null;
    }
}
