/*
 * Defines int message codes as compile-time constants, grouped by numeric range. Most codes are
 * offsets from BASE, in blocks at 50, 100, 200, 230 to 283, 350, 400, 550 and 2010. A
 * webservice-result group uses fixed hex values, and a startup-state group holds the small values
 * 1 to 11. The class has no methods or state, and callers compare received codes against these
 * fields. Each field is a static final int with a constant initializer, so javac inlines the
 * values into reading classes, and a changed value takes effect only in code recompiled against
 * it.
 */
package com.galratra.android.constants;

/**
 * All constants related with msg via galratra sdk between app
 */
public class MessageDef {

    /**Msg Module*/
    public static final int BASE = 0;
    /**
     * BASE is 0, so each BASE + n equals n; WEBSERVICE_RESULT is 50 and ADDMEETINGV2 is 55.
     * Changing BASE would shift every BASE-relative code together, but not the hex codes,
     * FSMC_MSG_VNCVIEWCHANGE or the STARTUPSTATE_ values, which are plain literals.
     */
    public static final int WEBSERVICE_RESULT = BASE + 50;
    public static final int GETPRODUCTS_RESULT = BASE + 51;
    public static final int ADDMEETING = BASE + 52;
    public static final int DELMEETING = BASE+53;
    public static final int GETTHIRDUSER = BASE+54;
    public static final int ADDMEETINGV2 = BASE+55;

    public static final int ACTIONRESULT = BASE + 100;
    public static final int SESSIONCREATEFAILED = BASE + 101;
    public static final int SESSIONCLOSED = BASE + 102;
    public static final int NEEDUPGRADE = BASE + 103;
    public static final int ROOMLIST = BASE + 104;
    public static final int STARTUPSTATE = BASE + 105;
    public static final int UPDATEROOM = BASE + 106;
    public static final int FASTREGISTER = BASE + 107;
    public static final int UPDATEROOMV2 = BASE + 108;

    /**
     * This block runs without gaps from USERENTER at 200 to ALLOWALLWBMARK at 221, and no constant
     * here takes 222 to 229.
     */
    public static final int USERENTER = BASE + 200;
    public static final int USERONLINE = BASE + 201;
    public static final int USERLEAVE = BASE + 202;
    public static final int USERAVINFO = BASE + 203;
    public static final int USERAUDIOSTATE = BASE + 204;
    public static final int USERDATASTATE = BASE + 205;
    public static final int USERVIDEOSTATE = BASE + 206;
    public static final int USERVNCSTATE = BASE + 207;
    public static final int USERMEDIASHARE = BASE + 208;
    public static final int USERAUDIOOUTMUTE = BASE + 209;
    public static final int UPADATEUSERINFO = BASE + 210;
    public static final int USERWBMARKSTATE = BASE + 211;
    public static final int USERRIGHT = BASE + 212;
    public static final int USERKICKED = BASE + 213;
    public static final int USERGROUPSTATE = BASE + 214;
    public static final int SETAUDIOPARAM = BASE + 215;
    public static final int SETVIDEOPARAM = BASE + 216;
    public static final int USERENABLECHAT = BASE + 217;
    public static final int USERVNCCONTROL = BASE + 218;
    public static final int CHAIR = BASE + 219;
    public static final int CHNAGEMEETINGNAME = BASE + 220;
    public static final int ALLOWALLWBMARK = BASE + 221;

