/*
 * Keeps the signed-in user's rooms, profile and incoming messages in step with the Realtime
 * Database while the service runs, and caches each room's messages in memory on top of MessageDb.
 * Signing in calls startSync, which attaches three value listeners and resends pending messages;
 * stopSync detaches them and marks the user offline. deliver writes each outgoing message into
 * every member's inbox node, and receivers answer by writing their reader state into the sender's
 * copy, which the sender's inbox listener folds back into its local message. Screens register
 * ChatStateListener callbacks and are notified after each change. Static fields expose the running
 * instance, the open room and a shared worker thread.
 */
package com.pelrelio.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelrelio.familychatkid.DeviceSerial;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.auth.AuthStateListener;
import com.pelrelio.familychatkid.crypto.TokenGenerator;
import com.pelrelio.familychatkid.model.Message;
import com.pelrelio.familychatkid.model.MessageDb;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.ChatStateListener;
import com.pelrelio.familychatkid.remote.DatabasePaths;
import com.pelrelio.familychatkid.remote.DatabaseReader;
import com.pelrelio.familychatkid.remote.ListenerRegistry;
import com.pelrelio.familychatkid.remote.SyncListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

/**
 * FriendChatService -> the sync service the whole app runs through.
 *
 * Remote layout (Realtime Database), shared with the family's other phones:
 *   my/{uid}              na (name), ki (kind), cs (connected), on (last time seen)
 *   mn/{uid}/da/{room}    a room of this user, written by the family's admin phone: na (name),
 *                         ki (Room.KIND_USER or KIND_GROUP), ad (admin), me/{uid}: true (members, this user too);
 *                         a private room's id is the other user's uid
 *   mn/{uid}/ms/{msgId}   a message delivered to this user: ro (its room as this user sees it), se (sender),
 *                         tx (text), ti (timestamp), sv (delivery time), re/{uid}: reader state (Message.STATE_*);
 *                         the sender keeps its own copy, where the others write their reader state;
 *                         a received copy is taken into MessageDb and removed
 */
public class FriendChatService extends Service implements SyncListener {

    /**
     * Set in onCreate and cleared in onDestroy; startService starts the service only while this is
     * null, and static helpers such as getUnreadCount read through it.
     */
    private static FriendChatService instance = null;
    private static Context appContext = null;
    /**
     * The room whose chat is open; a message that arrives for it is stored as read rather than
     * unread.
     */
    private static String activeRoomId = null;
    /**
     * Created lazily by ensureWorkerThread and created again if the thread has died.
     */
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A Vector, iterated through array snapshots in the notify methods, so a listener can remove
     * itself during a callback.
     */
    private final Vector<ChatStateListener> listeners = new Vector<ChatStateListener>();
    // each room's messages, read once from MessageDb; the chat keeps these very objects
    private final HashMap<String, ArrayList<Message>> roomMessages = new HashMap<String, ArrayList<Message>>();
    /**
     * roomsRef also marks whether sync is running: startSync and stopSync both test it.
     */
    private DatabaseReference roomsRef = null;
    private DatabaseReference profileRef = null;
    private DatabaseReference inboxRef = null;

    /**
     * Sign-in starts the remote sync; sign-out starts a new sign-in attempt through
     * ensureLoggedIn.
     */
    private AuthStateListener authListener = new AuthStateListener() {
        @Override
        public void onSignedIn() {
            startSync();
        }

        @Override
        public void onSignedOut() {
            ensureLoggedIn();
        }
    };

