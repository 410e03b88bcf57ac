/*
 * Process-wide singleton that loads the native libraries and fronts the conference core with
 * native calls. init hands native_init a Handler. Native code then posts POLLMSG or
 * FSMC_MSG_WB_POLLMSG messages to that Handler, which calls native_pollMessage or
 * native_autoPollWBMessage back on the Handler's thread. Loading the class loads every library, so
 * this happens before any native method can run. release ends the native side first and then drops
 * queued poll requests.
 */
package com.galratra.android.nativeclass;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;

public class ConfDataContainer {

	/**
	 * Message code on which the handler calls native_pollMessage.
	 */
	public static final int POLLMSG = 1;

	/**
	 * Whiteboard poll code; the handler answers it with native_autoPollWBMessage.
	 */
	public static final int FSMC_MSG_WB_POLLMSG = 2022;

	/**
	 * Created eagerly during class initialization; the private constructor keeps this the only
	 * instance.
	 */
	private static ConfDataContainer container = new ConfDataContainer();

	public static final String TAG = "ConfDataContainer";
	static {
		System.loadLibrary("avdevice");
		System.loadLibrary("vncmp");
		System.loadLibrary("jnilog");
		System.loadLibrary("hz2py");
		System.loadLibrary("webservice");
		// 白板
		System.loadLibrary("wmultiwhiteboard");

		// Loaded last, after the libraries above it.
		System.loadLibrary("meetingcore_jni");

		LogUtil.logInfo(TAG, "loadLibrary Done.");
	}

	private ConfDataContainer() {
	}

	public static ConfDataContainer getInstance() {
		return container;
	}

	/**
	 * localSSRCID is 0 when the three-argument init overload is used.
	 */
	public native boolean native_init(String serverIP, String accountName,
			String password, Handler handler, int localSSRCID);

	public native void native_exitApp();

	public native void native_startRecvUserAudio(long userId);

	public native void native_stopRecvUserAudio(long userId);

	public native void native_useDefaultVideoSettings();

	public native void native_setVideoResolution(int uWidth, int uHeight);

	public native void native_setVideoFrameRate(int uFrameRate);

	public native void native_setVideoBitrate(int uBitrate);

	public native void native_setVideoEncoderEncoderModeVideoCsp(
			int bUseInnerEncoder, int bSelfAdaption, int uInnerEncoderCSP);

	/** 调整本地播放视频角度值， 0,90,180,270 **/
	public native void native_setVideoRotation(int uRotation);

	/** 设置是否沟通视频上下翻转 **/
	public native void native_setVslip(boolean sflip);

	public native void native_openLocalVideo(SurfaceView localVideo);

	public native void native_closeLocalVideo();

	public native void native_exitRoom();

	/**
	 * 作用：调用jni层获取当前进入的会议室信息
	 */
	public native MRMeeting native_getCurrentRoomInfo();

	public native void native_setCurrentRoomName(String roomName);

	public native void native_cancleMuteAll();

	private native void native_clearMessage();

	public native void native_clearRoomInfoList();

	public native void native_autoPollWBMessage();

	public native void native_setCurrentRoomByRoomNumber(long roomNum);

	public native void native_deleteRoomByRoomNumber(long roomNum);

	public native void native_muteAll();

	public native void native_kickUser(long userId);

	public native ArrayList<MRMeeting> native_getRoomInfoList();

	public native void native_AddRoomInfo2List(MRMeeting addRoomInfo);

	public native void native_setAppStep(int number);

	public native int native_getAppStep();

	public native int native_geRoomStatus();

	public native ArrayList<PlayUrl> native_gePlayUrlList();

	public native void native_logout();

	public native void native_WriteWndStateChange(RoomWndState mWndState);

	public native void native_setCurrentRoomRoomNumberAndBindUserId(
			long mRoonNumber, long mBindUserId);

	public native void native_setAddScheduleMeetingParam(String strTitle,
			long lStartTime, long lEndTime);

	public native void native_setAddScheduleMeetingParam2(String strTitle,
			long lStartTime, long lEndTime, int emAppointMeeting);

	public native void native_setRoomInfoList(ArrayList<MRMeeting> roomInfoList);

	@Deprecated
	public native void native_setDefaultRoomSettings();

	public native void native_useDefaultRoomNetSettings();

	/**
	 * PollMessageHandler calls this when a POLLMSG message arrives.
	 */
	public native void native_pollMessage();

	public static native void native_showJniLog(boolean isDebug);

	public static native void native_startAudioLogout();

	public static native void native_stopAudioLogout();

	public static native void native_setClientVersion(String version);

	/** 收到底层的轮询请求后调用对应的 native 轮询函数 **/
	private static class PollMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {
			case POLLMSG:
				LogUtil.logDebug(TAG, "container.native_pollMessage()");
				container.native_pollMessage();
				break;
			case FSMC_MSG_WB_POLLMSG:
				LogUtil.logDebug(TAG, "container.native_autoPollWBMessage()");
				container.native_autoPollWBMessage();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first initializes this class. That thread needs a Looper or construction throws, and every
	 * poll callback runs on it.
	 */
	private Handler handler = new PollMessageHandler();

	public void init(String serverIP, String accountName, String password) {
		// Passes 0 as localSSRCID; use the four-argument overload to set a value.
		native_init(serverIP, accountName, password, handler, 0);
	}

	public void init(String serverIP, String accountName, String password,
			int localSSRCID) {
		native_init(serverIP, accountName, password, handler, localSSRCID);
	}

	// 退出程序调用
	public void release() {
		// native_exitApp runs before the queue is cleared, so any poll request posted while it
		// runs is dropped too.
		native_exitApp();
		// A null token removes every pending message and callback on this handler.
		handler.removeCallbacksAndMessages(null);
	}

}
