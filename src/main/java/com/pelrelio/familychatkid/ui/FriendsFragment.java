/*
 * Lists the friend ids stored in PrefsStore. onCreateView reads the list once and hands it to
 * FriendsAdapter, which binds each id to its alias, a border showing connected state, and click
 * handlers. A tap starts an intent carrying the friend's room id with REQUEST_CHAT; a long press
 * shows a confirmation dialog. The fragment also inflates the chat_menu_add options menu.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.settings.AppSettings;

import com.pelrelio.familychatkid.DeviceSerial;
import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.geniorachat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendsFragment extends BaseFragment {

	/**
	 * Request code passed with startActivityForResult when a row is tapped; onActivityResult only
	 * defers to super.
	 */
	public static int REQUEST_CHAT	= 1;
	private FriendsAdapter friendsAdapter;

	/**
	 * The same list instance is given to the adapter. A null result from PrefsStore is replaced
	 * with an empty list, giving a count of 0.
	 */
	private ArrayList<String> items = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof MainChatActivity) {

			}
		} catch(Exception ex) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Needed for onCreateOptionsMenu to be called for this fragment.
			setHasOptionsMenu(true);
			getActivity();
		} catch(Exception ex) {
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// Inflated before super, so the fragment's items come first in the menu.
			inflater.inflate(R.menu.chat_menu_add, menu);
		} catch(Exception ex) {
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private RecyclerView mListFriend;

	/**
	 * The view is inflated outside the try, so it is returned even if filling the list fails.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_fragment_friends, container, false);
		try {
			items = PrefsStore.getInstance(getContext()).getFriendList();

			LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
			mListFriend = view.findViewById(R.id.recycleListFriend);
			mListFriend.setLayoutManager(llm);

			new AppSettings(getContext());
			if(items==null) items = new ArrayList<String>();
			friendsAdapter = new FriendsAdapter(getContext(), items, this);
			mListFriend.setAdapter(friendsAdapter);

		} catch(Exception ex) {
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			item.getItemId();
		} catch(Exception ex) {
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Friend Adapter
	 */
	class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private ArrayList<String> items;
		private FriendsFragment owner;

		/**
		 * Keeps the given list without copying it, so changes to the fragment's items show after a
		 * notify call.
		 */
		public FriendsAdapter(Context context, ArrayList<String> items, FriendsFragment owner) {
			try {
				this.items = items;
				this.context = context;
				this.owner = owner;
				new AppSettings(context);

			} catch(Exception ex) {
			}
		}

		/**
		 * Returns 0 for a null list instead of throwing.
		 */
		@Override
		public int getItemCount() {
			int size = 0;
			try {
				if(items != null) {
					size = items.size();
				}

			} catch(Exception ex) {
			}
			return size;
		}

		/**
		 * Binds one friend id. The row's click target is the view three parents above nameText, so
		 * the item layout must nest the name that deep.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				PrefsStore prefs = PrefsStore.getInstance(context);
				final String friendId = items.get(position);
				final String title = prefs.getFriendAlias(friendId);
				final String idRoom;
				// A friend of kind 0 uses its own id as the room id; any other kind gets an empty
				// room id in the intent.
				if(prefs.getFriendKind(friendId) == 0) {
					idRoom = friendId;
				} else {
					idRoom = "";
				}

				AvatarCache.getDrawable(context, friendId, true, true);
				((FriendViewHolder)holder).nameText.setText(title);

				((View)((FriendViewHolder)holder).nameText.getParent().getParent().getParent()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							((FriendViewHolder)holder).messageText.setTypeface(Typeface.DEFAULT);
							((FriendViewHolder)holder).nameText.setTypeface(Typeface.DEFAULT);
							// The extra is stored under the DeviceSerial.roomId key, the same key
							// ChatFragment reads in onCreateView.
							Intent i = new Intent(context, ChatFragment.class);
							i.putExtra(DeviceSerial.roomId, idRoom);
							owner.startActivityForResult(i, REQUEST_CHAT);

						} catch(Exception ex) {
						}
					}
				});

				((View)((FriendViewHolder)holder).nameText.getParent().getParent().getParent()).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							// Takes the name from the bound row at click time, so it matches what
							// the user sees.
							final String title = (String)((FriendViewHolder)holder).nameText.getText();
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder
								.setTitle("Delete Friend")
								.setMessage("Are you sure want to delete " + title + "?")
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();

						} catch(Exception ex) {
						}
						// Returning true consumes the long press, so the row's click handler does
						// not also fire.
						return true;
					}
				});

				((FriendViewHolder)holder).avatar.setBorderWidth(prefs.isFriendConnected(friendId)?10:0);

			} catch(Exception ex) {
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each row is inflated from chat_rc_item_friend without attaching it to parent, which
			// RecyclerView requires.
			View view = LayoutInflater.from(context).inflate(R.layout.chat_rc_item_friend, parent, false);
			FriendViewHolder viewHolder = new FriendViewHolder(context, view);
			return viewHolder;
		}
	}

	class FriendViewHolder extends RecyclerView.ViewHolder  {
		public CircleImageView avatar;
		public TextView nameText;
		public TextView messageText;

		/**
		 * The context argument is not used; views are looked up once per holder.
		 */
		FriendViewHolder(Context ctx, View itemView) {
			super(itemView);
			avatar = itemView.findViewById(R.id.icon_avata);
			nameText = itemView.findViewById(R.id.txtName);
			messageText = itemView.findViewById(R.id.txtMessage);
		}
	}

}
