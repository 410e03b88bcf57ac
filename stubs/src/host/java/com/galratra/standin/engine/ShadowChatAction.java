package com.galratra.standin.engine;

import com.galratra.android.nativeclass.ChatAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native in-meeting chat: type 0 goes to everyone else in the room, type 1 to one user. */
@Implements(value = ChatAction.class, isInAndroidSdk = false)
public class ShadowChatAction {

    @Implementation
    protected boolean native_sendChatMsg(int type, long id, String content) {
        return send(type, id, 0, 0, content);
    }

    @Implementation
    protected boolean native_sendChatMsgEx(int type, long id, long dstUserType, long dstLiveUserId, String content) {
        return send(type, id, dstUserType, dstLiveUserId, content);
    }

    static boolean send(int type, long dstId, long dstUserType, long dstLiveUserId, String content) {
        StandInEngine.Client c = StandInEngine.app();
        StandInEngine.Room r = c.room;
        if (r == null || c.self == null) return false;
        synchronized (r) {
            // Type 0 goes to id 0 whatever id the caller gave. Without a room or self, false is
            // returned and nothing is sent.
            r.chat(c.self, type == 0 ? 0 : dstId, dstUserType, dstLiveUserId, content);
        }
        return true;
    }
}
