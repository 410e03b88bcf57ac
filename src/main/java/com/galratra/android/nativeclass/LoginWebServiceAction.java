/*
 * Binds the MyAction lifecycle to native methods: MyAction's constructor runs native_init, and
 * each later call goes straight to native code.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class LoginWebServiceAction extends MyAction {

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

}
