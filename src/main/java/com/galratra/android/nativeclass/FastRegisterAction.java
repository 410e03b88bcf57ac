/*
 * A native-backed action whose native_init runs from the MyAction constructor, with an extra
 * native method that starts registration.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class FastRegisterAction extends MyAction {

	@Override
	public native void native_release();

	@Override
	public native void native_init();

	@Override
	public native void native_setNotify(Handler handler);

	@Override
	public native boolean native_execute();

	@Override
	public native void native_cancel();

	@Override
	public native void native_done();

	/**
	 * Not declared in MyAction; it takes the registration model as a string.
	 */
	public native void native_startRegister(String registerModel);
}
