/*
 * Holds the own-message row's body text, time, avatar and delivery tick, looked up once so
 * ChatMessageAdapter can rebind them cheaply.
 */
package com.pelrelio.familychatkid.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.geniorachat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OwnMessageViewHolder extends RecyclerView.ViewHolder {

    public TextView contentText;
    public TextView timeText;
    public CircleImageView avatarImage;
    public ImageView tickImage;

    /**
     * Any id that is missing from the inflated layout leaves its field null.
     */
    public OwnMessageViewHolder(View itemView) {

        super(itemView);

        this.contentText = itemView.findViewById(R.id.textContentUser);
        this.timeText = itemView.findViewById(R.id.txtTime2);
        this.avatarImage = itemView.findViewById(R.id.imageView2);
        this.tickImage = itemView.findViewById(R.id.imgTick);

    }

}
