/*
 * Fills the share container with a desktop-share fragment and, in multi-view mode, adds a
 * multi-video fragment after it.
 */
package com.galratra.android.fragments;

public class MeetingShareContainerFragment extends ShareContainerFragment {
    @Override
    protected void onShown() {
        desktopFragment = new MeetingShareDesktopFragment();
        fragments.add(desktopFragment);

        if (meetingActivity.isMultiView()) {
            videoFragment = new MutiVideosFragment();
            fragments.add(videoFragment);
        }
    }
}
