/*
 * Sends chat messages through synchronized native calls; the five-argument Java overload forwards
 * to native_sendChatMsgEx.
 */
package com.galratra.android.nativeclass;

public class ChatAction {

	public synchronized native boolean native_sendChatMsg(int type, long id,
			String content);

	public synchronized native boolean native_sendChatMsgEx(int type, long id,
			long roombumber, long time, String content);

	/**
	 * Synchronized on the same object as the native methods, so it holds the same lock they do.
	 */
	public synchronized boolean native_sendChatMsg(int type, long id,
			long roombumber, long time, String content) {
		return native_sendChatMsgEx(type, id, roombumber, time, content);
	}

}
