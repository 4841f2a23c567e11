/*
 * Drives the remote-facing classes directly, without opening screens. ListenerRegistry watches a
 * profile into PrefsStore. AvatarCache moves an avatar between Firebase Storage, a file cache and
 * a memory map. AuthManager signs in with a bad and then a derived password, and FriendChatService
 * picks up messages left while it was stopped. The counters heard and succeeded are filled by the
 * listener and callback the tests hand in, and checks follow idle() so queued work has run.
 */
package com.pelrelio.familychatkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.auth.AuthStateListener;
import com.pelrelio.familychatkid.crypto.TokenGenerator;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.familychatkid.remote.ListenerRegistry;
import com.pelrelio.familychatkid.remote.SyncListener;
import com.pelrelio.familychatkid.remote.TransferCallback;
import com.pelrelio.sync.FriendChatService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/** The remote parts through the project's own code, on the stand-ins. */
public class RemoteTest extends AppTest {
    private int heard;
    private int succeeded;

    /**
     * Counts successful transfers only; the tests check succeeded after each upload or delete.
     */
    private final TransferCallback callback = new TransferCallback() {
        @Override
        public void onSuccess() {
            succeeded++;
        }

        @Override
        public boolean onFailure() {
            return false;
        }
    };

    @Test
    public void watchedFriendsProfileReachesPrefsUntilUnwatched() {
        PrefsStore prefs = PrefsStore.getInstance(app);
        // Counts change notifications so the test can see that the registry told its listeners.
        ListenerRegistry.addListener(app, new SyncListener() {
            @Override
            public void onCleared() { }

            @Override
            public void onChanged() {
                heard++;
            }
        });
        ListenerRegistry.watchUser(app, MUM);
        // The profile map's fields land in PrefsStore: na as the alias, ki as the kind (1 here)
        // and cs as the connected flag.
        write("my/" + MUM, map("na", "Mum", "ki", 1L, "cs", true, "on", 42L));
        assertEquals("Mum", prefs.getFriendAlias(MUM));
        assertEquals(1, prefs.getFriendKind(MUM));
        assertTrue(prefs.isFriendConnected(MUM));
        assertTrue(heard > 0);

        // Once unwatched, later writes no longer reach the stored alias.
        ListenerRegistry.unwatchUser(MUM);
        write("my/" + MUM + "/na", "Mother");
        assertEquals("Mum", prefs.getFriendAlias(MUM));
    }

    @Test
    public void uploadedAvatarComesBackFromStorageUntilDeleted() throws Exception {
        Robolectric.buildService(FriendChatService.class).create();
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        AvatarCache.uploadImage(MUM, true, picture, callback);
        idle();
        assertEquals(1, succeeded);

        assertNull(AvatarCache.getDrawable(app, MUM, true, true)); // downloads into the file cache
        idle();
        AvatarCache.getDrawable(app, MUM, true, false); // loads it into memory, as a listener's refresh does
        idle();
        // A third call finds the bitmap in memory; (16, 16) is the centre of the 32x32 blue
        // square.
        BitmapDrawable cached = (BitmapDrawable) AvatarCache.getDrawable(app, MUM, true, false);
        assertNotNull(cached);
        assertEquals(Color.BLUE, cached.getBitmap().getPixel(16, 16));

        // the cached files go while the app is not running: the next start downloads the avatar again
        AvatarCache.clearAll();
        // The memory map is a private static field, so it is reached by reflection and read with
        // get(null); emptying it as well as the files models a fresh process.
        Field memory = AvatarCache.class.getDeclaredField("drawableCache");
        memory.setAccessible(true);
        ((Map<?, ?>) memory.get(null)).clear();
        // As before, the first call only starts the download and the second loads it into memory.
        assertNull(AvatarCache.getDrawable(app, MUM, true, false));
        idle();
        AvatarCache.getDrawable(app, MUM, true, false);
        idle();
        assertNotNull(AvatarCache.getDrawable(app, MUM, true, false));

        AvatarCache.deleteRemote(MUM, true, callback);
        idle();
        // The delete reports success too, after which no cached file is left and the avatar is not
        // marked stale.
        assertEquals(2, succeeded);
        assertNull(AvatarCache.getCachedFile(MUM));
        assertFalse(AvatarCache.isStale(app, MUM));

        // a picture kept only on this phone goes once storage answers that it has none
        AvatarCache.saveBitmap(app, MUM, picture);
        assertNotNull(AvatarCache.getCachedFile(MUM));
        // With a true last argument the call asks storage; finding no remote avatar, it removes
        // the local file.
        AvatarCache.getDrawable(app, MUM, true, true);
        idle();
        assertNull(AvatarCache.getCachedFile(MUM));
    }

    @Test
    public void signInWithABadPasswordEndsSignedOut() {
        final int[] signedOut = new int[1];
        final int[] signedIn = new int[1];
        AuthStateListener listener = new AuthStateListener() {
            @Override
            public void onSignedIn() {
                signedIn[0]++;
            }

            @Override
            public void onSignedOut() {
                signedOut[0]++;
            }
        };
        AuthManager.addListener(app, listener);
        // Registering the same listener twice must still yield one callback per event, which the
        // counts of 1 below check.
        AuthManager.addListener(app, listener); // registered again, as a screen that comes back does
        idle();
        // Callbacks raised by registering are cleared so only the sign-in's outcome is counted.
        signedOut[0] = 0;
        AuthManager.signIn(app, "x1001@familychat.kid", "");
        idle();
        assertTrue(AuthManager.isInvalidCredentials());
        assertFalse(AuthManager.isSignedIn());
        assertFalse(AuthManager.isSigningIn());
        assertEquals(1, signedOut[0]);

        // The password derived from the serial signs in and clears the invalid-credentials flag.
        AuthManager.signIn(app, "x1001@familychat.kid", TokenGenerator.deriveToken("x1001"));
        idle();
        assertTrue(AuthManager.isSignedIn());
        assertFalse(AuthManager.isInvalidCredentials());
        assertEquals(1, signedIn[0]);
    }

    @Test
    public void aStoppedServiceLeavesNewMessagesToTheNextOne() {
        startApp();
        family();
        // Destroying the service clears its instance and writes the user's cs flag as false.
        serviceController.destroy();
        assertNull(FriendChatService.getInstance(app));
        assertEquals(false, read("my/" + kid + "/cs"));
        deliver("m1", MUM, MUM, "hi", 1000L);
        assertNotNull(read("mn/" + kid + "/ms/m1"));
        Robolectric.buildService(FriendChatService.class).create();
        idle();
        // A new service, once created, takes the waiting message and removes it from the node.
        assertNull(read("mn/" + kid + "/ms/m1"));
    }
}
