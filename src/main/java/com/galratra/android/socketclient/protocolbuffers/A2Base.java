/*
 * Defines the numeric codes used by the socket client's protobuf-lite messages. These are the
 * system and user command IDs, plus the device, network, layout, window, state, media and audio
 * types, each as a nested enum implementing Internal.EnumLite. Each constant stores one protocol
 * number, returns it from getNumber, and is found again from a number by a static valueOf(int)
 * switch. That switch returns null for numbers it does not list. internalGetValueMap exposes one
 * shared EnumLiteMap whose findValueByNumber calls that same valueOf, so protobuf parsing and
 * direct lookups agree. Every number is written twice, in the constant's constructor call and in a
 * matching _VALUE int used as the case label, and the two must stay equal.
 */
package com.galratra.android.socketclient.protocolbuffers;

import com.google.protobuf.Internal;

/**
 * Holds only the nested enum types and declares no fields or methods of its own. Callers name them
 * as A2Base.SystemCommandID, A2Base.LayoutType and so on.
 */
public final class A2Base {
	
	/**
	 * 系统消息命令码
	 */
	public enum SystemCommandID implements Internal.EnumLite{
		/**
		 * 终端连接终端服务器
		 */
		CID_SYS_CONN_REQ(0,0),
		
		/**
		 * 终端连接响应
		 */
		CID_SYS_CONN_RSP(1,1),

		/**
		 * 终端心跳请求
		 */
		CID_SYS_HEARTBEAT_REQ(2,2),
		
		/**
		 * 终端心跳响应
		 */
		CID_SYS_HEARTBEAT_RSP(3,3),
		/**
		 * Ends the constant list. For these four constants both constructor arguments are 0 to 3,
		 * but only the second, the protocol number, is kept.
		 */
		;

		/**
		 * 终端连接终端服务器
		 */
		public static final int CID_SYS_CONN_REQ_VALUE = 0;

		/**
		 * 终端连接响应
		 */
		public static final int CID_SYS_CONN_RSP_VALUE = 1;

		/**
		 * 终端心跳请求
		 */
		public static final int CID_SYS_HEARTBEAT_REQ_VALUE = 2;
		
		/**
		 * 终端心跳响应
		 */
		public static final int CID_SYS_HEARTBEAT_RSP_VALUE = 3;


		/**
		 * Returns the stored protocol number that protobuf-lite uses for this enum, for example 2
		 * for CID_SYS_HEARTBEAT_REQ. It does not return ordinal().
		 */
		@Override
		public final int getNumber() {
			return value;
		}

		/**
		 * Overloads the implicit valueOf(String) with a lookup by protocol number. The switch has
		 * no default branch, so any number other than 0 to 3, such as 4 or -1, leaves id at null
		 * and null is returned. Callers must check for null.
		 */
		public static SystemCommandID valueOf(final int value) {
			SystemCommandID id = null;
			// Case labels have to be compile-time constants, which is why the switch uses the
			// static final _VALUE ints with literal initializers instead of calling getNumber().
			switch (value) {
			case CID_SYS_CONN_REQ_VALUE:
				id = CID_SYS_CONN_REQ;
				break;
			case CID_SYS_CONN_RSP_VALUE:
				id = CID_SYS_CONN_RSP;
				break;
			case CID_SYS_HEARTBEAT_REQ_VALUE:
				id = CID_SYS_HEARTBEAT_REQ;
				break;
			case CID_SYS_HEARTBEAT_RSP_VALUE:
				id = CID_SYS_HEARTBEAT_RSP;
				break;
			}
			
			return id;
		}

		/**
		 * Hands protobuf-lite the number-to-constant map for this enum. Every call returns the
		 * same valueMap object rather than building a new one.
		 */
		public static Internal.EnumLiteMap<SystemCommandID> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Assigned during class initialization, after all enum constants have been created, so its
		 * lookups always see them. findValueByNumber goes through lookupValue into valueOf, so it
		 * returns null for the same unknown numbers.
		 */
		private static Internal.EnumLiteMap<SystemCommandID> valueMap = new Internal.EnumLiteMap<SystemCommandID>() {
	    	@Override
	        public SystemCommandID findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			// Extra public method of the anonymous class. The field's declared type is
			// EnumLiteMap, so outside code reaches this only through findValueByNumber.
			public SystemCommandID lookupValue(final int number) {
				return SystemCommandID.valueOf(number);
			}
	  	};

		/**
		 * Protocol number fixed at construction and read only by getNumber.
		 */
		private final int value;

		/**
		 * Enum constructors are implicitly private. The index argument is not stored, so changing
		 * it has no visible effect, while value becomes getNumber's result.
		 */
		private SystemCommandID(final int index, final int value) {
			this.value = value;
		}
	}
		
	/**
	 * 用户交互命令码
	 */
	public enum UserCommandID implements Internal.EnumLite{
		
		/**
		 * 用户登录请求
		 */
		CID_USER_LOGIN_REQ(0,256),
		
		/**
		 * 用户登录响应
		 */
		CID_USER_LOGIN_RSP(1,257),
		
		/**
		 * 用户退出请求
		 */
		CID_USER_LOGOUT_REQ(2,258),
		
		/**
		 * 用户退出响应
		 */
		CID_USER_LOGOUT_RSP(3,259),
		
		/**
		 * 设备推送配置请求
		 */
		CID_SET_A2_NOTIFY_REQ(4,260),
		
		/**
		 * 设备推送配置响应
		 */
		CID_SET_A2_NOTIFY_RSP(5,261),
		
		/**
		 * 设备获取推送配置请求
		 */
		CID_GET_A2_NOTIFY_REQ(6,262),
		
		/**
		 * 设备获取推送配置响应
		 */
		CID_GET_A2_NOTIFY_RSP(7,263),
		
		/**
		 * 获取对A2的控制权请求
		 */
		CID_GET_A2_CONTROL_REQ(8,272),
		
		/**
		 * 获取对A2的控制权响应
		 */
		CID_GET_A2_CONTROL_RSP(9,273),
		
		/**
		 * 放弃对A2的控制权请求
		 */
		CID_DROP_A2_CONTROL_REQ(10,274),
		
		/**
		 * 放弃对A2的控制权响应
		 */
		CID_DROP_A2_CONTROL_RSP(11,275),
		
		/**
		 * 邀请用户手机控制A2请求
		 */
		CID_INVITE_A2_CONTROL_REQ(12,276),
		
		/**
		 * 邀请用户手机控制A2响应
		 */
		CID_INVITE_A2_CONTROL_RSP(13,277),
		
		/**
		 * 加入会议请求
		 */
		CID_JOIN_MEETING_REQ(14,288),
		
		/**
		 * 加入会议响应
		 */
		CID_JOIN_MEETING_RSP(15,289),
		
		/**
		 * 离开会议请求
		 */
		CID_LEAVE_MEETING_REQ(16,290),
		
		/**
		 * 离开会议响应
		 */
		CID_LEAVE_MEETING_RSP(17,291),
		
