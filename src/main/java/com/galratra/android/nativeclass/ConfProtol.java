/*
 * Protocol constants: terminal type codes, conference message ids derived from CONF_BASE, system
 * message types, device operations, request states, room lock flags and user types. Most replies
 * and notifications sit 100 above their request. For example, CONF_LOGINREQ is 6501 and
 * CONF_LOGINREP is 6601.
 */
package com.galratra.android.nativeclass;

public class ConfProtol {

	/**
	 * Terminal types run from 1 to 13 with no gaps.
	 */
	public static final int TERMINAL_DESKTOP = 1; // PC桌面版
	public static final int TERMINAL_HARD = 2; // 硬件终端
	public static final int TERMINAL_MOBILE = 3; // 移动终端
	public static final int TERMINAL_TEL = 4; // 电话接入(固话、手机)
	public static final int TERMINAL_RECORD = 5; // 录像机
	public static final int TERMINAL_A2TV = 6;
	public static final int TERMINAL_LIVE_MSS = 7; // 直播MSS
	public static final int TERMINAL_BIND = 8;
	public static final int TERMINAL_MAC = 9;
	public static final int TERMINAL_WEB = 10;
	public static final int TERMIANL_WINROOM = 11;
	public static final int TERMINAL_MACROOM = 12;
	public static final int TERMINAL_MEETMINI = 13;

	public static final int CONF_BASE = 6500;
	/**
	 * Request ids are CONF_BASE plus an offset and are not listed in offset order: CONF_ALLOWKNOCK
	 * (+4) comes after CONF_CLOSEROOM (+7).
	 */
	public static final int CONF_VERSIONREQ = CONF_BASE;
	public static final int CONF_LOGINREQ = CONF_BASE + 1;
	public static final int CONF_REQOFFLINES = CONF_BASE + 3;
	public static final int CONF_KICKUSER = CONF_BASE + 6; // 主持人踢人
	public static final int CONF_CLOSEROOM = CONF_BASE + 7;
	public static final int CONF_ALLOWKNOCK = CONF_BASE + 4; // 允许其他人进入房间
	public static final int CONF_LOGOUTREQ = CONF_BASE + 5; // 退出会议
	public static final int CONF_AVINFO = CONF_BASE + 8;
	public static final int CONF_CHANGEUSERSTATE = CONF_BASE + 9;
	public static final int CONF_CHANGECONFSTATE = CONF_BASE + 10;
	public static final int CONF_REQCHAIRRIGHT = CONF_BASE + 11;
	public static final int CONF_SILENT = CONF_BASE + 14;
	public static final int CONF_MEETINGCHAR = CONF_BASE + 15;
	public static final int CONF_ROOMDATA = CONF_BASE + 19;
	public static final int CONF_MIXCONFIG = CONF_BASE + 20;
	public static final int CONF_SETMIXCONFIG = CONF_BASE + 21;
	public static final int CONF_SETOSDPARAM = CONF_BASE + 22;
	public static final int CONF_TRANSDATA = CONF_BASE + 200;
	public static final int CONF_WNDSTATE = CONF_BASE + 13;
	/**
	 * Offsets above 100 put these ids in the reply range: 6617 here, 6618 for CONF_SYSMSG and 6623
	 * for CONF_GROUPINFO. 6617 also equals CONF_INITCOMPLETE (6517) + 100.
	 */
	public static final int CONF_WAITOPENDOOR = CONF_BASE + 117;
	public static final int CONF_SENDFILE = CONF_BASE + 16;
	public static final int CONF_CHATMSG = CONF_BASE + 12;
	public static final int CONF_GROUPINFO = CONF_BASE + 123;
	public static final int CONF_SYSMSG = CONF_BASE + 118;
	public static final int CONF_CLOSEGROUP = CONF_BASE + 25;
	/**
	 * Built from the request constant rather than CONF_BASE: CONF_CLOSEGROUP is 6525, so the
	 * notification is 6625.
	 */
	public static final int CONF_CLOSEGROUPNOTIFY = CONF_CLOSEGROUP + 100;
	public static final int CONF_ENTERMAINREQ = CONF_BASE + 26;
	public static final int CONF_ENTERMAINREP = CONF_ENTERMAINREQ + 100;
	public static final int CONF_MODIFYMEETINGNAMEREQ = CONF_BASE + 27;
	public static final int CONF_MODIFYMEETINGNAMEREP = CONF_MODIFYMEETINGNAMEREQ + 100;

