/*
 * Gives static native lookups of room users by id, plus the local and account user ids.
 * RoomUserInfo and WhiteBoardImpl compare native_getLocalUserId against the share user and chair
 * to decide the local user's rights.
 */
package com.galratra.android.nativeclass;

import java.util.ArrayList;

public class UserManager {
	public static native String native_getUserNameById(long nUserId);
	public static native int native_getUserRightById(long nUserId);
	public static native long native_getMainSpeakerUserId();	
	public static native long native_getChiarUserId();
	public static native long native_getUserAcessIdById(long userId);
	public static native long native_getUserBindIdById(long userId);
	public static native long native_getUserBindedIdById(long userId);
	public static native int native_getUserTerminalTypeById(long userId);
	/**
	 * Returns boxed Long ids, so callers must unbox each element.
	 */
	public static native ArrayList<Long> native_getRoomUserList();
	public static native int native_getRoomUserCount();
	public static native long native_getLocalUserId();
	public static native long native_getAccountUserId();
	public static native int native_getLocalUserDataState();
	public static native String native_getUserEmailById(long userId);
}
