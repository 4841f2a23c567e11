// Stand-in for Firebase Storage's StorageMetadata: only the time the object was last written.
package com.google.firebase.storage;

public class StorageMetadata {

    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
