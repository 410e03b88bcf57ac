/*
 * A native-backed action whose native_init runs from the MyAction constructor, with one extra
 * native call that takes a third-party user's details.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public class GetThirdUserAction extends MyAction {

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
	 * Takes five strings: id, nickname, head link, email and access token. Its boolean result
	 * comes from native code.
	 */
	public native boolean native_getThirdUser(String thirduserId,
			String nickName, String headLink, String email, String accessToken);

	@Override
	public native void native_release();

}