		/**
		 * 发送重置A2请求
		 */
		CID_RESET_SYSTEM_REQ(18,304),
		
		/**
		 * 重置A2响应
		 */
		CID_RESET_SYSTEM_RSP(19,305),
		
		/**
		 * 设置音量请求
		 */
		CID_SET_VOLUME_REQ(20,306),
		
		/**
		 * 设置音量响应
		 */
		CID_SET_VOLUME_RSP(21,307),
		
		/**
		 * 设置视频布局请求
		 */
		CID_SET_LAYOUT_REQ(22,308),
		
		/**
		 * 设置视频布局响应
		 */
		CID_SET_LAYOUT_RSP(23,309),
		
		/**
		 * 窗口切换请求
		 */
		CID_SWITCH_WINDOW_REQ(24,310),
		
		/**
		 * 窗口切换响应
		 */
		CID_SWITCH_WINDOW_RSP(25,311),
		
		/**
		 * 聊天消息同步请求
		 */
		CID_SYNC_CHAT_MESSAGE_REQ(26,312),
		
		/**
		 * 聊天消息同步响应
		 */
		CID_SYNC_CHAT_MESSAGE_RSP(27,313),
		
		/**
		 * 聊天窗口状态同步请求
		 */
		CID_SYNC_CHAT_WINDOW_REQ(28,314),
		
		/**
		 * 聊天窗口状态同步响应
		 */
		CID_SYNC_CHAT_WINDOW_RSP(29,315),
		
		/**
		 * 白板翻页同步请求
		 */
		CID_SYNC_WHITE_BOARD_DISPLAY_REQ(30,316),
		
		/**
		 * 白板翻页同步响应
		 */
		CID_SYNC_WHITE_BOARD_DISPLAY_RSP(31,317),
		
		/**
		 * 获取A2信息请求
		 */
		CID_GET_A2_INFO_REQ(32,318),
		
		/**
		 * 获取A2的信息响应
		 */
		CID_GET_A2_INFO_RSP(33,319),
		
		/**
		 * A2状态同步请求
		 */
		CID_SYNC_A2_STATE_REQ(34,320),
		
		/**
		 * A2状态同步响应
		 */
		CID_SYNC_A2_STATE_RSP(35,321),
		
		/**
		 * 往A2发送提示信息
		 */
		CID_TO_A2_TIPS_REQ(36,322),
		
		/**
		 * 发送提示信息响应
		 */
		CID_TO_A2_TIPS_RSP(37,323),
		
		/**
		 * 控制A2音视频请求
		 */
		CID_CONTROL_A2_SOUND_VIDEO_REQ(38,324),
		
		/**
		 * 控制A2音视频响应
		 */
		CID_CONTROL_A2_SOUND_VIDEO_RSP(39,325),
		
		/**
		 * 获取A2状态请求
		 */
		CID_GET_A2_STATE_REQ(40,326),
		
		/**
		 * 获取A2状态响应
		 */
		CID_GET_A2_STATE_RSP(41,327),

		/**
		 * 设置A2名称请求
		 */
		CID_SET_A2_NAME_REQ(42,328),
		
		/**
		 * 设置A2名称响应
		 */
		CID_SET_A2_NAME_RSP(43,329),
		
		/**
		 * 获取A2名称请求
		 */
		CID_GET_A2_NAME_REQ(44,330),
		
		/**
		 * 获取A2名称响应
		 */
		CID_GET_A2_NAME_RSP(45,331),

		/**
		 * 设置A2分辨请求
		 */
		CID_SET_A2_RESOLUTION_REQ(46,332),
		
		/**
		 * 设置A2分辨响应
		 */
		CID_SET_A2_RESOLUTION_RSP(47,333),
		
		/**
		 * 设置A2时区请求
		 */
		CID_SET_A2_TIMEZONE_REQ(48,334),
		
		/**
		 * 设置A2时区响应
		 */
		CID_SET_A2_TIMEZONE_RSP(49,335),

		/**
		 * 设置A2摄像头变焦请求
		 */
		CID_SET_A2_ZOOM_CAMERA_REQ(50,336),
		
		/**
		 * 设置A2摄像头变焦响应
		 */
		CID_SET_A2_ZOOM_CAMERA_RSP(51,337),
		
		/**
		 * 测试A2外设设备请求
		 */
		CID_TEST_A2_DEVICE_REQ(52,338),
		
		/**
		 * 测试A2外设设备响应
		 */
		CID_TEST_A2_DEVICE_RSP(53,339),

		/**
		 * 设置A2外设设备请求
		 */
		CID_SET_A2_DEVICE_REQ(54,340),
		
		/**
		 * 设置A2外设设备响应
		 */
		CID_SET_A2_DEVICE_RSP(55,341),
		
		/**
		 * 获取A2外设设备列表请求
		 */
		CID_GET_A2_DEVICE_LIST_REQ(56,342),
		
		/**
		 * 获取A2外设设备列表响应
		 */
		CID_GET_A2_DEVICE_LIST_RSP(57,343),

		/**
		 * 同步A2外设设备列表请求
		 */
		CID_SYNC_A2_DEVICE_LIST_REQ(58,344),
		
		/**
		 * 同步A2外设设备列表响应
		 */
		CID_SYNC_A2_DEVICE_LIST_RSP(59,345),
		
		/**
		 * 发送A2端声音波形表
		 */
		CID_SEND_A2_SOUND_DIGITAL_REQ(60,346),
		/**
		 * Request and response codes come in pairs: each REQ number is even and its RSP is the
		 * next number, here 346 and 347. Response constants without their own Javadoc follow the
		 * same pattern.
		 */
		CID_SEND_A2_SOUND_DIGITAL_RSP(61,347),
		
		/**
		 * 设置视频信息
		 */
		CID_SET_A2_VIDEOINFO_REQ(62,348),
		/**
		 * Response to the video-info request above, numbered REQ plus one (349).
		 */
		CID_SET_A2_VIDEOINFO_RSP(63,349),

		/**
		 * 控制音频播放请求
		 */
		CID_SET_A2_AUDIOEXCIATION_REQ(64,350),
		/**
		 * Response to the audio request above, numbered 351.
		 */
		CID_SET_A2_AUDIOEXCIATION_RSP(65,351),

		/**
		 * A2设置时区ID
		 */
		CID_SET_A2_TIMEZONEID_REQ(66,352),
		/**
		 * Response to the time-zone-ID request above, numbered 353.
		 */
		CID_SET_A2_TIMEZONEID_RSP(67,353),

		/**
		 * A2设置聊天窗口
		 */
		CID_SET_A2_CHATWINDOW_REQ(68,354),
		/**
		 * Response to the chat-window request above, numbered 355.
		 */
		CID_SET_A2_CHATWINDOW_RSP(69,355),

