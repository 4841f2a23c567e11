package com.pelrelio.familychatkid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelrelio.geniorachat.R;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=Launcher`. Does the phone's part (a registered serial, the user allowing
 * what the app asks for, the service the app starts) and prints what the first screen shows.
 */
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        // x1001 is the registered serial; ACTION_MAIN starts the app as the launcher does.
        startApp("x1001", new Intent(Intent.ACTION_MAIN));
        View screen = activity.getWindow().getDecorView();
        ViewPager pager = view(R.id.viewpager);
        // Names of the pager pages by index; the tests use 1 for rooms and 3 for chat.
        String[] pages = {"start", "rooms", "friends", "chat", "profile"};
        System.out.println("Toolbar: " + texts(view(R.id.toolbar)));
        System.out.println("Page:    " + pages[pager.getCurrentItem()]);
        if (pager.getCurrentItem() == 1) {
            System.out.println("Rooms:   " + texts(view(R.id.recycleListGroup)));
        } else {
            System.out.println("Start:   " + texts(view(R.id.txtMsg1)) + " " + texts(view(R.id.txtMsg2)));
        }
        // Draws the whole window at its own size into a bitmap.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:  target/screen.png");
    }
}
