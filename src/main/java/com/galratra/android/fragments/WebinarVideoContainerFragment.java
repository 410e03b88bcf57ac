/*
 * Builds the webinar variant of the video container. When shown, it always adds a
 * WebinarVideoDefaultFragment, and adds a MutiVideosFragment only in multi-view during a live
 * webinar. The base scroller replacement runs only for live webinars. Both methods read the
 * current webinar from WebinarManager.
 */
package com.galratra.android.fragments;

import com.galratra.android.bean.Webinar;
import com.galratra.android.manager.WebinarManager;

public class WebinarVideoContainerFragment extends VideoContainerFragment {

    @Override
    protected void onShown() {
        defaultFragment = new WebinarVideoDefaultFragment();
        fragments.add(defaultFragment);
        Webinar webinar = WebinarManager.getInstance().getCurrentWebinar();
        if (meetingActivity.isMultiView() && webinar.isLiveWebinar()) {
            multiVideosFragment = new MutiVideosFragment();
            fragments.add(multiVideosFragment);
        }
    }

    @Override
    protected void replaceScroller() {
        if (WebinarManager.getInstance().getCurrentWebinar().isLiveWebinar()) {
            super.replaceScroller();
        }
    }
}
