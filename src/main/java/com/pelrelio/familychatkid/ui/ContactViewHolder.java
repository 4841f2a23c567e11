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
	
	public ContactViewHolder(View itemView) {
		super(itemView);
		
		contentText = (TextView)itemView.findViewById(R.id.textContentFriend);
		usernameText = (TextView)itemView.findViewById(R.id.txtUsername);
		timeText = (TextView)itemView.findViewById(R.id.txtTime);
		avatar = (CircleImageView) itemView.findViewById(R.id.imageView3);
	}
}
