/*
 * Saves the user's display name remotely under the profile node's na child and then, once that
 * write succeeds, in PrefsStore as well. The outcome is reported through TransferCallback.
 */
package com.pelrelio.familychatkid.remote;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.pelrelio.familychatkid.PrefsStore;

public class RoomListSync extends DatabasePaths {

    // writes the user's display name to the profile node, then keeps it locally
    public static void setDisplayName(final String name, final TransferCallback callback) {
        try {
            DatabaseReference ref = currentUserRef().child("na");
            ref.setValue(name).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    try {
                        // A failure of the local save is swallowed, so onSuccess still fires once
                        // the remote write has succeeded.
                        PrefsStore.getInstance(appContext).setProfAlias(name);
                    } catch (Exception ex) { }
                    callback.onSuccess();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    callback.onFailure();
                }
            });
        } catch (Exception ex) {
            // Errors raised before the write starts also end in onFailure, so the callback hears
            // back even when nothing was written.
            callback.onFailure();
        }
    }
}
