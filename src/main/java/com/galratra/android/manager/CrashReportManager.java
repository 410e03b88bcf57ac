/*
 * Sets up crash reporting for the app and keeps the reported user identity current. init builds a
 * reporting strategy (channel, ANR and native crash monitoring, version and package taken from the
 * Application, a 10 s report delay), starts the library, and then registers a broadcast receiver.
 * When the login broadcast arrives, the receiver reads the account from the native user classes
 * and passes it to setUserInfo, which sets the user id and pushes extra key/value data. init must
 * run before setUserInfo or putUserData, because those use the stored Application.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上传管理器
 */
public class CrashReportManager {

    private Application application;

    private static CrashReportManager instance = null;

    //监听登录与退出广播
    private BroadcastReceiver receiver;

    //上一次收到的广播Action
    private String lastAction;

    public static CrashReportManager getInstance() {

        if (instance == null) {
            synchronized (CrashReportManager.class) {
                if (instance == null) {
                    instance = new CrashReportManager();
                }
            }
        }

        return instance;
    }

    private CrashReportManager() {

    }

    /**
     * 初始化
     *
     * @param debug 是否为测试模式
     */
    public void init(Application application, boolean debug) {

        this.application = application;

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);

        strategy.setAppChannel("ez_Android");

        strategy.setEnableANRCrashMonitor(true);

        strategy.setEnableNativeCrashMonitor(true);

        strategy.setUploadProcess(true);

        // In debug mode both the library's log upload and a crash callback are switched on; in
        // release both stay off.
        strategy.setBuglyLogUpload(debug);

        if (debug) {
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback());
        }

        strategy.setAppVersion(AppUtils.getPackageInfo2(application).versionName);

        strategy.setAppPackageName(application.getPackageName());//设置包名

        // The delay is in milliseconds: 10 * 1000 = 10 seconds.
        strategy.setAppReportDelay(10 * 1000L);

        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", debug, strategy);

        registerLogoutReceiver();

    }

    /**
     * 设置当前用户信息（注意，传入的字段不是固定的，可以将用户一些其他信息也传入）
     */
    public void setUserInfo(String userId, String userName, String userPassword) {

        setUserId(userId);

        Map<String, String> userData = new HashMap<>();
        userData.put("userName", userName);
        userData.put("userEmail", userName);

        putUserData(userData);
    }

    /**
     * 设置用户唯一id
     */
    public void setUserId(String userId) {

        CrashReport.setUserId(userId);
    }

    /**
     * 添加用户自定义信息
     */
    public void putUserData(Map<String, String> keyValueStore) {

        // A map that is null, empty or larger than 9 entries is dropped whole, not truncated; for
        // example, a 10-entry map reports nothing at all.
        if (keyValueStore != null && !keyValueStore.isEmpty() && keyValueStore.size() <= 9) {

            for (String key : keyValueStore.keySet()) {
                CrashReport.putUserData(application, key, keyValueStore.get(key));
            }

        }
    }

    //监听登录与退出广播，登录成功时上报用户信息
    private void registerLogoutReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Ignores a broadcast whose action matches the previous one (case-insensitive), so
                // a repeated login with no logout in between reports the user only once. A logout
                // broadcast becomes lastAction and so re-arms the next login.
                if (lastAction != null && lastAction.equalsIgnoreCase(action)) {
                    return;
                }

                if (intent.getAction()
                    .equalsIgnoreCase("Receiver.LoginIMServerReceiver")) {//登录成功广播

                    setUserInfo(UserManager.native_getAccountUserId() + "", LoginParam.native_getLoggedUserName(), LoginParam.native_getCurrentPassword());

                }

                lastAction = action;

            }
        };

        IntentFilter intentFilter = new IntentFilter("Receiver.LoginIMServerReceiver");

        intentFilter.addAction("com.galratra.customActionLogout");

        // The same receiver is registered both system-wide and with the local broadcast manager,
        // so the actions are caught whichever way they are sent; if both deliver the same action
        // back to back, the lastAction check drops the second one.
        application.registerReceiver(receiver, intentFilter);

        LocalBroadcastManager.getInstance(application)
            .registerReceiver(receiver, intentFilter);

    }

}
