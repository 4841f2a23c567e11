/*
 * Shows the signed-in user's profile: a round bordered avatar, the alias as a header, and a list
 * with one info row. The avatar comes from AvatarCache through onRefreshRequested, which
 * onCreateView runs first and onResume runs again with a forced reload. The camera and gallery
 * dialogs start activities with request codes 1995 and 1994. onActivityResult matches those codes,
 * shrinks the returned bitmap, uploads it, and shows it once the upload succeeds. The adapter
 * shares the infoItems list that loadUserInfo refills, and renaming goes through RoomListSync
 * before the list is rebuilt. Almost every step catches its own exceptions, so a failure leaves
 * the screen as it was.
 */
package com.pelrelio.familychatkid.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.crypto.ImageUtils;
import com.pelrelio.familychatkid.model.InfoItem;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.familychatkid.remote.RoomListSync;
import com.pelrelio.familychatkid.remote.TransferCallback;
import com.pelrelio.geniorachat.R;

import rate.app.dialog.RateDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatInfoFragment extends BaseFragment
{
    /**
     * Set in onCreateView. Every avatar render writes here, including the upload and delete
     * callbacks that may run later.
     */
    ImageView avatarView;
    TextView usernameView;

    private RecyclerView recyclerView;
    private InfoAdapter infoAdapter;
    /**
     * The adapter holds this same list instance, so loadUserInfo's clear-and-refill shows up in
     * the adapter without building a new one. The RecyclerView only redraws after
     * notifyDataSetChanged.
     */
    private List<InfoItem> infoItems = new ArrayList<InfoItem>();

    /**
     * One-shot flag. onResume sets it and the next onRefreshRequested passes it to
     * AvatarCache.getDrawable, then clears it. So at startup onCreateView refreshes with false and
     * the following onResume refreshes with true.
     */
    private boolean avatarReload = false;


    /**
     * Attached to the avatar in onCreateView, so a tap on the avatar opens none of the avatar
     * dialogs defined below.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // tapping the avatar does nothing
        }
    };

    /**
     * Fallback used by onRefreshRequested when loading fails. It decodes the placeholder resource
     * and sends it through the same scale-and-circle steps as showAvatar.
     */
    private void showDefaultAvatar()
    {
        try
        {
            Bitmap avatarDefault = BitmapFactory.decodeResource(getResources(), R.drawable.vacio);
            int border_color = getResources().getColor(R.color.colorAccent2);
            int border_size = (int)(getContext().getResources().getDimension(R.dimen.avatar_circle));
            // Square edge in pixels for the avatar, taken from 64 dp through ImageUtils.dpToPx so
            // the size is given in density-independent units.
            int bitmap_dim = ImageUtils.dpToPx(64.0F, getContext());
            Bitmap bmp_small = ImageUtils.scaleBitmap(avatarDefault, bitmap_dim, bitmap_dim);
            Bitmap rndbmp = ImageUtils.makeCircleAvatar(getContext(), bmp_small, border_color, border_size);
            avatarView.setImageBitmap(rndbmp);
        }
        catch(Exception ex)
        {
            // no more recover actions here!
        }
    }

    /**
     * Scales any bitmap to the square edge, then draws it as a circle with an accent-coloured
     * border. If the fragment is detached, getContext() is null and the exception is swallowed, so
     * the previous image stays.
     */
    private void showAvatar(Bitmap bmp)
    {
        try
        {
            int border_color = getResources().getColor(R.color.colorAccent2);
            int border_size = (int)(getContext().getResources().getDimension(R.dimen.avatar_circle));
            int bitmap_dim = ImageUtils.dpToPx(64.0F, getContext());
            Bitmap bmp_small = ImageUtils.scaleBitmap(bmp, bitmap_dim, bitmap_dim);
            Bitmap rndbmp = ImageUtils.makeCircleAvatar(getContext(), bmp_small, border_color, border_size);
            avatarView.setImageBitmap(rndbmp);
        }
        catch(Exception ex)
        {
            // no more recover actions here!
        }
    }



    /**
     * Runs after onCreateView each time the fragment becomes visible.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // The cast throws ClassCastException under any other host activity; the catch then
            // skips the title, avatar refresh and menu update.
            MainChatActivity mca = (MainChatActivity)getActivity();
            mca.setTitleText(PrefsStore.getInstance(getContext()).getProfAlias());
            // Set before the call so that this refresh, and only this one, asks the cache for a
            // reload.
            avatarReload = true;
            this.onRefreshRequested();
            mca.updateMenuVisibility();
        }
        catch(Exception ex)
        {
            // no more recover actions here!
        }
    }


    /**
     * An empty uid returns early and keeps whatever image is shown. A null uid throws inside the
     * try and ends in the default avatar.
     */
    @Override
    public void onRefreshRequested()
    {
        try
        {
            String uid = AuthManager.getUid();
            if (uid.equals("")) return;
            Resources resources = getResources();
            Drawable icon = AvatarCache.getDrawable(getContext(), uid, true, avatarReload);
            // Cleared right after the fetch, so later refreshes read the cache without forcing a
            // reload.
            avatarReload = false;
            boolean stale = AvatarCache.isStale(getContext(), uid);
            // The placeholder is used when there is no drawable or the cache entry is stale. A
            // drawable that is not a BitmapDrawable makes the cast throw, which also leads to the
            // default avatar.
            Bitmap bmp = (icon != null && !stale)
                    ? ((BitmapDrawable) icon).getBitmap()
                    : BitmapFactory.decodeResource(resources, R.drawable.vacio);
            showAvatar(bmp);
        }
        catch (Exception e)
        {
            // Last fallback. showDefaultAvatar already catches its own errors, so the outer try
            // only guards the call itself.
            try { showDefaultAvatar(); } catch (Exception x) { }
        }
    }


    ///////////// AVATAR DIALOGS /////////////

    public void showAvatarCameraDialog()
    {
        // Asks for confirmation. OK starts image capture with request code 1995, which
        // onActivityResult matches to read the small bitmap from the "data" extra.
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.avatar));
            builder.setMessage(getString(R.string.avatarchange));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Extra naming the front lens. It has an effect only on camera apps that
                        // read this key; others ignore it.
                        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        // Without a matching camera app, startActivityForResult would throw
                        // ActivityNotFoundException. Here nothing starts and the dialog still
                        // closes.
                        if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null)
                            startActivityForResult(cameraIntent, 1995);
                    }
                    catch(Exception ex) { }
                    // Kept in its own try so the dialog is dismissed even when starting the camera
                    // failed.
                    try { dialog.dismiss(); } catch(Exception ex) { }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try { dialog.dismiss(); } catch(Exception ex) { }
                }
            });

            builder.show();
        }
        catch(Exception ex)
        {
            //
        }
    }

    public void showAvatarGalleryDialog()
    {
        // Same confirmation as the camera dialog. OK opens a chooser for any image type with
        // request code 1994, which onActivityResult reads as a content URI.
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.avatar));
            builder.setMessage(getString(R.string.avatarchange));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_PICK);
                        // Dismiss comes after the start call, so it is skipped if the chooser
                        // throws.
                        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.selectfile)), 1994);
                        dialog.dismiss();
                    }
                    catch(Exception ex)
                    {
                        //
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
        catch(Exception ex)
        {
            //
        }
    }

    public void showClearAvatarDialog()
    {
        // Confirms removal. OK deletes the stored avatar remotely and only then shows the
        // placeholder.
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.avatar));
            builder.setMessage(getString(R.string.avatarclear));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();
                        // Asynchronous. onFailure does nothing, so a failed delete leaves the
                        // current avatar on screen.
                        AvatarCache.deleteRemote(AuthManager.getUid(), true, new TransferCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                try
                                {
                                    // Refetches without forcing a reload and ignores the result.
                                    // The placeholder is set directly on the next line.
                                    AvatarCache.getDrawable(getContext(), AuthManager.getUid(), true, false);
                                    Bitmap defimg = BitmapFactory.decodeResource(getResources(), R.drawable.vacio);
                                    // Shows the raw placeholder as a drawable, without the circle
                                    // and border that showDefaultAvatar adds, until the next
                                    // refresh redraws it.
                                    avatarView.setImageDrawable(ImageUtils.toDrawable(getContext(), defimg));
                                }
                                catch(Exception ex)
                                {
                                    //
                                }
                            }

                            @Override
                            public boolean onFailure()
                            {
                                return false;
                            }
                        });
                    }
                    catch(Exception ex)
                    {
                        //
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try { dialog.dismiss(); } catch(Exception ex) { }
                }
            });

            builder.show();
        }
        catch(Exception ex)
        {
            //
        }
    }




    ///////////// PROFILE DATA /////////////

    public void loadUserInfo()
    {
        // Rebuilds infoItems as one row: the label from R.string.name, the stored alias and an
        // account icon. It never notifies the adapter; updateUsername does that itself.
        // onCreateView calls it before the adapter exists.
        PrefsStore userPrefs;
        try
        {
            userPrefs = PrefsStore.getInstance(getContext());
            // Clearing first keeps repeated calls from adding duplicate rows.
            infoItems.clear();
            InfoItem username = new InfoItem(getString(R.string.name), userPrefs.getProfAlias(), R.mipmap.ic_account_box);
            infoItems.add(username);
        }
        catch(Exception ex)
        {
            //
        }
    }


    ///////////////////// PICKED IMAGE RESULTS /////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // The super call comes first. The checks below handle only the two request codes this
            // fragment starts.
            super.onActivityResult(requestCode, resultCode, data);

            // Camera result. The capture app puts a small bitmap in the "data" extra.
            if (requestCode == 1995 && resultCode == Activity.RESULT_OK && data != null)
            {
                try  // START CAMERA PHOTO PICKER
                {
                    // If the extras are missing, the NullPointerException goes to the inner catch
                    // and is only printed, with no toast.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    thumbnail = ImageUtils.prepareBitmap(thumbnail);
                    // Compresses, then scales down using the prepared bitmap's width and height,
                    // with 128 by 128 as the upper bound passed to scaleDown.
                    final Bitmap scaled = ImageUtils.scaleDown(ImageUtils.compressBitmap(thumbnail), thumbnail.getWidth(), thumbnail.getHeight(), 128, 128);
                    // Asynchronous upload. On success the cache is refetched with a forced reload,
                    // and the local scaled bitmap is shown without waiting for that fetch.
                    AvatarCache.uploadImage(AuthManager.getUid(), true, scaled, new TransferCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            AvatarCache.getDrawable(getContext(), AuthManager.getUid(), true, true);
                            // scaled is final so this callback can read it.
                            try { showAvatar(scaled); } catch(Exception ex) { }
                        }

                        @Override
                        public boolean onFailure() {
                            return false;
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }


            // Gallery result. A null intent returns before any decoding.
            if (requestCode == 1994 && resultCode == Activity.RESULT_OK)
            {
                if (data == null) return;
                try // START FILE PICKER
                {
                    // Only FileNotFoundException is caught here. Any other failure while reading
                    // or decoding goes to the outer catch and shows the notapicture toast.
                    InputStream inputStream = getContext().getContentResolver().openInputStream(data.getData());
                    Bitmap thumbnail = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    thumbnail = ImageUtils.prepareBitmap(thumbnail);
                    final Bitmap scaled = ImageUtils.scaleDown(ImageUtils.compressBitmap(thumbnail), thumbnail.getWidth(), thumbnail.getHeight(), 128, 128);
                    AvatarCache.uploadImage(AuthManager.getUid(), true, scaled, new TransferCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            AvatarCache.getDrawable(getContext(), AuthManager.getUid(), true, true);
                            try { showAvatar(scaled); } catch(Exception ex) { }
                        }

                        @Override
                        public boolean onFailure() {
                            return false;
                        }
                    });
                }
                catch (FileNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
            // Catches errors from both paths that their inner handlers do not take.
            Toast.makeText(getContext(), R.string.notapicture, Toast.LENGTH_SHORT).show();
        }
    }




    ///////////// ITEM LIST MANAGEMENT /////////////

    public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder>
    {
        /**
         * Same instance as the fragment's infoItems, handed over by the constructor.
         */
        private List<InfoItem> items;

        // Holds the views of one info row
        class InfoViewHolder extends RecyclerView.ViewHolder
        {
            public TextView labelView;
            public TextView valueView;
            public ImageView iconView;

            /**
             * Looks up the title, detail and icon views of list_info_item_layout once per holder.
             */
            public InfoViewHolder(View v)
            {
                super(v);
                labelView = v.findViewById(R.id.tv_title);
                valueView = v.findViewById(R.id.tv_detail);
                iconView = v.findViewById(R.id.img_icon);
            }
        }

        public InfoAdapter(List<InfoItem> infoItems)
        {
            items = infoItems;
        }

        /**
         * Sends the new name to RoomListSync. Only on success does it update the header, rebuild
         * infoItems and redraw the list. onFailure returns false and changes nothing.
         */
        private void updateUsername(final String name)
        {
            try
            {
                RoomListSync.setDisplayName(name, new TransferCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        try
                        {
                            usernameView.setText(name);
                            loadUserInfo();
                            notifyDataSetChanged();
                        }
                        catch(Exception ex)
                        {
                            // no more recover actions here
                        }
                    }

                    @Override
                    public boolean onFailure() { return false; }
                });
            }
            catch(Exception ex)
            {
                //
            }
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows.
            try { return items.size(); } catch(Exception ex) { return 0; }
        }


        @Override
        public void onBindViewHolder(InfoAdapter.InfoViewHolder holder, int position)
        {
            try
            {
                final PrefsStore prefs = PrefsStore.getInstance(holder.itemView.getContext());
                // Each bind also installs a click listener on the row, replacing the one from the
                // view's earlier binding.
                final InfoItem item = items.get(position);
                holder.labelView.setText(item.getLabel());
                holder.valueView.setText(item.getValue());
                holder.iconView.setImageResource(item.getIcon());

                ((RelativeLayout) holder.labelView.getParent()).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // The editor opens only when the row label equals the literal text
                            // "Username". Rows with any other label get a listener that does
                            // nothing.
                            if (item.getLabel().equals("Username"))
                            {
                                View layoutView = getLayoutInflater().inflate(R.layout.dialog_edit_username, null);
                                final EditText input = layoutView.findViewById(R.id.edit_username);
                                // Read when the row is tapped, so the dialog starts from the alias
                                // stored at that moment.
                                final String currentName = prefs.getProfAlias();
                                input.setText(currentName);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Edit username");
                                builder.setView(layoutView);
                                builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try
                                        {
                                            String newName = input.getText().toString();
                                            // An unchanged name skips the remote call. An empty
                                            // field is not filtered and is sent as the new name.
                                            if (!currentName.equals(newName)) updateUsername(newName);
                                        }
                                        catch (Exception ex)
                                        {
                                            // NO MORE ACTIONS
                                        }
                                        // Separate try so the dialog closes even if the update
                                        // call threw.
                                        try { dialog.dismiss(); } catch (Exception ex) { }
                                    }
                                });

                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try { dialog.dismiss(); } catch (Exception ex) { }
                                    }
                                });

                                builder.show();
                            } // If we click the username, show editable dialog.
                        }
                        catch(Exception ex)
                        {
                            // NO MORE POSSIBLE ACTIONS
                        }
                    }
                });
            }
            catch(Exception ex)
            {
                //
            }
        }

        @Override
        public InfoAdapter.InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_info_item_layout, parent, false);
            return new InfoViewHolder(itemView);
        }
    }

    ///////////// LIFECYCLE /////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // No extra setup; views and data are prepared in onCreateView.
        super.onCreate(savedInstanceState);
    }


    ///////////// CODE FOR MANAGING INTERFACE /////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Outside the try, so an error here propagates out of onCreateView instead of being
        // swallowed.
        PrefsStore prefs = PrefsStore.getInstance(getContext());
        View view = inflater.inflate(R.layout.chat_fragment_info, container, false);
        try
        {
            avatarView = view.findViewById(R.id.img_avatar);
            avatarView.setOnClickListener(emptyClickListener);
            usernameView = view.findViewById(R.id.tv_username);

            // The list is filled before the adapter is created, so the first layout already shows
            // the row. This avatar refresh uses avatarReload as false.
            loadUserInfo();
            onRefreshRequested();
            usernameView.setText(prefs.getProfAlias());

            recyclerView = view.findViewById(R.id.info_recycler_view);
            // Gets the same list instance that loadUserInfo and updateUsername change.
            infoAdapter = new InfoAdapter(infoItems);
            LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutMgr);
            recyclerView.setItemAnimator(new DefaultItemAnimator()); // add default animator for updates in our recyclerview
            recyclerView.setAdapter(infoAdapter); // set adapter

            new RateDialog(getActivity());
            LinearLayoutCompat baseProfileMenu = view.findViewById(R.id.baseProfileMenu);
            // The profile menu container is always hidden on this screen.
            baseProfileMenu.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            //
        }
        // Returned even if setup stopped partway, leaving the remaining views in their layout
        // defaults.
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Nothing to release beyond the superclass.
        super.onDestroy();
    }

}
