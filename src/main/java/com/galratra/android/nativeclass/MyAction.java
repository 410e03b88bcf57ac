/*
 * Base for native-backed actions, whose constructor starts each subclass's native setup.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;

public abstract class MyAction {

	public MyAction() {
		// A virtual call from the constructor, so the subclass override runs before that
		// subclass's own field initializers.
		native_init();
	}

	abstract public void native_init();

	abstract public void native_setNotify(Handler handler);

	abstract public boolean native_execute();

	abstract public void native_cancel();

	abstract public void native_done();

	abstract public void native_release();

}
