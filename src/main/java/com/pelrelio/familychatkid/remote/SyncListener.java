/*
 * Receives ListenerRegistry events: onCleared when a watch is cancelled, onChanged after friend
 * data is stored.
 */
package com.pelrelio.familychatkid.remote;

public interface SyncListener {
    void onCleared();
    void onChanged();
}