		/**
		 * BOSS推送信息
		 */
		CID_BOSS_NOTIFY_REQ(70,512),
		/**
		 * 512 and 513 lie apart from the 256 to 355 block. valueOf handles them like any other
		 * case.
		 */
		CID_BOSS_NOTIFY_RSP(71,513),
		/**
		 * The protocol numbers leave gaps between groups: 256–263, 272–277, 288–291, 304–355 and
		 * 512–513. A value such as 264, 280 or 400 therefore matches no constant. The first
		 * constructor argument simply counts 0 to 71 in declaration order and is not stored.
		 */
		;
		
		/**
		 * 用户登录请求
		 */
		public static final int CID_USER_LOGIN_REQ_VALUE = 256;
		
		/**
		 * 用户登录响应
		 */
		public static final int CID_USER_LOGIN_RSP_VALUE = 257;
		
		/**
		 * 用户退出请求
		 */
		public static final int CID_USER_LOGOUT_REQ_VALUE = 258;
		
		/**
		 * 用户退出响应
		 */
		public static final int CID_USER_LOGOUT_RSP_VALUE = 259;

		/**
		 * 设置A2推送配置请求
		 */
		public static final int CID_SET_A2_NOTIFY_REQ_VALUE = 260;
		
		/**
		 * 设置A2推送配置响应
		 */
		public static final int CID_SET_A2_NOTIFY_RSP_VALUE = 261;

		/**
		 * 获取A2推送配置请求
		 */
		public static final int CID_GET_A2_NOTIFY_REQ_VALUE = 262;
		
		/**
		 * 获取A2推送配置响应
		 */
		public static final int CID_GET_A2_NOTIFY_RSP_VALUE = 263;
		
		/**
		 * 获取对A2的控制权请求
		 */
		public static final int CID_GET_A2_CONTROL_REQ_VALUE = 272;
		
		/**
		 * 获取对A2的控制权响应
		 */
		public static final int CID_GET_A2_CONTROL_RSP_VALUE = 273;
		
		/**
		 * 放弃对A2的控制权请求
		 */
		public static final int CID_DROP_A2_CONTROL_REQ_VALUE = 274;
		
		/**
		 * 放弃对A2的控制权响应
		 */
		public static final int CID_DROP_A2_CONTROL_RSP_VALUE = 275;
		
		/**
		 * 邀请用户手机控制A2请求
		 */
		public static final int CID_INVITE_A2_CONTROL_REQ_VALUE = 276;
		
		/**
		 * 邀请用户手机控制A2响应
		 */
		public static final int CID_INVITE_A2_CONTROL_RSP_VALUE = 277;
		
		/**
		 * 加入会议请求
		 */
		public static final int CID_JOIN_MEETING_REQ_VALUE = 288;
		
		/**
		 * 加入会议响应
		 */
		public static final int CID_JOIN_MEETING_RSP_VALUE = 289;
		
		/**
		 * 离开会议请求
		 */
		public static final int CID_LEAVE_MEETING_REQ_VALUE = 290;
		
		/**
		 * 离开会议响应
		 */
		public static final int CID_LEAVE_MEETING_RSP_VALUE = 291;
		
		/**
		 * 重置A2请求
		 */
		public static final int CID_RESET_SYSTEM_REQ_VALUE = 304;
		
		/**
		 * 重置A2响应
		 */
		public static final int CID_RESET_SYSTEM_RSP_VALUE = 305;
		
		/**
		 * 设置音量请求
		 */
		public static final int CID_SET_VOLUME_REQ_VALUE = 306;
		
		/**
		 * 设置音量响应
		 */
		public static final int CID_SET_VOLUME_RSP_VALUE = 307;
		
		/**
		 * 设置视频布局请求
		 */
		public static final int CID_SET_LAYOUT_REQ_VALUE = 308;
		
		/**
		 * 设置视频布局响应
		 */
		public static final int CID_SET_LAYOUT_RSP_VALUE = 309;
		
		/**
		 * 窗口切换请求
		 */
		public static final int CID_SWITCH_WINDOW_REQ_VALUE = 310;
		
		/**
		 * 窗口切换响应
		 */
		public static final int CID_SWITCH_WINDOW_RSP_VALUE = 311;
		
		/**
		 * 聊天消息同步请求
		 */
		public static final int CID_SYNC_CHAT_MESSAGE_REQ_VALUE = 312;

		/**
		 * 聊天消息同步响应
		 */
		public static final int CID_SYNC_CHAT_MESSAGE_RSP_VALUE = 313;

		/**
		 * 聊天窗口状态同步请求
		 */
		public static final int CID_SYNC_CHAT_WINDOW_REQ_VALUE = 314;

		/**
		 * 聊天窗口状态同步响应
		 */
		public static final int CID_SYNC_CHAT_WINDOW_RSP_VALUE = 315;
		
		/**
		 * 白板翻页同步请求
		 */
		public static final int CID_SYNC_WHITE_BOARD_DISPLAY_REQ_VALUE = 316;

		/**
		 * 白板翻页同步响应
		 */
		public static final int CID_SYNC_WHITE_BOARD_DISPLAY_RSP_VALUE = 317;

		/**
		 * 获取A2信息请求
		 */
		public static final int CID_GET_A2_INFO_REQ_VALUE = 318;

		/**
		 * 获取A2的信息响应
		 */
		public static final int CID_GET_A2_INFO_RSP_VALUE = 319;

		/**
		 * A2状态同步请求
		 */
		public static final int CID_SYNC_A2_STATE_REQ_VALUE = 320;

		/**
		 * A2状态同步响应
		 */
		public static final int CID_SYNC_A2_STATE_RSP_VALUE = 321;

		/**
		 * 往A2发送提示信息
		 */
		public static final int CID_TO_A2_TIPS_REQ_VALUE = 322;

		/**
		 * 发送提示信息响应
		 */
		public static final int CID_TO_A2_TIPS_RSP_VALUE = 323;
		
		/**
		 * 控制A2音视频请求
		 */
		public static final int CID_CONTROL_A2_SOUND_VIDEO_REQ_VALUE = 324;
		
		/**
		 * 控制A2音视频响应
		 */
		public static final int CID_CONTROL_A2_SOUND_VIDEO_RSP_VALUE = 325;
		
		/**
		 * 获取A2状态请求
		 */
		public static final int CID_GET_A2_STATE_REQ_VALUE = 326;
		
		/**
		 * 获取A2状态响应
		 */
		public static final int CID_GET_A2_STATE_RSP_VALUE = 327;
		
		/**
		 * 设置A2名称请求
		 */
		public static final int CID_SET_A2_NAME_REQ_VALUE = 328;
		
		/**
		 * 设置A2名称响应
		 */
		public static final int CID_SET_A2_NAME_RSP_VALUE = 329;
		
		/**
		 * 获取A2名称请求
		 */
		public static final int CID_GET_A2_NAME_REQ_VALUE = 330;
		
		/**
		 * 获取A2名称响应
		 */
		public static final int CID_GET_A2_NAME_RSP_VALUE = 331;
		
