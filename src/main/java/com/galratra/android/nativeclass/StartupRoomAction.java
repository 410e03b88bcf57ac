package com.galratra.android.nativeclass;

import android.os.Handler;

/**
 * Every constructor stores its parameters in native code through native_setParam; unused fields
 * are sent as empty strings, the action as -1 and the flag as 0.
 */
public class StartupRoomAction extends MyAction {
    /**
     * 开始会议前执行的工作类， 调用native执行真正的工作
     * 
     * @param nRoomID
     *            会议室ID
     * @param bSetServer
     *            由于某些异常会引起的步骤：是否需要设置服务器地址
     * @param szRoomPwd
     *            会议室密码
     * @param szAnoyName
     *            匿名名字
     */
    public StartupRoomAction(String nRoomID, String bSetServer,
            String szRoomPwd, String szAnoyName) {
        native_setParam(0, -1, nRoomID, bSetServer, szRoomPwd, szAnoyName, "");
    }

    /**
     * 开始会议前执行的工作类， 调用native执行真正的工作
     * 
     * @param szMixID
     *            混合会议ID
     */
    public StartupRoomAction(String szMixID) {
        // Only the mixed meeting id is set, so room id, server flag, password and anonymous name
        // stay empty.
        native_setParam(0, -1, "", "", "", "", szMixID);
    }

    public StartupRoomAction(int nType, String szMixID) {
        native_setParam(0, nType, "", "", "", "", szMixID);
    }

    /**
     * A flag with no room or mixed id; the action stays at -1.
     */
    public StartupRoomAction(int flag) {
        native_setParam(flag, -1, "", "", "", "", "");
    }

    public StartupRoomAction(int flag, int nAction) {
        native_setParam(flag, nAction, "", "", "", "", "");
    }

    public StartupRoomAction() {
        native_setParam(0, -1, "", "", "", "", "");
    }

    /**
     * A webinar start: the client's product id, version and screen name describe the caller; the
     * room is the login room number and the webinar code is its password.
     */
    public StartupRoomAction(int devId, String version, String activityName, String szRoomPwd) {
        native_setParam(0, -1, "", "", szRoomPwd, "", "");
    }

    @Override
    public native void native_init();

    @Override
    public native void native_release();

    @Override
    public native void native_setNotify(Handler handler);

    @Override
    public native boolean native_execute();

    @Override
    public native void native_cancel();

    @Override
    public native void native_done();

    /**
     * Argument order is flag, action, room id, server flag, password, anonymous name, mixed id; a
     * swap would not fail to compile because the five strings share one type.
     */
    public native void native_setParam(int flag, int nAction, String nRoomID,
            String bSetServer, String szRoomPwd, String szAnoyName,
            String szMixID);
}
