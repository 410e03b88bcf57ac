/*
 * Exposes the native whiteboard engine through static calls. Boards are opened new, from the
 * server or from a local path, then addressed by id to select, close, page through, zoom, move,
 * draw on with touch events and tools, and render onto a SurfaceView or Canvas. Access mode and
 * mark state decide what the local user may do. getLocalWBMarkState combines room-wide marking
 * with the local user's role as sharer or chair.
 */
package com.galratra.android.nativeclass;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.galratra.android.custom.FileListItem;
import com.galratra.android.custom.RoomWndState;

public class WhiteBoardImpl {
	// 权限定义
	public static final int WB_ACCESS_READ = 0;
	/**
	 * MARK, DOC and SAVE are distinct single bits, READ is zero, and ALL sets all low 16 bits.
	 * RoomUserInfo.setShareUserId passes 0xffff directly when the local user becomes the sharer
	 * and READ when it stops.
	 */
	public static final int WB_ACCESS_MARK = 1;
	public static final int WB_ACCESS_DOC = 2;
	public static final int WB_ACCESS_SAVE = 4;
	public static final int WB_ACCESS_ALL = 0xffff;

	public static native int native_getWBCount();

	public static native void native_wbOpenNew();

	public static native int native_wbInit(String szName);

	public static native int native_wbOpenFromSvr(FileListItem pItem);

	public static native int native_wbOpenFromLocal(String szPath);

	public static native void native_wbCloseWB(long nWBID);

	public static native void native_wbSelectWB(long nWBID);

	public static native void native_wbZoomViewSize(long nWBID, int nScale,
			int nOffset);

	public static native void native_wbMoveViewPos(long nWBID, int nWidth,
			int nheight, int x, int y);

	public static native void native_wbResetZoom(long nWBID);

	public static native void native_wbTouchDown(long nWBID, int nX, int nY);

	public static native void native_wbTouchMove(long nWBID, int nX, int nY);

	public static native void native_wbTouchUp(long nWBID, int nX, int nY);

	public static native void native_setTextSize(long nWBID, int nSize);

	public static native void native_wbSetColor(long nWBID, int iColor);

	public static native void native_wbSetLineWidth(long nWBID, int nWidth);

	public static native void native_clearWB();

	public static native void native_wbDraw(long nWBID, SurfaceView view,
			Rect Dstrc);

	public static native Rect native_getViewRect(long nWBID);

	public static native void native_wbSetCurrPage(long nWBID, int iPage);

	public static native int native_wbGetCurrPage(long nWBID);

	public static native int native_wbGetTotalPage(long nWBID);

	public static native void native_wbSelectTool(long nWBID, int iToolType);

	public static native void native_wbSetDefaultWBName(String szName);

	/**
	 * Takes one of the WB_ACCESS values above.
	 */
	public static native void native_setAcessMode(int AcessMode);

	public static native void native_wbAllowAllWBMarkState(int bAllow);

	public static native boolean native_getRoomWBMarkState();

	public static native boolean native_getLocalWBMarkState();

	public static native Point native_getViewOrg(long nWBID);

	public static native float native_getScale(long nWBID);

	public static native void native_wbSizeChanged(long nWBID, Rect rc);

	public static native void native_RoomWndState(RoomWndState state);

	public static native void native_wbDrawImage(long nWBID, Canvas canvas,
			Rect rect);

	public static native void native_requestDataControl();

	public static native long native_getActiveWbId();
	
	public static native void native_setMarkText(long nWBID, int mode, String szText, Rect rect); 

	public static native boolean native_findWb(long wbId);
	
	/**
	 * True if room-wide marking is on, or the local user is the current sharer, or the local user
	 * is chair. Evaluation stops at the first true test, so the native chair lookup runs only when
	 * the first two fail.
	 */
	public static boolean getLocalWBMarkState() {
		return native_getRoomWBMarkState() 
				|| RoomUserInfo.isLocalShareUser() 
				|| RoomUserInfo.native_isChairUser(UserManager.native_getLocalUserId());
	}
}
