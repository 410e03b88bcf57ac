package com.galratra.standin.engine;

import com.galratra.android.nativeclass.RoomUserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's per-user audio, video and data state and the chair's controls. */
@Implements(value = RoomUserInfo.class, isInAndroidSdk = false)
public class ShadowRoomUserInfo {

    private static StandInEngine.Room room() {
        return StandInEngine.app().room;
    }

    private static StandInEngine.Member m(long id) {
        return ShadowUserManager.member(id);
    }

    @Implementation protected static boolean native_isMainSpeaker(long id) { return room() != null && room().mainSpeaker == id; }
    @Implementation protected static boolean native_getUserVideoState(long id) { return m(id) != null && m(id).video == 2; }
    @Implementation protected static int native_getUserSpeakState(long id) { return m(id) == null ? 0 : m(id).speak; }
    @Implementation protected static int native_getAudioEnergy(long id) { return m(id) == null ? 0 : m(id).audioEnergy; }
    @Implementation protected static int native_getBroadcastingMediaId(long id) { return m(id) == null ? 0 : m(id).media; }

    /** The chair's 'mute participants on entry' switch (off: entrants keep the audio they bring). */
    @Implementation
    protected static void native_setEnterAutoBroAudio(boolean auto) {
        if (room() != null) room().enterAutoBroAudio = auto;
    }

    /** The chair's 'ask permission to speak' switch (off: a speak request is granted at once). */
    @Implementation
    protected static void native_setEnableAutoBroAudio(boolean enable) {
        if (room() != null) room().enableAutoBroAudio = enable;
    }

    @Implementation
    protected static int[] native_getAudioEnergys(long[] ids) {
        int[] out = new int[ids == null ? 0 : ids.length];
        for (int i = 0; i < out.length; i++) out[i] = native_getAudioEnergy(ids[i]);
        return out;
    }

    @Implementation
    protected static void native_requestMainSpeaker(long id, boolean request) {
        // A main-speaker request is passed on as data state 1, and a withdrawal as data state 0.
        native_doSwitchDataState(id, request ? 1 : 0);
    }

    @Implementation
    protected static void native_requestAudio(long id, boolean request) {
        native_doSwitchSpeakState(id, request ? 1 : 0);
    }

    @Implementation
    protected static void native_refuseRequest(long id) {
        // Refusing sets the user's speak state to 0, the same as native_requestAudio(id, false).
        native_doSwitchSpeakState(id, 0);
    }

    @Implementation
    protected static void native_doSwitchSpeakState(long id, int state) {
        StandInEngine.Room r = room();
        StandInEngine.Member m = m(id);
        if (r == null || m == null) return;
        synchronized (r) {
            r.setSpeak(m, state);
        }
    }

    @Implementation
    protected static void native_doSwitchVideoState(long id, int state) {
        native_doSwitchVideoStateEx(id, 0, state);
    }

    @Implementation
    protected static void native_doSwitchVideoStateEx(long id, int videoIndex, int state) {
        StandInEngine.Room r = room();
        StandInEngine.Member m = m(id);
        if (r == null || m == null) return;
        synchronized (r) {
            r.setVideo(m, videoIndex, state);
        }
    }

    @Implementation
    protected static long native_getMaxAudioEnergyUser() {
        return loudest(room() == null ? new long[0] : ids(false));
    }

    @Implementation
    protected static long native_getMaxAudioEnergyUserExceptLocal() {
        return loudest(room() == null ? new long[0] : ids(true));
    }

    @Implementation
    protected static long native_getMaxAudioEnergyUserInUsers(long[] users) {
        return loudest(users);
    }

    private static long[] ids(boolean exceptLocal) {
        long local = StandInEngine.app().localUserId();
        return room().members.keySet().stream().mapToLong(Long::longValue)
                .filter(id -> !exceptLocal || id != local).toArray();
    }

    private static long loudest(long[] users) {
        // Both start at 0, so a user counts only with energy above 0, and the first of equally
        // loud users wins. With none, 0 is returned. Example: energies 0, 5, 5 give the second id.
        long best = 0;
        int energy = 0;
        for (long id : users) {
            StandInEngine.Member m = m(id);
            if (m != null && m.audioEnergy > energy) {
                energy = m.audioEnergy;
                best = id;
            }
        }
        return best;
    }

    @Implementation protected static boolean native_isChairUser(long id) { return room() != null && room().chair == id; }

    @Implementation
    protected static void native_lockRoom(String password) {
        StandInEngine.Room r = room();
        if (r == null) return;
        r.lockPassword = ShadowLoginParam.nz(password);
        // A null or empty password makes a permission lock; any other text makes a password lock.
        r.lockType = r.lockPassword.isEmpty() ? RoomUserInfo.TYPE_ROOM_LOCK_PERMISSION : RoomUserInfo.TYPE_ROOM_LOCK_PASSWORD;
    }

    @Implementation
    protected static void native_unlockRoom() {
        StandInEngine.Room r = room();
        if (r == null) return;
        r.lockType = -1;
        r.lockPassword = "";
    }

    @Implementation protected static int native_getRoomLockType() { return room() == null ? -1 : room().lockType; }
    @Implementation protected static String native_getRoomLockPassword() { return room() == null ? "" : room().lockPassword; }
    @Implementation protected static int native_getUserDataState(long id) { return m(id) == null ? 0 : m(id).data; }
    @Implementation protected static int native_getUserVNCState(long id) { return m(id) == null ? 0 : m(id).vnc; }
    @Implementation protected static int native_getUserRemoteCtlState(long id) { return m(id) == null ? 0 : m(id).remoteCtl; }

    @Implementation
    protected static void native_doSwitchDataState(long id, int state) {
        StandInEngine.Room r = room();
        StandInEngine.Member m = m(id);
        if (r == null || m == null) return;
        synchronized (r) {
            r.setData(m, state);
        }
    }

    /** Announces a vote topic to the others in the room. */
    @Implementation
    protected static void native_startVote(long topicId) {
        StandInEngine.Client c = StandInEngine.app();
        if (c.room != null && c.self != null) c.room.startVote(c.self, topicId);
    }

    @Implementation
    protected static void native_sendControlCmd(int type, long dstUserId, String content) {
        StandInEngine.Client c = StandInEngine.app();
        if (c.room != null && c.self != null) c.room.control(c.self, type, dstUserId, content);
    }

    /**
     * Both are fixed for any id, even one not in the room: one video channel, and always
     * receiving.
     */
    @Implementation protected static int native_getVideoChannelCount(long id) { return 1; }
    @Implementation protected static boolean native_isReceiveUserVideo(long id) { return true; }
}
