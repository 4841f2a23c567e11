/*
 * Keeps the app's settings in one private SharedPreferences file named "familychat": per-room
 * links, member lists and start times, per-friend alias, kind, connection flag and last time, the
 * profile alias and kind, and whole lists of friends and Room objects. Single values are stored
 * under keys made of a prefix plus an id, while lists are turned into strings with
 * ObjectCodec.serialize and read back with ObjectCodec.deserialize. All stored values go through
 * the prefs field, which init fills, and getInstance runs init on every call before returning the
 * shared instance. The list setters and the three room-link setters write only when the new value
 * differs from the stored one, and return whether they wrote.
 */
package com.pelrelio.familychatkid;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.familychatkid.crypto.ObjectCodec;
import com.pelrelio.familychatkid.model.Room;

import java.util.ArrayList;

public class PrefsStore {

    /**
     * Singleton
     */
    private static PrefsStore instance;

    /**
     * Assigned by init. Each getInstance call replaces it with the preferences file reached
     * through the context passed in that call.
     */
    private SharedPreferences prefs;
    /**
     * Static and shared by the single instance. It is overwritten on every init, so it holds the
     * context from the most recent getInstance call.
     */
    private static Context appContext = null;

    private PrefsStore() {}


    //-- setters -------------------------------------------------------------------------------------------------

