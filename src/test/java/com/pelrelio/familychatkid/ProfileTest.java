/*
 * Drives the profile page through its menu, dialogs and views. openProfile starts the app with a
 * stored name and opens the page. pick walks the change-avatar flow from menu item through the
 * confirmation dialog to a captured gallery result. stored downloads the uploaded avatar from
 * Firebase Storage into a temp file, so tests can compare the remote copy with what the page
 * shows.
 */
package com.pelrelio.familychatkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pelrelio.geniorachat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ProfileTest extends AppTest {
    /**
     * Reset by pick and set when the app closes the picked stream, so each pick checks its own
     * stream.
     */
    private boolean pickedFileClosed;

    private void openProfile() {
        startApp();
        write("my/" + kid + "/na", "Kid");
        shadowOf(activity).clickMenuItem(R.id.mnuProfile);
        idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private int avatarCentre() {
        // The centre pixel is sampled since any round crop keeps it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.img_avatar)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private File stored() throws Exception {
        StorageReference ref = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference()
                .child("avatar/" + kid + ".png");
        // The temp file is deleted at once so it only exists if the download writes it; the
        // clearing test relies on that.
        File file = File.createTempFile("avatar", ".png");
        file.delete();
        ref.getFile(file);
        // getFile runs asynchronously; idling lets it finish before the file is read.
        idle();
        return file;
    }

    /** The user picks a red 400x200 picture from the gallery as the avatar. */
    private void pickPicture() {
        // Two to one, so the stored size checked later shows whether scaling keeps proportions.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(png.toByteArray());
    }

    /** The user picks a file with this content from the gallery as the avatar. */
    private void pick(byte[] content) {
        Uri uri = Uri.parse("content://media/external/images/1");
        pickedFileClosed = false;
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content) {
            @Override
            public void close() {
                pickedFileClosed = true;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.mnuChangeAvatar);
        // The menu item first asks for confirmation; the positive button leads on to the picker.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test answers the captured picker request itself, as the gallery would, with
        // RESULT_OK and the picture's uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void tapUsernameRow() {
        // The username is the first row of the info list.
        RecyclerView rows = view(R.id.info_recycler_view);
        ((View) rows.getChildAt(0).findViewById(R.id.tv_title).getParent()).performClick();
    }

    @Test
    public void editingTheUsernameSavesItRemotelyAndOnThePage() {
        openProfile();
        tapUsernameRow();
        ((EditText) dialog().findViewById(R.id.edit_username)).setText("Tom");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tom", read("my/" + kid + "/na"));
        assertEquals("Tom", ((TextView) view(R.id.tv_username)).getText().toString());
        assertTrue(texts(view(R.id.info_recycler_view)).contains("Tom"));

        // the family renames the kid while the dialog is open: saving the unchanged name writes nothing
        tapUsernameRow();
        // Written while the dialog still holds "Tom"; pressing OK with that unchanged text must
        // not overwrite the newer remote name.
        write("my/" + kid + "/na", "Tommy");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tommy", read("my/" + kid + "/na"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheRoundAvatar() throws Exception {
        openProfile();
        pickPicture();
        int centre = avatarCentre();
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        Bitmap uploaded = BitmapFactory.decodeFile(stored().getPath());
        // 400x200 comes back as 128x64: the longer side is brought to 128 and the height follows
        // at the same 2:1 ratio.
        assertEquals(128, uploaded.getWidth());
        assertEquals(64, uploaded.getHeight());
        assertTrue(pickedFileClosed);

        // a file that is not a picture leaves the avatar as it is, and the user is told
        pick("not a picture".getBytes());
        assertTrue(pickedFileClosed);
        assertEquals(activity.getString(R.string.notapicture), ShadowToast.getTextOfLatestToast());
        assertTrue(Color.red(avatarCentre()) > 200);
    }

    @Test
    public void clearingTheAvatarBringsThePlaceholderBack() throws Exception {
        openProfile();
        pickPicture();
        shadowOf(activity).clickMenuItem(R.id.mnuClearAvatar);
        press(DialogInterface.BUTTON_POSITIVE);
        // After clearing, the remote file is gone, so the download leaves nothing at stored()'s
        // path.
        assertTrue(!stored().exists());
        int centre = avatarCentre();
        // The centre is no longer the picked red, so the placeholder is back.
        assertTrue(Color.red(centre) < 200 || Color.green(centre) > 60);
    }
}
