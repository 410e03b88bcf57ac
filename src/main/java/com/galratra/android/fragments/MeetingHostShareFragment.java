/*
 * Redirects the speaker hooks to RoomUserInfo's share user. The parent's
 * isMainSpeaker(localUserId) checks therefore pass only when the local user is the one sharing.
 */
package com.galratra.android.fragments;

import com.galratra.android.nativeclass.RoomUserInfo;

/**
 * Sharing page whose user checks refer to the share user
 */
public class MeetingHostShareFragment extends HostShareFragment{

    @Override
    protected boolean isSpeakerUser(long userId) {
        return RoomUserInfo.isShareUser(userId);
    }

    @Override
    protected long getMainSpeakerId(){
        // Reports the share user for both main-speaker and speaker ids.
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