		/**
		 * 设置A2分辨请求
		 */
		public static final int CID_SET_A2_RESOLUTION_REQ_VALUE = 332;
		
		/**
		 * 设置A2分辨响应
		 */
		public static final int CID_SET_A2_RESOLUTION_RSP_VALUE = 333;
		
		/**
		 * 设置A2时区请求
		 */
		public static final int CID_SET_A2_TIMEZONE_REQ_VALUE = 334;
		
		/**
		 * 设置A2时区响应
		 */
		public static final int CID_SET_A2_TIMEZONE_RSP_VALUE = 335;
		
		/**
		 * 设置A2摄像头变焦请求
		 */
		public static final int CID_SET_A2_ZOOM_CAMERA_REQ_VALUE = 336;
		
		/**
		 * 设置A2摄像头变焦响应
		 */
		public static final int CID_SET_A2_ZOOM_CAMERA_RSP_VALUE = 337;
		
		/**
		 * 测试A2外设设备请求
		 */
		public static final int CID_TEST_A2_DEVICE_REQ_VALUE = 338;

		/**
		 * 测试A2外设设备响应
		 */
		public static final int CID_TEST_A2_DEVICE_RSP_VALUE = 339;

		/**
		 * 设置A2外设设备请求
		 */
		public static final int CID_SET_A2_DEVICE_REQ_VALUE = 340;
		
		/**
		 * 设置A2外设设备响应
		 */
		public static final int CID_SET_A2_DEVICE_RSP_VALUE = 341;
		
		/**
		 * 获取A2外设设备列表请求
		 */
		public static final int CID_GET_A2_DEVICE_LIST_REQ_VALUE = 342;

		/**
		 * 获取A2外设设备列表响应
		 */
		public static final int CID_GET_A2_DEVICE_LIST_RSP_VALUE = 343;

		/**
		 * 同步A2外设设备列表请求
		 */
		public static final int CID_SYNC_A2_DEVICE_LIST_REQ_VALUE = 344;
		
		/**
		 * 同步A2外设设备列表响应
		 */
		public static final int CID_SYNC_A2_DEVICE_LIST_RSP_VALUE = 345;
		
		/**
		 * 发送A2端声音波形表
		 */
		public static final int CID_SEND_A2_SOUND_DIGITAL_REQ_VALUE = 346;
		/**
		 * Must equal the number passed to CID_SEND_A2_SOUND_DIGITAL_RSP above. Otherwise valueOf
		 * would map 347 to a constant whose getNumber differs.
		 */
		public static final int CID_SEND_A2_SOUND_DIGITAL_RSP_VALUE = 347;
		
		/**
		 * 设置视频信息
		 */
		public static final int CID_SET_A2_VIDEOINFO_REQ_VALUE = 348;
		/**
		 * Case label for CID_SET_A2_VIDEOINFO_RSP in valueOf, equal to its REQ value plus one.
		 */
		public static final int CID_SET_A2_VIDEOINFO_RSP_VALUE = 349;
		
		/**
		 * 控制音频播放请求
		 */
		public static final int CID_SET_A2_AUDIOEXCIATION_REQ_VALUE = 350;
		/**
		 * Case label for CID_SET_A2_AUDIOEXCIATION_RSP, equal to 350 plus one.
		 */
		public static final int CID_SET_A2_AUDIOEXCIATION_RSP_VALUE = 351;
		
		/**
		 * A2设置时区ID
		 */
		public static final int CID_SET_A2_TIMEZONEID_REQ_VALUE = 352;
		/**
		 * Case label for CID_SET_A2_TIMEZONEID_RSP, equal to 352 plus one.
		 */
		public static final int CID_SET_A2_TIMEZONEID_RSP_VALUE = 353;

		/**
		 * A2设置聊天窗口
		 */
		public static final int CID_SET_A2_CHATWINDOW_REQ_VALUE = 354;
		/**
		 * Case label for CID_SET_A2_CHATWINDOW_RSP, equal to 354 plus one.
		 */
		public static final int CID_SET_A2_CHATWINDOW_RSP_VALUE = 355;

		/**
		 * BOSS推送信息
		 */
		public static final int CID_BOSS_NOTIFY_REQ_VALUE = 512;
		/**
		 * Case label for CID_BOSS_NOTIFY_RSP, equal to 512 plus one.
		 */
		public static final int CID_BOSS_NOTIFY_RSP_VALUE = 513;

		/**
		 * Returns the protocol number, for example 306 for CID_SET_VOLUME_REQ, not its ordinal of
		 * 20.
		 */
		@Override
		public final int getNumber() {
			return value;
		}

