/*
 * Work unit that AuthManager.signIn passes to UserSession.runAuthAction.
 */
package com.pelrelio.familychatkid.auth;

public interface AuthAction {
    public void execute();
    public boolean shouldCancel();
}
