package com.galratra.standin.engine;

import com.galratra.android.nativeclass.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native engine's roster queries: read from the room the app's client is in. */
@Implements(value = UserManager.class, isInAndroidSdk = false)
public class ShadowUserManager {

    static StandInEngine.Member member(long id) {
        StandInEngine.Room r = StandInEngine.app().room;
        return r == null ? null : r.member(id);
    }

    @Implementation protected static String native_getUserNameById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? "" : m.name;
    }
    @Implementation protected static int native_getUserRightById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? 0 : m.right;
    }
    @Implementation protected static long native_getMainSpeakerUserId() {
        StandInEngine.Room r = StandInEngine.app().room;
        return r == null ? 0 : r.mainSpeaker;
    }
    @Implementation protected static long native_getChiarUserId() {
        StandInEngine.Room r = StandInEngine.app().room;
        return r == null ? 0 : r.chair;
    }
    /** The id the user is known by in the meeting: the account id the app logged in with (a guest's own). */
    @Implementation protected static long native_getUserAcessIdById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? 0 : m.id;
    }
    /** The participant a member came in for (a dial-in phone); 0 for none. */
    @Implementation protected static long native_getUserBindIdById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? 0 : m.bindId;
    }
    /** The member that came in for this participant (its dial-in phone); 0 for none. */
    @Implementation protected static long native_getUserBindedIdById(long id) {
        StandInEngine.Room r = StandInEngine.app().room;
        if (r == null || id <= 0) return 0;
        for (StandInEngine.Member m : r.members.values()) {
            if (m.bindId == id) return m.id;
        }
        return 0;
    }
    @Implementation protected static int native_getUserTerminalTypeById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? 0 : m.terminal;
    }
    @Implementation protected static ArrayList<Long> native_getRoomUserList() {
        StandInEngine.Room r = StandInEngine.app().room;
        return r == null ? new ArrayList<Long>() : new ArrayList<>(r.members.keySet());
    }
    @Implementation protected static int native_getRoomUserCount() {
        StandInEngine.Room r = StandInEngine.app().room;
        return r == null ? 0 : r.members.size();
    }
    @Implementation protected static long native_getLocalUserId() { return StandInEngine.app().localUserId(); }
    @Implementation protected static long native_getAccountUserId() { return StandInEngine.app().accountUserId; }
    @Implementation protected static int native_getLocalUserDataState() {
        StandInEngine.Member m = StandInEngine.app().self;
        return m == null ? 0 : m.data;
    }
    @Implementation protected static String native_getUserEmailById(long id) {
        StandInEngine.Member m = member(id);
        return m == null ? "" : m.email;
    }
}
