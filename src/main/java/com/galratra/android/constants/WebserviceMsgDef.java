/*
 * Defines webservice response codes as int constants, with the line comments giving each code's
 * meaning. Codes run from WEBSERVICE_CODE_SUCCESS at 0 up to 63, then jump to 997, 998 and 999.
 * The class has no methods. Callers match a returned code against these fields, which javac
 * inlines as compile-time constants.
 */
package com.galratra.android.constants;

/**
 *Msg INFO according to the corresponding ID
 */
public class WebserviceMsgDef {

    public static final int WEBSERVICE_CODE_SUCCESS = 0;	// 成功
    /**
     * Values 1 and 2 are separate codes under separate names, so a caller that treats them alike
     * must test each.
     */
    public static final int WEBSERVICE_CODE_ERROR_ID = 1;
    public static final int WEBSERVICE_CODE_ERROR_ID2 = 2;
    public static final int WEBSERVICE_CODE_USER_EXIST = 3;		// 用户名已存在
    public static final int WEBSERVICE_CODE_USER_NULL = 4;			//  用户不存在
    /**
     * Some fields use EZ-prefixed names instead of WEBSERVICE_CODE_ names. The prefix does not
     * change the value, and these fields sit in the same numeric sequence as their neighbours;
     * EZ00257 is 5, between 4 and 6.
     */
    public static final int EZ00257 = 5;			//  用户名为空
    public static final int WEBSERVICE_CODE_PWD_NULL = 6;			//  密码为空
    public static final int EZ00019 = 7;			//  账号未激活
    public static final int WEBSERVICE_CODE_PWD_NOT_MD5 = 8;			//  密码非md5加密
    public static final int WEBSERVICE_CODE_NICKNAME_NULL = 9;			//  昵称空
    public static final int WEBSERVICE_CODE_NICKNAME_FORMAT_ERROR = 10;			//  昵称格式错误
    public static final int WEBSERVICE_CODE_NUM_ERROR = 11;			//  券数量小于0
    public static final int WEBSERVICE_CODE_PREPART_NULL = 12;			//  预购产品id为空
    public static final int WEBSERVICE_CODE_PREPART_ERROR = 13;			//  非预购产品id
    public static final int WEBSERVICE_CODE_PREPART_EXIST = 14;			//  相同券id的非预购类产品已存在
    public static final int WEBSERVICE_CODE_ID_NAME_NULL = 15;			//  标识ID不存在
    public static final int EZ00258 = 16;			//  日期时间格式错误
    public static final int WEBSERVICE_CODE_MEETING_NAME_NULL = 17;			//  会议名为空
    public static final int WEBSERVICE_CODE_MODE_ERROR = 18;			//   非会议模式
    public static final int WEBSERVICE_CODE_MEETING_TYPE_NULL = 19;			//   会议类型为空
    public static final int WEBSERVICE_CODE_MEETING_MEMBER_ERROR = 20;			//  非法参会人
    public static final int WEBSERVICE_CODE_DATA_NULL = 21;			//  日期时间格式错误或为空
    public static final int WEBSERVICE_CODE_KEY_ERROR = 22;			//   参数key错误
    public static final int WEBSERVICE_CODE_KEY_EXPIRED = 23;			//  参数key过期
    public static final int WEBSERVICE_CODE_START_END_TIME_ERROR = 24;			//  开始结束时间错误
    public static final int WEBSERVICE_CODE_DATA_ERROR2 = 25;			//  日期格式非"yyyy-MM-dd"
    public static final int WEBSERVICE_CODE_ROOM_NAME_EXIST = 26;			// 相同房间名已存在
    public static final int WEBSERVICE_CODE_FUNCTION_NOT_EXIST = 27;			//  功能不存在或未开放 调用企业注册接口时，非企业
    public static final int WEBSERVICE_CODE_PWD_TYPE_ERROR = 28;			//  ?用户密码有效期类型错误或为空
    public static final int WEBSERVICE_CODE_COMPANY_NAME_NULL = 29;			//  公司名为空
    public static final int WEBSERVICE_CODE_COMPANY_ID_NULL = 30;// 公司id为空
    /**
     * The sequence skips 31 here: COMPANY_ID_NULL is 30 and PRODUCT_NUM_NULL is 32, so no field
     * equals 31.
     */
    public static final int WEBSERVICE_CODE_PRODUCT_NUM_NULL = 32;// 产品数量为空
    public static final int WEBSERVICE_CODE_POINT_NULL = 33;// 点卡为空
    public static final int WEBSERVICE_CODE_TIME_ERROR = 34;// 购买时间超出限制
    public static final int WEBSERVICE_CODE_TIME_ERROR2 = 35;// 时间段错误
    public static final int WEBSERVICE_CODE_PRODUCT_SER_ID_NULL = 36;// 产品标识ID为空
    public static final int WEBSERVICE_CODE_HOST_PWD_ERROR = 37;// 主持人密码错误
    public static final int WEBSERVICE_CODE_DATE_ERROR = 38;// 日期类型错误
    public static final int WEBSERVICE_CODE_WEEK_MODE_NULL = 39;// 周年类型为空
    public static final int WEBSERVICE_CODE_WEEKLY_ERROR = 40;// 周循环错误
    public static final int WEBSERVICE_CODE_OVERDRAFT = 41;// 点卡用完
    public static final int WEBSERVICE_CODE_NOT_ORDER = 42;// 无此预定
    public static final int WEBSERVICE_CODE_TIME_TOO_LONG = 43;// 预定时间过长
    public static final int WEBSERVICE_CODE_SIGN_ERROR = 44;// 签名错误
    public static final int EZ00020 = 45;// 登录名和MD5密码错误
    public static final int EZ00056 = 46;// 手机号码码验证码错误
    public static final int WEBSERVICE_CODE_USER_ID_NULL = 47;// 用户ID为空
    public static final int WEBSERVICE_CODE_RECEIVER_NULL = 48;// 消息接收者为空
    public static final int WEBSERVICE_CODE_LOGIN_ACCOUNT_NULL = 49;// 登录账号为空
    public static final int WEBSERVICE_CODE_ACCOUNT_ACTIVED = 50;// 账号已激活，无需重复激活
    public static final int WEBSERVICE_CODE_SELECT_EXCEED = 51;// 勾选产品数超过产品类型个数
    public static final int WEBSERVICE_CODE_WINDOW_ID_NULL = 52;// 产品方案Id为空
    public static final int WEBSERVICE_CODE_PRODUCTS_ID_NULL = 53;// 产品Id为空
    public static final int WEBSERVICE_CODE_START_TIME_ERROR = 54;// 开始时间错误
    public static final int WEBSERVICE_CODE_LEAVE_TIME_ERROR = 55;// 离开时间错误
    public static final int WEBSERVICE_CODE_STRING_NULL = 56;// 字符串参数为空
    public static final int WEBSERVICE_CODE_PRODUCT_ID_NULL = 57;// 产品ID
    public static final int WEBSERVICE_CODE_VERSION_NULL = 58;// 版本号为空
    public static final int EZ00259 = 59;// 已经收藏
    public static final int WEBSERVICE_CODE_RICIVER_ERROR = 60;// 收消息用户错误
    /**
     * The sequence also skips 61, going from 60 to 62.
     */
    public static final int EZ00017 = 62;// 公司子账号数量不足，加入失败！
    public static final int EZ00018 = 63;// 当前方案最多支持X个子账号
    /**
     * 998 and 997 are distinct values with the same described meaning, so code that handles them
     * alike has to list both. 999, the last field, is the highest code here.
     */
    public static final int EZ00260 = 998;// 操作频繁，请稍后重试！
    public static final int WEBSERVICE_CODE_OPERATE_TOO_MUCH = 997;// 操作频繁，请稍后重试！
    public static final int WEBSERVICE_CODE_SYSTEM_ERROR = 999;// 系统错误
}
