/*
 * Base for Robolectric app tests. Before each test it resets the mutable static state of the app's
 * classes and the Firebase entry points. It also offers helpers to start the app with a given
 * device serial, play the family's other phones by writing to the database, read values back,
 * advance fake time and inspect the screen.
 */
package com.pelrelio.familychatkid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.auth.UserSession;
import com.pelrelio.familychatkid.model.MessageDb;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.familychatkid.remote.DatabaseReader;
import com.pelrelio.familychatkid.remote.ListenerRegistry;
import com.pelrelio.sync.FriendChatService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone (Robolectric), a fresh process for each test, and the family's other phones played through the stand-in database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Uids of the other family members, used as profile keys and, for Mum, also as the private
     * room's id.
     */
    protected static final String MUM = "mum-uid";
    protected static final String SIS = "sis-uid";

    protected Application app;
    protected MainChatActivity activity;
    /**
     * The uid this phone signed in with, read once startApp has let sign-in run.
     */
    protected String kid;
    protected ServiceController<FriendChatService> serviceController;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests: a real phone would start a new process
        for (Class<?> c : new Class<?>[] {AuthManager.class, UserSession.class, PrefsStore.class, MessageDb.class,
                DatabaseReader.class, ListenerRegistry.class, AvatarCache.class, FriendChatService.class,
                FirebaseAuth.class, FirebaseDatabase.class, FirebaseStorage.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only mutable statics are reset; final fields keep their values.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                // Open database helpers are closed first, then set to null by the last branch
                // below, since they are neither collections nor maps.
                if (value instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) value).close();
                // Collections and maps are emptied in place rather than replaced.
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (f.getType() == boolean.class) f.setBoolean(null, false);
                else if (!f.getType().isPrimitive() && f.getType() != Object.class && f.getType() != Runnable.class
                        && !f.getType().getName().contains("Listener")) f.set(null, null);
            }
        }
    }

    /** Starts the app on a phone with this serial; the user allows what it asks for. */
    protected MainChatActivity startApp(String serial, Intent intent) {
        // The setting is written before the activity is built, because setup() runs the whole
        // start-up.
        Settings.Secure.putString(app.getContentResolver(), "ewserial", serial);
        ActivityController<MainChatActivity> controller = Robolectric.buildActivity(MainChatActivity.class, intent).setup();
        activity = controller.get();
        controller.pause(); // the system's permission dialogs cover the app
        // Two permission requests are answered in turn, and both are granted.
        answerPermission(true);
        answerPermission(true);
        controller.resume();
        // The service is created only if the activity asked to start it; otherwise
        // serviceController stays null.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) serviceController = Robolectric.buildService(FriendChatService.class, service).create();
        // Lets sign-in and the first sync run before the uid is read.
        idle();
        kid = AuthManager.getUid();
        return activity;
    }

    protected MainChatActivity startApp() {
        return startApp("x1001", new Intent(Intent.ACTION_MAIN));
    }

    protected void answerPermission(boolean allow) {
        // Pairs the latest permission request with the dialog activity it started; each call uses
        // up one started activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent; // the system's permission dialog
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The answer comes back as the activity result the dialog would return.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** The family's admin phone gives the kid a private room with Mum and the family group. */
    protected void family() {
        // ki and on are written as longs, the type the database returns for whole numbers.
        write("my/" + MUM, map("na", "Mum", "ki", 1L, "cs", true, "on", 1L));
        write("my/" + SIS, map("na", "Sis", "ki", 0L, "cs", false, "on", 1L));
        // Mum's private room is keyed by her uid, and both rooms list the kid as a member.
        write("mn/" + kid + "/da/" + MUM, map("na", "Mum", "ki", (long) Room.KIND_USER, "ad", false,
                "me", map(kid, true, MUM, true)));
        write("mn/" + kid + "/da/family", map("na", "Family", "ki", (long) Room.KIND_GROUP, "ad", false,
                "me", map(kid, true, MUM, true, SIS, true)));
    }

    /** Another member's phone delivers a message to the kid. */
    protected void deliver(String id, String room, String sender, String text, long time) {
        // Writes straight into the kid's inbox, as another phone's deliver would.
        write("mn/" + kid + "/ms/" + id, map("ro", room, "se", sender, "tx", text, "ti", time, "sv", time,
                "re", map(sender, "3")));
    }

    protected void write(String path, Object value) {
        // Each write is followed by idle, so the app's listeners run before the test goes on.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    protected Object read(String path) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keeps the last value seen; it stays null if the path is empty or no callback
                // ran.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        };
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(listener);
        // Only the main looper runs here, with no fake time passing, so timed retries don't run
        // during the read.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance().getReference().child(path).removeEventListener(listener);
        return value[0];
    }

    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs: map("na", "Mum", "ki", 1L) gives {na=Mum, ki=1}, and
        // an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Lets the main looper and the worker thread run some (fake) seconds. */
    protected void idle() {
        // Sixty steps of 100 ms make six fake seconds, which is longer than UserSession's
        // three-second retry.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The worker handler is looked up on each step because it may be created while
                // idling.
                Field worker = FriendChatService.class.getDeclaredField("workerHandler");
                worker.setAccessible(true);
                Handler handler = (Handler) worker.get(null);
                if (handler != null) shadowOf(handler.getLooper()).idle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts shown under a view, in screen order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
}