		/**
		 * Maps a protocol number back to its constant; for example, 273 hits the
		 * CID_GET_A2_CONTROL_RSP_VALUE case and returns CID_GET_A2_CONTROL_RSP. The cases are
		 * listed in an order unrelated to the declarations, which a switch does not care about. A
		 * new constant still needs both its own _VALUE int and a case here, or valueOf returns
		 * null for its own getNumber value. Two _VALUE ints with the same number would not compile
		 * as duplicate case labels.
		 */
		public static UserCommandID valueOf(final int value) {
			// Stays null when no case matches, for example for 264 or 0, because the switch has no
			// default branch.
			UserCommandID id = null;
			switch (value) {
			case CID_GET_A2_CONTROL_REQ_VALUE:
				id = CID_GET_A2_CONTROL_REQ;
				break;
			case CID_GET_A2_CONTROL_RSP_VALUE:
				id = CID_GET_A2_CONTROL_RSP;
				break;
			case CID_INVITE_A2_CONTROL_REQ_VALUE:
				id = CID_INVITE_A2_CONTROL_REQ;
				break;
			case CID_INVITE_A2_CONTROL_RSP_VALUE:
				id = CID_INVITE_A2_CONTROL_RSP;
				break;
			case CID_GET_A2_DEVICE_LIST_REQ_VALUE:
				id = CID_GET_A2_DEVICE_LIST_REQ;
				break;
			case CID_GET_A2_DEVICE_LIST_RSP_VALUE:
				id = CID_GET_A2_DEVICE_LIST_RSP;
				break;
			case CID_SET_A2_DEVICE_REQ_VALUE:
				id = CID_SET_A2_DEVICE_REQ;
				break;
			case CID_SET_A2_DEVICE_RSP_VALUE:
				id = CID_SET_A2_DEVICE_RSP;
				break;
			case CID_SYNC_CHAT_MESSAGE_REQ_VALUE:
				id = CID_SYNC_CHAT_MESSAGE_REQ;
				break;
			case CID_SYNC_CHAT_MESSAGE_RSP_VALUE:
				id = CID_SYNC_CHAT_MESSAGE_RSP;
				break;
			case CID_SYNC_CHAT_WINDOW_REQ_VALUE:
				id = CID_SYNC_CHAT_WINDOW_REQ;
				break;
			case CID_SYNC_CHAT_WINDOW_RSP_VALUE:
				id = CID_SYNC_CHAT_WINDOW_RSP;
				break;
			case CID_DROP_A2_CONTROL_REQ_VALUE:
				id = CID_DROP_A2_CONTROL_REQ;
				break;
			case CID_DROP_A2_CONTROL_RSP_VALUE:
				id = CID_DROP_A2_CONTROL_RSP;
				break;
			case CID_GET_A2_NAME_REQ_VALUE:
				id = CID_GET_A2_NAME_REQ;
				break;
			case CID_GET_A2_NAME_RSP_VALUE:
				id = CID_GET_A2_NAME_RSP;
				break;
			case CID_SET_A2_NAME_REQ_VALUE:
				id = CID_SET_A2_NAME_REQ;
				break;
			case CID_SET_A2_NAME_RSP_VALUE:
				id = CID_SET_A2_NAME_RSP;
				break;
			case CID_GET_A2_NOTIFY_REQ_VALUE:
				id = CID_GET_A2_NOTIFY_REQ;
				break;
			case CID_GET_A2_NOTIFY_RSP_VALUE:
				id = CID_GET_A2_NOTIFY_RSP;
				break;
			case CID_GET_A2_STATE_REQ_VALUE:
				id = CID_GET_A2_STATE_REQ;
				break;
			case CID_GET_A2_STATE_RSP_VALUE:
				id = CID_GET_A2_STATE_RSP;
				break;
			case CID_SET_A2_NOTIFY_REQ_VALUE:
				id = CID_SET_A2_NOTIFY_REQ;
				break;
			case CID_SET_A2_NOTIFY_RSP_VALUE:
				id = CID_SET_A2_NOTIFY_RSP;
				break;
			case CID_GET_A2_INFO_REQ_VALUE:
				id = CID_GET_A2_INFO_REQ;
				break;
			case CID_GET_A2_INFO_RSP_VALUE:
				id = CID_GET_A2_INFO_RSP;
				break;
			case CID_JOIN_MEETING_REQ_VALUE:
				id = CID_JOIN_MEETING_REQ;
				break;
			case CID_JOIN_MEETING_RSP_VALUE:
				id = CID_JOIN_MEETING_RSP;
				break;
			case CID_LEAVE_MEETING_REQ_VALUE:
				id = CID_LEAVE_MEETING_REQ;
				break;
			case CID_LEAVE_MEETING_RSP_VALUE:
				id = CID_LEAVE_MEETING_RSP;
				break;
			case CID_RESET_SYSTEM_REQ_VALUE:
				id = CID_RESET_SYSTEM_REQ;
				break;
			case CID_RESET_SYSTEM_RSP_VALUE:
				id = CID_RESET_SYSTEM_RSP;
				break;
			case CID_SET_LAYOUT_REQ_VALUE:
				id = CID_SET_LAYOUT_REQ;
				break;
			case CID_SET_LAYOUT_RSP_VALUE:
				id = CID_SET_LAYOUT_RSP;
				break;
			case CID_SET_A2_RESOLUTION_REQ_VALUE:
				id = CID_SET_A2_RESOLUTION_REQ;
				break;
			case CID_SET_A2_RESOLUTION_RSP_VALUE:
				id = CID_SET_A2_RESOLUTION_RSP;
				break;
			case CID_SET_A2_TIMEZONE_REQ_VALUE:
				id = CID_SET_A2_TIMEZONE_REQ;
				break;
			case CID_SET_A2_TIMEZONE_RSP_VALUE:
				id = CID_SET_A2_TIMEZONE_RSP;
				break;
			case CID_SET_A2_ZOOM_CAMERA_REQ_VALUE:
				id = CID_SET_A2_ZOOM_CAMERA_REQ;
				break;
			case CID_SET_A2_ZOOM_CAMERA_RSP_VALUE:
				id = CID_SET_A2_ZOOM_CAMERA_RSP;
				break;
			case CID_SET_VOLUME_REQ_VALUE:
				id = CID_SET_VOLUME_REQ;
				break;
			case CID_SET_VOLUME_RSP_VALUE:
				id = CID_SET_VOLUME_RSP;
				break;
			case CID_SWITCH_WINDOW_REQ_VALUE:
				id = CID_SWITCH_WINDOW_REQ;
				break;
			case CID_SWITCH_WINDOW_RSP_VALUE:
				id = CID_SWITCH_WINDOW_RSP;
				break;
			case CID_CONTROL_A2_SOUND_VIDEO_REQ_VALUE:
				id = CID_CONTROL_A2_SOUND_VIDEO_REQ;
				break;
			case CID_CONTROL_A2_SOUND_VIDEO_RSP_VALUE:
				id = CID_CONTROL_A2_SOUND_VIDEO_RSP;
				break;
			case CID_SYNC_A2_DEVICE_LIST_REQ_VALUE:
				id = CID_SYNC_A2_DEVICE_LIST_REQ;
				break;
			case CID_SYNC_A2_DEVICE_LIST_RSP_VALUE:
				id = CID_SYNC_A2_DEVICE_LIST_RSP;
				break;
			case CID_SYNC_A2_STATE_REQ_VALUE:
				id = CID_SYNC_A2_STATE_REQ;
				break;
			case CID_SYNC_A2_STATE_RSP_VALUE:
				id = CID_SYNC_A2_STATE_RSP;
				break;
			case CID_SYNC_WHITE_BOARD_DISPLAY_REQ_VALUE:
				id = CID_SYNC_WHITE_BOARD_DISPLAY_REQ;
				break;
			case CID_SYNC_WHITE_BOARD_DISPLAY_RSP_VALUE:
				id = CID_SYNC_WHITE_BOARD_DISPLAY_RSP;
				break;
			case CID_TEST_A2_DEVICE_REQ_VALUE:
				id = CID_TEST_A2_DEVICE_REQ;
				break;
			case CID_TEST_A2_DEVICE_RSP_VALUE:
				id = CID_TEST_A2_DEVICE_RSP;
				break;
			case CID_TO_A2_TIPS_REQ_VALUE:
				id = CID_TO_A2_TIPS_REQ;
				break;
			case CID_TO_A2_TIPS_RSP_VALUE:
				id = CID_TO_A2_TIPS_RSP;
				break;
			case CID_USER_LOGIN_REQ_VALUE:
				id = CID_USER_LOGIN_REQ;
				break;
			case CID_USER_LOGIN_RSP_VALUE:
				id = CID_USER_LOGIN_RSP;
				break;
			case CID_USER_LOGOUT_REQ_VALUE:
				id = CID_USER_LOGOUT_REQ;
				break;
			case CID_USER_LOGOUT_RSP_VALUE:
				id = CID_USER_LOGOUT_RSP;
				break;
			case CID_SEND_A2_SOUND_DIGITAL_REQ_VALUE:
				id = CID_SEND_A2_SOUND_DIGITAL_REQ;
				break;
			case CID_SEND_A2_SOUND_DIGITAL_RSP_VALUE:
				id = CID_SEND_A2_SOUND_DIGITAL_RSP;
				break;
			case CID_SET_A2_VIDEOINFO_REQ_VALUE:
				id = CID_SET_A2_VIDEOINFO_REQ;
				break;
			case CID_SET_A2_VIDEOINFO_RSP_VALUE:
				id = CID_SET_A2_VIDEOINFO_RSP;
				break;
			case CID_SET_A2_AUDIOEXCIATION_REQ_VALUE:
				id = CID_SET_A2_AUDIOEXCIATION_REQ;
				break;
			case CID_SET_A2_AUDIOEXCIATION_RSP_VALUE:
				id = CID_SET_A2_AUDIOEXCIATION_RSP;
				break;
			case CID_SET_A2_TIMEZONEID_REQ_VALUE:
				id = CID_SET_A2_TIMEZONEID_REQ;
				break;
			case CID_SET_A2_TIMEZONEID_RSP_VALUE:
				id = CID_SET_A2_TIMEZONEID_RSP;
				break;
			case CID_SET_A2_CHATWINDOW_REQ_VALUE:
				id = CID_SET_A2_CHATWINDOW_REQ;
				break;
			case CID_SET_A2_CHATWINDOW_RSP_VALUE:
				id = CID_SET_A2_CHATWINDOW_RSP;
				break;
			case CID_BOSS_NOTIFY_REQ_VALUE:
				id = CID_BOSS_NOTIFY_REQ;
				break;
			case CID_BOSS_NOTIFY_RSP_VALUE:
				id = CID_BOSS_NOTIFY_RSP;
				break;
			}
			
			return id;
		}

