/*
 * Builds the pages of the screen-share container: the desktop page first, and a video page second
 * when meetingActivity.isVideoPageNeeded() returns true. The static sharing flag is true while
 * this fragment's view exists, so other code can check it without an instance. On key presses and
 * on message codes 202, 205, 206, 207 and 254, the video page is added or removed to match the
 * meeting state. Every message handled while the view exists is then forwarded to the page
 * listeners.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.utils.LogUtil;

public class ShareContainerFragment extends BaseContainerFragment{
    protected MutiVideosFragment videoFragment;

    protected   ShareDesktopFragment    desktopFragment;

    public static boolean sharing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the base class builds the view.
        sharing = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sharing = false;
    }

    @Override
    protected void initFragments() {
        onShown();
    }

    protected void onShown() {
        desktopFragment = new ShareDesktopFragment();
        fragments.add(desktopFragment);
        if (meetingActivity.isVideoPageNeeded()) {
            videoFragment = new MutiVideosFragment();
            fragments.add(videoFragment);
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        // With no view nothing is updated and no page listener is told.
        if (getView() == null) {
            return false;
        }

        switch (msg.what) {
            case 202:
            case 205:
            case 206:
            case 207:
            case 254:
                replaceScroller();
                break;
        }

        for (KeyMessageCallback listener : pageListeners) {
            listener.handleMessage2(msg);
        }


        // For codes 205 and 206 the page currently shown is reset. That page must implement
        // KeyMessageCallback, or the cast throws ClassCastException.
        if (msg.what == 206 || msg.what == 205) {
            LogUtil.logDebug("ShareContainerFragment", "msg.what == MessageDef.USERVIDEOSTATE)");
            KeyMessageCallback voiceCallback = (KeyMessageCallback) pagerAdapter.getFragment(viewPager.getCurrentItem());
            voiceCallback.reset();
        }
        // Returns false whether or not the message was acted on.
        return false;
    }

    // Adds or removes the video page so it matches the meeting state
    private void replaceScroller() {
        if (meetingActivity.isVideoPageNeeded()) {
            // A count of 1 means only the desktop page exists, so the video page is appended at
            // index 1.
            if (pagerAdapter.getCount() == 1) {
                videoFragment = new MutiVideosFragment();
                fragments.add(videoFragment);
                pagerAdapter.notifyDataSetChanged();
                refreshPageListeners();
                updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(),
                        indexDots);
            }
        } else if(pagerAdapter.getCount() == 2) {
            if (videoFragment != null) {
                fragments.remove(videoFragment);
                pagerAdapter.notifyDataSetChanged();
                // Only the removal path sets the adapter on the pager again after notifying it.
                viewPager.setAdapter(pagerAdapter);
                refreshPageListeners();
                updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(),
                        indexDots);
            }
            
        }
    }

    @Override
    public boolean dispatchKeyCode(int keyCode) {
        boolean handled = super.dispatchKeyCode(keyCode);

        // Pages are reconciled after every key, handled or not, and the base class's result is
        // returned unchanged.
        replaceScroller();
        return handled;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void exitMeeting() {
        super.exitMeeting();
        // After leaving the meeting, the desktop page shows or hides its remote-video text as the
        // activity decides.
        if (meetingActivity.shouldShowRemoteVideoText()) {
            desktopFragment.showRemoteVideoText();
        } else {
            desktopFragment.hideRemoteVideoText();
        }
    }
}
