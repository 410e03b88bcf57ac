/*
 * Makes the whiteboard speaker the current sharing user. Both speaker checks compare an id with
 * RoomUserInfo's share user, and both speaker-id getters return that user's id.
 */
package com.galratra.android.fragments;

import com.galratra.android.nativeclass.RoomUserInfo;

public class MeetingWhiteBoardFragment extends WhiteBoardFragment {
    @Override
    protected boolean isMainSpeaker(long id) {
        return RoomUserInfo.isShareUser(id);
    }

    @Override
    protected boolean isSpeakerUser(long id) {
        return RoomUserInfo.isShareUser(id);
    }

    @Override
    protected long getMainSpeakerId() {
        return RoomUserInfo.getShareUserId();
    }

    @Override
    protected long getSpeakerUserId() {
        return RoomUserInfo.getShareUserId();
    }
}