		/**
		 * Returns the single shared map that protobuf-lite uses to decode a UserCommandID number.
		 */
		public static Internal.EnumLiteMap<UserCommandID> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Created after the 72 constants during class initialization. Its findValueByNumber
		 * delegates to valueOf, so unknown numbers give null here as well.
		 */
		private static Internal.EnumLiteMap<UserCommandID> valueMap = new Internal.EnumLiteMap<UserCommandID>() {
	    	@Override
	        public UserCommandID findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public UserCommandID lookupValue(final int number) {
				return UserCommandID.valueOf(number);
			}
	  	};

		/**
		 * Protocol number in the 256 to 513 range, read only by getNumber.
		 */
		private final int value;

		/**
		 * Only value is kept. The index argument, 0 to 71, has no effect.
		 */
		private UserCommandID(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * 外设类型
	 */
	public enum DeviceType implements Internal.EnumLite{
		/**
		 * A2TV软终端
		 */
		DT_A2TV(0,0),
		
		/**
		 * Android软终端
		 */
		DT_ANDROID(1,1),
		
		/**
		 * IOS软终端
		 */
		DT_IOS(2,2),
		
		/**
		 * Windows的A2分机
		 */
		DT_WINDOWS(3,3),
		
		/**
		 * Mac的A2分机
		 */
		DT_MAC(4,4),
		
		/**
		 * Windows的A2会议室
		 */
		DT_WINROOM(5,5),
		
		/**
		 * Mac的A2会议室
		 */
		DT_MACROOM(6,6),
		
		/**
		 * MeetMini
		 */
		DT_MEETMINI(7,7),
		/**
		 * Each protocol number 0 to 7 equals the constant's declaration position, so getNumber and
		 * ordinal() agree here. Only getNumber is the protocol value.
		 */
		;

		/**
		 * These ints have no Javadoc; each mirrors the second constructor argument of the constant
		 * with the same prefix and serves as its case label.
		 */
		public final static int DT_A2TV_VALUE = 0;
		
		public final static int DT_ANDROID_VALUE = 1;
		
		public final static int DT_IOS_VALUE = 2;
		
		public final static int DT_WINDOWS_VALUE = 3;
		
		public final static int DT_MAC_VALUE = 4;
		
		public final static int DT_WINROOM_VALUE = 5;
		
		public final static int DT_MACROOM_VALUE = 6;
		
		public final static int DT_MEETMINI_VALUE = 7;

		@Override
		public final int getNumber() {
			return value;
		}

		/**
		 * Unlike the two command-ID switches, this one has an explicit default branch. The outcome
		 * is the same: any number outside 0 to 7 returns null. For example, 5 gives DT_WINROOM and
		 * 8 gives null.
		 */
		public static DeviceType valueOf(final int value) {
			DeviceType deviceType = null;
			
			switch (value) {
				case DT_A2TV_VALUE:
					deviceType = DT_A2TV;
					break;
				case DT_ANDROID_VALUE:
					deviceType = DT_ANDROID;
					break;
				case DT_IOS_VALUE:
					deviceType = DT_IOS;
					break;
				case DT_WINDOWS_VALUE:
					deviceType = DT_WINDOWS;
					break;
				case DT_MAC_VALUE:
					deviceType = DT_MAC;
					break;
				case DT_WINROOM_VALUE:
					deviceType = DT_WINROOM;
					break;
				case DT_MACROOM_VALUE:
					deviceType = DT_MACROOM;
					break;
				case DT_MEETMINI_VALUE:
					deviceType = DT_MEETMINI;
					break;
				// Sets the result to null explicitly for numbers with no constant.
				default:
					deviceType = null;
					break;
			}
			
			return deviceType;
		}

		/**
		 * Returns the shared map protobuf-lite uses to decode DeviceType numbers.
		 */
		public static Internal.EnumLiteMap<DeviceType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Delegates each lookup to DeviceType.valueOf, so its results, including null, match
		 * direct calls.
		 */
		private static Internal.EnumLiteMap<DeviceType> valueMap = new Internal.EnumLiteMap<DeviceType>() {
	    	@Override
	        public DeviceType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public DeviceType lookupValue(final int number) {
				return DeviceType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * Stores only value; the index argument is discarded.
		 */
		private DeviceType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * 网络类型
	 */
	public enum NetType implements Internal.EnumLite{
		//网络类型(0-有线连接,1-无线连接,2-未知)
		NT_WIRED(0,0),
		NT_WIRELESS(1,1),
		NT_UNKNOWN(2,2),
		/**
		 * Closes the three constants numbered 0, 1 and 2.
		 */
		;
		
		/**
		 * Case labels for valueOf, each matching the second constructor argument above.
		 */
		public final static int NT_WIRED_VALUE = 0;
		public final static int NT_WIRELESS_VALUE = 1;
		public final static int NT_UNKNOWN_VALUE = 2;
		
		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * NT_UNKNOWN is a real constant with number 2, separate from the null returned for numbers
		 * outside 0 to 2, such as 3 or -1. Code that wants a single unknown case must handle both.
		 */
		public static NetType valueOf(final int value) {
			NetType netType = null;
			switch (value) {
				case NT_WIRED_VALUE: 
					netType = NT_WIRED;
					break;
				case NT_WIRELESS_VALUE: 
					netType =  NT_WIRELESS;
					break;
				case NT_UNKNOWN_VALUE: 
					netType = NT_UNKNOWN;
					break;
				default: 
					netType = null;
					break;
			}
			return netType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode NetType numbers.
		 */
		public static Internal.EnumLiteMap<NetType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * findValueByNumber and lookupValue both end in NetType.valueOf.
		 */
		private static Internal.EnumLiteMap<NetType> valueMap = new Internal.EnumLiteMap<NetType>() {
	    	@Override
	        public NetType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public NetType lookupValue(final int number) {
				return NetType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * The index argument is not stored.
		 */
		private NetType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * 布局类型
	 */
	public enum LayoutType implements Internal.EnumLite {
		/**
		 * 全屏人物模式
		 */
		LT_FULLSCREEN_SPEAKER(0,0),
		/**
		 * 四人模式
		 */
		LT_4_VIEWS(1,1),
		/**
		 * 八人模式
		 */
		LT_8_VIEWS(2,2),
		/**
		 * 十二人模式
		 */
		LT_12_VIEWS(3,3),
		/**
		 * 十六人模式
		 */
		LT_16_VIEWS(4,4),
		/**
		 * 画中画人物模式
		 */
		LT_PIC_IN_PIC_VIDEO(5,5),
		/**
		 * 画中画共享模式
		 */
		LT_PIC_IN_PIC_SHARE(6,6),
		/**
		 * 共享模式
		 */
		LT_SHARE(7,7),
		/**
		 * 空模式
		 */
		LT_NULL(9,255),
		/**
		 * LT_NULL passes 9 as its unstored index and 255 as its protocol number. The numbers
		 * therefore run 0 to 7 and then jump to 255, while LT_NULL's ordinal() is 8 as the ninth
		 * constant.
		 */
		;
		
		public final static int LT_FULLSCREEN_SPEAKER_VALUE = 0;
		public final static int LT_4_VIEWS_VALUE = 1;
		public final static int LT_8_VIEWS_VALUE = 2;
		public final static int LT_12_VIEWS_VALUE = 3;
		public final static int LT_16_VIEWS_VALUE = 4;
		public final static int LT_PIC_IN_PIC_VIDEO_VALUE = 5;
		public final static int LT_PIC_IN_PIC_SHARE_VALUE = 6;
		public final static int LT_SHARE_VALUE = 7;
		/**
		 * 255 is the only number outside 0 to 7 that valueOf maps to a constant.
		 */
		public final static int LT_NULL_VALUE = 255;
		
		/**
		 * 动态模式，与四人模式取值相同
		 */
		public final static int LT_TILES_VALUE = 1;
		
		/**
		 * LT_TILES is a static field that points at LT_4_VIEWS, not a separate enum constant. It
		 * is absent from values(), its name() is LT_4_VIEWS, and LT_TILES == LT_4_VIEWS is true. A
		 * lookup of LT_TILES_VALUE, which is 1, always yields LT_4_VIEWS.
		 */
		public final static LayoutType LT_TILES = LayoutType.LT_4_VIEWS;
		
		/**
		 * Returns the protocol number, for example 255 for LT_NULL and 1 for both LT_4_VIEWS and
		 * LT_TILES.
		 */
		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * Every case assigns the result, and the default branch sets null. So only 255 returns
		 * LT_NULL, and other unmatched numbers such as 8, 9 or 256 return null. For example,
		 * valueOf(5) gives LT_PIC_IN_PIC_VIDEO.
		 */
		public static LayoutType valueOf(final int value) {
			LayoutType layoutType = LT_NULL;
			switch (value) {
				// Cases are not in numeric order. A separate LT_TILES_VALUE case cannot be added
				// because it equals LT_4_VIEWS_VALUE and would be a duplicate label.
				case LT_4_VIEWS_VALUE: 
					layoutType = LT_4_VIEWS;
					break;
				case LT_8_VIEWS_VALUE: 
					layoutType = LT_8_VIEWS;
					break;
				case LT_12_VIEWS_VALUE: 
					layoutType = LT_12_VIEWS;
					break;
				case LT_16_VIEWS_VALUE: 
					layoutType = LT_16_VIEWS;
					break;
				case LT_FULLSCREEN_SPEAKER_VALUE: 
					layoutType = LT_FULLSCREEN_SPEAKER;
					break;
				case LT_PIC_IN_PIC_SHARE_VALUE: 
					layoutType = LT_PIC_IN_PIC_SHARE;
					break;
				case LT_PIC_IN_PIC_VIDEO_VALUE: 
					layoutType = LT_PIC_IN_PIC_VIDEO;
					break;
				case LT_SHARE_VALUE: 
					layoutType = LT_SHARE;
					break;
				case LT_NULL_VALUE: 
					layoutType = LT_NULL;
					break;
				default:
					layoutType = null;
					break;
			}
			return layoutType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode LayoutType numbers.
		 */
		public static Internal.EnumLiteMap<LayoutType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Delegates to LayoutType.valueOf, so decoding 255 gives LT_NULL and decoding 8 gives
		 * null.
		 */
		private static Internal.EnumLiteMap<LayoutType> valueMap = new Internal.EnumLiteMap<LayoutType>() {
	    	@Override
	        public LayoutType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public LayoutType lookupValue(final int number) {
				return LayoutType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number, either 0 to 7 or 255.
		 */
		private final int value;

		/**
		 * Keeps value, and drops the index argument, including LT_NULL's 9.
		 */
		private LayoutType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * 窗口类型
	 */
	public enum WindowType implements Internal.EnumLite{
		/**
		 * 白板窗口
		 */
		WT_WHITE_BOARD(0,0),
		/**
		 * 视频窗口
		 */
		WT_VIDEO(1,1),
		/**
		 * 桌面共享窗口
		 */
		WT_DESKTOP_SHARING(2,2),
		/**
		 * Ends the three window constants, numbered 0 to 2.
		 */
		;
		
		public final static int WT_WHITE_BOARD_VALUE = 0;
		public final static int WT_VIDEO_VALUE = 1;
		public final static int WT_DESKTOP_SHARING_VALUE = 2;

		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * Returns the constant for 0, 1 or 2; for example, 2 gives WT_DESKTOP_SHARING, and any
		 * other number gives null.
		 */
		public static WindowType valueOf(final int value) {
			WindowType windowType = null;
			switch (value) {
				case WT_WHITE_BOARD_VALUE: 
					windowType = WT_WHITE_BOARD;
					break;
				case WT_VIDEO_VALUE: 
					windowType = WT_VIDEO;
					break;
				case WT_DESKTOP_SHARING_VALUE: 
					windowType = WT_DESKTOP_SHARING;
					break;
				default: 
					windowType = null;
					break;
			}
			return windowType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode WindowType numbers.
		 */
		public static Internal.EnumLiteMap<WindowType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Lookups go through WindowType.valueOf.
		 */
		private static Internal.EnumLiteMap<WindowType> valueMap = new Internal.EnumLiteMap<WindowType>() {
	    	@Override
	        public WindowType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public WindowType lookupValue(final int number) {
				return WindowType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * The index argument is not stored.
		 */
		private WindowType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * A2状态类型
	 */
	public enum A2StateType implements Internal.EnumLite{
		/**
		 * 离线
		 */
		A2ST_OFFLINE(0,0),
		
		/**
		 * 空闲
		 */
		A2ST_FREE(1,1),
		
		/**
		 * 使用中
		 */
		A2ST_USED(2,2),
		
		/**
		 * 已经开会
		 */
		A2ST_IN_MEETING(3,3),
		
		/**
		 * 异常状态
		 */
		A2ST_EXCEPTION(4,4),
		/**
		 * Ends the five state constants, whose protocol numbers 0 to 4 follow declaration order.
		 */
		;
		
		public final static int A2ST_OFFLINE_VALUE = 0;
		public final static int A2ST_FREE_VALUE = 1;
		public final static int A2ST_USED_VALUE = 2;
		/**
		 * Case label for A2ST_IN_MEETING and must stay equal to its constructor's second argument.
		 */
		public final static int A2ST_IN_MEETING_VALUE= 3;
		public final static int A2ST_EXCEPTION_VALUE= 4;

		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * Maps 0 to 4 to a state, for example 3 to A2ST_IN_MEETING. Other numbers return null
		 * rather than A2ST_EXCEPTION, so an unknown state reads as null.
		 */
		public static A2StateType valueOf(final int value) {
			A2StateType a2StateType = null;
			switch (value) {
				case A2ST_OFFLINE_VALUE: 
					a2StateType = A2ST_OFFLINE;
					break;
				case A2ST_FREE_VALUE: 
					a2StateType = A2ST_FREE;
					break;
				case A2ST_USED_VALUE: 
					a2StateType = A2ST_USED;
					break;
				case A2ST_IN_MEETING_VALUE: 
					a2StateType = A2ST_IN_MEETING;
					break;
				case A2ST_EXCEPTION_VALUE: 
					a2StateType = A2ST_EXCEPTION;
					break;
				default: 
					a2StateType = null;
					break;
			}
			return a2StateType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode A2StateType numbers.
		 */
		public static Internal.EnumLiteMap<A2StateType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Delegates to A2StateType.valueOf, giving the same null for numbers outside 0 to 4.
		 */
		private static Internal.EnumLiteMap<A2StateType> valueMap = new Internal.EnumLiteMap<A2StateType>() {
	    	@Override
	        public A2StateType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public A2StateType lookupValue(final int number) {
				return A2StateType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * Only value is kept; index is ignored.
		 */
		private A2StateType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * A2媒体类型
	 */
	public enum A2MediaType implements Internal.EnumLite{
		/**
		 * 音频
		 */
		A2MT_SOUND(0,0),
		/**
		 * 视频
		 */
		A2MT_VIDEO(1,1),
		/**
		 * 麦克风
		 */
		A2MT_MICROPHONE(2,2),
		/**
		 * Ends the three media constants, numbered 0 to 2.
		 */
		;
		
		public final static int A2MT_SOUND_VALUE = 0;
		public final static int A2MT_VIDEO_VALUE = 1;
		public final static int A2MT_MICROPHONE_VALUE= 2;

		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * Maps 0 to A2MT_SOUND, 1 to A2MT_VIDEO and 2 to A2MT_MICROPHONE, and returns null for
		 * anything else.
		 */
		public static A2MediaType valueOf(final int value) {
			A2MediaType a2MediaType = null;
			switch (value) {
				case A2MT_SOUND_VALUE: 
					a2MediaType = A2MT_SOUND;
					break;
				case A2MT_VIDEO_VALUE: 
					a2MediaType = A2MT_VIDEO;
					break;
				case A2MT_MICROPHONE_VALUE: 
					a2MediaType = A2MT_MICROPHONE;
					break;
				default: 
					a2MediaType = null;
					break;
			}
			return a2MediaType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode A2MediaType numbers.
		 */
		public static Internal.EnumLiteMap<A2MediaType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Lookups go through A2MediaType.valueOf.
		 */
		private static Internal.EnumLiteMap<A2MediaType> valueMap = new Internal.EnumLiteMap<A2MediaType>() {
	    	@Override
	        public A2MediaType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public A2MediaType lookupValue(final int number) {
				return A2MediaType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * The index argument is not stored.
		 */
		private A2MediaType(final int index, final int value) {
			this.value = value;
		}
	}
	
	/**
	 * 音频类型
	 */
	public enum A2AudioType implements Internal.EnumLite{
		/**
		 * ONION
		 */
		A2AT_ONION(0,0),
		/**
		 * HDMI
		 */
		A2AT_HDMI(1,1),
		
		/**
		 * USB-0
		 */
		A2AT_USB0(2,2),
		
		/**
		 * USB-1
		 */
		A2AT_USB1(3,3),
		/**
		 * Ends the four audio constants, numbered 0 to 3.
		 */
		;
		
		public final static int A2AT_ONION_VALUE = 0;
		public final static int A2AT_HDMI_VALUE = 1;
		public final static int A2AT_USB0_VALUE = 2;
		public final static int A2AT_USB1_VALUE = 3;

		@Override
		public final int getNumber() {
			return value;
		}
		
		/**
		 * Maps 0 to 3 to an audio type, for example 2 to A2AT_USB0. Numbers such as 4 return null
		 * from the default branch.
		 */
		public static A2AudioType valueOf(final int value) {
			A2AudioType a2AudioType = null;
			switch (value) {
				case A2AT_ONION_VALUE: 
					a2AudioType = A2AT_ONION;
					break;
				case A2AT_HDMI_VALUE: 
					a2AudioType = A2AT_HDMI;
					break;
				case A2AT_USB0_VALUE: 
					a2AudioType = A2AT_USB0;
					break;
				case A2AT_USB1_VALUE: 
					a2AudioType = A2AT_USB1;
					break;
				default: 
					a2AudioType = null;
					break;
			}
			return a2AudioType;
		}
		
		/**
		 * Returns the shared map protobuf-lite uses to decode A2AudioType numbers.
		 */
		public static Internal.EnumLiteMap<A2AudioType> internalGetValueMap() {
			return valueMap;
		}
		
		/**
		 * Delegates to A2AudioType.valueOf, so unknown numbers give null here as well.
		 */
		private static Internal.EnumLiteMap<A2AudioType> valueMap = new Internal.EnumLiteMap<A2AudioType>() {
	    	@Override
	        public A2AudioType findValueByNumber(final int number) {
	      		return lookupValue(number);
	    	}
			public A2AudioType lookupValue(final int number) {
				return A2AudioType.valueOf(number);
			}
	  	};
	  	
		/**
		 * Protocol number read by getNumber.
		 */
		private final int value;

		/**
		 * Keeps value and discards the index argument.
		 */
		private A2AudioType(final int index, final int value) {
			this.value = value;
		}
	}
	

}
