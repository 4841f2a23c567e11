/*
 * Binds the room list into cards showing a name, an icon, an unread count and, for multi-member
 * rooms, the members' aliases. Each bind reads room names, members and aliases from PrefsStore,
 * avatars from AvatarCache and unread counts from FriendChatService, so a row reflects their state
 * at bind time. When no fresh avatar exists, the icon shows the room's initial and the holder's
 * selected flag is set. A later tap on the card or its more button then saves a snapshot of that
 * letter icon into AvatarCache before passing the room id to the activity. The groups list is
 * shared with GroupListFragment, which refills it and calls notifyDataSetChanged.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.crypto.ImageUtils;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies pendingText, which a card tap passes to the chat room and then clears.
     */
    private GroupListFragment fragment;

    private MainChatActivity activity;
    private ArrayList<Room> groups;
    /**
     * Static, so each new adapter overwrites it and all instances share it; it serves only as the
     * inflater context in onCreateViewHolder.
     */
    private static Context appContext;

    public GroupAdapter(MainChatActivity activity, ArrayList<Room> groups, GroupListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = activity.getApplicationContext();
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        try {
            return this.groups.size();
        }catch(Exception e){
            ;
        }
        return 0;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            PrefsStore pr = PrefsStore.getInstance(holder.itemView.getContext());
            // groups.get throws for a position past the end, and the outer catch then leaves the
            // row unbound.
            Room g = groups.get(position);
            final String idRoom = g.id;
            // A room with no stored name skips nearly all the binding below: only its more button
            // is hidden, so name, icon and count keep the recycled holder's values.
            String roomName = pr.getRoom(idRoom);

            final RoomViewHolder roomHolder = (RoomViewHolder) holder;
            try {
                ArrayList<String> contacts = pr.getRoomMembers(idRoom);
                boolean multiContact = false;
                // Only more than one member counts as multi. A room with one member, or none, gets
                // the grey disabled card and no alias line.
                if (contacts.size() > 1) {
                    multiContact = true;
                }

                if (roomName != null && roomName.length() > 0) {

                    if (multiContact) {
                        int color = holder.itemView.getContext().getResources().getColor(android.R.color.white);
                        if (roomHolder.roomItem instanceof CardView) {
                            ((CardView) roomHolder.roomItem).setCardBackgroundColor(color);
                        }
                        roomHolder.roomItem.setEnabled(true);

                        if (roomHolder.detailsText != null) {
                            // Trimmed aliases are joined with ", " and blank ones skipped, so
                            // aliases "x", "  ", "y" give "x, y". If every alias is blank, the
                            // line is hidden. detailsText is only updated in this branch, so
                            // single-member rooms keep any recycled text.
                            String nicklist = "";
                            Iterator<String> iter = contacts.iterator();
                            while (iter.hasNext()) {
                                String nick = iter.next();
                                String n = pr.getFriendAlias(nick);
                                n = n.trim();
                                if (!n.equals("")) {
                                    if (!nicklist.equals("")) {
                                        nicklist += ", ";
                                    }
                                    nicklist += n;
                                }
                            }
                            roomHolder.detailsText.setText(nicklist);
                            if(nicklist.equals("")) {
                                roomHolder.detailsText.setVisibility(View.GONE);
                            }else{
                                roomHolder.detailsText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        int color = holder.itemView.getContext().getResources().getColor(android.R.color.darker_gray);
                        if (roomHolder.roomItem instanceof CardView) {
                            ((CardView) roomHolder.roomItem).setCardBackgroundColor(color);
                        }
                        roomHolder.roomItem.setEnabled(false);
                    }

                    roomHolder.nameText.setText(roomName);

                    // The icon is a 64 dp square TextView with 42-unit text; at density 2.0
                    // pixelSize works out to 128 px.
                    roomHolder.iconGroup.setTextSize(42);
                    int pixelSize = ImageUtils.dpToPx(64.0f, roomHolder.iconGroup.getContext());
                    roomHolder.iconGroup.setWidth(pixelSize);
                    roomHolder.iconGroup.setHeight(pixelSize);

                    boolean isPerson = false;
                    if(g.kind==Room.KIND_USER) {
                        isPerson = true;
                    }
                    BitmapDrawable contactBitmap = (BitmapDrawable) AvatarCache.getDrawable(
                            holder.itemView.getContext(),idRoom, isPerson, false);
                    boolean stale = AvatarCache.isStale(holder.itemView.getContext(),idRoom);

                    // A cached avatar is used only if it exists and AvatarCache does not mark it
                    // stale; otherwise the initial-letter fallback runs.
                    if (contactBitmap != null && stale == false) {

                        int color = holder.itemView.getContext().getResources().getColor(R.color.colorAccent2);
                        int borderSize = (int)holder.itemView.getContext().getResources().getDimension(R.dimen.avatar_circle);
                        int size = ImageUtils.dpToPx(64.0F, roomHolder.itemView.getContext());

                        // The bitmap is scaled to the 64 dp box and cut into a circle with a
                        // colorAccent2 border of avatar_circle thickness. It is then placed as an
                        // ImageSpan over a single space, so the same TextView can show either an
                        // image or a letter.
                        Bitmap bitmap = contactBitmap.getBitmap();
                        Bitmap scaled = ImageUtils.scaleBitmap(bitmap, size, size);
                        Bitmap circle = ImageUtils.makeCircleAvatar(roomHolder.itemView.getContext(), scaled, color, borderSize);
                        ImageSpan mSpan = new ImageSpan(holder.itemView.getContext(), circle);
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(" ");
                        builder.setSpan(mSpan, builder.length() - 1, builder.length(), 0);

                        roomHolder.iconGroup.setText(builder);
                        roomHolder.iconGroup.setPadding(0, 0,0, 0);
                        // Cleared because the icon is a real avatar, so a tap will not overwrite
                        // the cache with a snapshot.
                        roomHolder.selected = false;

                    } else {
                        // roomName is known to be non-empty here, so charAt(0) cannot fail. The
                        // bottom padding of one eighth of the box (16 px at 128 px) lifts the
                        // letter.
                        String initial = "" + roomName.charAt(0);
                        roomHolder.iconGroup.setText(initial.toUpperCase());
                        roomHolder.iconGroup.setPadding(0, 0,0, pixelSize/8);
                        // Marks the icon as the generated letter; both click handlers then save a
                        // snapshot of it as this room's avatar.
                        roomHolder.selected = true;
                    }

                    // Zero or negative counts reset the badge to "0" and hide it with INVISIBLE,
                    // which keeps its space in the layout.
                    int count = FriendChatService.getUnreadCount(idRoom);
                    if(count > 0) {
                        roomHolder.countText.setText(String.valueOf(count));
                        roomHolder.countText.setVisibility(View.VISIBLE);
                    }else{
                        roomHolder.countText.setText("0");
                        roomHolder.countText.setVisibility(View.INVISIBLE);
                    }

                    roomHolder.moreButton.setVisibility(View.VISIBLE);
                    // The room id travels in the tag, and the listener reads it back from the
                    // clicked view.
                    roomHolder.moreButton.setTag(idRoom);

                } else {
                    roomHolder.moreButton.setVisibility(View.GONE);
                }

                // Set on every bind, including unnamed rooms. A click saves the letter snapshot if
                // selected is set, then asks the activity for info on the tagged id.
                roomHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String contact = (String) v.getTag();
                            if (roomHolder.selected == true) {
                                try {
                                    Bitmap bitmap = ImageUtils.viewToBitmap(roomHolder.iconGroup);
                                    AvatarCache.saveBitmap(v.getContext(),contact, bitmap);
                                } catch (Exception e) {
                                    ;
                                }
                            }
                            activity.onInfoRequested(contact);
                        }catch(Exception e){
                            ;
                        }
                    }
                });

                // Overrides every earlier visibility choice: the more button ends up visible only
                // on the room whose id equals the signed-in uid, and invisible but still taking
                // space on all others.
                if (idRoom.equals(AuthManager.getUid())) {
                    roomHolder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    roomHolder.moreButton.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                ;
            }

            // The click target is nameText's parent, or one level further up when that parent
            // isn't a RelativeLayout.
            View itemView = (View)roomHolder.nameText.getParent();

            if(!(itemView instanceof RelativeLayout)) {
                itemView = (View)itemView.getParent();
            }

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        String contact = idRoom;
                        String message = fragment.pendingText;
                        if (roomHolder.selected == true) {
                            try {
                                Bitmap bitmap = ImageUtils.viewToBitmap(roomHolder.iconGroup);
                                AvatarCache.saveBitmap(v.getContext(),contact, bitmap);
                            } catch (Exception e) {
                                ;
                            }
                        }
                        // The pending shared text goes to the room tapped and is cleared only
                        // after showChatRoom returns, so it is sent once. If showChatRoom throws,
                        // the text stays pending.
                        activity.showChatRoom(idRoom, message);
                        fragment.pendingText = "";
                    }catch(Exception e){
                        ;
                    }
                }
            });

        }catch(Exception e){
            ;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, because getItemViewType is not overridden and all positions
        // share the default type.
        View legItem = LayoutInflater.from(appContext).inflate(R.layout.chat_rc_item_group, parent, false);
        return new RoomViewHolder(legItem);
    }


}
