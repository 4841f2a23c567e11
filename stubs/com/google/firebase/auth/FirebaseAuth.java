// Stand-in for Firebase Auth's FirebaseAuth: a plain in-process e-mail/password sign-in, with no service behind it.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Signs in any well-formed e-mail with any non-empty password, creating the user on first sign-in,
 * and returns tasks already finished; real FirebaseAuth checks both with the service and finishes
 * its tasks later.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");

    // All process-wide state lives here; tests may null this field by reflection to start afresh.
    private static FirebaseAuth instance;

    private final CopyOnWriteArrayList<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new IllegalStateException("No user is signed in"));
        }
        return Tasks.forResult(new GetTokenResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || password == null || password.isEmpty() || !EMAIL.matcher(email.trim()).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The e-mail or password is invalid"));
        }
        synchronized (this) {
            currentUser = new FirebaseUser(uidFor(email));
        }
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
        return Tasks.forResult(new AuthResult());
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    // one stable 28-character uid per e-mail (case-insensitive), like Firebase's uids
    private static String uidFor(String email) {
        try {
            // The uid is derived from the e-mail here, whereas Firebase assigns its own uid.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 28);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
