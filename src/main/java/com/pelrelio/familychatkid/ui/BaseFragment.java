package com.pelrelio.familychatkid.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelrelio.familychatkid.MainChatActivity;

public class BaseFragment extends Fragment {

    protected boolean attached = false;

    public void onSharedText(String text) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainChatActivity) getActivity()).setCurrentFragment(this);
            attached = true;
        } catch (Exception e) {

        }
    }

    public boolean isAttached() {
        return attached;
    }

    public void onRefreshRequested() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            getFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    try {
                        if (getFragmentManager().getBackStackEntryCount()!=0) {
                            if (getFragmentManager().getBackStackEntryCount()==0) {
                                getActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            attached = false;
            ((MainChatActivity) getActivity()).setCurrentFragment(null);
        } catch (Exception e) {
        }
    }

}
