package com.galratra.standin.engine;

import android.os.Bundle;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.nativeclass.ChatAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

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
        long dst = type == 0 ? 0 : dstId;
        Bundle b = new Bundle();
        b.putLong("srcUserId", c.self.id);
        b.putLong("srcUserType", c.self.terminal);
        b.putLong("srcLiveUserId", 0);
        b.putString("srcLiveUserName", "");
        b.putLong("dstUserId", dst);
        b.putLong("dstUserType", dstUserType);
        b.putLong("dstLiveUserId", dstLiveUserId);
        b.putLong("dwColor", 0);
        b.putString("chatMsg", content);
        synchronized (r) {
            for (StandInEngine.Member m : new ArrayList<>(r.members.values())) {
                if (m.client != c && (dst == 0 || m.id == dst)) m.client.post(MessageDef.CHATMSG, 0, 0, null, new Bundle(b));
            }
        }
        return true;
    }
}