    /**
     * Declaration order is not value order: SETROOMCHAT (232) and SETROOMPUBCHAT (234) come after
     * ROOMCHARMSG (236), so check the whole group before reusing a value. Together these fields
     * fill 230 to 240 with no repeats.
     */
    public static final int SETROOMLOCK = BASE + 230;
    public static final int SETROOMRECORD = BASE + 231;
    public static final int SETROOMP2PCHAT = BASE + 233;
    public static final int ROOMSILENT = BASE + 235;
    public static final int ROOMCHARMSG = BASE + 236;
    public static final int SETROOMCHAT = BASE + 232;
    public static final int SETROOMPUBCHAT = BASE + 234;
    public static final int KNOCKUSERNOTIFY = BASE + 237;
    public static final int ROOMCLOSED = BASE + 238;
    public static final int SYSMSG = BASE + 239;
    public static final int AVMIXPARAMREP = BASE + 240;
    public static final int CREATEGROUPROOM = BASE + 250;
    public static final int CLOSEGROUPROOM = BASE + 251;
    public static final int ENTERGROUPROOM = BASE+ 252;
    public static final int ENTERMAINROOM = BASE + 253;
    public static final int LAYOUTCHANAGED = BASE + 254;
    /**
     * The video codes are declared as 273 to 277 and then 270 and 271, so no constant in this
     * class equals 272 or 278 to 280.
     */
    public static final int CHATMSG = BASE + 260;
    public static final int REMOTEVIDEORESCHANGED = BASE + 273;
    public static final int REMOTEVIDEODATA = BASE + 274;
    public static final int STARTVOTE = BASE + 275;
    public static final int CONTROL = BASE + 276;
    public static final int ROOMSTATUS = BASE+277;
    public static final int OPENREMOTEVIDEORET = BASE + 270;
    public static final int OPENLOCALVIDEORET = BASE + 271;
    //session reconnect msgs
    public static final int MAINSESSION_RECONNECTING = BASE + 281;
    public static final int MAINSESSION_RECONNECTED = BASE + 282;
    public static final int MAINSESSION_CLOSED = BASE + 283;

    //webservice result msgs
    public static final int EZ00216 = 0x1001;
    /**
     * The hex literals are absolute, not BASE offsets. The 0x1001 to 0x100A run is 4097 to 4106,
     * and the 0x2001 block starts at 8193, so none can equal a decimal code, whose highest is
     * 2021.
     */
    public static final int EZ00217 = 0x1002;
    public static final int EZ00218 = 0x1003;
    public static final int EZ00219 = 0x1004;
    public static final int EZ00220 = 0x1005;
    public static final int EZ00221 = 0x1006;
    public static final int EZ00222 = 0x1007;
    public static final int EZ00223 = 0x1008;
    public static final int EZ00224 = 0x1009;
    public static final int EZ00225 = 0x100A;
    public static final int EZ00226 = 0x2001;
    public static final int EZ00227 = 0x2002;
    public static final int EZ00228 = 0x2003;
    public static final int EZ00229 = 0x2004;
    public static final int EZ00230 = 0x2005;
    public static final int EZ00231 = 0x2006;
    public static final int EZ00232 = 0x2007;
    public static final int EZ00233 = 0x2008;
    public static final int EZ00234 = 0x2101;
    public static final int EZ00235 = 0x2102;
    public static final int EZ00236 = 0x2103;
    public static final int EZ00237 = 0x2104;
    public static final int EZ00238 = 0x2105;
    public static final int EZ00239 = 0x2106;
    public static final int EZ00240 = 0x2107;
    public static final int EZ00241 = 0x2108;
    public static final int EZ00242 = 0x2109;
    public static final int EZ00243 = 0x210A;
    /**
     * 0X and 0x are the same hex prefix in Java, so 0X210B is 8459, one past 0x210A.
     */
    public static final int EZ00244 = 0X210B;
    public static final int EZ00245 = 0X210C;
    public static final int EZ00246 = 0X210D;
    public static final int EZ00247 = 0X210E;
    public static final int EZ00249 = 0X210F;
    public static final int EZ00250 = 0X2110;
    public static final int EZ00251 = 0X2111;
    public static final int EZ00252 = 0X2112;
    public static final int EZ00253 = 0X2113;
    /**
     * The values jump from 0x2113 to 0x2118 here, and RESULT_USERPWDLOG below takes 0x2116 inside
     * that gap. It shares this group's numeric space and must stay distinct from it.
     */
    public static final int EZ00254 = 0x2118;
    public static final int WPROTOCOL_RESULT_OVER_BRDVIEDOCOUNT = 0x2119;
    public static final int WPROTOCOL_RESULT_INVALIDEMAIL = 0x211A;
    public static final int WPPOTOCOL_RESULT_USEDACCESSID = 0x211C;
    public static final int WPPOTOCOL_RESULT_JOIN_NEEDPAYMENT = 0x211D;
    public static final int WPPOTOCOL_RESULT_USERKICKEDBYSELF = 0x211E;

