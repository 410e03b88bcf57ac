/*
 * The pager, its adapter, the fragments list, pageListeners and meetingActivity are inherited from
 * BaseContainerFragment. initFragments fills the list once through onShown, and replaceScroller
 * later keeps the page count at one or two as multi-view turns on and off. Some message codes and
 * every key code trigger that check, and every message also goes on to the page listeners.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.e.KeyMessageCallback;

import java.util.ArrayList;

/**
 * Pager of the meeting's videos: the default (speaker) video page first, and a page with every
 * video while the meeting is in multi-view. active is static and true while a video container has
 * its view.
 */
public class VideoContainerFragment extends BaseContainerFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    public static boolean active = false;

    protected VideoDefaultFragment defaultFragment;
    protected MutiVideosFragment multiVideosFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        active = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = false;
    }

    @Override
    protected void initFragments() {
        // Delegates to onShown, so a subclass changes the pages by overriding onShown.
        onShown();
    }

    /**
     * Fills the page list; subclasses put their own default page in.
     */
    protected void onShown() {
        // The order fixes index 0 as the default page and index 1 as the multi-video page, which
        // replaceScroller's counts rely on.
        defaultFragment = new VideoDefaultFragment();
        fragments.add(defaultFragment);
        if (meetingActivity.isMultiView()) {
            multiVideosFragment = new MutiVideosFragment();
            fragments.add(multiVideosFragment);
        }
    }

    /**
     * Adds or removes the multi-video page so that it matches multi-view mode.
     */
    protected void replaceScroller() {
        if (meetingActivity.isMultiView()) {
            // A count of 1 means only the default page, so the multi-video page is added. With 2
            // pages it is already there and is never added twice.
            if (pagerAdapter.getCount() == 1) {
                multiVideosFragment = addVideoPage();
            }
        } else if (pagerAdapter.getCount() == 2 && multiVideosFragment != null) {
            removeVideoPage();
            multiVideosFragment = null;
        }
    }

    /**
     * Only handled while the view exists; returns false so that other handlers see every message.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        if (getView() != null) {
            switch (msg.what) {
                // On these message codes the page count is checked against multi-view again. Other
                // codes only go to the page listeners.
                case 202:
                case 205:
                case 206:
                case 254:
                    replaceScroller();
                    break;
            }
            // Every message, matching or not, is forwarded while the view exists.
            for (KeyMessageCallback listener : pageListeners) {
                listener.handleMessage2(msg);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyCode(int keyCode) {
        // super runs first so that replaceScroller sees the state after the key has taken effect.
        boolean handled = super.dispatchKeyCode(keyCode);
        // A key code can switch the local video, and with it multi-view.
        replaceScroller();
        return handled;
    }

    @Override
    public void onClick(View v) {
    }

    public VideoDefaultFragment getDefaultFragment() {
        return defaultFragment;
    }

    /**
     * The users whose video is open, in display order.
     */
    public ArrayList<Long> getVideoUserIds() {
        return meetingActivity.getAllUserIds();
    }

    /**
     * Lays the default page out again for the users who have video now.
     */
    public void refreshDefaultVideo() {
        // Skipped when there is no default page or it has no view yet, since there is nothing to
        // lay out.
        if (defaultFragment != null && defaultFragment.getView() != null) {
            defaultFragment.checkOpeningVideoCount();
        }
    }
}
