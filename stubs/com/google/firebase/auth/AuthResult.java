// Stand-in for Firebase Auth's AuthResult: the result of a successful sign-in (nothing in it is read).
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