    //for result msg handling
    public static final int RESULT_USERPWDLOG = 0x2116;

    //FSMC
    public static final int FSMC_MSG_WB_NEW = BASE + 2010;
    public static final int FSMC_MSG_WB_CLOSE = BASE + 2011;
    public static final int FSMC_MSG_WB_ACTIVE = BASE + 2012;
    public static final int FSMC_MSG_WB_TOTALPAGE = BASE + 2013;
    public static final int FSMC_MSG_WB_CURRPAGE = BASE + 2014;
    public static final int FSMC_MSG_WB_UPDATE = BASE + 2015;
    public static final int FSMC_MSG_WB_SWITCHSTATE = BASE + 2016;
    public static final int FSMC_MSG_REQUSER = BASE + 2017;
    public static final int FSMC_MSG_STARTREC = BASE + 2018;
    public static final int FSMC_MSG_STOPREC = BASE + 2019;
    public static final int FSMC_MSG_WB_LOGINWBSVR = BASE + 2020;
    public static final int FSMC_MSG_WB_EDITNOTIFY = BASE + 2021;

    /**
     * FSMC-prefixed codes span three separate ranges: 400 to 402 here, 550 and 551 below, and 2010
     * to 2021 above.
     */
    public static final int FSMC_MSG_UPDATEPASSWD = BASE + 400;
    public static final int FSMC_MSG_EDITUSERINFO = BASE + 401;
    public static final int FSMC_MSG_GETTEMPLATECONTENT = BASE + 402;

    public static final int FSMC_MSG_SCREEN_VIEW = BASE+550;
    public static final int FSMC_MSG_OPENVIDEO_RESULT = BASE + 551;
    /**
     * USERSELFENTER has no FSMC prefix but takes 552, right after the FSMC codes at 550 and 551.
     */
    public static final int USERSELFENTER = BASE + 552;
    /**
     * Written as the literal 358 rather than BASE + 358. With BASE at 0 both give 358, which
     * follows DOWNLOAD (357) in the file-operation group.
     */
    public static final int FSMC_MSG_VNCVIEWCHANGE = 358;

    //file operations
    public static final int ADDFILE = BASE+350;
    public static final int DELFILE = BASE+351;
    /**
     * RENAME through DOWNLOAD take 354 to 357, while ADDDIR and DELDIR, declared last, take 352
     * and 353. Together the group fills 350 to 357.
     */
    public static final int RENAME = BASE+354;
    public static final int MOVEFILE = BASE+355;
    public static final int UPLOAD = BASE+356;
    public static final int DOWNLOAD = BASE+357;
    public static final int ADDDIR = BASE+352;
    public static final int DELDIR = BASE+353;
    //for startup state
    public static final int STARTUPSTATE_GETTINGVERSION = 1;
    /**
     * The STARTUPSTATE_ values form their own space, 1 to 11, independent of BASE. None of them
     * equals a message code above, whose lowest nonzero value is 50.
     */
    public static final int STARTUPSTATE_CONNECTINGSERVER = 2;
    public static final int STARTUPSTATE_LOGININGROOM = 3;
    public static final int STARTUPSTATE_ROOMLOCKEDWAITING = 4;
    public static final int STARTUPSTATE_INITIALIZINGCOMPONENT = 5;
    public static final int STARTUPSTATE_INITIALIZINGAUDIODEVICE = 6;
    public static final int STARTUPSTATE_INITIALIZINGVIDEODEVICE = 7;
    public static final int STARTUPSTATE_INITIALIZINGROOM = 8;
    public static final int STARTUPSTATE_LOGININGGROUPROOM = 9;
    public static final int STARTUPSTATE_LOGININGMAINROOM = 10;
    public static final int STARTUPSTATE_ROOMLOCKEDBYPASSWORD = 11;

}
