package com.galratra.android.nativeclass;

/**
 * 登陆相关的参数
 * 
 */
public class LoginParam {

	/** 当前昵称设置 */
	public static native void native_setUserNickName(String UserNickName);

	/** 获取当前设置的用户帐号 */
	public static native String native_getCurrentLoginAccount();

	/**
	 * 作用：向jni层设置， 必须和LoginParam对应
	 */
	public static native void native_setBroSelfAudio(boolean IIsBroSelfAudio);

	/** 作用：向jni层设置， 必须和LoginParam对应 */
	public static native void native_setEnableBrdAudio(boolean EnableBrdAudio);

	/**
	 * 作用：向jni层设置， 必须和LoginParam对应
	 * 
	 * IIsEnterAutoBroAudio = 1: 进入在直播界面播放语音 IIsEnterAutoBroAudio = 0：在用户界面播放语音
	 */
	public static native void native_setEnterAutoBroAudio(
			boolean IIsEnterAutoBroAudio);

	/** 作用：到jni层获取密码， 必须和LoginParam对应 */
	public static native String native_getCurrentPassword();

	/** 作用：到jni层设置用户账号， 必须和LoginParam对应 */
	public static native void native_setLoginAccount(String LoginAccount);

	/** 作用：到jni层设置密码， 必须和LoginParam对应 */
	public static native void native_setPassword(String Password);

	/** 作用：向jni层设置用户名字， 必须和LoginParam对应 */
	public static native void native_setLoggedUserName(String LoggedUserName);

	/** 作用：到jni层获取用户名字， 必须和LoginParam对应 */
	public static native String native_getLoggedUserName();

	/** 作用：到jni层获取用户邮箱， 必须和LoginParam对应 */
	public static native String native_getUserEmailFromUC();

	/** 作用：到jni层设置用户邮箱， 必须和LoginParam对应 */
	public static native void native_setUserEmailFromUC(String AcountCodeNumber);

	/** 作用：设置登录房间号， 需要和LoginParam对应 */
	public static native void native_setLoginRoomNumber(long LoginRoomNumber);

	/** 作用：向jni层获取房间号， 需要和LoginParam对应 */
	public static native long native_getLoginRoomNumber();

	/** 作用：向jni层设置用户名字， 必须和LoginParam对应 */
	public static native void native_setLoggedUserFirstName(
			String LoggedUserFirstName);

	/** 作用：到jni层获取用户名字， 必须和LoginParam对应 */
	public static native String native_getLoggedUserFirstName();

	/** 作用：向jni层设置用户名字， 必须和LoginParam对应 */
	public static native void native_setLoggedUserLastName(
			String LoggedUserLastName);

	/** 作用：到jni层获取用户名字， 必须和LoginParam对应 */
	public static native String native_getLoggedUserLastName();

	/** 获取keycode的值 */
	public static native String native_getKeyCode();

	/** 作用：更新登陆的参数设置 */
	public static native void native_setLoginInfo(int isLoginThird,
			String userName, String password, String custom, int platform,
			String currentEmail, String headUrl, String token);
}
