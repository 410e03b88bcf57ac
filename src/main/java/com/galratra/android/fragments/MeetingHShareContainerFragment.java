/*
 * Works like its parent container, except that the share page is a MeetingHostShareFragment, so
 * its toolbar and consumption checks follow the share user.
 */
package com.galratra.android.fragments;

/**
 * Container page for a desktop shared by another participant
 */
public class MeetingHShareContainerFragment extends HShareContainerFragment {

    @Override
    protected void initFragments() {
        hostFragment = new MeetingHostShareFragment();
        fragments.add(hostFragment);
        if(meetingActivity.isMultiView()) {
            multiVideosFragment = new MutiVideosFragment();
            fragments.add(multiVideosFragment);
        }
    }

}
