/*
 * A native-backed action whose native_init runs from the MyAction constructor; a parameter string
 * and a type are set before it runs, and its content is read afterward.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class GetTemplateContentAction extends MyAction {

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

	public native void native_setParamJson(String paramJson);

	/**
	 * Returns the content as one string straight from native code.
	 */
	public native String native_getContent();

	public native void native_setType(String type);

	@Override
	public native void native_release();
}
