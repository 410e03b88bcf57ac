/*
 * Integer codes for application steps, each defined as an offset from NONE.
 */
package com.galratra.android.nativeclass;

public class AppStep {

	public final static int NONE = 0;
	/**
	 * Offsets start at 2, so the value 1 is not a step; the codes run from QUIT = 2 up to
	 * GET_MEETING = 13 with no gaps.
	 */
	public final static int QUIT = NONE + 2;
	public final static int LOGINSERVER = NONE + 3;
	public final static int SELECTROOM = NONE + 4;
	public final static int STARTUPROOM = NONE + 5;
	public final static int MAIN = NONE + 6;
	public final static int AUTOLOGINSERVER = NONE + 7;
	public final static int LOGINED = NONE + 8;
	public final static int JOINMEETING = NONE + 9;
	public final static int ADDMEETING = NONE + 10;
	public final static int QUIT_MEETING = NONE + 11;
	public final static int DEL_MEETING = NONE + 12;
	public final static int GET_MEETING = NONE + 13;
}
