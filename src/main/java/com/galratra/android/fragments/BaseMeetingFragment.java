/*
 * Adds a selected flag to BaseFragment, which the container sets on the one active page. It also
 * adds helpers that add or remove a video surface in a given parent, and speaker lookups that
 * delegate to native calls.
 */
package com.galratra.android.fragments;

import android.view.ViewGroup;

import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;

public class BaseMeetingFragment extends BaseFragment {

    protected boolean selected = false;
    private boolean overlayShown;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A surface is added only when the camera flag is on and the local user is not the main
     * speaker. The fragment must also be resumed and selected, have no surface yet, and have a
     * parent. overlayShown then blocks a second add until hideOverlay resets it.
     */
    protected void showOverlay(ViewGroup parent) {
        if (MeetingHomeActivity.cameraOn) {
            if (UserManager.native_getLocalUserId() == getSpeakerUserId()) {
                return;
            }
            if (isResumed() && selected && !overlayShown && parent != null) {
                overlayShown = true;
                AppUtils.addVideoSurface(getActivity(), parent, com.galratra.android.A2Manager.getState() == 1);
            }
        }
    }

    /**
     * Resets the flag even when parent is null, so the next showOverlay may add a surface again.
     */
    protected void hideOverlay(ViewGroup parent) {
        overlayShown = false;
        if (parent != null) {
            AppUtils.removeVideoSurface(parent, com.galratra.android.A2Manager.getState() == 1);
        }
    }

    protected String getMainSpeakerName() {
        return UserManager.native_getUserNameById(getMainSpeakerId());
    }

    /**
     * Gives the same result as isMainSpeaker; both ask native_isMainSpeaker.
     */
    protected boolean isSpeakerUser(long uid) {
        return RoomUserInfo.native_isMainSpeaker(uid);
    }

    protected long getMainSpeakerId() {
        return UserManager.native_getMainSpeakerUserId();
    }

    protected boolean isMainSpeaker(long uid) {
        return RoomUserInfo.native_isMainSpeaker(uid);
    }

    /**
     * gets currentSpeaker userId
     */
    protected long getSpeakerUserId() {
        return UserManager.native_getMainSpeakerUserId();
    }
}
