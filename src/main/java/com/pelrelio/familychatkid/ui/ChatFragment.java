/*
 * Shows the messages of one chat room and sends typed or shared text into it. FriendChatService
 * supplies the messages: onRefreshRequested registers this fragment as the room's listener, copies
 * the room's messages into allMessages, sorts them by timestamp, and fills visibleMessages (the
 * list the adapter renders) with the newest window. Service callbacks (onRoomChanged, onCleared)
 * go through handler runnables that rerun parts of that pipeline on the UI thread, and reaching
 * the top of the list pages older messages in. onResume and onPause set and clear the service's
 * active room and add or remove the listener, so they work as a pair.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.familychatkid.DeviceSerial;
import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.auth.UserSession;
import com.pelrelio.familychatkid.model.Message;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.AvatarCache;
import com.pelrelio.familychatkid.remote.ChatStateListener;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatStateListener {

	/**
	 * Queues the delayed retry runnables below; onPause removes all three so none run after the
	 * fragment is paused.
	 */
	private Handler handler = new Handler();

	/**
	 * Every message known for the room, sorted by timestamp; visibleMessages is a tail window of
	 * it holding the same objects. Both stay null until onCreateView, so earlier calls fail inside
	 * their try blocks and do nothing.
	 */
	private ArrayList<Message> allMessages = null;
	private ArrayList<Message> visibleMessages = null;
	/**
	 * Text handed over by openRoom; scrollToLatest sends it through onSharedText once the room is
	 * shown, and onSharedText resets it to empty so it is sent once.
	 */
	private String pendingMessage = "";

	/**
	 * Passed to every ChatMessageAdapter this fragment builds; this class only reads it.
	 */
	public static HashMap<String, Bitmap> avatarCache;
	/**
	 * Bitmap of the signed-in user, set in onCreateView before the adapter is built; null when
	 * there is no uid or no cached drawable.
	 */
	public Bitmap userAvatar;

	/**
	 * Current room, filled first from the intent extra (onCreateView), then from the service's
	 * active room (onResume), then from the activity (onRefreshRequested).
	 */
	private String roomId;
	private LinearLayoutManager layoutManager;
    private ChatMessageAdapter adapter;
    private RecyclerView recyclerChat;
    private ImageButton btnSend;
    private EditText editWriteMessage;
    private EndlessScrollListener scrollListener = null;

	/**
	 * Asks FriendChatService to schedule a sync when no service instance exists yet. Callers
	 * remove it before posting it again, so at most one is queued.
	 */
	private Runnable ensureServiceRunnable = new Runnable() {
		public void run() {
			try {
				if(FriendChatService.getInstance(getContext()) == null) {
					FriendChatService.scheduleSync(getContext());
				}

			} catch(Exception ex) {
			}
		}
	};

	/**
	 * Run after onCleared. While the fragment has no activity it reposts itself every 100 ms; once
	 * attached, it redraws the adapter on the UI thread.
	 */
	private Runnable notifyAdapterRunnable = new Runnable() {
		public void run() {
			try {
				if(getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								adapter.notifyDataSetChanged();

							} catch(Exception ex) {
							}
						}
					});

				} else {
					handler.postDelayed(notifyAdapterRunnable,100);
				}

			} catch(Exception ex) {
			}
		}
	};

	/**
	 * Same 100 ms retry pattern, but runs refreshRunnable on the UI thread. The cast requires a
	 * MainChatActivity host; any other host throws, the exception is swallowed, and nothing is
	 * refreshed.
	 */
	private Runnable postRefreshRunnable = new Runnable() {
		public void run() {
			try {
				MainChatActivity activity = (MainChatActivity) getActivity();
				if(activity != null) {
					activity.runOnUiThread(refreshRunnable);

				} else {
					handler.postDelayed(postRefreshRunnable,100);
				}

			} catch(Exception ex) {
			}
		}
	};

	/**
	 * Merges the service's messages into allMessages. Only when something new arrived does it grow
	 * the visible window and scroll down; otherwise it just redraws so changed reader states
	 * appear.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			try {
				boolean hasNew = loadNewMessages();
				sortMessages();
				if(hasNew) {
					showLatestMessages();
					scrollToLatest();
				} else {
					adapter.notifyDataSetChanged();
				}

			} catch(Exception ex) {
			}
		}
	};

	/**
	 * Deferred with recyclerChat.post so it runs after the pending layout. It then scrolls to the
	 * last visible item, marks the room read in the service, and sends any pendingMessage.
	 */
	private void scrollToLatest() {
		try {
			recyclerChat.post(new Runnable() {
				public void run() {
					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									layoutManager.scrollToPosition(visibleMessages.size() - 1);

									//Read messages
									FriendChatService service = FriendChatService.getInstance(getContext());
									if (service != null) {
										service.markRoomRead(getContext(), roomId);
									}
									onSharedText(pendingMessage);

								} catch (Exception ex) {
									//Do nothing
								}
							}
						});

					} catch (Exception ex) {
						//Do nothing
					}
				}
			});

		} catch(Exception ex) {
			//Do nothing
		}
	}

	/**
	 * Returns true if any service message is absent from allMessages by equals. For messages
	 * already present it copies the reader states onto the existing object, which the adapter
	 * renders. A missing service throws inside the try, so the method returns false.
	 */
	private boolean loadNewMessages() {
		boolean isNew = false;
		try {
			FriendChatService service = FriendChatService.getInstance(getContext());

			ArrayList<Message> roomMessages = service.getMessagesForRoom(roomId);
			for(Message message: roomMessages) {
				int idx = allMessages.indexOf(message);
				if (idx < 0) {
					allMessages.add(message);
					isNew = true;

				} else {
					allMessages.get(idx).setReaderFromString(message.getReaderAsString());
				}
			}
			return isNew;

		} catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Index in allMessages of the oldest message in visibleMessages. showLatestMessages sets it
	 * when the window is empty, and loadOlderMessages moves it toward 0.
	 */
	private int firstLoadedIndex = 0;
	private void showLatestMessages() {
		try {
			// With 40 messages and a threshold of 15 the window starts at 25, showing the 15
			// newest; with 10 messages the value is -5 and is clamped to 0 on the next line.
			if(visibleMessages.isEmpty()) firstLoadedIndex = allMessages.size() - scrollListener.getVisibleThreshold();
			if(firstLoadedIndex<0) firstLoadedIndex = 0;

			for(int i=firstLoadedIndex; i<allMessages.size(); i++) {
				Message message = allMessages.get(i);
				// When an existing window grows, earlier indices are already present; this check
				// keeps them from being added twice.
				if(visibleMessages.contains(message) == false) {
					visibleMessages.add(allMessages.get(i));
				}
			}

			// Only redraws while shown is true; the lists are still updated either way.
			if(shown) {
				recyclerChat.post(new Runnable() {
					public void run() {
						try {
							adapter.notifyDataSetChanged();
							adapter.notifyItemRangeChanged(0, visibleMessages.size()-1);

						} catch(Exception ex) {
						}
					}
				});
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Prepends up to one threshold of older messages. From firstLoadedIndex 25 with a threshold of
	 * 15 it becomes 10, and indices 24 down to 10 are each inserted at position 0, which keeps
	 * chronological order. At 0 nothing is added.
	 */
	private void loadOlderMessages() {
		try {
			int previousFirst = firstLoadedIndex;
			firstLoadedIndex = firstLoadedIndex - scrollListener.getVisibleThreshold();
			if(firstLoadedIndex<0) firstLoadedIndex=0;

			for(int i=previousFirst-1; i>=firstLoadedIndex; i--) {
				visibleMessages.add(0,allMessages.get(i));
			}

			if(shown) {
				recyclerChat.post(new Runnable() {
					public void run() {
						try {
							adapter.notifyDataSetChanged();

						} catch(Exception ex) {
						}
					}
				});
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Sorts ascending by timestamp. Equal timestamps compare as 0, and Collections.sort is stable,
	 * so such messages keep their insertion order.
	 */
	private void sortMessages() {
		try {
			Collections.sort(allMessages, new Comparator<Message>() {
				@Override
				public int compare(Message t1, Message t2) {
					if(t1.timestamp < t2.timestamp) return -1;
					else if(t1.timestamp > t2.timestamp) return 1;
					return 0;
				}
			});

		} catch(Exception ex) {
		}
	}

	/**
	 * Builds an outgoing message stamped with the device time, timeserver 0, and the sender marked
	 * as having read it. It is sent through the service when one exists, otherwise stored with
	 * storeMessage. Empty text sends nothing but still clears pendingMessage; null text throws
	 * before the reset.
	 */
	@Override
	public void onSharedText(String text) {
		try {
			if(text.length()>0) {
				editWriteMessage.setText("");
				Message msg = new Message();
				msg.idRoom = roomId;
				msg.text = text;
				msg.idSender = AuthManager.getUid();
				msg.timestamp = System.currentTimeMillis();
				msg.timeserver = 0;
				msg.setReader(msg.idSender, Message.STATE_RECEIVED_READ);

				//Send message to room
				FriendChatService service = FriendChatService.getInstance(getContext());
				if(service != null) {
					service.sendMessage(msg);

				} else {
					FriendChatService.storeMessage(getContext(), msg);
				}
			}

			pendingMessage = "";

		} catch(Exception ex) {
		}
	}

	/**
	 * A room this fragment already has becomes the service's active room; without one, the
	 * fragment adopts the service's active room. Either way, the full reload follows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if(roomId != null) {
				FriendChatService.setActiveRoomId(roomId);
			} else {
				roomId = FriendChatService.getActiveRoomId();
			}
			onRefreshRequested();
		} catch(Exception ex) {
		}
	}

	/**
	 * Full reload of the room. It needs a MainChatActivity host and a non-empty roomId (falling
	 * back to the activity's current room). Without a service, or without an activity, it queues
	 * ensureServiceRunnable when no service is running.
	 */
	@Override
	public void onRefreshRequested() {
		try {
			MainChatActivity mainChat = (MainChatActivity)getActivity();
			if(mainChat != null) {
				if(roomId == null || roomId.equals("")) {
					roomId = mainChat.getCurrentRoomId();
				}
				if(roomId != null && roomId.equals("") == false) {
					FriendChatService service = FriendChatService.getInstance(getContext());
					if(service != null) {
						//Add listener
						service.addListener(this, roomId);
						service.watchMembers(roomId);
						String title = PrefsStore.getInstance(getContext()).getRoom(roomId);
						mainChat.setTitleText(title);
						mainChat.setHomeAsUpEnabled(true);

						//Get messages
						ArrayList<Message> servicelist = service.getMessagesForRoom(roomId);
						// The visible list is emptied and the adapter notified before allMessages
						// is rebuilt. The scroll listener's paging counters restart, and the empty
						// window makes showLatestMessages recompute firstLoadedIndex.
						visibleMessages.clear();
						adapter.notifyDataSetChanged();
						scrollListener.reset();
						allMessages.clear();
						for(Message message: servicelist) {
							allMessages.add(message);
						}
						sortMessages();

						//Update view
						showLatestMessages();
						scrollToLatest();

					} else {
						handler.removeCallbacks(ensureServiceRunnable);
						handler.postDelayed(ensureServiceRunnable, 100);
					}
				}
			} else {
				FriendChatService service = FriendChatService.getInstance(getContext());
				if(service == null) {
					handler.removeCallbacks(ensureServiceRunnable);
					handler.postDelayed(ensureServiceRunnable, 100);
				}
			}

		} catch(Exception ex) {
		}
	}

	/**
	 * Defers to notifyAdapterRunnable, which waits until an activity is attached.
	 */
	@Override
	public void onCleared() {
		try {
			handler.post(notifyAdapterRunnable);

		} catch(Exception ex) {
		}
	}

	/**
	 * Ignores changes to other rooms. A null roomId throws here, and the exception is swallowed.
	 */
	@Override
	public void onRoomChanged(String room) {
		try {
			//Check room chat
			if(roomId.equals(room)) {
				handler.post(postRefreshRunnable);
			}

		} catch(Exception ex) {
		}
	}

	@Override
	public void onUpdated() {

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * The view is inflated outside the try, so it is returned even if the setup below fails.
	 */
	@Override
	public View onCreateView(LayoutInflater lf, ViewGroup root, Bundle savedInstanceState) {
		View v = lf.inflate(R.layout.activity_chat, root, false);
		try {
			//Initialize the user session
			UserSession.init(getContext());

			//Extract the roomid from intent parameter
			roomId = getActivity().getIntent().getStringExtra(DeviceSerial.roomId);

			//Get reference to button send
			this.btnSend = v.findViewById(R.id.btnSend);
			this.btnSend.setOnClickListener(this);

			//Check whether the current room is private
			boolean privateRoom = true;
			// A room counts as private unless PrefsStore lists it as KIND_GROUP, including when it
			// is not listed at all. The flag is passed to AvatarCache.
			ArrayList<Room> roomList = PrefsStore.getInstance(getContext()).getRooms();
			for (Room room : roomList) {
				if(room.id.equals(roomId)) {
					if (room.kind == Room.KIND_GROUP) {
						privateRoom = false;
					}
					break;
				}
			}
			if (AuthManager.getUid().equals("")) {
				userAvatar = null;
			} else {
				BitmapDrawable image = (BitmapDrawable) AvatarCache.getDrawable(getContext(), AuthManager.getUid(), privateRoom, false);
				if (image != null) userAvatar = image.getBitmap();
				else userAvatar = null;
			}

			//Create message list
			this.editWriteMessage = v.findViewById(R.id.editWriteMessage);
			this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
			recyclerChat = v.findViewById(R.id.recyclerChat);
			recyclerChat.setLayoutManager(layoutManager);
			allMessages = new ArrayList<Message>();
			visibleMessages = new ArrayList<Message>();
			// The adapter receives the visibleMessages instance itself, so every later change to
			// that list needs a notify call to show.
			adapter = new ChatMessageAdapter(getContext(), visibleMessages, ChatFragment.avatarCache, userAvatar, recyclerChat);
			recyclerChat.setAdapter(adapter);

			//Add endless scroll listener
			scrollListener = new EndlessScrollListener(layoutManager) {
				@Override
				public void onReachedTop(RecyclerView view) {
					loadOlderMessages();
				}

				@Override
				public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

				}
			};
			recyclerChat.addOnScrollListener(scrollListener);

		} catch(Exception ex) {
		}
		return v;
	}

	/**
	 * Sends the trimmed editor text, building the message as onSharedText does; whitespace-only
	 * input sends nothing and leaves the editor unchanged.
	 */
	@Override
	public void onClick(View v) {
		try {
			if(v.getId() == R.id.btnSend) {
				//Send message to room
				String text = editWriteMessage.getText().toString().trim();
				if(text.length()>0) {
					editWriteMessage.setText("");
					Message msg = new Message();
					msg.idRoom = roomId;
					msg.text = text;
					msg.idSender = AuthManager.getUid();
					msg.timestamp = System.currentTimeMillis();
					msg.timeserver = 0;
					msg.setReader(msg.idSender, Message.STATE_RECEIVED_READ);

					//Send message to room
					FriendChatService service = FriendChatService.getInstance(getContext());
					if(service != null) {
						service.sendMessage(msg);

					} else {
						FriendChatService.storeMessage(getContext(), msg);
					}
				}
			}

		} catch(Exception ex) {
		}
	}

    /**
     * The home item does nothing here, mnu_config opens settings, and any other item goes back.
     * Returns true unless an exception occurs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        try {
            if(item.getItemId() != android.R.id.home) {
                if(item.getItemId() == R.id.mnu_config) {
                    openSettings();
                } else {
                    getActivity().onBackPressed();
                }
            }
            handled = true;

        } catch(Exception ex) {
        }
        return handled;
    }

	/**
	 * Undoes onResume: clears the active room and detaches the listener (scheduling a sync when no
	 * service exists), then cancels all queued runnables.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			FriendChatService.setActiveRoomId(null);
			FriendChatService service = FriendChatService.getInstance(getContext());
			if(service != null) {
				service.removeListener(this);

			} else {
				FriendChatService.scheduleSync(getContext());
			}

			handler.removeCallbacks(ensureServiceRunnable);
			handler.removeCallbacks(postRefreshRunnable);
			handler.removeCallbacks(notifyAdapterRunnable);

		} catch(Exception ex) {
		}
	}

    public void openSettings() {
        startActivity(new Intent(getContext(), ChatInfoFragment.class));
    }

	public String getRoomId() {
		return roomId;
	}

	/**
	 * Switching to a different room clears allMessages and keeps message as pendingMessage for
	 * scrollToLatest to send. Reopening the current room ignores message. Both cases then set the
	 * active room and reload.
	 */
	public void openRoom(String room, String message) {
		try {
        	if(roomId == null || roomId.equals(room) == false) {
				roomId = room;
				allMessages.clear();
				pendingMessage = message;
			}

		} catch(Exception ex) {
		}
		try {
			FriendChatService.setActiveRoomId(room);
			onRefreshRequested();

		} catch(Exception ex) {
		}
		onRefreshRequested();
	}

}
