/*
 * Builds the whiteboard container's page list and keeps its optional video page in step with the
 * meeting. initFragments fills the list through onShown, and later meeting messages reach
 * replaceScroller through handleMessage2, which adds or removes the second page using the same
 * rule as the first build. isShown follows the view's lifecycle. Every message the container
 * handles is then passed on to pageListeners, so the pages see it after the pager has been
 * updated.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.AppState;
import com.galratra.android.e.KeyMessageCallback;

/**
 * Pager of the whiteboard: the whiteboard page first, and a page with every video while the
 * meeting is in multi-view and not run through an A2 (state 1). isShown is static and true while a
 * whiteboard container has its view; active is true once a board has been made active in it.
 */
public class WBContainerFragment extends BaseContainerFragment {

    /**
     * Static, so it tells whether any instance currently has a view, not this one alone.
     */
    public static boolean isShown = false;

    /**
     * Static and never cleared in this class, so once message 2012 has arrived it stays true for
     * every later container.
     */
    public static boolean active = false;

    /**
     * Set by the activity right after it swapped this container in: the next message brings the
     * whiteboard page to the front.
     */
    public boolean pendingLayout;

    protected WhiteBoardFragment whiteBoardFragment;
    /**
     * Null while the pager holds only the whiteboard page; replaceScroller sets it when it adds
     * the page and clears it when it removes it.
     */
    protected MutiVideosFragment videoFragment;
    /**
     * replaceScroller clears this field when the page it removes is this object.
     */
    protected MutiVideosFragment videosFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super, so code that runs while the base class builds the view already sees
        // the container as shown.
        isShown = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only after super has torn the view down.
        isShown = false;
    }

    @Override
    protected void initFragments() {
        // Subclasses change the pages by overriding onShown, without touching initFragments.
        onShown();
    }

    /**
     * Fills the page list; subclasses put their own whiteboard page in.
     */
    protected void onShown() {
        // The whiteboard is always added first, so it is index 0, the item handleMessage2 returns
        // to.
        whiteBoardFragment = new WhiteBoardFragment();
        fragments.add(whiteBoardFragment);
        // Uses the same rule as replaceScroller, so the first build and later updates agree.
        if (isVideoPageWanted()) {
            videoFragment = new MutiVideosFragment();
            fragments.add(videoFragment);
        }
    }

    private boolean isVideoPageWanted() {
        // Both conditions must hold: multi-view with state 1 gives no video page.
        return meetingActivity.isMultiView() && AppState.getState() != 1;
    }

    /**
     * Adds or removes the video page so that it matches the meeting state.
     */
    public void replaceScroller() {
        // Messages can arrive before the pager exists; in that case nothing is changed.
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        if (isVideoPageWanted()) {
            // The count check makes repeated messages harmless: when the video page is already
            // there (count 2), nothing is added.
            if (pagerAdapter.getCount() == 1) {
                videoFragment = addVideoPage();
            }
        } else if (pagerAdapter.getCount() == 2) {
            // The video page is the second one, whichever field the subclass kept it in.
            Fragment page = removeVideoPage();
            // The removed page is matched by identity; if it is neither field, both fields stay as
            // they are.
            if (page == videoFragment) {
                videoFragment = null;
            } else if (page == videosFragment) {
                videosFragment = null;
            }
        }
    }

    /**
     * Only handled while the view exists; returns false so that other handlers see every message.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        // While there is no view, the message is dropped entirely, including the forwarding to
        // pageListeners.
        if (getView() != null) {
            // The flag is consumed by the first message of any kind, so the pager jumps to the
            // whiteboard once per swap.
            if (pendingLayout) {
                pendingLayout = false;
                viewPager.setCurrentItem(0);
            }
            switch (msg.what) {
                // Each of these codes only triggers a re-check; replaceScroller decides whether to
                // add, remove or do nothing.
                case 202:
                case 205:
                case 206:
                case 254:
                    replaceScroller();
                    break;
                case 2012:
                    active = true;
                    break;
            }
            // Listeners run after the container's own handling, so they see the pager already
            // updated.
            for (KeyMessageCallback listener : pageListeners) {
                listener.handleMessage2(msg);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
