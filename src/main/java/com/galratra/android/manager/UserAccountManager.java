/*
 * Holds the app-wide account session. It runs the network calls for login, the two-step legacy
 * phone login, user detail, third-party sync and registration. It keeps the last login result and
 * stores or clears the auto-login record in the private "config" preferences. Every request takes
 * the same path: get an API from RetrofitClient, enqueue it, let updateSessionIfNeeded decide
 * whether to send the same call again, parse the body code, then report through ResultCallback.
 * Observers added with addListener hear onLoginSuccess after a successful login, and onLogout
 * whenever auto-login is disabled or stored credentials are cleared.
 */
package com.galratra.android.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galratra.android.AppEntry;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.api.UserApi;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.ThirdSyncReq;
import com.galratra.android.http.bean.ThirdSyncRsp;
import com.galratra.android.http.bean.UserDetailInfoRsp;
import com.galratra.android.http.bean.UserLoginReq;
import com.galratra.android.http.bean.UserLoginRsp;
import com.galratra.android.http.bean.UserOldLoginReq;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.http.bean.UserRegisterReq;
import com.galratra.android.http.bean.UserRegisterRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAccountManager {

    /**
     * Created lazily by getInstance. The first null check runs without a lock, so the second check
     * inside the class lock keeps two threads from each building an instance.
     */
    private static UserAccountManager instance;
    /**
     * Every response handler compares the parsed body code against this value. resultFailed is
     * reported instead when the code can't be parsed, the request fails, or no API is available.
     */
    public static int resultOk = 0;
    public static int resultFailed = -1;

    /**
     * Ordered list with no duplicates. addListener skips listeners that are already present, so
     * each one is notified once per event, in registration order.
     */
    private List<UserStateListener> listeners = new ArrayList<>();
    //user login result
    private UserLoginRsp loginResult;
    /**
     * Value returned by the preference string reads when a key is absent.
     */
    private static String defaultString = "";
    /**
     * Application object used for preferences and broadcasts. It is fetched once, in the
     * constructor.
     */
    private AppEntry appEntry;

    private UserAccountManager(){
        appEntry = AppEntry.getInstance();
    }

    public static UserAccountManager getInstance(){

        if (instance == null){

            synchronized (UserAccountManager.class){

                if (instance == null){

                    instance = new UserAccountManager();
                }
            }
        }

        return instance;
    }

    /**
     * The null check rebuilds the list if it is ever null. contains uses equals, so an equal
     * listener is not added twice.
     */
    public void addListener(UserStateListener listener){

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)){

            listeners.add(listener);
        }
    }

    public void removeListener(UserStateListener listener){

        if (listeners!=null && listeners.contains(listener)) {

            listeners.remove(listener);
        }
    }

    /**
     * True when the key code held by the native layer is null or has length zero.
     */
    public boolean hasNoKeyCode(){

        return TextUtils.isEmpty(LoginParam.native_getKeyCode());
    }

    /**
     * Counts the socket as connected once IMSocketHelper holds a positive user id. Zero or below
     * means not connected.
     */
    public boolean isSocketConnected(){

        return IMSocketHelper.getInstance().userId > 0;
    }

    /** 判断是否有过往的登录信息 */
    public boolean hasAutoLoginConfig(){

        boolean result = false;

        // All persisted session state lives in this private "config" file, which is shared with
        // saveLoginInfo, the enable, disable and clear methods, and getLastLoginUserId.
        SharedPreferences preferences = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE);

        if (preferences != null) {

            boolean autoLogin = preferences.getBoolean("autoLogin", false);
            String lastLoginAccount = preferences.getString("lastLoginAccount", defaultString);
            String lastLoginPwd = preferences.getString("lastLoginPwd", defaultString);
            String bossUrl = preferences.getString("lastLoginBossUrl", defaultString);
            Long lastLoginUserId = preferences.getLong("lastLoginUserId", 0);

            // All five conditions must hold. Example: credentials saved while the server URL
            // differed from the current one make the last check false, so this returns false and
            // the stored credentials are not offered for auto-login.
            if (autoLogin
                    && !TextUtils.isEmpty(lastLoginAccount)
                    && !TextUtils.isEmpty(lastLoginPwd)
                    && lastLoginUserId > 0
                    && bossUrl.equals(AppEntry.getWebServiceUrl(appEntry))){

                result = true;
            }
        }

        return result;
    }

    /** 禁止自动登录 */
    public void disableAutoLogin(){

        SharedPreferences preferences = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE);

        if (preferences != null) {

            // Only the flag is cleared. Account, password and user id stay stored, so
            // enableAutoLogin alone can make hasAutoLoginConfig true again.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("autoLogin", false);
            editor.apply();
        }

        // Listeners hear onLogout even when the preferences could not be opened.
        notifyLogout();
    }

    /** 启用自动登录 */
    public void enableAutoLogin(){

        SharedPreferences preferences = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE);

        if (preferences != null) {

            // Sets the flag only. No listener is notified, and hasAutoLoginConfig still needs
            // stored credentials and a matching server URL.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("autoLogin", true);
            editor.apply();
        }
    }

    /** 保存登录信息 */
    public void saveLoginInfo(){

        // Captures the native login state and the current server URL at the moment of the call, so
        // call it only after the native layer holds the logged-in account. apply() writes in the
        // background.
        SharedPreferences.Editor editor = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE).edit();
        editor.putString("lastLoginAccount", LoginParam.native_getCurrentLoginAccount());
        editor.putString("lastLoginPwd", LoginParam.native_getCurrentPassword());
        editor.putLong("lastLoginUserId", UserManager.native_getAccountUserId());
        editor.putString("lastLoginBossUrl", AppEntry.getWebServiceUrl(appEntry));
        editor.putBoolean("autoLogin", true);
        editor.putString("loginKeyCode", LoginParam.native_getKeyCode());
        editor.apply();
    }

    /** 清除帐号和密码 */
    public void clearLastLogin(){

        // Removes account and password but keeps lastLoginUserId and the server URL, so
        // getLastLoginUserId can still fall back to the saved id.
        SharedPreferences.Editor editor = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE).edit();
        editor.putBoolean("autoLogin", false);
        editor.remove("lastLoginAccount");
        editor.remove("lastLoginPwd");
        editor.apply();

        notifyLogout();
    }

    /** 清除密码，但保留帐号 */
    public void clearLastPassword(){

        // Keeps the account so it can be reused. With the password gone, hasAutoLoginConfig
        // returns false even if the flag is set again later.
        SharedPreferences.Editor editor = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE).edit();
        editor.putBoolean("autoLogin", false);
        editor.remove("lastLoginPwd");
        editor.apply();

        notifyLogout();
    }

    public long getLastLoginUserId() {

        // Prefers the live native id. Only a value of zero or below falls back to the saved id,
        // which is 0 when nothing was saved.
        long userId = UserManager.native_getAccountUserId();

        if (userId <= 0) {

            userId = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE).getLong("lastLoginUserId", 0);
        }

        return userId;
    }

    public String getLastJoinEmail(){

        SharedPreferences preferences = appEntry.getSharedPreferences("config", AppEntry.MODE_PRIVATE);
        // Nothing in this class writes lastJoinEmail; this method only reads it.
        return preferences.getString("lastJoinEmail", defaultString);

    }

    /**
     * Two steps: a legacy login on UserApi, then login() on UcApi. The native login info and the
     * RetrofitClient key code and timestamp are taken from the first response, and they are set
     * only after the second step reports resultOk.
     */
    public void oldLogin(String country, String phone, String areaCode, String freeJoinSiteId,
                         ResultCallback<UserOldLoginRsp> callback) {
        final UserApi userApi = RetrofitClient.getInstance().getUcApi();
        if (userApi != null) {
            UserOldLoginReq userLoginReq = new UserOldLoginReq(country, phone, freeJoinSiteId, areaCode);
            Call<HttpResponse<UserOldLoginRsp>> call = userApi.login(userLoginReq);
            call.enqueue(new Callback<HttpResponse<UserOldLoginRsp>>() {
                @Override
                public void onResponse(Call<HttpResponse<UserOldLoginRsp>> call, Response<HttpResponse<UserOldLoginRsp>> response) {
                    try {
                        // When updateSessionIfNeeded reports a renewed session, the whole call is
                        // sent again with the same arguments and this response is dropped. A null
                        // body throws here, is caught, and falls through to normal handling.
                        if (RetrofitClient.getInstance().updateSessionIfNeeded(userApi, response.body().code,
                                response.body().key_code, response.body().time_key)) {
                            // 重新登录
                            oldLogin(country, phone, areaCode, freeJoinSiteId, callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stays resultFailed when the body or its code is missing or not an integer.
                    // Example: a null body gives -1 to the callback.
                    int result = resultFailed;


                    try {
                        result = Integer.valueOf(response.body().code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Success needs an HTTP 2xx status and a body code equal to resultOk.
                    if (response != null && response.isSuccessful() && result == resultOk) {

                        final UserOldLoginRsp data = response.body().data;
                        // Copied into a final local so the inner callback can report the first
                        // step's code.
                        final int oldLoginResult = result;
                        //1 请求普通登录接口
                        login(phone, areaCode, new ResultCallback<UserLoginRsp>() {
                            @Override
                            public void onResult(int code, UserLoginRsp loginRsp) {

                                // The outcome of the second step decides what the caller gets. On
                                // failure its code, not the first step's code, is passed on.
                                if(code == resultOk){
                                    //1-1 登录成功
                                    LoginParam.native_setLoginInfo(data.getUserId(),
                                            data.getDisplayName(),
                                            data.getFirstName(),
                                            data.getLastName(),
                                            data.getServiceAppId(),
                                            data.getServiceAddrs(),
                                            data.getKeyCode(),
                                            data.getTime_key());

                                    RetrofitClient.getInstance().setKeyCode(data.getKeyCode());
                                    RetrofitClient.getInstance().setUserTimestamp(data.getTime_key());
                                    //1-1-2 回调
                                    if(callback != null){
                                        // The caller receives the legacy response data, not the
                                        // UcApi login result.
                                        callback.onResult(oldLoginResult, response.body().data);
                                    }

                                }else{
                                    //1-2 登录失败
                                    //1-2-1 回调
                                    if(callback != null){
                                        callback.onResult(code, null);
                                    }
                                }
                            }
                        });
                    } else {
                        if(callback != null){
                            callback.onResult(result, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResponse<UserOldLoginRsp>> call, Throwable t) {
                    // Transport errors, where no response arrived at all, map to resultFailed.
                    LogUtil.logDebug("UserAccountManager", "userLogin fail call = " + call.toString() + " t = " + t.toString());
                    //2 失败
                    if(callback != null){
                        callback.onResult(resultFailed, null);
                    }
                }
            });
        }else{
            // With no API available, the method fails at once on the calling thread and sends no
            // request.
            if(callback != null){
                callback.onResult(resultFailed, null);
            }
        }
    }

    /**
     * Logs in against UcApi. On success it stores the returned token and timestamp in
     * RetrofitClient, keeps the response as loginResult, broadcasts "action_uc_login", then calls
     * the callback before notifying listeners.
     */
    public void login(String account, String pwd, ResultCallback<UserLoginRsp> callback) {
        final UcApi ucApi = RetrofitClient.getInstance().getArchiveApi();
        if (ucApi != null) {
            UserLoginReq userLoginReq = new UserLoginReq(account, pwd);
            Call<HttpResponse<UserLoginRsp>> call = ucApi.login(userLoginReq);
            call.enqueue(new Callback<HttpResponse<UserLoginRsp>>() {
                @Override
                public void onResponse(Call<HttpResponse<UserLoginRsp>> call, Response<HttpResponse<UserLoginRsp>> response) {

                    try {
                        // Same session-renewal retry as oldLogin. The retry repeats the request
                        // and hands its result to the same callback.
                        if (RetrofitClient.getInstance().updateSessionIfNeeded(ucApi, response.body().code,
                                response.body().key_code, response.body().time_key)) {
                            // 重新登录
                            login(account, pwd, callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtil.logDebug("UserAccountManager", "userLogin call = " + call.toString() + " respone = " + response.toString());

                    int result = resultFailed;

                    try {
                        result = Integer.valueOf(response.body().code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response != null && response.isSuccessful() && result == resultOk) {

                        retrofit2.Response<HttpResponse<UserLoginRsp>> response1 = response;
                        // Token and timestamp are stored before anything else, so later requests
                        // already carry the new session.
                        RetrofitClient.getInstance().setToken(response1.body().data.getKey_code());
                        RetrofitClient.getInstance().setTimestamp(response1.body().data.getTime_key());
                        if (callback != null) {

                            // Must be set before notifyLoginSuccess, which reads this field to
                            // pass to listeners.
                            loginResult = response.body().data;

                            try {
                                Intent intent = new Intent("action_uc_login");
                                // Broadcast errors are caught, so they cannot stop the callback
                                // and listener notification below.
                                appEntry.sendBroadcast(intent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            //1 登录成功
                            callback.onResult(result, response.body().data);
                            // Listeners run after the callback returns and receive the same data
                            // object the caller got.
                            notifyLoginSuccess();
                        }
                    } else {
                        if (callback != null) {
                            //2 登录失败
                            callback.onResult(result, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResponse<UserLoginRsp>> call, Throwable t) {
                    LogUtil.logDebug("UserAccountManager", "userLogin fail call = " + call.toString() + " t = " + t.toString());
                    //2 失败
                    if(callback != null){
                        callback.onResult(resultFailed, null);
                    }
                }
            });
        }else{
            if(callback != null){
                callback.onResult(resultFailed, null);
            }
        }
    }

    /** 获取用户详细信息 */
    public void getUserDetailInfo(final ResultCallback<UserDetailInfoRsp> callback){

        // Relies on the session that login stored in RetrofitClient. A renewed session causes the
        // request to be sent again.
        final UcApi ucApi = RetrofitClient.getInstance().getArchiveApi();

        if (ucApi != null) {

            Call<HttpResponse<UserDetailInfoRsp>> call =  ucApi.userInfo();
            call.enqueue(new Callback<HttpResponse<UserDetailInfoRsp>>() {
                @Override
                public void onResponse(Call<HttpResponse<UserDetailInfoRsp>> call, Response<HttpResponse<UserDetailInfoRsp>> response) {

                    try {
                        if (RetrofitClient.getInstance().updateSessionIfNeeded(ucApi, response.body().code,
                                response.body().key_code, response.body().time_key)) {
                            // 重新请求
                            getUserDetailInfo(callback);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtil.logDebug("UserAccountManager", "getUserDetailInfo call = " + call.toString() + " respone = " + response.toString());

                    int result = resultFailed;

                    try {
                        result = Integer.valueOf(response.body().code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Data is passed only on success. Otherwise the caller gets the parsed code,
                    // or resultFailed, with null data.
                    if(response != null && response.isSuccessful()
                            && result == resultOk){

                        if(callback != null){
                            //1 用户详细信息请求成功
                            callback.onResult(result, response.body().data);
                        }
                    }else{
                        if(callback != null){
                            //1-1 用户详细信息请求失败
                            callback.onResult(result, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResponse<UserDetailInfoRsp>> call, Throwable t) {
                    LogUtil.logDebug("UserAccountManager", "getUserDetailInfo fail call = " + call.toString() + " t = " + t.toString());
                    //2 用户详细信息请求失败
                    if(callback != null){
                        callback.onResult(resultFailed, null);
                    }
                }
            });
        }else{
            if(callback != null){
                callback.onResult(resultFailed, null);
            }
        }
    }

    public void thirdUserLogin(final String guid, final String nickName, final String avatar,
                               final String displayName, final String email, final String mobile,
                               final ResultCallback<ThirdSyncRsp> callback){

        // The third argument is always the fixed string "3"; the other fields come straight from
        // the caller.
        ThirdSyncReq thirdSyncReq = new ThirdSyncReq(guid, nickName, "3", avatar, displayName, email, mobile);

        final UcApi ucApi = RetrofitClient.getInstance().getArchiveApi();

        Call<HttpResponse<ThirdSyncRsp>> call = ucApi.thirdSync(thirdSyncReq);
        call.enqueue(new Callback<HttpResponse<ThirdSyncRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<ThirdSyncRsp>> call, Response<HttpResponse<ThirdSyncRsp>> response) {

                try {
                    // A renewed session sends the sync again with the same arguments. The callback
                    // fires once, from the final attempt.
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(ucApi, response.body().code,
                            response.body().key_code, response.body().time_key)) {
                        // 重新请求
                        thirdUserLogin(guid, nickName, avatar, displayName, email, mobile, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.logDebug("UserAccountManager", "thirdUserLogin call = " + call.toString() + " response = " + response.toString());

                int result = resultFailed;

                try {
                    result = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same rule as the other calls: HTTP 2xx and a body code equal to resultOk.
                if(response != null && response.isSuccessful()
                        && result == resultOk){

                    if(callback != null){

                        //1 第三方用户创建或获取用户信息成功
                        callback.onResult(result, response.body().data);
                    }
                }else{

                    if(callback != null){

                        //2 第三方用户创建或获取用户信息失败
                        callback.onResult(result, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<ThirdSyncRsp>> call, Throwable t) {
                LogUtil.logDebug("UserAccountManager", "thirdUserLogin fail call = " + call.toString() + " t = " + t.toString());

                //3 第三方用户创建或获取用户信息失败失败
                if(callback != null){
                    callback.onResult(resultFailed, null);
                }
            }
        });
    }

    public void register(final String userName, final String pwd, final String mail,
                         final ResultCallback<UserRegisterRsp> callback){

        // Registration goes through UserApi, like oldLogin. On success it changes no session
        // state, preferences or listeners.
        UserRegisterReq registerReq = new UserRegisterReq(userName, pwd, mail);

        final UserApi userApi = RetrofitClient.getInstance().getUcApi();

        Call<HttpResponse<UserRegisterRsp>> call = userApi.register(registerReq);
        call.enqueue(new Callback<HttpResponse<UserRegisterRsp>>() {
            @Override
            public void onResponse(Call<HttpResponse<UserRegisterRsp>> call, Response<HttpResponse<UserRegisterRsp>> response) {

                try {
                    // A renewed session sends the registration again with the same fields.
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(userApi, response.body().code,
                            response.body().key_code, response.body().time_key)) {
                        // 重新请求
                        register(userName, pwd, mail, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.logDebug("UserAccountManager", "thirdUserLogin call = " + call.toString() + " response = " + response.toString());

                int result = resultFailed;

                try {
                    result = Integer.valueOf(response.body().code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On failure the callback gets the server's code when it could be parsed, so
                // callers can tell error codes apart.
                if(response != null && response.isSuccessful()
                        && result == resultOk){

                    if(callback != null){

                        //1 用户注册成功
                        callback.onResult(result, response.body().data);
                    }
                }else{

                    if(callback != null){

                        //2 用户注册失败
                        callback.onResult(result, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<UserRegisterRsp>> call, Throwable t) {
                LogUtil.logDebug("UserAccountManager", "thirdUserLogin fail call = " + call.toString() + " t = " + t.toString());

                //3 用户注册失败
                if(callback != null){
                    callback.onResult(resultFailed, null);
                }
            }
        });
    }

    /**
     * Passes loginResult to each non-null listener in registration order, on whatever thread
     * delivered the login response.
     */
    private void notifyLoginSuccess(){

        if (listeners!=null) {

            for (UserStateListener listener : listeners){

                if (listener != null) {

                    listener.onLoginSuccess(loginResult);
                }
            }
        }
    }

    /**
     * Called by disableAutoLogin, clearLastLogin and clearLastPassword. loginResult is left as it
     * is.
     */
    private void notifyLogout(){

        if (listeners!=null) {

            for (UserStateListener listener : listeners){

                if (listener != null) {

                    listener.onLogout();
                }
            }
        }
    }

    /**
     * Null until a login succeeds, and not cleared by the logout paths.
     */
    public UserLoginRsp getLoginResult() {
        return loginResult;
    }

    /**
     * resultCode equals resultOk only when data is set. Otherwise it is the server code or
     * resultFailed, with null data.
     */
    public interface ResultCallback <T> {
        void onResult(int resultCode, T data);
    }

    /**
     * onLoginSuccess comes only from login(). onLogout comes from the preference-clearing methods.
     */
    public interface UserStateListener {

        void onLoginSuccess(UserLoginRsp loginRsp);
        void onLogout();
    }

    /**
     * False before any successful login.
     */
    public boolean isWebinarEnabled() {

        return loginResult != null && loginResult.hasWebinarService();
    }
}
