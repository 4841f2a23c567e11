/*
 * Base fragment for MainChatActivity screens: while resumed it reports itself as the activity's
 * current fragment and marks shown, and it finishes the activity once the fragment manager's back
 * stack is empty. onSharedText and onRefreshRequested do nothing here and are left for subclasses
 * to override.
 */
package com.pelrelio.familychatkid.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelrelio.familychatkid.MainChatActivity;

public class BaseFragment extends Fragment {

    /**
     * True between onResume and onPause, and only when the cast to MainChatActivity succeeded on
     * resume.
     */
    protected boolean shown = false;
    private androidx.fragment.app.FragmentManager.OnBackStackChangedListener backStackListener = null;

    public void onSharedText(String text) {
    }

    /**
     * shown is set after the cast, so in any other activity the swallowed ClassCastException
     * leaves it false.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainChatActivity) getActivity()).setCurrentFragment(this);
            shown = true;
        } catch (Exception e) {

        }
    }

    public boolean isShown() {
        return shown;
    }

    public void onRefreshRequested() {
    }

    /**
     * Enables options menu callbacks for every subclass and registers a back stack listener that
     * finishes the activity when no entries remain; onDestroy removes that same listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            backStackListener = new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    try {
                        if (getFragmentManager().getBackStackEntryCount()==0) {
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            getFragmentManager().addOnBackStackChangedListener(backStackListener);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        } catch (Exception e) {
        }
    }

    /**
     * shown is cleared before the cast, so it is reset even when the activity is not a
     * MainChatActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            shown = false;
            ((MainChatActivity) getActivity()).setCurrentFragment(null);
        } catch (Exception e) {
        }
    }

}
