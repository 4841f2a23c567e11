/*
 * Builds Firebase Realtime Database locations for a user: the profile node my/<uid>/ and, under
 * mn/<uid>, the da and ms children, both as references and as path strings. currentUserRef and
 * currentUserPath apply these to the signed-in uid from AuthManager, and pathFor simply returns
 * pathOfUser.
 */
package com.pelrelio.familychatkid.remote;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DatabasePaths extends DatabaseReader {
    public static DatabaseReference currentUserRef() {
        return userRef(AuthManager.getUid());
    }

    public static DatabaseReference dataRef(String uid) {
        return FirebaseDatabase.getInstance()
                .getReference()
                .child("mn")
                .child(uid)
                .child("da");
    }

    public static DatabaseReference statusRef(String uid) {
        return FirebaseDatabase.getInstance()
                .getReference()
                .child("mn")
                .child(uid)
                .child("ms");
    }

    public static DatabaseReference userRef(String uid) {
        return FirebaseDatabase.getInstance().getReference().child("my/" + uid + "/");
    }

    public static String currentUserPath() {
        return pathFor(AuthManager.getUid());
    }

    /**
     * String form of the parent node of dataRef and statusRef, ending in a slash.
     */
    public static String dataPath(String uid) {
        return "mn/" + uid + "/";
    }

    public static String pathOfUser(String uid) {
        return "my/" + uid + "/";
    }

    public static String pathFor(String uid) {
        return pathOfUser(uid);
    }
}
