/*
 * Connects the app to the Intercom support SDK. init reads the key and id strings from resources,
 * starts Intercom, hides its launcher, listens for unread-count changes and registers an
 * unidentified user tagged with the device id. Before the conversation list opens, prepareUser
 * takes one of two paths. When the account socket is connected it runs identifyUser, which fetches
 * user details and registers an identified user with company and plan attributes; otherwise it
 * runs registerAnonymousUser. The last email given to Intercom is kept in a private
 * SharedPreferences file, and a changed email or a fall back to anonymous resets the Intercom
 * session.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.bean.UserDetailInfoRsp;
import com.galratra.android.http.bean.UserLoginRsp;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.utils.AppInfoUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.LinkedList;
import java.util.List;

public class LiveSupportManager {

    private static LiveSupportManager sInstance;

    /**
     * init replaces all four of these values with string resources before Intercom.initialize
     * reads them.
     */
    private String apiKey = "YOUR_INTERCOM_API_KEY";
    private String appId = "YOUR_INTERCOM_APP_ID";

    private String testApiKey = "YOUR_INTERCOM_TEST_API_KEY";
    private String testAppId = "YOUR_INTERCOM_TEST_APP_ID";

    /**
     * Holds the key and id pair that Intercom was actually initialized with.
     */
    private String currentKey;
    private String currentId;

    /**
     * Resolved once when the class loads, then sent as the android_device_id custom attribute on
     * every user registered here.
     */
    private static String deviceId = AppInfoUtils.getDeviceId();

    private UnreadConversationCountListener unreadListener;
    /**
     * The latest count pushed by Intercom's listener. lastSyncTime records when identifyUser last
     * ran.
     */
    private int unreadCount;
    private long lastSyncTime;

    private String pushToken = "";

    /**
     * Notified in list order on each Intercom unread-count update.
     */
    private List<UnreadCountListener> listeners = new LinkedList<>();

    private String userEmail = "";

    private Application application;

    private boolean loginPending = false;
    /**
     * The login response that identifyUser last saw. It is compared by reference so the same login
     * is not registered twice.
     */
    private UserLoginRsp lastLoginRsp;

    private LiveSupportManager() {

    }

    public static LiveSupportManager getInstance() {
        if (sInstance == null) {
            synchronized (LiveSupportManager.class) {
                if (sInstance == null) {
                    sInstance = new LiveSupportManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set first thing in init, so an ensureInitialized call made during init does not start init
     * again.
     */
    private boolean initialized = false;

    /**
     * Must run before the other Intercom or preference methods, because they use the stored
     * application. The sendPushToken call at the end passes null, so the Firebase token is fetched
     * here.
     */
    public void init(Application application) {
        initialized = true;
        this.application = application;

        this.apiKey = application.getString(R.string.IntercomKey);
        this.testApiKey = application.getString(R.string.IntercomTestKey);
        this.appId = application.getString(R.string.IntercomID);
        this.testAppId = application.getString(R.string.IntercomTestID);

        // Caches the count and then forwards it to each registered UnreadCountListener.
        unreadListener = new UnreadConversationCountListener() {
            @Override
            public void onCountUpdate(int count) {
                LogUtil.logDebug("LiveSupportManager", "onCountUpdate - count = " + count);
                unreadCount = count;
                for (UnreadCountListener listener : listeners) {
                    listener.onUnreadCountChanged(count);
                }
            }
        };

        // A true AppEntry.checkProductionFlag() selects the test key and id; otherwise the regular
        // pair is used. currentKey and currentId mirror whichever pair is chosen.
        if (AppEntry.checkProductionFlag()) {
            currentKey = testApiKey;
            currentId = testAppId;
            Intercom.initialize(application, testApiKey, testAppId);
        } else {
            currentKey = apiKey;
            currentId = appId;
            Intercom.initialize(application, apiKey, appId);
        }

        Intercom.setLogLevel(Log.VERBOSE);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        Intercom.client().addUnreadConversationCountListener(unreadListener);
        Intercom.client().handlePushMessage();
        // Every session starts as an unidentified user carrying only the device id. identifyUser
        // or recordRegistration later switch it to an identified user.
        Intercom.client().registerUnidentifiedUser();

        UserAttributes attributes = new UserAttributes.Builder()
                .withName("")
                .withCustomAttribute("android_device_id", deviceId)
                .build();
        Intercom.client().updateUser(attributes);

        // The cast selects the String overload. An empty token makes sendPushToken ask Firebase
        // for one when Play Services are available.
        sendPushToken((String) null);
    }

    /**
     * A non-blank stored email means an identified user was registered earlier. In that case the
     * stored email is cleared and Intercom is reset before registering as unidentified. The
     * callback then runs synchronously with status 0.
     */
    private void registerAnonymousUser(final ResultCallback<Void> callback) {
        if (!StringUtils.isBlank(loadStoredEmail())) {
            clearStoredEmail();
            Intercom.client().reset();
        }

        Intercom.client().registerUnidentifiedUser();
        UserAttributes attributes = new UserAttributes.Builder()
                .withName("")
                .withCustomAttribute("android_device_id", deviceId)
                .build();
        Intercom.client().updateUser(attributes);

        if (callback != null) {
            callback.onResult(0, null);
        }
    }

    /**
     * Every branch reports status 0, including a failed detail fetch, so showConversations always
     * goes on to open the list. If the login object is the same one seen last time, the network
     * fetch is skipped. lastLoginRsp is set at the end even while the asynchronous fetch is still
     * pending.
     */
    private void identifyUser(final ResultCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();

        lastSyncTime = currentTime;

        LoginParam.native_getCurrentLoginAccount();
        LoginParam.native_getLoggedUserName();
        LoginParam.native_getCurrentPassword();

        final UserLoginRsp rsp = UserAccountManager.getInstance().getLoginResult();

        if (lastLoginRsp != null && lastLoginRsp == rsp) {
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else {

            if (rsp != null) {
                //获取用户信息
                UserAccountManager.getInstance().getUserDetailInfo(new UserAccountManager.ResultCallback<UserDetailInfoRsp>() {
                    @Override
                    public void onResult(int status, UserDetailInfoRsp rsp) {
                        if (status == UserAccountManager.resultOk && rsp != null) {
                            LogUtil.logDebug("LiveSupportManager", "getUserDetailInfo data = " + rsp.toString());

                            String companyId = String.valueOf(rsp.getCompany_id());
                            String companyName = rsp.getCompany_name();

                            Company company = new Company.Builder()
                                    .withCompanyId(companyId)
                                    .withName(companyName)
                                    .build();

                            String email = rsp.getEmail();
                            // Runs before registration, so an email that differs from the stored
                            // one resets Intercom first. For example, with a@x stored and b@x
                            // returned, Intercom resets and then b@x is stored.
                            updateStoredEmail(email);

                            UserAttributes attributes = new UserAttributes.Builder()
                                    .withEmail(rsp.getEmail())
                                    .withUserId(String.valueOf(rsp.getUser_id()))
                                    .withName(rsp.getName())
                                    .withPhone(rsp.getPhone())
                                    .withSignedUpAt(Long.valueOf(rsp.getSigned_up_at()))
                                    .withLanguageOverride(AppState.locale.getDisplayLanguage())
                                    .withCustomAttribute("android_device_id", deviceId)
                                    .withCustomAttribute("active_time", rsp.getActive_time())
                                    .withCustomAttribute("rooms_plan", rsp.getRooms_plan())
                                    .withCustomAttribute("meetings_plan", rsp.getMeetings_plan())
                                    .withCustomAttribute("activation_link", rsp.getActivation_link())
                                    .withCompany(company)
                                    .build();

                            Registration registration = Registration.create()
                                    .withUserId(String.valueOf(rsp.getUser_id()))
                                    .withEmail(rsp.getEmail())
                                    .withUserAttributes(attributes);

                            Intercom.client().registerIdentifiedUser(registration);

                            if (callback != null) {
                                callback.onResult(0, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(0, null);
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onResult(0, null);
                }
            }

        }

        this.lastLoginRsp = rsp;
    }

    /**
     * Resets only when an email is already stored and it differs ignoring case; "A@x" against
     * "a@x" keeps the session. The new email is written in both cases.
     */
    private void updateStoredEmail(String newEmail) {
        String savedEmail = loadStoredEmail();
        if (!TextUtils.isEmpty(savedEmail) && !savedEmail.equalsIgnoreCase(newEmail)) {
            Intercom.client().reset();
        }
        storeEmail(newEmail);
    }

    public void clearStoredEmail() {
        // Shares its file name and key with storeEmail and loadStoredEmail. All three must spell
        // them identically, or the stored email would not be found.
        SharedPreferences sp = application.getSharedPreferences("IntercomEmail", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("LastestEmali");
        editor.apply();
    }

    private void storeEmail(String email) {
        SharedPreferences sp = application.getSharedPreferences("IntercomEmail", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastestEmali", email);
        editor.apply();
    }

    private String loadStoredEmail() {
        SharedPreferences sp = application.getSharedPreferences("IntercomEmail", Context.MODE_PRIVATE);
        // Returns "" when nothing is stored, and registerAnonymousUser treats that as blank.
        String email = sp.getString("LastestEmali", "");
        return email;
    }

    public void trackEvent(String eventName, long spend, String spendString) {
    }

    public void trackAttribute(String attrName, String attrValue) {
    }

    /**
     * Registers a newly signed-up account with Intercom as an identified user.
     */
    public void recordRegistration(String email, long userId, String activationLink) {
        ensureInitialized();
        updateStoredEmail(email);
        UserAttributes attributes = new UserAttributes.Builder()
                .withEmail(email)
                .withUserId(String.valueOf(userId))
                .withCustomAttribute("android_device_id", deviceId)
                .withCustomAttribute("activation_link", activationLink)
                .build();
        Intercom.client().registerIdentifiedUser(Registration.create()
                .withUserId(String.valueOf(userId))
                .withEmail(email)
                .withUserAttributes(attributes));
    }

    /**
     * Falls back to the AppEntry singleton as the Application, so public calls work even before an
     * explicit init.
     */
    private void ensureInitialized() {
        if (!this.initialized) {
            init(AppEntry.getInstance());
        }
    }

    /**
     * Socket connection decides the path: connected leads to identified registration, otherwise
     * anonymous registration.
     */
    private void prepareUser(final ResultCallback<Void> callback) {
        if (UserAccountManager.getInstance().isSocketConnected()) {
            identifyUser(callback);
        } else {
            registerAnonymousUser(callback);
        }
    }

    public void showConversations() {
        ensureInitialized();
        // The list opens from inside the callback, so it appears only after user preparation
        // reports back. That can follow an asynchronous detail fetch.
        prepareUser(new ResultCallback<Void>() {
            @Override
            public void onResult(int status, Void aVoid) {
                Intercom.client().displayConversationsList();
            }
        });
    }

    /**
     * Opens without preparing the user, so it uses whatever identity Intercom currently holds.
     */
    public void showHelpCenter() {
        ensureInitialized();
        Intercom.client().displayHelpCenter();
    }

    /**
     * Creates a new IntercomPushClient on each call. It uses application, so init must have run
     * first.
     */
    public void sendPushToken(String pushToken) {
        IntercomPushClient mPushClient = new IntercomPushClient();
        if (TextUtils.isEmpty(pushToken)) {
            // If no token is given and Play Services are unavailable, nothing is sent.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS) {
                String token = FirebaseInstanceId.getInstance().getToken();
                mPushClient.sendTokenToIntercom(application, token);
            }
        } else {
            mPushClient.sendTokenToIntercom(application, pushToken);
        }
    }

    /**
     * Callback for unread counts, delivered through the listeners list.
     */
    interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }

}
