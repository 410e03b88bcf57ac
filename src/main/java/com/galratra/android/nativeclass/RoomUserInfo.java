/*
 * Wraps the native room-user API in static calls and keeps two values on the Java side: the
 * current screen-share user and the last real main speaker. setShareUserId uses both to keep
 * whiteboard access and each user's local state in step. The new sharer gets state 2 and users it
 * replaces go back to 0; when sharing ends, the last main speaker gets state 2 again.
 * setVideoState picks between the indexed and plain native video switch calls.
 */
package com.galratra.android.nativeclass;

import com.galratra.android.AppState;
import com.galratra.android.manager.RoomManager;

public class RoomUserInfo {

	public static final int TYPE_ROOM_LOCK_NONE = 0;
	public static final int TYPE_ROOM_LOCK_PERMISSION = 1;
	public static final int TYPE_ROOM_LOCK_PASSWORD = 2;
	
	/**
	 * -1 means no sharer; every check below tests for a value above zero, so zero also counts as
	 * no user.
	 */
	private static long sShareUserId = -1;
	/**
	 * Also -1 for none; setShareUserId reads it to restore or clear this speaker's state.
	 */
	private static long sLastRealMainSpeaker = -1;
	
	public static native boolean native_isMainSpeaker(long userId);

	public static native boolean native_getUserVideoState(long userId);

	public static native int native_getUserSpeakState(long userId);

	private static native void native_setLocalUserState(long userId, int state);

	public static native int native_getAudioEnergy(long userId);

	public static native int[] native_getAudioEnergys(long[] userIds);

	public static native void native_requestMainSpeaker(long userId,
			boolean request);

	public static native void native_requestAudio(long userId, boolean request);

	public static native void native_refuseRequest(long userId);

	public static native void native_doSwitchSpeakState(long userId, int request);

	private static native void native_doSwitchVideoState(long userId,
			int request);

	private static native void native_doSwitchVideoStateEx(long userId,
			int iVideoIndex, int request);

	public static native int native_getBroadcastingMediaId(long mediaChannel);

	public static native long native_getMaxAudioEnergyUser();
	
	public static native long native_getMaxAudioEnergyUserExceptLocal();
	
	public static native long native_getMaxAudioEnergyUserInUsers(long[] users);

	public static native boolean native_isChairUser(long userId);

	public static native void native_lockRoom(String password);

	public static native void native_unlockRoom();

	public static native int native_getRoomLockType();

	public static native String native_getRoomLockPassword();

	public static native int native_getUserRemoteCtlState(long userId);

	public static native int native_getUserDataState(long userId);

	public static native int native_getUserVNCState(long userId);

	public static native void native_setReceiveUserAudio(boolean bReceive);

	public static native void native_setEnterAutoBroAudio(boolean bAuto);

	public static native void native_setEnableAutoBroAudio(boolean bEnable);
	
	public static native void native_doSwitchDataState(long userId,
			int pdwState);
	
	public static native void native_startVote(long userId);

	public static native void native_sendControlCmd(
			int iCmdType, long iDstUserId, String pExCmdInfo);
	
	public static native int native_getVideoChannelCount(long userId);
	
	public static native boolean native_isReceiveUserVideo(long userId);

	
	public static boolean isLocalShareUser() {
		return sShareUserId == UserManager.native_getLocalUserId();
	}
	
	public static boolean isShareUser(long userId) {
		return sShareUserId == userId;
	}
	
	/**
	 * Updates whiteboard access first, then the local states of the new sharer, the old sharer and
	 * the last main speaker, and only then stores userId. The local user gets WB_ACCESS_ALL on
	 * becoming the sharer.
	 */
	public static void setShareUserId(long userId) {
		
		long localId = UserManager.native_getLocalUserId();
		
		if(userId == localId) {
			WhiteBoardImpl.native_setAcessMode(0xffff);
		} else {
			// Access drops to read only when the local user was the sharer and is losing it, is
			// not chair, and room-wide whiteboard marking is off.
			if(sShareUserId == localId) {
				// local don't be chair user
				if(!RoomUserInfo.native_isChairUser(localId)) {
					// wb board mark don't be open
					if(!WhiteBoardImpl.native_getRoomWBMarkState()) {  
						WhiteBoardImpl.native_setAcessMode(WhiteBoardImpl.WB_ACCESS_READ);
					}
				}
			}
		}
		
		if(userId > 0) {	
			
			// set new share user state to our client
			native_setLocalUserState(userId, 2);
			
			// The old sharer is reset only if it differs from the new one, so calling twice with
			// the same id keeps state 2.
			if(sShareUserId != userId && RoomUserInfo.sShareUserId > 0) {
				native_setLocalUserState(RoomUserInfo.sShareUserId, 0);
			}
			
			// set last main speaker state to our client
			if(sLastRealMainSpeaker > 0 && userId != sLastRealMainSpeaker) {
				native_setLocalUserState(sLastRealMainSpeaker, 0);	
			}
		} else {
			// A userId of zero or less ends sharing. For example, with sharer 5 and main speaker
			// 7, setShareUserId(-1) sets 5 to 0 and 7 to 2, then stores -1.
			if(RoomUserInfo.sShareUserId > 0 && RoomUserInfo.sShareUserId != sLastRealMainSpeaker) {
				native_setLocalUserState(RoomUserInfo.sShareUserId, 0);
			}
			
			if(sLastRealMainSpeaker > 0) {
				native_setLocalUserState(sLastRealMainSpeaker, 2);
			}
		}
		
		// Must stay last, because every check above reads the previous sharer.
		RoomUserInfo.sShareUserId = userId;	
	}
	
	public static long getShareUserId() {
		return RoomUserInfo.sShareUserId;
	}
	
	/**
	 * Sets the replaced speaker to 0 but leaves the new one's state alone; setShareUserId gives it
	 * state 2 when sharing ends.
	 */
	public static void setLastRealMainSpeaker(long lastRealMainSpeaker) {
		
		if(sLastRealMainSpeaker > 0 && lastRealMainSpeaker != sLastRealMainSpeaker) {
			native_setLocalUserState(sLastRealMainSpeaker, 0);
		}
		RoomUserInfo.sLastRealMainSpeaker = lastRealMainSpeaker;	
	}
	
    public static void setVideoState(long userId, int stateType) {
        
    	// State 2 with AppState 1 passes the selected video input index from RoomManager's device
    	// info list. Every other state type uses the indexed call with -1.
    	if(stateType == 2) {
    		if(AppState.getState() == 1) {
    			native_doSwitchVideoStateEx(userId, RoomManager.getInstance().getDeviceInfoList().
    					getVideoinput(), stateType);
    		} else {
    			native_doSwitchVideoState(userId, stateType);
    		}
    	} else {
    		native_doSwitchVideoStateEx(userId, -1, stateType);

    	}
    }
}