    // the user's rooms, from the family's admin phone
    private ValueEventListener roomsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                PrefsStore prefs = PrefsStore.getInstance(appContext);
                ArrayList<Room> rooms = new ArrayList<Room>();
                ArrayList<String> roomIds = new ArrayList<String>();
                // Collects every member uid across all rooms except this user's, each only once;
                // for example, rooms {kid, mum} and {kid, mum, sis} give [mum, sis].
                ArrayList<String> friends = new ArrayList<String>();
                for (DataSnapshot item : snapshot.getChildren()) {
                    // The room name is not passed to Room here; it is stored separately below
                    // through prefs.setRoom.
                    Room room = new Room(item.getKey(), DatabaseReader.getChildBoolean(item, "ad", false),
                            DatabaseReader.getChildInt(item, "ki", Room.KIND_USER));
                    ArrayList<String> members = new ArrayList<String>();
                    for (DataSnapshot member : item.child("me").getChildren()) {
                        members.add(member.getKey());
                        if (!friends.contains(member.getKey()) && !member.getKey().equals(AuthManager.getUid())) {
                            friends.add(member.getKey());
                        }
                    }
                    rooms.add(room);
                    roomIds.add(room.id);
                    prefs.setRoom(room.id, DatabaseReader.getChildString(item, "na", ""));
                    prefs.setRoomMembers(room.id, members);
                }
                // a room that goes loses its messages
                for (Room old : prefs.getRooms()) {
                    if (!roomIds.contains(old.id)) {
                        MessageDb.getInstance(appContext).deleteRoomMessages(appContext, old.id);
                        // Dropping the cached list makes the next getMessagesForRoom read
                        // MessageDb again.
                        roomMessages.remove(old.id);
                        notifyRoomChanged(old.id);
                    }
                }
                prefs.saveRooms(rooms);
                prefs.saveFriendList(friends);
                // The names and presence of all friends are watched from here on; stopSync later
                // resets this to an empty list.
                ListenerRegistry.watchUsers(appContext, friends);
                notifyUpdated();
            } catch (Exception ex) { }
        }

        @Override
        public void onCancelled(DatabaseError error) { }
    };

    // the user's own name and kind
    private ValueEventListener profileListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                PrefsStore prefs = PrefsStore.getInstance(appContext);
                // A missing na or ki falls back to an empty name and to kind 0.
                prefs.setProfAlias(DatabaseReader.getChildString(snapshot, "na", ""));
                prefs.setProfKind(DatabaseReader.getChildInt(snapshot, "ki", 0));
            } catch (Exception ex) { }
        }

        @Override
        public void onCancelled(DatabaseError error) { }
    };

    // messages delivered to this user, and the reader states of its own copies
    private ValueEventListener inboxListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Own copies stay in the inbox, so every snapshot repeats them; the checks below keep
            // them from being stored or announced again.
            String uid = AuthManager.getUid();
            for (DataSnapshot item : snapshot.getChildren()) {
                // Each item has its own try, so one malformed message is skipped without stopping
                // the others.
                try {
                    Message msg = new Message(DatabaseReader.getChildString(item, "ro", ""));
                    msg.idMsg = item.getKey();
                    msg.idSender = DatabaseReader.getChildString(item, "se", "");
                    msg.text = DatabaseReader.getChildString(item, "tx", "");
                    msg.timestamp = DatabaseReader.getChildLong(item, "ti", 0);
                    msg.timeserver = DatabaseReader.getChildLong(item, "sv", 0);
                    for (DataSnapshot reader : item.child("re").getChildren()) {
                        // Reader states are kept as strings, exactly as they are read from the
                        // database.
                        msg.stateReader.put(reader.getKey(), reader.getValue().toString());
                    }
                    // For an own copy, only the reader states written by other members can have
                    // changed.
                    if (msg.idSender.equals(uid)) {
                        ArrayList<Message> local = getMessagesForRoom(msg.idRoom);
                        int idx = local.indexOf(msg);
                        // Skips the write and the notification when nothing changed, because every
                        // inbox change hands over all own copies again.
                        if (idx >= 0 && !local.get(idx).stateReader.equals(msg.stateReader)) {
                            local.get(idx).timeserver = msg.timeserver;
                            local.get(idx).setReader(msg.stateReader);
                            MessageDb.getInstance(appContext).updateMessageTimeserverAndReaders(msg);
                            notifyCleared();
                        }
                    } else {
                        // A message for the open room counts as read on arrival.
                        int state = msg.idRoom.equals(activeRoomId) ? Message.STATE_RECEIVED_READ : Message.STATE_RECEIVED_NOREAD;
                        msg.setReader(uid, state);
                        ArrayList<Message> local = getMessagesForRoom(msg.idRoom);
                        // Prevents a duplicate when the same message is seen again before the
                        // removal below takes effect.
                        if (!local.contains(msg)) local.add(msg);
                        MessageDb.getInstance(appContext).addMessage(msg);
                        sendReaderState(msg, state);
                        // Removing the received copy fires this listener again, and on that pass
                        // the message is no longer listed.
                        inboxRef.child(msg.idMsg).setValue(null);
                        notifyRoomChanged(msg.idRoom);
                    }
                } catch (Exception ex) { }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) { }
    };

    //-- service -------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        try {
            ListenerRegistry.addListener(this, this);
            AuthManager.addListener(this, authListener);
            AuthManager.runByAuthState(authListener);
        } catch (Exception ex) { }
    }

    @Override
    public void onDestroy() {
        try {
            // Sync stops while the auth listener is still attached, and clearInstance comes last
            // so that a later startService can create the service again.
            stopSync();
            AuthManager.removeListener(authListener);
            ListenerRegistry.removeListener(this);
        } catch (Exception ex) { }
        clearInstance();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding returns no interface.
        return null;
    }

    /**
     * Returns null until onCreate has run and again after onDestroy.
     */
    public static FriendChatService getInstance(Context ctx) {
        return instance;
    }

    public static void startService(Context ctx) {
        try {
            if (instance == null) {
                ctx.startService(new Intent(ctx, FriendChatService.class));
            }
        } catch (Exception ex) { }
    }

    public static void scheduleSync(Context ctx) {
        startService(ctx);
    }

    public static void clearInstance() {
        instance = null;
    }

    // marks the user offline and stops the remote listeners
    public static void stopNetworkMonitoring(Context ctx) {
        try {
            if (instance != null) {
                instance.stopSync();
            }
        } catch (Exception ex) { }
    }

    /**
     *  ensureLoggedIn -> signs the phone in with the account the family made
     *                    for its serial; false once the credentials are refused
     */
    public boolean ensureLoggedIn() {
        try {
            // Once the credentials have been refused, no further sign-in is tried.
            if (AuthManager.isInvalidCredentials()) return false;
            // Avoids starting a second sign-in while one is already under way.
            if (!AuthManager.isSignedIn() && !AuthManager.isSigningIn()) {
                String serial = DeviceSerial.getSerial(this);
                // Both the account's email and its password come from the device serial.
                AuthManager.signIn(this, serial + "@familychat.kid", TokenGenerator.deriveToken(serial));
            }
        } catch (Exception ex) { }
        // Any failure inside is swallowed, so the result is true whenever the credentials weren't
        // refused, even if no sign-in started.
        return true;
    }

    private void startSync() {
        try {
            // If sync is already running, a second sign-in event must not attach the listeners
            // twice.
            if (roomsRef != null) return;
            String uid = AuthManager.getUid();
            roomsRef = DatabasePaths.dataRef(uid);
            roomsRef.addValueEventListener(roomsListener);
            profileRef = DatabasePaths.currentUserRef();
            profileRef.addValueEventListener(profileListener);
            inboxRef = DatabasePaths.statusRef(uid);
            inboxRef.addValueEventListener(inboxListener);
            // Writes cs=true and a last-seen time to the user's profile node.
            setConnected(true);
            // messages kept while the service wasn't running
            for (Message msg : MessageDb.getInstance(this).getPendingMessages(this)) {
                // Each pending message is matched to the cached list, so deliver updates the very
                // object the chat already shows.
                ArrayList<Message> local = getMessagesForRoom(msg.idRoom);
                int idx = local.indexOf(msg);
                deliver(idx >= 0 ? local.get(idx) : msg);
            }
        } catch (Exception ex) { }
    }

    private void stopSync() {
        try {
            // There is nothing to undo when sync never started or has already stopped.
            if (roomsRef == null) return;
            // The user is marked offline first, on the same profile node that setConnected(true)
            // wrote.
            setConnected(false);
            roomsRef.removeEventListener(roomsListener);
            profileRef.removeEventListener(profileListener);
            inboxRef.removeEventListener(inboxListener);
            // Clearing roomsRef lets a later startSync run again.
            roomsRef = null;
            ListenerRegistry.watchUsers(this, new ArrayList<String>());
        } catch (Exception ex) { }
    }

    private void setConnected(boolean connected) {
        DatabasePaths.currentUserRef().child("cs").setValue(connected);
        // The on value is the device clock in milliseconds, not a server time.
        DatabasePaths.currentUserRef().child("on").setValue(System.currentTimeMillis());
    }

    //-- rooms ---------------------------------------------------------------------------------------------------

    public ArrayList<Room> getRooms() {
        return PrefsStore.getInstance(this).getRooms();
    }

    // keeps the names and presence of the room's members fresh
    public void watchMembers(String room) {
        // Members come from what roomsListener last stored in PrefsStore, and this user is among
        // them.
        for (String member : PrefsStore.getInstance(this).getRoomMembers(room)) {
            ListenerRegistry.watchUser(this, member);
        }
    }

    //-- messages ------------------------------------------------------------------------------------------------

    public ArrayList<Message> getMessagesForRoom(String room) {
        // Loads each room once and returns the same list object every time, so callers that add to
        // it change the cache.
        ArrayList<Message> list = roomMessages.get(room);
        if (list == null) {
            list = MessageDb.getInstance(this).getRoomMessages(this, room).get(room);
            // A room with no stored messages gets an empty list, which is cached too, so MessageDb
            // isn't asked again.
            if (list == null) list = new ArrayList<Message>();
            roomMessages.put(room, list);
        }
        return list;
    }

    // keeps a message as pending, to be sent once signed in
    public static void storeMessage(Context ctx, Message msg) {
        try {
            // An empty id gets a random UUID, so the message has a key for its inbox nodes and for
            // later matching.
            if (msg.idMsg.equals("")) msg.idMsg = UUID.randomUUID().toString();
            MessageDb.getInstance(ctx).addMessage(msg);
        } catch (Exception ex) { }
    }

    public void sendMessage(Message msg) {
        try {
            // The cache and the screen are updated before the network write, so the message
            // appears at once; deliver later fills in the delivery time.
            getMessagesForRoom(msg.idRoom).add(msg);
            storeMessage(this, msg);
            notifyRoomChanged(msg.idRoom);
            deliver(msg);
        } catch (Exception ex) { }
    }

    // writes the message to every member's messages node, then records the delivery time
    private void deliver(final Message msg) {
        // Captured once, so every member's copy and the local message share the same sv value.
        final long sent = System.currentTimeMillis();
        PrefsStore prefs = PrefsStore.getInstance(this);
        // May be null for an unknown room, and then every copy keeps the sender's room id.
        Room room = prefs.findRoom(msg.idRoom);
        ArrayList<Task<Void>> writes = new ArrayList<Task<Void>>();
        for (String member : prefs.getRoomMembers(msg.idRoom)) {
            HashMap<String, Object> value = new HashMap<String, Object>();
            // in a private room the other user sees the room under the sender's uid
            boolean privateCopy = room != null && room.kind == Room.KIND_USER && !member.equals(msg.idSender);
            value.put("ro", privateCopy ? msg.idSender : msg.idRoom);
            value.put("se", msg.idSender);
            value.put("tx", msg.text);
            value.put("ti", msg.timestamp);
            value.put("sv", sent);
            // The reader map is copied, so later changes to msg don't alter the value being
            // written.
            value.put("re", new HashMap<String, Object>(msg.stateReader));
            // Members include the sender, so the sender also gets a copy, the one that receivers
            // later write their reader states into.
            writes.add(DatabasePaths.statusRef(member).child(msg.idMsg).setValue(value));
        }
        // The delivery time is recorded locally only after every member write has succeeded.
        Tasks.whenAll(writes).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                try {
                    msg.timeserver = sent;
                    MessageDb.getInstance(appContext).updateMessageTimeserverAndReaders(msg);
                    notifyRoomChanged(msg.idRoom);
                } catch (Exception ex) { }
            }
        });
    }

    // tells the sender how far this user has read its message
    private void sendReaderState(Message msg, int state) {
        // Writes into the sender's own inbox copy, where the sender's inboxListener picks the
        // state up.
        DatabasePaths.statusRef(msg.idSender).child(msg.idMsg).child("re").child(AuthManager.getUid())
                .setValue(String.valueOf(state));
    }

    public void markRoomRead(Context ctx, String room) {
        try {
            boolean changed = false;
            for (Message msg : getMessagesForRoom(room)) {
                // Only received-unread messages change; own messages and messages already read are
                // left as they are.
                if (msg.getStateReader(AuthManager.getUid()) == Message.STATE_RECEIVED_NOREAD) {
                    msg.setReader(AuthManager.getUid(), Message.STATE_RECEIVED_READ);
                    MessageDb.getInstance(ctx).updateMessageTimeserverAndReaders(msg);
                    sendReaderState(msg, Message.STATE_RECEIVED_READ);
                    changed = true;
                }
            }
            // Sends a single notification for the whole room, not one per message.
            if (changed) notifyCleared();
        } catch (Exception ex) { }
    }

    // unread received messages of the room
    public static int getUnreadCount(String room) {
        int count = 0;
        try {
            // With no running instance this throws inside the try, and the count stays 0.
            for (Message msg : instance.getMessagesForRoom(room)) {
                if (msg.getStateReader(AuthManager.getUid()) == Message.STATE_RECEIVED_NOREAD) count++;
            }
        } catch (Exception ex) { }
        return count;
    }

    public static void setActiveRoomId(String room) {
        activeRoomId = room;
    }

    public static String getActiveRoomId() {
        return activeRoomId;
    }

    public static String formatTime(Timestamp time) {
        // Today is decided by comparing yyyyMMdd strings in the default time zone: a time from
        // today prints as hours and minutes only, while any other day adds day/month/year.
        String day = new SimpleDateFormat("yyyyMMdd").format(time);
        boolean today = day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "dd/MM/yyyy HH:mm").format(time);
    }

    //-- listeners -----------------------------------------------------------------------------------------------

    public void addListener(ChatStateListener listener, String room) {
        synchronized (listeners) {
            // A listener that is already registered is not added twice.
            if (!listeners.contains(listener)) listeners.addElement(listener);
        }
    }

    public void removeListener(ChatStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyCleared() {
        // Iterating over an array copy lets a listener add or remove listeners during the
        // callback.
        for (ChatStateListener listener : listeners.toArray(new ChatStateListener[0])) listener.onCleared();
    }

    private void notifyUpdated() {
        for (ChatStateListener listener : listeners.toArray(new ChatStateListener[0])) listener.onUpdated();
    }

    private void notifyRoomChanged(String room) {
        for (ChatStateListener listener : listeners.toArray(new ChatStateListener[0])) listener.onRoomChanged(room);
    }

    // ListenerRegistry: names and presence of the friends
    @Override
    public void onChanged() {
        // A change to friend names or presence from ListenerRegistry is passed on to the chat
        // listeners as a general update.
        notifyUpdated();
    }

    @Override
    public void onCleared() {
        notifyCleared();
    }

    //-- workers -------------------------------------------------------------------------------------------------

    // one background thread, for AvatarCache
    public static synchronized void ensureWorkerThread() {
        // Created on first use and again if the thread has died; the method is synchronized so
        // concurrent callers can't start two threads.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("FriendChatWorker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public static void postToWorker(Runnable task, long delay) {
        ensureWorkerThread();
        // The delay is in milliseconds, and the task runs on the worker thread.
        workerHandler.postDelayed(task, delay);
    }

    public void postDelayed(Runnable task, long delay) {
        // Runs the task on the main thread after the delay.
        handler.postDelayed(task, delay);
    }
}
