package com.pelrelio.familychatkid.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelrelio.familychatkid.MainChatActivity;

public class BaseFragment extends Fragment {

    protected boolean attached = false;

    public void onTitleChanged(String title) {
    }

    @Override
    public void E0() {
        super.E0();
        try {
            ((MainChatActivity) o()).setCurrentFragment(this);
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
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);
        try {
            q1(true);
            A().a(new androidx.fragment.app.h.b_2() {
                @Override
                public void a() {
                    try {
                        if (A().e()!=0) {
                            if (A().e()==0) {
                                o().finish();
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
    public void z0() {
        super.z0();
        try {
            attached = false;
            ((MainChatActivity) o()).setCurrentFragment(null);
        } catch (Exception e) {
        }
    }

}
