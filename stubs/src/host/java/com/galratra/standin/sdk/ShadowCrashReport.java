package com.galratra.standin.sdk;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bugly crash-report service under the host: the real library (on the class path)
 * would report to its public servers, which are not reached from here. This keeps what the app hands
 * it (app id, user id, user data) and reports nothing.
 */
@Implements(value = CrashReport.class, isInAndroidSdk = false)
public class ShadowCrashReport {

    public static String appId;
    public static String userId;
    public static final Map<String, String> USER_DATA = new HashMap<>();

    @Implementation
    protected static void initCrashReport(Context context, String id, boolean debug, CrashReport.UserStrategy strategy) {
        // Only the id is kept and the other arguments are ignored; the real Bugly call also starts
        // crash capture and reporting.
        appId = id;
    }

    @Implementation
    protected static void setUserId(String id) {
        userId = id;
    }

    @Implementation
    protected static void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }
}
