/*
 * Callbacks FriendChatService fires to its registered listeners when chat state changes.
 */
package com.pelrelio.familychatkid.remote;

public interface ChatStateListener {
    void onCleared();
    void onRoomChanged(String room);
    void onUpdated();
}
