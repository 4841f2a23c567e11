/*
 * Holds one chat message: its room, message id, sender, text, client timestamp, server time,
 * per-user reader states and attachment names. It converts the reader map and the attachment array
 * to and from comma-separated strings for storage. Reader states are kept as decimal strings of
 * the STATE_ constants and are parsed back when getStateReader works out what a given user should
 * see. A timeserver of 0 marks a message the server has not stamped yet, which both getStateReader
 * overloads report as STATE_SEND_WAIT. equals and hashCode compare the message id alone.
 */
package com.pelrelio.familychatkid.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Message {

    // state of sent message
    public static final int STATE_SEND_WAIT = 0;
    /**
     * Values 0 and 1 describe the sender's side and values 2 and 3 a recipient's side. These are
     * the numbers stored as text in stateReader.
     */
    public static final int STATE_SEND_DONE = 1;

    // state of received message
    public static final int STATE_RECEIVED_NOREAD = 2;
    public static final int STATE_RECEIVED_READ = 3;

    public String idRoom;
    public String idMsg;
    public String idSender;
    public String text;
    public long timestamp;
    public long timeserver;
    /**
     * Maps a user id to a state number held as text, for example "u1" -> "3".
     */
    public HashMap<String, String> stateReader;
    public String[] attach;

    public Message(){
        this.idRoom="";
        this.idMsg="";
        this.idSender="";
        this.text="";
        this.timestamp=0;
        this.timeserver=0;
        this.stateReader = new HashMap<String, String>();
        // Every constructor starts with an empty reader map and an empty attachment array, so
        // neither field is null after construction.
        this.attach = new String[0];
    }

    public Message(String idRoom){
        this.idRoom=idRoom;
        this.idMsg="";
        this.idSender="";
        this.text="";
        this.timestamp=0;
        this.timeserver=0;
        this.stateReader = new HashMap<String, String>();
        this.attach = new String[0];
    }

    public Message(String idRoom, String idMsg, String idSender, String text, long timestamp, Map<String, Integer> stateReader, String[] attach, long timeserver) {
        this.idRoom=idRoom;
        this.idMsg=idMsg;
        this.idSender=idSender;
        this.text=text;
        this.timestamp=timestamp;
        this.timeserver=timeserver;
        // Each Integer state is converted to its decimal string. Both stateReader and attach are
        // iterated, so neither argument may be null.
        this.stateReader = new HashMap<String, String>();
        for (Map.Entry<String, Integer> entry : stateReader.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            this.stateReader.put(key,value);
        }
        // The attachments are copied into a new array, so later changes to the caller's array do
        // not reach this message.
        this.attach = new String[attach.length];
        for(int a = 0 ; a < attach.length ; a++) {
            this.attach[a] = attach[a];
        }
    }

    public static String getAttach(String[] attach){
        String ret = "";
        for(String val : attach) {
            // The comma check looks at the text built so far, so a leading empty value adds no
            // separator: ["", "x"] gives "x".
            if (!ret.equals("")) ret+=",";
            ret+=val;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Message)) return false;
        Message message = (Message)obj;
        // Two messages with the same id are equal even if their text or state differs. This
        // matches the id primary key in MessageDb.
        return (this.idMsg == null ? message.idMsg == null : this.idMsg.equals(message.idMsg));
    }

    @Override
    public int hashCode(){
        return (this.idMsg == null ? 0 : this.idMsg.hashCode());
    }

    public String getReaderAsString(){
        String string = "";
        for (Map.Entry<String, String> entry : stateReader.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!string.equals("")) string+=",";
            // Produces "key=value" pairs joined by commas, for example "a=2,b=3". HashMap
            // iteration order is not fixed, so the pair order can vary between calls.
            string+=key+"="+value;
        }
        return string;
    }

    public int getStateReader(String currentUser){
        if (timeserver==0) return STATE_SEND_WAIT;
        // The sender always sees their own confirmed message as read. A recipient gets their
        // stored state, or STATE_SEND_DONE when none is stored. Integer.parseInt throws if the
        // stored text is not a number.
        if (idSender.equals(currentUser))
            return STATE_RECEIVED_READ;
        else {
            if (stateReader.containsKey(currentUser)) {
                String val = stateReader.get(currentUser);
                return Integer.parseInt(val);
            } else {
                return STATE_SEND_DONE;
            }
        }
    }

    public int getStateReader(ArrayList<String> members, String currentUser){

        if (timeserver==0) return STATE_SEND_WAIT;

        // From the sender's side, members are counted as read or unread. Values other than 2 and 3
        // count as neither.
        if (idSender.equals(currentUser)){

            int cntRead=0, cntUnread=0;

            for(String user : members)
            {
                if (!stateReader.containsKey(user)) {
                    // Counting stops at the first member with no entry. For example, with members
                    // [a, b] and states {a=3}, cntRead is 1, which differs from the size of 2, so
                    // the result is STATE_SEND_DONE.
                    break;
                }
                int val = Integer.valueOf(stateReader.get(user));
                switch (val){
                    case STATE_RECEIVED_NOREAD:
                        cntUnread++;
                        break;
                    case STATE_RECEIVED_READ:
                        cntRead++;
                        break;
                }
            }

            // With states {a=3, b=3}, both members count as read and the result is
            // STATE_RECEIVED_READ. An empty member list gives 0 == 0, so it also returns read.
            if (cntRead == members.size()){
                return STATE_RECEIVED_READ;
            } else if (cntUnread == members.size()) {
                return STATE_RECEIVED_NOREAD;
            } else {
                return STATE_SEND_DONE;
            }

        } else {
            if (stateReader.containsKey(currentUser)) {
                String val = stateReader.get(currentUser);
                return Integer.parseInt(val);
            } else {
                return STATE_SEND_DONE;
            }
        }
    }

    public void setAttach(String attach){
        // This is the inverse of getAttach: "" gives an empty array and "a,b" gives [a, b].
        // String.split drops trailing empty strings, so "a," gives [a].
        this.attach = attach.equals("") ? new String[0] : attach.split(",");
    }


    public void setReader(String key, int value){
        stateReader.put(key, String.valueOf(value));
    }

    public void setReader(Map<String, String> states){
        // Clears the existing map and copies the entries in, so the message keeps its own map
        // rather than holding the caller's.
        stateReader.clear();
        for (Map.Entry<String, String> entry : states.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            this.stateReader.put(key,value);
        }
    }

    public void setReaderFromString(String states){
        // Replaces the map with a new one before parsing, and leaves it empty for blank input.
        // Each comma-separated part must contain "=", for example "a=2,b=3", or indexing
        // slstValue[1] throws.
        stateReader=new HashMap<String, String>();
        if (states.trim().equals("")) return;
        String[] slstStates = states.split(",");
        for(String val : slstStates) {
            String[] slstValue = val.split("=");
            stateReader.put(slstValue[0], slstValue[1]);
        }
    }

    public boolean validMessage(){
        try {
            // timeserver is not checked, so a message still waiting for the server can be valid,
            // but a client timestamp of 0 makes it invalid.
            boolean retval = (this.idSender != null)
                    && (this.idRoom != null)
                    && (this.stateReader != null)
                    && (this.timestamp != 0)
                    && (this.idMsg != null)
                    && (this.text != null);
            if (retval) retval = !this.idSender.equals("");
            return retval;
        } catch (Exception ex){
            return false;
        }
    }
}
