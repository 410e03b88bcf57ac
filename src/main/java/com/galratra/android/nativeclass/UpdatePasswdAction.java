/*
 * Changes the account password through the native action framework: set the new password, then run
 * it through the shared action calls.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class UpdatePasswdAction extends MyAction {
    /**
     * Runs native_init here, so native state exists before native_setNewPasswd is called.
     */
    public UpdatePasswdAction() {
        native_init();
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

    public native void native_setNewPasswd(String newPasswd);
}