    public boolean setRoomLinkDevice(String roomId, String onDevice){
        // Returns false when the stored device already equals onDevice, in which case nothing is
        // written, or when any exception occurs. It returns true after queuing the write. apply()
        // updates the in-memory values at once and writes to disk in the background, so a later
        // get sees the new value right away.
        try {
            // A missing key reads as "", so passing "" for a room that has never been linked
            // returns false without writing.
            if (getRoomLinkDevice(roomId).equals(onDevice)) return false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("roomlinkdevice_"+roomId, onDevice);
            editor.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    public boolean setRoomMembers(String roomId, ArrayList<String> members) {

        try {
            // Both the new list and the default are compared in serialized form. With nothing
            // stored, the default is the serialized empty list, so saving an empty list returns
            // false and writes nothing, and getRoomMembers still returns an empty list.
            String currentString = ObjectCodec.serialize(members);
            String defaultString = ObjectCodec.serialize(new ArrayList<String>());
            if (!currentString.equals(this.prefs.getString("roommembers_"+roomId, defaultString))) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("roommembers_"+roomId, currentString);
                editor.apply();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Stores the string as given, with no comparison and no return value. getRoom reads it back,
     * defaulting to "".
     */
    public void setRoom(String key, String room){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("room_"+key, room);
        editor.apply();
    }

    public void setProfAlias(String alias){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("profalias", alias);
        editor.apply();
    }

    public void setProfKind(int kind){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("profkind", kind);
        editor.apply();
    }

    /**
     * Replaces both the shared context and the preferences handle. MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    public void init(Context ctx){
        appContext = ctx;
        prefs = getAppContext().getSharedPreferences("familychat", Context.MODE_PRIVATE);
    }


    //-- friend details ------------------------------------------------------------------------------------------

    public void setFriendAlias(String userId, String alias){
        SharedPreferences.Editor editor = prefs.edit();
        // The key joins the prefix directly to the user id with no separator. getFriendAlias
        // builds exactly the same key to read it.
        editor.putString("friend_alias"+userId, alias);
        editor.apply();
    }

    public void setFriendConnected(String userId, boolean connected){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("friend_connected" + userId, connected);
        editor.apply();
    }

    public void setFriendKind(String userId, int kind){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("friend_kind" + userId, kind);
        editor.apply();
    }

    public void setFriendLast(String userId, long last){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("friend_last" + userId, last);
        editor.apply();
    }

    public boolean saveFriendList(ArrayList<String> friendList) {

        try {
            String currentString = ObjectCodec.serialize(friendList);
            String defaultString = ObjectCodec.serialize(emptyStringList());
            // This follows the same compare-then-write rule as setRoomMembers, under the single
            // key "friend_list". If serialization fails, the exception is swallowed and the method
            // returns false.
            if (!currentString.equals(this.prefs.getString("friend_list", defaultString))) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("friend_list", currentString);
                editor.apply();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void setRoomStartAt(String roomId, long timestamp){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("roomstartat_"+roomId, timestamp);
        editor.apply();
    }

    /**
     * Stores the whole Room list as one serialized string under "rooms". It returns true only when
     * that string differs from the stored one, and returns false on any exception.
     */
    public boolean saveRooms(ArrayList<Room> rooms) {

        try {
            String currentString = ObjectCodec.serialize(rooms);
            String defaultString = ObjectCodec.serialize(emptyRoomList());
            if (!currentString.equals(this.prefs.getString("rooms", defaultString))) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("rooms", currentString);
                editor.apply();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean setRoomLinkChildUid(String roomId, String childUid){
        try {
            // This follows the same rule as setRoomLinkDevice: no write and false when the value
            // is unchanged or on error, true after queuing a changed value.
            if (getRoomLinkChildUid(roomId).equals(childUid)) return false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("roomlinkchilduid_"+roomId, childUid);
            editor.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean setRoomLinkSecond(String roomId, String second){
        try {
            // This follows the same unchanged-or-error rule as the other room-link setters, under
            // the key prefix "roomlinksecond_".
            if (getRoomLinkSecond(roomId).equals(second)) return false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("roomlinksecond_"+roomId, second);
            editor.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    //-- getters -------------------------------------------------------------------------------------------------

    public Context getAppContext() {
        // Returns null until init has run once. Afterwards it returns whichever context was passed
        // most recently.
        return appContext;
    }

    public String getFriendAlias(String userId){
        return prefs.getString("friend_alias" + userId,"");
    }

    public boolean isFriendConnected(String userId){
        return prefs.getBoolean("friend_connected" + userId,false);
    }

    public int getFriendKind(String userId){
        return prefs.getInt("friend_kind" + userId,0);
    }

    public ArrayList<String> getFriendList() {

        try{
            String defaultString = ObjectCodec.serialize(emptyStringList());
            // The cast is unchecked, so a stored value with a different element type shows up only
            // when the elements are used. Any failure while reading or deserializing returns a
            // fresh empty list instead of throwing.
            return (ArrayList<String>)ObjectCodec.deserialize(prefs.getString("friend_list", defaultString), emptyStringList());
        } catch (Exception ex){
            return new ArrayList<>();
        }
    }

    public ArrayList<String> emptyStringList(){
        // Each call returns a new list, so the defaults passed to serialize and deserialize are
        // never shared between calls.
        return new ArrayList<>();
    }

    public long getRoomStartAt(String roomId){
        // Returns 0 for a room whose start time was never set.
        return prefs.getLong("roomstartat_"+roomId,0L);
    }

    public ArrayList<Room> getRooms() {
        try{
            String defaultString = ObjectCodec.serialize(emptyRoomList());
            return (ArrayList<Room>)ObjectCodec.deserialize(prefs.getString("rooms", defaultString), emptyRoomList());
        } catch (Exception ex){
            return new ArrayList<>();
        }
    }

    /**
     * Deserializes the full room list on every call and scans it in order, returning the first
     * room whose id matches. It returns null when no room matches or when an exception occurs.
     */
    public Room findRoom(String roomId){
        try {
            ArrayList<Room> rooms = getRooms();
            for (Room room : rooms) {
                // equals is called on the stored room's id, so a room with a null id throws. That
                // exception is caught, and the search ends with null.
                if (room.id.equals(roomId)) return room;
            }
        } catch (Exception ignored) { }
        return null;
    }

    public ArrayList<Room> emptyRoomList(){
        return new ArrayList<>();
    }

    public String getRoomLinkChildUid(String roomId){
        try {
            // The link getters return "" when the key is absent. The setters compare against this,
            // which is how they detect an unchanged value.
            return prefs.getString("roomlinkchilduid_" + roomId, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public String getRoomLinkDevice(String roomId){
        try {
            return prefs.getString("roomlinkdevice_" + roomId, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public String getRoomLinkSecond(String roomId){
        try {
            return prefs.getString("roomlinksecond_" + roomId, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public ArrayList<String> getRoomMembers(String roomId) {

        try{
            String defaultString = ObjectCodec.serialize(new ArrayList<String>());
            // Any read or deserialization failure returns a new empty list rather than an
            // exception.
            return (ArrayList<String>)ObjectCodec.deserialize(prefs.getString("roommembers_"+roomId, defaultString), new ArrayList<String>());
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public String getRoom(String key){
        return prefs.getString("room_"+key,"");
    }

    public String getProfAlias(){
        return prefs.getString("profalias","");
    }

    /**
     * Singleton method to access object.
     */
    public static PrefsStore getInstance(Context context) {
        // init runs on every call, not only the first one, so each caller's context replaces the
        // stored context and preferences handle.
        if (instance == null)
            instance = new PrefsStore();
        instance.init(context);
        return instance;
    }
}
