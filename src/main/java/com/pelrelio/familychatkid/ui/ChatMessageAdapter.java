/*
 * Renders a chat conversation in a RecyclerView, using one of two row layouts depending on whether
 * the signed-in user sent each message. getItemViewType and onCreateViewHolder share the codes 0
 * (own message) and 1 (anyone else), and onBindViewHolder fills the matching holder from the
 * message list through getChatAt, which never returns null. A long press on a message body sends
 * its text to openLink, which opens an http(s) address in a browser and copies any other text to
 * the clipboard, with a short vibration either way. List reads and Android calls sit inside try
 * blocks, so a failure skips the rest of that step instead of crashing.
 */
package com.pelrelio.familychatkid.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.model.Message;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    /**
     * Held by reference rather than copied, so the caller's later changes appear once the adapter
     * is notified.
     */
    private ArrayList<Message> items;
    /**
     * Used to inflate rows, fetch the clipboard and vibrator services and start the browser
     * activity.
     */
    private Context context;

    public ChatMessageAdapter(
        Context context,
        ArrayList<Message> items,
        HashMap<String,Bitmap> avatars,
        Bitmap userAvatar,
        RecyclerView recyclerView) {

        this.context = context;
        this.items = items;

    }

    /**
     * Returns 0 only when the message's sender id equals the signed-in uid. Every other case
     * yields 1 and is drawn as someone else's message: a null sender, an out-of-range position, or
     * an exception from AuthManager.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            String uid = AuthManager.getUid();
            String sender = getChatAt(position).idSender;
            if(sender!=null && sender.equals(uid)) {
                return 0;
            }
        }catch(Exception e){
            ;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only ever returns 0 or 1, so one of these branches always runs and the
        // null default is not returned in practice.
        if(viewType==1) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_rc_item_message_friend,parent,false);
            holder  = new ContactViewHolder(v);
        }else
        if(viewType==0) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_rc_item_message_user,parent,false);
            holder  = new OwnMessageViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            PrefsStore pr = PrefsStore.getInstance(holder.itemView.getContext());

            if (holder instanceof ContactViewHolder) {

                ContactViewHolder h = (ContactViewHolder) holder;

                Message chat = getChatAt(position);

                h.contentText.setText(chat.text);
                // The tag hands the text to the long-click listener, which reads it back from the
                // pressed view.
                h.contentText.setTag(chat.text);
                h.contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                h.contentText.setOnLongClickListener(new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view) {
                        String link = (String)view.getTag();
                        openLink(link);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                String alias = pr.getFriendAlias(chat.idSender);

                h.usernameText.setText(alias);

                // java.sql.Timestamp takes milliseconds since the epoch, so chat.timestamp is read
                // in that unit before FriendChatService formats it.
                String time = FriendChatService.formatTime(new Timestamp(chat.timestamp));

                h.timeText.setText(time);

                // If AvatarCache returns null or a drawable that isn't a BitmapDrawable, the cast
                // or getBitmap throws. The outer catch swallows it, and the avatar keeps whatever
                // the recycled view last showed.
                Bitmap bitmap = ((BitmapDrawable) AvatarCache.getDrawable(
                        holder.itemView.getContext(), chat.idSender, true, true)).getBitmap();

                h.avatar.setImageBitmap(bitmap);


            } else
            if (holder instanceof OwnMessageViewHolder) {

                OwnMessageViewHolder h = (OwnMessageViewHolder) holder;

                Message chat = getChatAt(position);

                h.contentText.setText(chat.text);
                h.contentText.setTag(chat.text);
                h.contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                h.contentText.setOnLongClickListener(new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View view) {
                        String link = (String)view.getTag();
                        openLink(link);
                        return false;
                    }
                });


                ArrayList<String> members = pr.getRoomMembers(chat.idRoom);

                // The read state is worked out from the room's member list in PrefsStore and the
                // current uid.
                int state = chat.getStateReader(members, AuthManager.getUid());

                // Both received states use the same icon, so only waiting, sent and received look
                // different. A state outside these four leaves the tick image unchanged.
                switch(state) {
                    case Message.STATE_SEND_WAIT:
                        h.tickImage.setImageResource(R.drawable.ic_watch_later2_black_24dp);
                        break;
                    case Message.STATE_SEND_DONE:
                        h.tickImage.setImageResource(R.drawable.ic_check_circle3_disabled_black_24dp);
                        break;
                    case Message.STATE_RECEIVED_NOREAD:
                        h.tickImage.setImageResource(R.drawable.ic_check_circle3_black_24dp);
                        break;
                    case Message.STATE_RECEIVED_READ:
                        h.tickImage.setImageResource(R.drawable.ic_check_circle3_black_24dp);
                        break;
                }


                String time = FriendChatService.formatTime(new Timestamp(chat.timestamp));

                h.timeText.setText(time);

                Bitmap bitmap = ((BitmapDrawable) AvatarCache.getDrawable(
                        holder.itemView.getContext(), chat.idSender, true, true)).getBitmap();

                h.avatarImage.setImageBitmap(bitmap);

            }


        }catch(Exception e){
            ;
        }

    }


    private void openLink(String link) {
        try {
            String lowerLink = link.toLowerCase();
            if(lowerLink.startsWith("https://") || lowerLink.startsWith("http://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link).normalizeScheme());
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no calling activity task to join.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.pelrelio.geniorabrowser");
                // The vibration comes before the launch, so the user feels it even if both launch
                // attempts fail.
                vibrateShort();
                // The first attempt targets one fixed browser package. If that throws, the retry
                // clears the package so the system can pick any app that handles the URL. A
                // failure of the retry falls through to the outer catch.
                try {
                    context.getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    intent.setPackage(null);
                    context.getApplicationContext().startActivity(intent);
                }
            }else{
                copyToClipboard(link);
                vibrateShort();
            }
        }catch(Exception e){
            ;
        }

    }

    private void copyToClipboard(String strData) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled with the app's name string and holds the full message text.
            ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.app_name), strData);
            clipboard.setPrimaryClip(clip);
        }catch(Exception e){
            ;
        }
    }


    /**
     * Returns a freshly built Message for positions outside the list or when the list is null, so
     * callers can read fields without null checks; they then see that object's default values.
     */
    private Message getChatAt(int position) {
        Message chat = new Message();
        try {
            if(position>= 0 && position < items.size()) {
                chat = items.get(position);
            }
        }catch(Exception e){
            ;
        }
        return chat;
    }


    @Override
    public int getItemCount() {
        // A null list throws here and is reported as 0 rows.
        try {
            return this.items.size();
        }catch(Exception e){
            ;
        }
        return 0;
    }


    /**
     * Gives one 100 ms pulse at default strength, using VibrationEffect on API 26 and above and
     * the millisecond overload below that. There is no catch here, so a null vibrator service
     * throws into the caller's try block.
     */
    private void vibrateShort() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long time = 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(time);
        }
    }



}
