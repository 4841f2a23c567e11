/*
 * Keeps one process-wide cache of the Firebase user in static fields and passes sign-in and
 * sign-out events on to registered AuthStateListeners. init or addListener must run first, because
 * they fetch the FirebaseAuth instance that runByAuthState and authStateListener read. Firebase
 * auth changes come in through authStateListener, which is attached to Firebase only while at
 * least one listener is registered. signIn runs an email/password login through UserSession and
 * keeps the signingIn and invalidCredentials flags up to date. Most exceptions are swallowed,
 * which leaves the earlier state in place.
 */
package com.pelrelio.familychatkid.auth;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.Enumeration;
import java.util.Vector;

public class AuthManager {

    /**
     * Set once, from the first init or addListener caller, through getApplicationContext; later
     * calls never replace it.
     */
    private static Context appContext = null;
    private static FirebaseAuth auth = null;
    /**
     * Cached user, refreshed by authStateListener, by init and its token callback, and by
     * runByAuthState; isSignedIn and getUid read only this cache.
     */
    private static FirebaseUser currentUser = null;
    /**
     * Every add, remove and notification locks this Vector, and its size decides whether
     * authStateListener is attached to Firebase.
     */
    private static Vector<AuthStateListener> listeners = new Vector<AuthStateListener>();
    /**
     * Stays false until init has settled the first state, or until signIn forces it true; while
     * false, authStateListener only updates currentUser, so the first notification comes from
     * init's token callback.
     */
    private static boolean ready = false;
    /**
     * True from signIn until success, failure, an exception in execute, or a shouldCancel call
     * clears it.
     */
    private static boolean signingIn = false;
    /**
     * Set only by a FirebaseAuthInvalidCredentialsException failure and cleared only by a
     * successful signIn, so other failures keep the previous value.
     */
    private static boolean invalidCredentials = false;

    private static FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {

        // Runs on each Firebase auth change while attached; it reads the static auth field rather
        // than fAuth, and it forwards to listeners only once ready is true.
        @Override
        public void onAuthStateChanged(FirebaseAuth fAuth) {
            currentUser = auth.getCurrentUser();
            if (!ready) {
                return;
            }
            if (currentUser != null) {
                notifyListenersSignedIn();
            } else {
                notifyListenersSignedOut();
            }
        }
    };

    /**
     * If a user is cached, forces a token refresh with getAccessToken(true) and reports whichever
     * user is present when that task completes; the completion handler runs on success and failure
     * alike. With no user, ready is set at once and no listener is told anything.
     */
    public static void init(Context ctx) {
        try {
            UserSession.init(ctx);
            if (appContext == null) {
                appContext = ctx.getApplicationContext();
            }
            if (auth == null) {
                auth = FirebaseAuth.getInstance();
            }
            currentUser = auth.getCurrentUser();
            if (currentUser != null) {
                auth.getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        currentUser = auth.getCurrentUser();
                        if (currentUser != null) {
                            notifyListenersSignedIn();
                        } else {
                            notifyListenersSignedOut();
                        }
                        // ready is set only after this notification, so auth changes during the
                        // refresh are folded into this one report through the re-read at the top.
                        ready = true;
                    }
                });
            } else {
                ready = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Calls exactly one method of the listener, synchronously, and does not register it; auth must
     * already be set by init or addListener, or this throws NullPointerException.
     */
    public static void runByAuthState(final AuthStateListener listener) {
        currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            listener.onSignedIn();
        } else {
            listener.onSignedOut();
        }
    }

    /**
     * Calls each listener in turn while holding the listeners lock; if one listener throws, the
     * listeners after it are skipped and the exception is dropped.
     */
    private static void notifyListenersSignedIn() {
        try {
            synchronized (listeners) {
                Enumeration<AuthStateListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    e.nextElement().onSignedIn();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Mirrors notifyListenersSignedIn with onSignedOut, with the same lock and the same early stop
     * on an exception.
     */
    private static void notifyListenersSignedOut() {
        try {
            synchronized (listeners) {
                Enumeration<AuthStateListener> e = listeners.elements();
                while (e.hasMoreElements()) {
                    e.nextElement().onSignedOut();
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean isInvalidCredentials() {
        return invalidCredentials;
    }

    /**
     * Reflects the cached user, not a fresh query to Firebase.
     */
    public static boolean isSignedIn() {
        return currentUser != null;
    }

    public static boolean isSigningIn() {
        return signingIn;
    }

    public static boolean hasListeners() {
        return listeners.size() > 0;
    }

    /**
     * Sets ready so that later Firebase changes reach listeners even while init's refresh is
     * pending, and sets signingIn before handing off so isSigningIn is true at once; the login
     * itself happens in execute.
     */
    public static void signIn(Context ctx, final String email, final String password) {
        ready = true;
        signingIn = true;
        UserSession.runAuthAction(ctx, new AuthAction() {
            @Override
            public void execute() {
                try {
                    if (auth == null) {
                        auth = FirebaseAuth.getInstance();
                    }
                    // If a user was already signed in, success notifies listeners directly; if
                    // not, the new user reaches listeners only through authStateListener, which is
                    // attached only while some listener is registered.
                    final boolean signedInBefore = (auth.getCurrentUser() != null);
                    auth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {

                        @Override
                        public void onSuccess(AuthResult authResult) {
                            try {
                                if (signedInBefore) {
                                    notifyListenersSignedIn();
                                }
                            } catch (Exception e) {

                            }
                            invalidCredentials = false;
                            signingIn = false;
                        }
                    }).addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(Exception e) {
                            try {
                                // Only wrong-credential failures set the flag; other failures
                                // leave it unchanged, but they still clear signingIn and notify
                                // signed-out.
                                if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                    invalidCredentials = true;
                                }
                                signingIn = false;
                                notifyListenersSignedOut();
                            } catch (Exception e2) {

                            }
                        }
                    });
                } catch (Exception e) {
                    // If starting the request throws, only signingIn is cleared and no listener is
                    // told.
                    signingIn = false;
                }
            }

            // Returns false every time and clears signingIn whenever it is asked.
            @Override
            public boolean shouldCancel() {
                signingIn = false;
                return false;
            }
        });
    }

    /**
     * Does the same setup as init except the token refresh and the ready flag, then adds the
     * listener unless it is already present; the first listener added attaches authStateListener
     * to Firebase.
     */
    public static void addListener(Context ctx, AuthStateListener listener) {
        try {
            UserSession.init(ctx);
            if (appContext == null) {
                appContext = ctx.getApplicationContext();
            }
            if (auth == null) {
                auth = FirebaseAuth.getInstance();
            }
            synchronized(listeners) {
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);
                    if (listeners.size() == 1) {
                        auth.addAuthStateListener(authStateListener);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detaches authStateListener once the list is empty; removing a listener that is not in the
     * list only repeats that detach when the list is already empty.
     */
    public static void removeListener(AuthStateListener listener) {
        try {
            synchronized(listeners) {
                listeners.remove(listener);
                if (listeners.size() == 0 && auth!=null) {
                    auth.removeAuthStateListener(authStateListener);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the empty string, not null, when no user is cached.
     */
    public static String getUid() {
        if (isSignedIn()) {
            return currentUser.getUid();
        }
        return "";
    }
}
