package com.pelrelio.familychatkid.remote;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.google.firebase.database.e_2;
import com.google.firebase.database.h;

public class DatabasePaths extends DatabaseReader {
    public static e_2 currentUserRef() {
        return userRef(AuthManager.getUid());
    }

    public static e_2 dataRef(String uid) {
        return h.b()
                .d()
                .v("mn")
                .v(uid)
                .v("da");
    }

    public static e_2 statusRef(String uid) {
        return h.b()
                .d()
                .v("mn")
                .v(uid)
                .v("ms");
    }

    public static e_2 userRef(String uid) {
        return h.b().d().v("my/" + uid + "/");
    }

    public static String currentUserPath() {
        return pathFor(AuthManager.getUid());
    }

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
