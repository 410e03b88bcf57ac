package com.galratra.standin.engine;

import android.os.Handler;

import com.galratra.android.nativeclass.ConfMainAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native meeting event sink: the room's events go to the handler set here. */
@Implements(value = ConfMainAction.class, isInAndroidSdk = false)
public class ShadowConfMainAction {

    private Handler handler;

    @Implementation
    protected void native_setNotify(Handler handler) {
        this.handler = handler;
        StandInEngine.app().meetingSink = handler;
    }

    /** Reports the room as it stands: who is in it, their states, the layout. */
    @Implementation
    protected boolean native_execute() {
        StandInEngine.app().snapshot();
        return true;
    }

    @Implementation
    protected void native_release() {
        if (StandInEngine.app().meetingSink == handler) StandInEngine.app().meetingSink = null;
    }
}
