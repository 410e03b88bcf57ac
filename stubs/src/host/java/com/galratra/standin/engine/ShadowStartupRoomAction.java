package com.galratra.standin.engine;

import android.os.Handler;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native room start-up: reports the start-up steps, enters the room (the one named by
 * the parameters, else the current room, else the login room number) and reports the result.
 */
@Implements(value = StartupRoomAction.class, isInAndroidSdk = false)
public class ShadowStartupRoomAction {

    private static final int[] STEPS = {
        MessageDef.STARTUPSTATE_GETTINGVERSION, MessageDef.STARTUPSTATE_CONNECTINGSERVER,
        MessageDef.STARTUPSTATE_LOGININGROOM, MessageDef.STARTUPSTATE_INITIALIZINGCOMPONENT,
        MessageDef.STARTUPSTATE_INITIALIZINGAUDIODEVICE, MessageDef.STARTUPSTATE_INITIALIZINGVIDEODEVICE,
        MessageDef.STARTUPSTATE_INITIALIZINGROOM};

    private Handler handler;
    private String roomId = "", password = "", anonymousName = "", mixId = "";
    private volatile boolean cancelled;

    @Implementation
    protected void native_setParam(int flag, int action, String roomId, String setServer, String password,
            String anonymousName, String mixId) {
        this.roomId = ShadowLoginParam.nz(roomId);
        this.password = ShadowLoginParam.nz(password);
        this.anonymousName = ShadowLoginParam.nz(anonymousName);
        this.mixId = ShadowLoginParam.nz(mixId);
    }

    @Implementation protected void native_setNotify(Handler handler) { this.handler = handler; }

    @Implementation
    protected boolean native_execute() {
        StandInEngine.Client c = StandInEngine.app();
        for (int step : STEPS) {
            if (cancelled) return true;
            notify(MessageDef.STARTUPSTATE, step);
        }
        long number = number(roomId);
        if (number <= 0) number = number(mixId);
        if (number <= 0) number = c.currentRoomNumber > 0 ? c.currentRoomNumber : c.loginRoomNumber;
        notify(MessageDef.ACTIONRESULT, check(number, password));
        return true;
    }

    /**
     * The conference server's answer to entering a room number: no meeting, webinar or open room
     * by that number is 0x2102; a webinar's invitation code is its room password (0x2109 when wrong).
     */
    private int check(long number, String password) {
        Store store = StandInServers.store();
        Integer code = store.webinarCode(number);
        if (code == null && store.meetingByNumber(number) == null && StandInEngine.findRoom(number) == null) {
            return MessageDef.EZ00235;
        }
        if (code != null && code != 0 && !String.valueOf(code).equals(password.trim())) {
            return MessageDef.EZ00242;
        }
        return StandInEngine.app().enter(number, password, anonymousName);
    }

    @Implementation
    protected void native_cancel() {
        cancelled = true;
        notify(MessageDef.SESSIONCREATEFAILED, 0);
    }

    private void notify(int what, int arg1) {
        if (handler != null) handler.obtainMessage(what, arg1, 0).sendToTarget();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
