/*
 * Shows the user's named rooms in a single-column pull-to-refresh list and keeps it current.
 * onRefreshRequested reads rooms from FriendChatService and keeps those with a stored name in
 * PrefsStore. It sorts them by that name, refills the list held by GroupAdapter and redraws. It
 * runs when the view is created, when the service reports updates or room changes through
 * ChatStateListener, and after a successful swipe refresh. onResume and onPause set the service's
 * active room id and schedule or cancel redraws on a Handler, and text shared into the app waits
 * in pendingText until a room is tapped.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.familychatkid.PrefsStore;
import com.pelrelio.familychatkid.model.Room;
import com.pelrelio.familychatkid.remote.ChatStateListener;
import com.pelrelio.familychatkid.remote.TransferCallback;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;
import com.yarolegovich.lovelydialog.LovelyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GroupListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChatStateListener {

    /**
     * The adapter holds this same object, so it must be changed in place rather than reassigned;
     * onRefreshRequested clears and refills it.
     */
    private ArrayList<Room> groups = new ArrayList<>();

    public GroupAdapter adapter = null;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, and every
     * runnable here runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set by onSharedText, then read and reset by GroupAdapter when a room is tapped.
     */
    public String pendingText = "";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }


    @Override
    public void onSharedText(String text) {
        pendingText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.chat_fragment_group, container, false);

        // Inflate the layout for this fragment
        try {

            // Called before the list is set up; its return value is not used here.
            FriendChatService.getInstance(getContext());

            recyclerView = ret.findViewById(R.id.recycleListGroup);

            swipeRefresh = ret.findViewById(R.id.swipeRefreshLayout);
            swipeRefresh.setOnRefreshListener(this);

            // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical
            // list.
            RecyclerView.LayoutManager layoutManager =
                    new GridLayoutManager(getContext(), 1);

            recyclerView.setLayoutManager(layoutManager);

            adapter =
                    new GroupAdapter((MainChatActivity) getActivity(), groups, this);

            recyclerView.setAdapter(adapter);

            // Fills groups straight away, so the first layout already has rows when the service
            // instance is available.
            onRefreshRequested();

            LovelyProgressDialog builder = new LovelyProgressDialog(getContext());

            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_dialog_delete_group);
            builder.setTitle("Deleting....");
            builder.setTopColorRes(R.color.colorAccent);

            builder = new LovelyProgressDialog(getContext());

            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_dialog_delete_group);
            builder.setTitle("Group leaving....");
            builder.setTopColorRes(R.color.colorAccent);


        } catch (Exception e) {
            ;
        }

        return ret;
    }



    private Runnable loadRunnable =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        // A sync is scheduled only when no service instance can be obtained.
                        FriendChatService fs = FriendChatService.getInstance(getContext());
                        if (fs == null) {
                            FriendChatService.scheduleSync(getContext());
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        try {
            MainChatActivity act = ((MainChatActivity) getActivity());
            act.setCurrentRoomId("");
            act.setTitleText(getString(R.string.app_name));
            act.setHomeAsUpEnabled(true);
            handler.removeCallbacks(refreshRunnable);
            // Removing the callback first keeps at most one delayed redraw queued.
            handler.postDelayed(refreshRunnable, 500);
            FriendChatService fs = FriendChatService.getInstance(getContext());
            if (fs != null) {
                // The listener is registered under the same empty room id that is passed to the
                // activity and to the service.
                fs.addListener(this, "");
            }
            FriendChatService.setActiveRoomId("");
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onUpdated() {
        this.onRefreshRequested();
    }

    @Override
    public void onRoomChanged(String idRoom) {
        try {
            onRefreshRequested();
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            ;
        }

    }

    private Runnable refreshRunnable =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            };

    @Override
    public void onRefreshRequested() {
        try {
            // The comparator below captures prefStore, which works because the variable is
            // effectively final.
            PrefsStore prefStore = PrefsStore.getInstance(getContext());
            FriendChatService fs = FriendChatService.getInstance(getContext());
            if (fs != null) {
                fs.addListener(this, "");
                ArrayList<Room> list =  fs.getRooms();
                groups.clear();
                Iterator<Room> iter = list.iterator();
                while (iter.hasNext()) {
                    Room room = iter.next();
                    String iconName = prefStore.getRoom(room.id);
                    // Include only groups
                    if (iconName.equals("") == false) {
                        groups.add(room);
                    }
                }

                // Sorting is case-insensitive by stored name, since both sides are lowercased
                // first: "beta" comes before "Zoo". A comparison that throws counts as equal.
                Collections.sort(groups, new Comparator<Room>() {
                    @Override
                    public int compare(Room lhs, Room rhs) {
                        try {
                            return prefStore.getRoom(lhs.id).toLowerCase().compareTo(prefStore.getRoom(rhs.id).toLowerCase());
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });

                // Cancels any delayed redraw and redraws at once, so the adapter sees the refilled
                // list immediately.
                handler.removeCallbacks(refreshRunnable);
                refreshRunnable.run();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // On pause the active room id becomes null, whereas onResume sets it to "".
            FriendChatService.setActiveRoomId(null);
            handler.removeCallbacks(loadRunnable);
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onRefresh() {
        try {
            MainChatActivity mc = (MainChatActivity) getActivity();
            if(mc!=null) {
                // The swipe spinner is stopped on both outcomes, but only success reloads the
                // list. Without an activity the spinner is stopped straight away.
                mc.executeAction(new TransferCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            swipeRefresh.setRefreshing(false);
                            onRefreshRequested();
                        }catch(Exception e){;}
                    }
                    @Override
                    public boolean onFailure() {
                        try {
                            swipeRefresh.setRefreshing(false);
                        }catch(Exception e){;}
                        return false;
                    }
                });
            }else {
                swipeRefresh.setRefreshing(false);
            }
        }catch(Exception e){
            ;
        }

    }




}
