/*
 * Covers the launch path from the serial in the secure setting "ewserial" and the permission
 * answers to sign-in and the first page. A refused permission closes the app, a registered serial
 * signs in and lists the rooms, and an unregistered one stays on the start page.
 */
package com.pelrelio.familychatkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.geniorachat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void refusingStorageShowsItsMessageAndCloses() {
        Settings.Secure.putString(app.getContentResolver(), "ewserial", "x1001");
        activity = Robolectric.buildActivity(MainChatActivity.class).setup().get();
        // Refusing shows the storage message, finishes the activity and starts no service.
        answerPermission(false);
        assertEquals(activity.getString(R.string.permstorageaccess), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void registeredPhoneSignsInAndListsTheFamilyRooms() {
        startApp();
        family();
        // An unread message in Mum's room, so her row shows a badge of 1.
        write("mn/" + kid + "/ms/m1", map("ro", MUM, "se", MUM, "tx", "hi", "ti", 1L, "sv", 1L));
        assertTrue(AuthManager.isSignedIn());
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        List<String> rooms = texts(view(R.id.recycleListGroup));
        // sorted by name: member names of the group, the unread badge of Mum's room
        assertEquals(Arrays.asList("F", "Family", "Mum, Sis", "M", "Mum", "Mum", "1"), rooms);
        assertEquals("FamilyChat", texts(view(R.id.toolbar)).get(0));
        // Signing in sets the user's cs flag to true.
        assertEquals(true, read("my/" + kid + "/cs"));
    }

    @Test
    public void unregisteredSerialShowsTheStartPageAndNeverSignsIn() {
        // This serial is not registered, so even with both permissions granted no service starts
        // and no sign-in happens.
        Settings.Secure.putString(app.getContentResolver(), "ewserial", "a1001");
        activity = Robolectric.buildActivity(MainChatActivity.class).setup().get();
        answerPermission(true);
        answerPermission(true);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AuthManager.isSignedIn());
        assertEquals(0, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.txtMsg1).getVisibility());
        // The start message is shown and the spinner hidden, so the page is not left loading.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }
}
