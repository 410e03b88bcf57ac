/*
 * Static pass-through to AppState: reading the state and reading or replacing the A2 info all go
 * straight to AppState, so A2Manager keeps no state of its own.
 */
package com.galratra.android;

import com.galratra.android.socketclient.protocolbuffers.A2User;

/**
 * The A2 device the app is controlling: its info and whether the app is in A2 mode (state 1).
 * Both live in AppState.
 */
public class A2Manager {

    public static int getState() {
        return AppState.getState();
    }

    public static A2User.GetA2InfoRsp getA2Info() {
        return AppState.getA2Info();
    }

    public static void setA2Info(A2User.GetA2InfoRsp info) {
        AppState.setA2Info(info);
    }
}
