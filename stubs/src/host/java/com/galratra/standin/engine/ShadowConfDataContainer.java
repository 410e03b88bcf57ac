package com.galratra.standin.engine;

import android.os.Handler;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.PlayUrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Stand-in for the native engine's container: no libraries are loaded; the singleton is created here
 * and its natives act on the app's {@link StandInEngine.Client} and the room it is in.
 */
@Implements(value = ConfDataContainer.class, isInAndroidSdk = false)
public class ShadowConfDataContainer {

    /**
     * Robolectric runs this instead of ConfDataContainer's own static initializer, so none of that
     * initializer's code runs. Only the container field is set, by reflection, to a new instance.
     */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(ConfDataContainer.class, "container",
                ReflectionHelpers.callConstructor(ConfDataContainer.class));
    }

    private static StandInEngine.Client c() {
        return StandInEngine.app();
    }

    @Implementation
    protected boolean native_init(String serverIP, String accountName, String password, Handler handler, int ssrc) {
        // All arguments, the handler included, are ignored, and true is returned.
        return true;
    }

    @Implementation protected void native_exitRoom() { c().exitRoom(); }
    @Implementation protected MRMeeting native_getCurrentRoomInfo() { return c().currentRoomInfo(); }

    @Implementation
    protected void native_setCurrentRoomName(String roomName) {
        StandInEngine.Room r = c().room;
        if (r == null) return;
        synchronized (r) {
            r.rename(c(), roomName);
        }
    }

    @Implementation
    protected void native_muteAll() {
        StandInEngine.Room r = c().room;
        if (r == null) return;
        synchronized (r) {
            r.mutedAll = true;
            for (StandInEngine.Member m : new ArrayList<>(r.members.values())) {
                if (m.id != r.chair && m.speak != 0) r.setSpeak(m, 0);
            }
        }
    }

    @Implementation
    protected void native_cancleMuteAll() {
        StandInEngine.Room r = c().room;
        if (r != null) r.mutedAll = false;
    }

    @Implementation
    protected void native_kickUser(long userId) {
        StandInEngine.Room r = c().room;
        if (r == null) return;
        synchronized (r) {
            r.kick(userId, 0);
        }
    }

    @Implementation protected void native_clearRoomInfoList() { c().roomList.clear(); }
    @Implementation protected void native_setCurrentRoomByRoomNumber(long n) { c().currentRoomNumber = n; }
    /**
     * The bind user id is ignored; only the room number is kept.
     */
    @Implementation protected void native_setCurrentRoomRoomNumberAndBindUserId(long n, long bind) { c().currentRoomNumber = n; }
    @Implementation protected ArrayList<MRMeeting> native_getRoomInfoList() { return new ArrayList<>(c().roomList); }

    @Implementation
    protected void native_deleteRoomByRoomNumber(long n) {
        c().roomList.removeIf(m -> m.getRoomNumber() == n);
    }

    @Implementation
    protected void native_AddRoomInfo2List(MRMeeting info) {
        native_deleteRoomByRoomNumber(info.getRoomNumber());
        c().roomList.add(info);
    }

    @Implementation
    protected void native_setRoomInfoList(ArrayList<MRMeeting> list) {
        c().roomList.clear();
        if (list != null) c().roomList.addAll(list);
    }

    @Implementation protected void native_setAppStep(int step) { c().appStep = step; }
    @Implementation protected int native_getAppStep() { return c().appStep; }
    /**
     * Gives 1 whenever the client is in any room and 0 otherwise; no other status value is
     * produced.
     */
    @Implementation protected int native_geRoomStatus() { return c().room == null ? 0 : 1; }
    /** The room's recorded streams, each a PlayUrl filled in as the native side fills it. */
    @Implementation protected ArrayList<PlayUrl> native_gePlayUrlList() {
        ArrayList<PlayUrl> list = new ArrayList<>();
        for (String url : c().room == null ? new ArrayList<String>() : c().room.playUrls) {
            PlayUrl p = new PlayUrl();
            ReflectionHelpers.setField(p, "rtmpUrl", url);
            list.add(p);
        }
        return list;
    }

    @Implementation
    protected void native_logout() {
        c().exitRoom();
        c().clearLogin();
    }

    /** The writer is the one who shares (the app leaves dwUserID 0). */
    @Implementation
    protected void native_WriteWndStateChange(RoomWndState state) {
        StandInEngine.Room r = c().room;
        if (r == null || state == null || c().self == null) return;
        synchronized (r) {
            RoomWndState s = StandInEngine.copy(state);
            if (s.bDataActive != RoomWndState.DATAWND_NONE) s.dwUserID = (int) c().self.id;
            r.setWnd(s, c());
        }
    }
}
