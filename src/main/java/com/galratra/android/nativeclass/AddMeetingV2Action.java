/*
 * Works like the other MyAction subclasses, with native_init run on construction; it adds one
 * static setter for the room time zone.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class AddMeetingV2Action extends MyAction {
	/**
	 * Static, so the time zone code can be set without an action instance.
	 */
	public static native void native_setRoomTimezoneCode(int timeZoneCode);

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

	@Override
	public native void native_release();

}
