/*
 * Pages the local screen-share view alongside an optional multi-video grid, and keeps the grid
 * page in step with meetingActivity.isMultiView() after layout-changing messages and key
 * dispatches. Incoming messages are forwarded to every page listener, and share-status calls are
 * delegated to the host page.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.f.ScreenShareManager;

public class HShareContainerFragment extends BaseContainerFragment {

    protected HostShareFragment hostFragment;
    protected MutiVideosFragment multiVideosFragment;
    /**
     * Static, so it is shared by every instance. It is true from onCreateView until onDestroyView,
     * and one instance's teardown clears it for all.
     */
    public static boolean isActive = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isActive = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initFragments() {
        hostFragment = new HostShareFragment();
        fragments.add(hostFragment);
        if(meetingActivity.isMultiView()) {
            multiVideosFragment = new MutiVideosFragment();
            fragments.add(multiVideosFragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isActive = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtil.logDebug("HShareContainerFragment", "HShareContainerFragment onStart");
    }

    @Override
    public boolean handleMessage2(Message msg) {
        // Messages are ignored while no view exists.
        if(getView() != null) {
            // These messages may change the layout, so add/remove the multi grid page
            switch (msg.what) {
                case 202:
                case 205:
                case 206:
                case 207:
                case 254:
                    updateVideosTab();
                    break;
            }

            // Runs after updateVideosTab, so a grid page just added is already in the refreshed
            // listener list.
            for(KeyMessageCallback keyMessageCallback : pageListeners) {
                keyMessageCallback.handleMessage2(msg);
            }

            // For these two codes the visible page is reset; this cast requires every pager page
            // to implement KeyMessageCallback.
            if(msg.what == 206 || msg.what == 205) {
                ((KeyMessageCallback) pagerAdapter.getFragment(viewPager.getCurrentItem())).reset();
            }
        }

        return false;
    }

    /**
     * Uses the page count to detect the grid: 1 page in multi-view mode adds the grid, and 2 pages
     * outside it remove the grid. Removal also re-sets the adapter so the pager rebuilds its pages
     * from the shortened list, and both paths then refresh the listeners and index dots.
     */
    private void updateVideosTab() {
        if(meetingActivity.isMultiView()) { // add multi grid

            if(pagerAdapter.getCount() == 1) {
                multiVideosFragment = new MutiVideosFragment();
                fragments.add(multiVideosFragment);
                pagerAdapter.notifyDataSetChanged();
                refreshPageListeners();
                updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(), indexDots);
            }
        } else { // remove muti grid

            if(pagerAdapter.getCount() == 2 && multiVideosFragment != null) {

                fragments.remove(multiVideosFragment);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                refreshPageListeners();
                updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(), indexDots);
            }
        }
    }

    @Override
    public boolean dispatchKeyCode(int meetingHomeMsg) {
        boolean result = super.dispatchKeyCode(meetingHomeMsg);

        // Keeps the grid in sync after the base handling, and still returns the base result.
        updateVideosTab();

        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gives the share page the activity's ScreenShareManager, whose state picks the initial status
     * shown.
     */
    public ScreenShareManager replaceScroller() {
        return this.meetingActivity.getMeetingControl();
    }

    public void showSharingStatus() {
        if(hostFragment != null) {
            hostFragment.showSharingStatus();
        }
    }

    public void showStoppedStatus() {
        if(hostFragment != null) {
            hostFragment.showStoppedStatus();
        }
    }

    public void refreshSharingStatus() {
        if(hostFragment != null) {
            hostFragment.refreshSharingStatus();
        }
    }

    public void resetShareView() {
        // Forwards to the host page's onShareStopped.
        if(hostFragment != null) {
            hostFragment.onShareStopped();
        }
    }
}
