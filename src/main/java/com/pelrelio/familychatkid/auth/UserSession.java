/*
 * Runs an auth action at once when the device has a connected network, and otherwise retries it on
 * the main thread every three seconds until it runs or the action asks to cancel. The application
 * context is captured once by init and reused for each connectivity check and retry.
 */
package com.pelrelio.familychatkid.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UserSession {
    // wait before trying an action again when offline
    private static final long RETRY_DELAY = 3000;

    private static Context appContext = null;
    private static Handler handler = null;

    public static void init(Context ctx) {
        try {
            if (appContext == null) {
                // The application context is stored rather than the caller's context, and it is
                // set only on the first call.
                appContext = ctx.getApplicationContext();
            }
        } catch (Exception ex) { }
    }

    private static boolean isConnected(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline, and so does
            // any exception; each of these leads to a retry.
            return info != null && info.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    public static void runAuthAction(final Context ctx, final AuthAction action) {
        try {
            init(ctx);
            final Context context = (appContext != null) ? appContext : ctx;
            if (isConnected(context)) {
                action.execute();
                return;
            }
            // offline: try again later unless the action gives up
            if (action.shouldCancel()) {
                return;
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runAuthAction(context, action);
                }
            }, RETRY_DELAY);
        } catch (Exception ex) { }
    }
}
