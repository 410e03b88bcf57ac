/*
 * Exposes the native VNC screen sharing. The host side is started, fed raw bytes with their size
 * and a data type, then stopped. The viewer renders into a SurfaceView, and its visible rectangle
 * can be zoomed, moved, read and set.
 */
package com.galratra.android.nativeclass;

import android.graphics.Rect;
import android.view.SurfaceView;

public class ScreenShareImpl {

	public static native void native_startVncHost();

	public static native void native_stopVncHost();

	public static native void native_setVncHostData(byte[] data, int size,
			int receiveDataType);

	public static native int native_startVncView(SurfaceView view);

	public static native void native_stopVncView();
	
	public static native void native_zoomViewSize(int scale, int offset, int left, int top);
	
	public static native void native_moveViewPos(int nScreenWidth, int nScreenHeight, int lX, int lY);
	
	public static native Rect native_getViewRect();
	
	public static native void native_setViewRect(Rect rect);
	
	public static native void native_writeUserVncState(long userId, int state);
}
