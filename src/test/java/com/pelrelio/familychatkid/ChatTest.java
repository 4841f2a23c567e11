/*
 * Exercises the chat screen through its views: each test starts the app, loads the rooms with
 * family(), feeds messages in with deliver, then taps rows, sends text or presses back. It checks
 * both what the lists and toolbar show and what is stored under the "mn/<member>/ms" paths.
 * tapRoom and send end with idle() so queued main-looper work has run before a test asserts. The
 * pager's current item tells the page: 3 once a chat is open, 1 on the rooms page.
 */
package com.pelrelio.familychatkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.geniorachat.R;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatTest extends AppTest {

    /** Taps the row of the room with this name on the rooms page. */
    private void tapRoom(String name) {
        // Only rows currently attached to the RecyclerView are searched, since getChildCount
        // counts laid-out children rather than adapter items; a room scrolled out of view is
        // reported as missing.
        RecyclerView rooms = view(R.id.recycleListGroup);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if (texts(rooms.getChildAt(i)).contains(name)) {
                // The click goes to the view that holds txtName rather than to the text view
                // itself.
                View row = (View) rooms.getChildAt(i).findViewById(R.id.txtName).getParent();
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no room " + name + " in " + texts(rooms));
    }

    private List<String> chat() {
        return texts(view(R.id.recyclerChat));
    }

    private void send(String text) {
        EditText edit = view(R.id.editWriteMessage);
        edit.setText(text);
        view(R.id.btnSend).performClick();
        idle();
    }

    @Test
    public void tappingARoomShowsItsMessagesInOrderAndMarksThemRead() {
        startApp();
        family();
        // m2 arrives before m1 but carries the later time (2000 against 1000), so the order check
        // below proves the chat sorts by that time, not by arrival.
        deliver("m2", MUM, MUM, "second", 2000L);
        deliver("m1", MUM, MUM, "first", 1000L);
        tapRoom("Mum");
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        List<String> shown = chat();
        assertTrue(shown.toString(), shown.indexOf("first") >= 0 && shown.indexOf("first") < shown.indexOf("second"));
        assertEquals(Arrays.asList("Mum", "Mum"), texts(view(R.id.toolbar)).subList(0, 2));
        // Opening the room writes the reader state "3" for this user into each of Mum's messages
        // in Mum's own node.
        assertEquals("3", read("mn/" + MUM + "/ms/m1/re/" + kid));
        assertEquals("3", read("mn/" + MUM + "/ms/m2/re/" + kid));
    }

    @Test
    public void sendingPutsTheMessageOnScreenAndInEveryMembersNode() {
        startApp();
        family();
        tapRoom("Family");
        send("   ");
        assertEquals(null, read("mn/" + kid + "/ms"));
        send("hello all");
        assertTrue(chat().contains("hello all"));
        // The sender's own node gets a copy too; each node holds just this one message, so its
        // first value is the one sent.
        for (String member : new String[] {kid, MUM, SIS}) {
            Map<?, ?> node = (Map<?, ?>) read("mn/" + member + "/ms");
            Map<?, ?> msg = (Map<?, ?>) node.values().iterator().next();
            assertEquals("hello all", msg.get("tx"));
            assertEquals("family", msg.get("ro"));
            assertEquals(kid, msg.get("se"));
        }
    }

    @Test
    public void privateRoomCopyCarriesTheRoomAsTheOtherUserSeesIt() {
        startApp();
        family();
        tapRoom("Mum");
        send("hi mum");
        Map<?, ?> theirs = (Map<?, ?>) ((Map<?, ?>) read("mn/" + MUM + "/ms")).values().iterator().next();
        Map<?, ?> myNode = (Map<?, ?>) read("mn/" + kid + "/ms");
        Map<?, ?> mine = (Map<?, ?>) myNode.values().iterator().next();
        // Each copy names the other side as its room: Mum's copy carries the kid's id and the
        // kid's copy carries Mum's.
        assertEquals(kid, theirs.get("ro"));
        assertEquals(MUM, mine.get("ro"));
        // the open chat's tick: delivered, then read once Mum's phone writes its reader state
        assertEquals(R.drawable.ic_check_circle3_disabled_black_24dp, tick("hi mum"));
        write("mn/" + kid + "/ms/" + myNode.keySet().iterator().next() + "/re/" + MUM, "3");
        assertEquals(R.drawable.ic_check_circle3_black_24dp, tick("hi mum"));
    }

    /**
     * Finds the laid-out row holding this text and returns the drawable resource its tick was
     * created from, read through Robolectric's shadow.
     */
    private int tick(String text) {
        RecyclerView list = view(R.id.recyclerChat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                ImageView tick = list.getChildAt(i).findViewById(R.id.imgTick);
                return shadowOf(tick.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no message " + text + " in " + chat());
    }

    @Test
    public void aMessageFromAnotherMemberArrivesInTheOpenChatAndAsABadge() {
        startApp();
        family();
        tapRoom("Mum");
        deliver("m1", MUM, MUM, "are you there?", 1000L);
        assertTrue(chat().contains("are you there?"));
        activity.onBackPressed();
        idle();
        deliver("m2", "family", SIS, "dinner!", 2000L);
        List<String> rooms = texts(view(R.id.recycleListGroup));
        // In a group row the member names come right before the unread badge, so the text after
        // "Mum, Sis" is the family room's count of one.
        assertEquals(rooms.toString(), "1", rooms.get(rooms.indexOf("Mum, Sis") + 1));
    }

    @Test
    public void sharedTextIsSentToTheRoomTheUserTaps() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // The share intent replaces the default launch intent; tapping a room is then enough to
        // send the shared text, with no send button pressed.
        startApp("x1001", share);
        family();
        tapRoom("Family");
        assertTrue(chat().contains("look at this"));
        Map<?, ?> node = (Map<?, ?>) read("mn/" + SIS + "/ms");
        assertEquals("look at this", ((Map<?, ?>) node.values().iterator().next()).get("tx"));
    }

    @Test
    public void backFromAChatReturnsToTheRoomsPage() {
        startApp();
        family();
        tapRoom("Mum");
        activity.onBackPressed();
        idle();
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("FamilyChat", texts(view(R.id.toolbar)).get(0));
        assertFalse(((TextView) view(R.id.logoTitle)).getTypeface().isBold());
    }

    @Test
    public void aRoomTheFamilyAddsShowsAtOnceAndATapOpensTheRoomItsRowShows() {
        startApp();
        family();
        DatabaseReference grandma = FirebaseDatabase.getInstance().getReference().child("mn/" + kid + "/da/gran-uid");
        grandma.setValue(map("na", "Grandma", "ki", (long) Room.KIND_USER, "ad", false, "me", map(kid, true, "gran-uid", true)));
        // Advancing the looper clock lets the database update reach the rooms list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(view(R.id.recycleListGroup)).contains("Grandma"));
        // the room goes again; the user taps Mum's row before the list is redrawn
        grandma.setValue(null);
        // Running a single task lets the removal change the list's data while the RecyclerView
        // still shows the old rows; the tap on Mum must still open Mum, as the toolbar check below
        // proves.
        shadowOf(Looper.getMainLooper()).runOneTask();
        tapRoom("Mum");
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("Mum", texts(view(R.id.toolbar)).get(0));
    }

    @Test
    public void longPressOpensALinkOrCopiesTheText() {
        startApp();
        family();
        // Delivered in this order with rising times, so child 0 of the chat list is the link and
        // child 1 the plain text.
        deliver("m1", MUM, MUM, "https://example.org/Page?Id=7", 1000L);
        deliver("m2", MUM, MUM, "See you at Five", 2000L);
        tapRoom("Mum");
        RecyclerView list = view(R.id.recyclerChat);
        list.getChildAt(0).findViewById(R.id.textContentFriend).performLongClick();
        // A long-pressed link starts a VIEW intent carrying the text unchanged, case and query
        // included.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/Page?Id=7", browser.getDataString());
        list.getChildAt(1).findViewById(R.id.textContentFriend).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at Five", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNotificationOpensItsRoomWhileTheAppRuns() {
        startApp();
        family();
        // The intent names the room by its "id" extra; passing it to onNewIntent models a tap
        // while the activity is already running.
        activity.onNewIntent(new Intent(app, MainChatActivity.class).putExtra("id", MUM));
        idle();
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("Mum", texts(view(R.id.toolbar)).get(0));
    }

    @Test
    public void olderMessagesScrolledInAreNotRepeatedAfterANewOne() {
        startApp();
        family();
        // Thirty-five messages, m10 to m44, at 10000 to 44000 ms.
        for (int i = 10; i < 45; i++) deliver("m" + i, MUM, MUM, "message " + i, i * 1000L);
        tapRoom("Mum");
        RecyclerView list = view(R.id.recyclerChat);
        list.scrollToPosition(0);
        idle();
        deliver("m45", MUM, MUM, "message 45", 45000L);
        list.scrollToPosition(0);
        idle();
        // 36 is the 35 delivered first plus m45: messages loaded by scrolling to the top must not
        // add second copies.
        assertEquals(36, list.getAdapter().getItemCount());
    }
}
