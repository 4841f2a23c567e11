/*
 * Callbacks AuthManager invokes when its cached Firebase user appears or disappears.
 */
package com.pelrelio.familychatkid.auth;

public interface AuthStateListener {
    public void onSignedIn();
    public void onSignedOut();
}
