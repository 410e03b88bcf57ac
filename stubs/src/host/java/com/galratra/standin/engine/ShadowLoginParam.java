package com.galratra.standin.engine;

import com.galratra.android.nativeclass.LoginParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's login parameters: kept in the app's {@link StandInEngine.Client}. */
@Implements(value = LoginParam.class, isInAndroidSdk = false)
public class ShadowLoginParam {

    private static StandInEngine.Client c() {
        return StandInEngine.app();
    }

    @Implementation protected static void native_setUserNickName(String v) { c().nickName = nz(v); }
    @Implementation protected static String native_getCurrentLoginAccount() { return c().account; }
    /**
     * These three setters only store the flag; none of them has a getter in this class.
     */
    @Implementation protected static void native_setBroSelfAudio(boolean v) { c().broSelfAudio = v; }
    @Implementation protected static void native_setEnableBrdAudio(boolean v) { c().enableBrdAudio = v; }
    @Implementation protected static void native_setEnterAutoBroAudio(boolean v) { c().enterAutoBroAudio = v; }
    @Implementation protected static String native_getCurrentPassword() { return c().password; }
    @Implementation protected static void native_setLoginAccount(String v) { c().account = nz(v); }
    @Implementation protected static void native_setPassword(String v) { c().password = nz(v); }
    @Implementation protected static void native_setLoggedUserName(String v) { c().loggedName = nz(v); }
    @Implementation protected static String native_getLoggedUserName() { return c().loggedName; }
    @Implementation protected static String native_getUserEmailFromUC() { return c().email; }
    @Implementation protected static void native_setUserEmailFromUC(String v) { c().email = nz(v); }
    @Implementation protected static void native_setLoginRoomNumber(long v) { c().loginRoomNumber = v; }
    @Implementation protected static long native_getLoginRoomNumber() { return c().loginRoomNumber; }
    @Implementation protected static void native_setLoggedUserFirstName(String v) { c().firstName = nz(v); }
    @Implementation protected static String native_getLoggedUserFirstName() { return c().firstName; }
    @Implementation protected static void native_setLoggedUserLastName(String v) { c().lastName = nz(v); }
    @Implementation protected static String native_getLoggedUserLastName() { return c().lastName; }
    @Implementation protected static String native_getKeyCode() { return c().keyCode; }

    /** The parameter names are the native header's; the app passes (user id, display name, first
     *  name, last name, service app id, service addresses, key code, time key). */
    @Implementation
    protected static void native_setLoginInfo(int userId, String displayName, String firstName,
            String lastName, int serviceAppId, String serviceAddrs, String keyCode, String timeKey) {
        StandInEngine.Client c = c();
        c.accountUserId = userId;
        c.loggedName = nz(displayName);
        c.firstName = nz(firstName);
        c.lastName = nz(lastName);
        c.serviceAppId = serviceAppId;
        c.serviceAddrs = nz(serviceAddrs);
        c.keyCode = nz(keyCode);
        c.timeKey = nz(timeKey);
    }

    /**
     * Turns null into "", so none of the string setters here stores null.
     */
    static String nz(String s) {
        return s == null ? "" : s;
    }
}
