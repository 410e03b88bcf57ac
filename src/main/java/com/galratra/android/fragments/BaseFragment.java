/*
 * Tracks whether the fragment is between onStart and onStop; isActive also requires that it is
 * neither detached nor being removed.
 */
package com.galratra.android.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected boolean started;

    public boolean isActive() {
        return started && !isDetached() && !isRemoving();
    }

    @Override
    public void onStart() {
        started = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }
}
