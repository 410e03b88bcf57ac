/*
 * A native-backed action whose native_init runs from the MyAction constructor; its parameters are
 * set through one extra method.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class EditUserInfoAction extends MyAction {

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
	 * Not declared in MyAction, so callers must hold this type to set the parameter string.
	 */
	public native void native_setParamJson(String paramJson);
}
