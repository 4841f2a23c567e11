/*
 * Holds the avatar, time, username and content views of one contact row, each looked up once when
 * the holder is created.
 */
package com.pelrelio.familychatkid.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.geniorachat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactViewHolder extends RecyclerView.ViewHolder {

	public CircleImageView avatar;
	public TextView timeText;
	public TextView usernameText;
	public TextView contentText;
	
	/**
	 * Each field is null if the inflated layout lacks the matching id.
	 */
	public ContactViewHolder(View itemView) {
		super(itemView);
		
		contentText = itemView.findViewById(R.id.textContentFriend);
		usernameText = itemView.findViewById(R.id.txtUsername);
		timeText = itemView.findViewById(R.id.txtTime);
		avatar = itemView.findViewById(R.id.imageView3);
	}
}
