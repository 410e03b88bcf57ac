/*
 * Fills the whiteboard container's fragment list when shown: a webinar whiteboard always, plus a
 * multi-video fragment only in multi-view when AppState.getState() is not 1.
 */
package com.galratra.android.fragments;

import com.galratra.android.AppState;

public class WebinarWBContainerFragment extends WBContainerFragment {
  @Override
  protected void onShown() {
    whiteBoardFragment = new WebinarWhiteBoardFragment();
    fragments.add(whiteBoardFragment);

    boolean isMutiVideos = meetingActivity.isMultiView() && AppState.getState() != 1;

    if (isMutiVideos) {
      videosFragment = new MutiVideosFragment();
      fragments.add(videosFragment);
    }
  }
}
