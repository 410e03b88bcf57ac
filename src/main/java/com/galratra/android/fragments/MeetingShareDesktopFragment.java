/*
 * Makes the desktop-share speaker the current sharing user. Every speaker query returns
 * RoomUserInfo's share user id, that user's name from UserManager, or whether a given id belongs
 * to that user, so the main speaker and the speaker are the same user.
 */
package com.galratra.android.fragments;

import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;

public class MeetingShareDesktopFragment extends ShareDesktopFragment {
    @Override
    protected String getMainSpeakerName() {
        return UserManager.native_getUserNameById(RoomUserInfo.getShareUserId());
    }

    @Override
    protected boolean isSpeakerUser(long userId) {
        return RoomUserInfo.isShareUser(userId);
    }

    @Override
    protected long getMainSpeakerId() {
        return RoomUserInfo.getShareUserId();
    }

    @Override
    protected long getSpeakerUserId() {
        return RoomUserInfo.getShareUserId();
    }

    @Override
    protected boolean isMainSpeaker(long userId) {
        return RoomUserInfo.isShareUser(userId);
    }
}
