/*
 * Mutable holder for one room window's mode, full-screen flag, data activity, relay ID, user ID
 * and media ID, with constants naming the data window kinds.
 */
package com.galratra.android.custom;

public class RoomWndState {

    
	public static final int DATAWND_NONE = 0;
	public static final int DATAWND_APPSHARE = 1;
	public static final int DATAWND_WB = 10;

	public int bMode;
	public int bFull;
	public int bDataActive;
	public int bVideoRelayID;
	public int dwUserID;
	public int bMediaID;

	/**
	 * Defaults to mode 1 with data active; every other field is 0.
	 */
	public RoomWndState() {
		
		bMode = 1;
		bFull = 0;
		
		
		bDataActive = 1;
		bVideoRelayID = 0;
		dwUserID = 0;
		bMediaID = 0;
	}

	public RoomWndState(int bMode, int bFull, int bDataActive, int bVideoRelayID, int dwUserID, int bMediaID) {
		this.bMode = bMode;
		this.bFull = bFull;
		this.bDataActive = bDataActive;
		this.bVideoRelayID = bVideoRelayID;
		this.dwUserID = dwUserID;
		this.bMediaID = bMediaID;
	}

}
