// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a sign-in with a malformed e-mail or an empty password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
