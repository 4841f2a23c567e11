/*
 * Describes a chat room by its id, whether the user administers it, and its kind, KIND_USER or
 * KIND_GROUP. PrefsStore saves lists of these.
 */
package com.pelrelio.familychatkid.model;

import java.io.Serializable;

public class Room implements Serializable {

    // kind of room
    public static final int KIND_USER = 0;
    public static final int KIND_GROUP = 1;
    public String id;
    public boolean admin;
    public int kind;

    public Room(String id, boolean admin, int kind){
        this.id=id;
        this.admin=admin;
        this.kind=kind;
    }
}
