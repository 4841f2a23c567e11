/*
 * Keeps live subscriptions to other users' profile nodes (my/<uid>/), mirrors each update into
 * PrefsStore, then tells the registered SyncListeners. One shared ValueEventListener serves all
 * watched references, and userRefs maps each watched uid to its reference so it can be detached
 * later. watchUsers reconciles the watched set with a given list, detaching uids no longer present
 * and attaching new ones, and skips the signed-in user's own uid. addListener or watchUser must
 * run first so that appContext is set for the PrefsStore lookup.
 */
package com.pelrelio.familychatkid.remote;

import android.content.Context;

import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ListenerRegistry {
    private static Vector<SyncListener> listeners = new Vector<SyncListener>();
    private static Context appContext;
    /**
     * Watched uid to its reference; an entry here means valueListener is attached, which prevents
     * a second attachment for the same uid.
     */
    private static HashMap<String,DatabaseReference> userRefs=new HashMap<>();

    /**
     * Shared by every watched reference; the snapshot key names the watched node, which is how
     * each update is filed under the right friend.
     */
    private static ValueEventListener valueListener=new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError firebaseError) {
            try {
                notifyCleared();
            } catch(Exception ex) {}
        }
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                PrefsStore prefs = PrefsStore.getInstance(appContext);
                String key = snapshot.getKey();
                boolean connected=false;
                long last=0;
                // A deleted or empty node resets the alias to empty and the kind to 0, while
                // connected and last stay false and 0, so the friend reads as offline.
                if (snapshot.getValue() != null) {
                    String alias = DatabaseReader.getChildString(snapshot, "na", "");
                    int iKind = DatabaseReader.getChildInt(snapshot, "ki", 0);
                    connected = DatabaseReader.getChildBoolean(snapshot, "cs", false);
                    last = DatabaseReader.getChildLong(snapshot, "on", 0);
                    // atualiza o alias localmente
                    prefs.setFriendAlias(key, alias);
                    prefs.setFriendKind(key, iKind);
                } else {
                    prefs.setFriendAlias(key, "");
                    prefs.setFriendKind(key, 0);
                }
                // atualiza o estado do usuario (online/offline/ultima vez visto)
                prefs.setFriendConnected(key, connected);
                prefs.setFriendLast(key, last);
                // indica aos listeners que um alias foi alterado
                notifyChanged();
            } catch(Exception ex) {
                // Listeners are notified even when writing to PrefsStore fails partway.
                notifyChanged(); }
        }
    };

    /**
     * Called when a watch is cancelled; an exception from one listener ends delivery to the rest.
     */
    private static void notifyCleared() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> enumer = listeners.elements();
                while (enumer.hasMoreElements()) {
                    SyncListener lst = enumer.nextElement();
                    lst.onCleared();
                }
            }
        } catch (Exception ex) {}
    }

    private static void notifyChanged() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener> enumer = listeners.elements();
                while (enumer.hasMoreElements()) {
                    SyncListener lst = enumer.nextElement();
                    lst.onChanged();
                }
            }
        } catch (Exception ex) {}
    }

    public static void addListener(Context ctx,SyncListener listener) {
        try {
            DatabaseReader.init(ctx);
            appContext=ctx.getApplicationContext();
            synchronized (listeners) {
                if (!listeners.contains(listener)) listeners.addElement(listener);
            }
        } catch (Exception ex) {}
    }

    public static void watchUser(Context ctx,String key) {
        try {
            DatabaseReader.init(ctx);
            appContext=ctx.getApplicationContext();
            // The signed-in user's own node is never watched, and a key already watched is
            // ignored.
            if (!key.equals(AuthManager.getUid())) {
                if (!userRefs.containsKey(key)) {
                    DatabaseReference remoteRef = DatabasePaths.userRef(key);
                    remoteRef.addValueEventListener(valueListener);
                    userRefs.put(key, remoteRef);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Example: watching {a, b} and called with [b, c] detaches a, keeps b and attaches c. Removals
     * are collected first because userRefs cannot be modified while its entry set is being
     * iterated.
     */
    public static void watchUsers(Context ctx,ArrayList<String> userKeys) {
        ArrayList<String> toDelete = new ArrayList<>();
        for(Map.Entry<String, DatabaseReference> entry : userRefs.entrySet()) {
            String key=entry.getKey();
            if (userKeys.indexOf(key)<0) toDelete.add(key);
        }

        for(String key : toDelete) {
            unwatchUser(key);
        }

        for(String key : userKeys) {
            if (!key.equals(AuthManager.getUid())) {
                if (!userRefs.containsKey(key))
                    watchUser(ctx, key);
            }
        }
    }

    public static void removeListener(SyncListener listener) {
        try {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        } catch (Exception ex) {}
    }

    /**
     * Detaches valueListener from this uid's reference only and forgets the uid; a key that is not
     * watched does nothing.
     */
    public static void unwatchUser(String key) {
        try {
            if (userRefs.containsKey(key)) {
                userRefs.get(key).removeEventListener(valueListener);
                userRefs.remove(key);
            }
        } catch(Exception ex) {}
    }
}
