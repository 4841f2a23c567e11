/*
 * Shows a startup screen that is either a pair of messages or a progress bar. updateRunnable
 * chooses between them: when isOffline is set it shows the messages; otherwise it shows progress
 * and asks FriendChatService to log in, switching back to the messages if that reports failure.
 * onResume works out isOffline from DeviceSerial and posts the update, showContent forces the
 * message state, and onRefreshRequested reschedules the update 2 s later while the fragment is
 * shown. If the views aren't inflated yet, the runnable retries every 100 ms as long as the
 * fragment is shown.
 */
package com.pelrelio.familychatkid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrelio.familychatkid.DeviceSerial;
import com.pelrelio.familychatkid.MainChatActivity;
import com.pelrelio.geniorachat.R;
import com.pelrelio.sync.FriendChatService;

public class StartFragment extends BaseFragment {

    private Handler handler = new Handler();

    TextView primaryText = null;
    TextView secondaryText = null;
    ProgressBar progressBar = null;

    private boolean isOffline = false;

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Offline exactly when DeviceSerial.hasXSerial returns false. This is recomputed on
            // every resume, replacing any value showContent set earlier.
            isOffline = DeviceSerial.hasXSerial(getContext())?false:true;

            MainChatActivity act = ((MainChatActivity) getActivity());
            if(act!=null) {
                act.setHomeAsUpEnabled(true);
            }
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }catch(Exception e){;}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret =  inflater.inflate(R.layout.chat_fragment_start, container, false);

        try {

            primaryText = ret.findViewById(R.id.txtMsg1);
            secondaryText = ret.findViewById(R.id.txtMsg2);
            progressBar = ret.findViewById(R.id.progressBar);

        }catch(Exception e){;}

        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            handler.removeCallbacks(updateRunnable);
        }catch(Exception e){;}
    }

    @Override
    public void onRefreshRequested() {
        try {
            if (shown == true) {
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 2000);
            }
        }catch(Exception e){;}
    }

    /**
     * Keeps isOffline true until the next resume, so later runs of updateRunnable also show the
     * messages. If the views don't exist yet, the update is pushed back 2 s and applies that same
     * state then.
     */
    public void showContent() {
        try {
            isOffline = true;
            if (primaryText != null) {

                primaryText.setVisibility(View.VISIBLE);
                secondaryText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }else {
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 2000);
            }
        }catch(Exception e){;}
    }


    private Runnable updateRunnable = new Runnable() {
        public void run() {
            try {

                // primaryText is null until onCreateView has found the views.
                if(primaryText!=null) {
                    if (isOffline == true) {
                        primaryText.setVisibility(View.VISIBLE);
                        secondaryText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        primaryText.setVisibility(View.GONE);
                        secondaryText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        FriendChatService service = FriendChatService.getInstance(getContext());
                        if (service != null) {
                            // If no service instance is available, the progress bar stays; only an
                            // explicit false from ensureLoggedIn switches to the messages.
                            if (service.ensureLoggedIn() == false) {
                                primaryText.setVisibility(View.VISIBLE);
                                secondaryText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }else {
                    // Removing the callback first keeps a single 100 ms retry pending, and retries
                    // stop once shown is false.
                    if(shown==true) {
                        handler.removeCallbacks(updateRunnable);
                        handler.postDelayed(updateRunnable, 100);
                    }
                }

            }catch(Exception e){;}
        }
    };
}
