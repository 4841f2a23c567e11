// Stand-in for Firebase Auth's GetTokenResult: the result of a successful getAccessToken (nothing in it is read).
package com.google.firebase.auth;

public class GetTokenResult {

    GetTokenResult() {
    }
}