	/**
	 * CONF_BASE equals CONF_VERSIONREQ, so this reply is 6600.
	 */
	public static final int CONF_VERSIONREP = CONF_BASE + 100;
	public static final int CONF_LOGINREP = CONF_LOGINREQ + 100;
	public static final int CONF_OUTLINE = CONF_REQOFFLINES + 100;
	public static final int CONF_ROOMCLOSED = CONF_CLOSEROOM + 100;
	public static final int CONF_USERKICKED = CONF_KICKUSER + 100; // 被踢者接收的消息
	public static final int CONF_SILENTNOTIFY = CONF_SILENT + 100;
	public static final int CONF_MEETINGCHARNOTIFY = CONF_MEETINGCHAR + 100;
	public static final int CONF_AVINFONOTIFY = CONF_AVINFO + 100; // A/V变更
	public static final int CONF_USERSTATECHANGED = CONF_CHANGEUSERSTATE + 100;
	public static final int CONF_CONFSTATECHANGED = CONF_CHANGECONFSTATE + 100;

	/**
	 * Written as literals, yet each equals a request plus 100. For example, 6604 is
	 * CONF_ALLOWKNOCK (6504) + 100, 6605 is CONF_LOGOUTREQ + 100, and 6612 is CONF_CHATMSG + 100.
	 */
	public static final int CONF_KNOCKNOTIFY = 6604;
	public static final int CONF_USERLEAVE = 6605;
	public static final int CONF_USERENTER = 6602;
	public static final int CONF_OSDPARAMNOTIFY = 6622;
	public static final int CONF_MIXCONFIGINFO = 6620;
	public static final int CONF_ROOMDATANOTIFY = 6619;
	public static final int CONF_SENDFILENOTIFY = 6616;
	public static final int CONF_CHATMSGNOTIFY = 6612;
	public static final int CONF_WNDSTATENOTIFY = 6613;
	public static final int CONF_REQCHAIRRIGHTRET = 6611;

	// 创建组操作
	public static final int CONF_CREATEGROUP = CONF_BASE + 23;
	public static final int CONF_ENTERGROUPREQ = CONF_BASE + 24;
	/**
	 * CONF_ENTERGROUPREQ is 6524, so this reply is 6624.
	 */
	public static final int CONF_ENTERGROUPREP = CONF_ENTERGROUPREQ + 100;

	/**
	 * CONF_INITCOMPLETE is 6517. The SYSMSG_TYPE values below form a separate 1 to 5 range, not
	 * message ids.
	 */
	public static final int CONF_INITCOMPLETE = CONF_BASE + 17;
	public static final int SYSMSG_TYPE_CHAT = 1;
	public static final int SYSMSG_TYPE_WND = 2;
	public static final int SYSMSG_TYPE_WEB = 3;
	public static final int SYSMSG_TYPE_NAVIGATE = 4;
	public static final int SYSMSG_TYPE_LOGINLOGO = 5;

	public static final int DEV_OPERATION_ADD = 1; // 增加
	public static final int DEV_OPERATION_MODIFY = 2; // 修改
	public static final int DEV_OPERATION_DEL = 3; // 删除

	/**
	 * Three states in order: none, waiting and done.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DONE = 2;

	public static final int ROOM_UNLOCKED = 0x0000;
	/**
	 * Lock flag with bit 0 set; unlocked is all bits clear.
	 */
	public static final int ROOM_LOCKED = 0x0001;

	/** 参会者用户身份 **/
	public static final int USERTYPE_UNREGISTER = 0; // 未注册
	public static final int USERTYPE_REGISTER = 1; // 已注册
	/**
	 * USERTYPE_LIVE is 7, which leaves 2 to 6 undefined here.
	 */
	public static final int USERTYPE_LIVE = 7;

	/**
	 * Selects which user list to fetch: 0 for online users only, 1 for all users.
	 */
	public static final int GET_ONLINE_USERLIST = 0;
	public static final int GET_ALL_USERLIST = 1;

	public static final int CONF_PROTOCOL_VERSION = 0x0001;
}
