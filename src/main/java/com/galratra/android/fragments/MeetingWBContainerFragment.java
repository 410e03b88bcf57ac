/*
 * Fills the whiteboard container with a MeetingWhiteBoardFragment first. In multi-view mode, and
 * only while AppState.getState() is not 1, it adds a multi-video fragment after it.
 */
package com.galratra.android.fragments;

import com.galratra.android.AppState;

public class MeetingWBContainerFragment extends WBContainerFragment {
    @Override
    protected void onShown() {
        whiteBoardFragment = new MeetingWhiteBoardFragment();
        fragments.add(whiteBoardFragment);

        if (meetingActivity.isMultiView() && AppState.getState() != 1) {
            videoFragment = new MutiVideosFragment();
            fragments.add(videoFragment);
        }
    }
}
