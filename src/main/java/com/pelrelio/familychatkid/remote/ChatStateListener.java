package com.pelrelio.familychatkid.remote;

public interface ChatStateListener {
    void onCleared();
    void onRoomRemoved(String room);
    void onUpdated();
}
