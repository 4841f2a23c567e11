/*
 * Holds a room row's views and a selected flag, and registers itself to build the row's context
 * menu. onCreateContextMenu expects moreButton's tag to be an Object[] with the title String at
 * index 0 and an Integer position at index 1.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.geniorachat.R;

public class RoomViewHolder extends RecyclerView.ViewHolder implements
		View.OnCreateContextMenuListener {

	public View roomItem;
	public TextView iconGroup;
	public TextView nameText;
	public TextView detailsText;
	public ImageView moreButton;
	public TextView countText;

	/**
	 * Starts false for every new holder.
	 */
	public boolean selected;

	public RoomViewHolder(View v) {
		super(v);
		v.setOnCreateContextMenuListener(this);

		roomItem = v.findViewById(R.id.roomItem);
		iconGroup = v.findViewById(R.id.icon_group);
		nameText = v.findViewById(R.id.txtName);
		detailsText = v.findViewById(R.id.txtDetails);
		moreButton = v.findViewById(R.id.btnMoreAction);
		countText = v.findViewById(R.id.countChat);
		selected = false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A tag that is not an Object[] of that shape throws a ClassCastException here.
		menu.setHeaderTitle((String) ((Object[])moreButton.getTag())[0]);

		Intent curIntent = new Intent();
		curIntent.putExtra("pos", (Integer) ((Object[])moreButton.getTag())[1]);
	}

}
