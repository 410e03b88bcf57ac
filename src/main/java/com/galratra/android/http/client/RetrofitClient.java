/*
 * Builds and caches the Retrofit service clients, one per backend base URL. Each getter rebuilds
 * its cached client only when the credentials it was built with have changed, because the auth
 * interceptor captures the key code and timestamp at build time. New credentials arrive through
 * the setters or through updateSessionIfNeeded, which a caller runs after a failed response to
 * store them and learn whether to retry. URL changes never trigger a rebuild, so set URLs before
 * the first build or call reset afterwards.
 */
package com.galratra.android.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.galratra.android.http.api.MeetingApi;
import com.galratra.android.http.api.RoomCreateApi;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.api.UserApi;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final String TAG = "RetrofitClient";
    /** Runs every call's callback on the main thread, as Retrofit itself does on a device. */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Cap on consecutive retries granted by updateSessionIfNeeded; retryCount counts them and
     * drops back to 0 on any other outcome.
     */
    private final int maxRetryCount = 10;
    private int retryCount;

    private boolean debugMode;
    private boolean testEnv;

    private static RetrofitClient instance;

    /**
     * Each cached client stays until its credentials change or reset() clears it.
     */
    private Retrofit meetingRetrofit;
    private Retrofit archiveRetrofit;
    private Retrofit roomRetrofit;
    private Retrofit ucRetrofit;

    /**
     * Retrofit needs a base URL whose path ends in '/', so any replacement must keep that trailing
     * slash.
     */
    private String meetingUrl = "http://api-test.example:8080/";
    private String archiveUrl = "http://portal-test.example:8088";
    private String otherUrl   = "http://api-test.example:8080/";
    private String ucUrl      = "http://api-test.example:8080/";

    /**
     * keyCode and userTimestamp authenticate the room, meeting and uc clients; token and timestamp
     * authenticate the archive client.
     */
    private String keyCode = "";
    private String token = "";
    /**
     * These record the values each client was built with: lastKeyCode goes with roomRetrofit,
     * lastMeetingKeyCode with meetingRetrofit, lastArchiveKeyCode with ucRetrofit and lastToken
     * with archiveRetrofit.
     */
    private String lastKeyCode = "";
    private String lastArchiveKeyCode = "";
    private String lastMeetingKeyCode = "";
    private String lastToken = "";
    private String timestamp = "";

    private String userTimestamp = "";
    /**
     * lastTimestamp goes with the archive client; the three below go with the room, uc and meeting
     * clients.
     */
    private String lastTimestamp = "";

    private String lastRoomTimestamp = "";
    private String lastUcTimestamp = "";
    private String lastMeetingTimestamp = "";

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces each base URL with the config value, keeping the current one when the read fails or
     * gives null or empty. The archive, other and uc URLs all read the BossApiServer key, so they
     * end up equal. Clients that are already built keep their old URL.
     */
    public void refreshServerUrls(Context context) {
        String url;
        url = getInstantMeetingUrl(context);
        LogUtil.logDebug(TAG, "getBossApiInstantMeetingUrl - url = " + url);
        if (!TextUtils.isEmpty(url)) {
            getInstance().setMeetingUrl(url);
        }

        url = getArchivesUrl(context);
        LogUtil.logDebug(TAG, "getBossApiMeetingArchivesUrl - url = " + url);
        if (!TextUtils.isEmpty(url)) {
            getInstance().setArchiveUrl(url);
        }

        url = getOtherUrl(context);
        LogUtil.logDebug(TAG, "getBossApiOtherUrl - url = " + url);
        if (!TextUtils.isEmpty(url)) {
            getInstance().setOtherUrl(url);
        }

        url = getUcUrl(context);
        LogUtil.logDebug(TAG, "getBossApiUcUrl - url = " + url);
        if (!TextUtils.isEmpty(url)) {
            getInstance().setUcUrl(url);
        }
    }

    public String getOtherUrl(Context context){
        // Returns null when the config read throws, which refreshServerUrls treats as keeping the
        // current URL.
        String url = null;
        try {
            url = AppUtils.readConfigValue(context,"BossApiServer");
        } catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    public String getArchivesUrl(Context context){
        String url = null;
        try {
            url = AppUtils.readConfigValue(context,"BossApiServer");
        } catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    public String getInstantMeetingUrl(Context context) {
        String url = null;
        try {
            // The only URL read from the BossApiOfInstantMeeting key.
            url = AppUtils.readConfigValue(context,"BossApiOfInstantMeeting");
        } catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    public String getUcUrl(Context context){
        String url = null;
        try {
            url = AppUtils.readConfigValue(context,"BossApiServer");
        } catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Captures the current keyCode and userTimestamp in the interceptor, so later setter calls
     * don't reach this client. Read, write and connect timeouts are 60 seconds each.
     */
    private Retrofit createRetrofit(String routerUrl, boolean debugMode) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (debugMode) {
            builder.addNetworkInterceptor(createLoggingInterceptor());
        }
        // Auth runs as an application interceptor, so the logging network interceptor, which sits
        // nearer the wire, logs requests with the auth headers already added.
        final OkHttpClient client = builder.addInterceptor(createAuthInterceptor(keyCode, userTimestamp)).readTimeout(60_000, TimeUnit.MILLISECONDS)
                                 .writeTimeout(60_000, TimeUnit.MILLISECONDS).connectTimeout(60_000, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();

        return new Retrofit.Builder().baseUrl(routerUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                     .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(MAIN_THREAD).client(client).build();
    }

    /**
     * Same as createRetrofit, but getArchiveApi passes it token and timestamp instead of the
     * keyCode fields.
     */
    private Retrofit createRetrofitWithAuth(String routerUrl, String token, String timeStamp, boolean debugMode) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (debugMode) {
            builder.addNetworkInterceptor(createLoggingInterceptor());
        }
        final OkHttpClient client = builder.addInterceptor(createAuthInterceptor(token, timeStamp)).readTimeout(60_000, TimeUnit.MILLISECONDS)
                                 .writeTimeout(60_000, TimeUnit.MILLISECONDS).connectTimeout(60_000, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();

        return new Retrofit.Builder().baseUrl(routerUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                     .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(MAIN_THREAD).client(client).build();

    }

    private Interceptor createAuthInterceptor(final String keyCode, final String timestamp) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                final Request request = chain.request();
                final Request.Builder builder = request.newBuilder();
                // header() replaces any existing value of that name, so headers set at the call
                // site with these four names are overwritten; the same key code is sent under two
                // names.
                builder.header("Authorization", keyCode);
                builder.header("key_code", keyCode);
                builder.header("PrivateAuth", buildPrivateAuth(keyCode, timestamp));
                builder.header("Content-Type", "application/json");

                // Rebuilds with the original method and body, so only the headers change.
                return chain.proceed(builder.method(request.method(), request.body()).build());
            }
        };
    }

    // Splices the user id digest and the timestamp into the key code digest, then Base64-encodes it
    private String buildPrivateAuth(final String token, final String timestamp) {
        // If either value is empty, the PrivateAuth header is sent empty rather than partly built.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(timestamp)) {
            try {
                final String keyCodeSha1 = StringUtils.sha1Hex(token);
                final String userIdMd5 = StringUtils.md5Upper(""
                        + UserManager.native_getAccountUserId());
                // With a 40-character digest d, this gives d[0..10) + MD5 + d[10..30) + timestamp
                // + d[30..40); a digest shorter than 30 characters makes substring throw, and the
                // catch then returns "".
                final String str = keyCodeSha1.substring(0, 10) + userIdMd5
                        + keyCodeSha1.substring(10, 30) + timestamp
                        + keyCodeSha1.substring(30);
                // NO_WRAP keeps the output on one line, since a header value can't hold a newline.
                final String base64 = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
                LogUtil.logDebug(TAG,
                        "timestamp = " + timestamp + " userId = " + UserManager.native_getAccountUserId());
                return base64;
            } catch (Exception e) {
                LogUtil.logDebug(TAG, "XXXXX");
                e.printStackTrace();
            }
        }
        return "";
    }

    private Interceptor createLoggingInterceptor() {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    /**
     * Serves MeetingApi from archiveUrl. An empty or null keyCode, including the null left by
     * reset(), is first refilled from LoginParam, and the client is rebuilt when keyCode or
     * userTimestamp differ, ignoring case, from its build values.
     */
    public MeetingApi getRoomApi() {
        if(TextUtils.isEmpty(keyCode)){
            keyCode = LoginParam.native_getKeyCode();
        }

        if (roomRetrofit == null || !isSameSession(keyCode, lastKeyCode, userTimestamp, lastRoomTimestamp)) {
            // The values are recorded before building, so the next call sees this client as
            // current.
            lastKeyCode = keyCode;
            lastRoomTimestamp = userTimestamp;
            roomRetrofit = createRetrofit(archiveUrl, isDebugMode());
        }
        return roomRetrofit.create(MeetingApi.class);
    }

    /**
     * Serves RoomCreateApi from meetingUrl, with the same refill-and-rebuild rule but its own pair
     * of last* fields.
     */
    public RoomCreateApi getMeetingApi() {
        if(TextUtils.isEmpty(keyCode)){
            keyCode = LoginParam.native_getKeyCode();
        }

        if (meetingRetrofit == null || !isSameSession(keyCode, lastMeetingKeyCode, userTimestamp, lastMeetingTimestamp)) {
            lastMeetingKeyCode = keyCode;
            lastMeetingTimestamp = userTimestamp;

            meetingRetrofit = createRetrofit(meetingUrl, isDebugMode());
        }
        return meetingRetrofit.create(RoomCreateApi.class);
    }

    /**
     * Serves UserApi from otherUrl and is tracked by lastArchiveKeyCode and lastUcTimestamp.
     */
    public UserApi getUcApi() {
        if(TextUtils.isEmpty(keyCode)){
            keyCode = LoginParam.native_getKeyCode();
        }

        if (ucRetrofit == null || !isSameSession(keyCode, lastArchiveKeyCode, userTimestamp, lastUcTimestamp)) {
            lastArchiveKeyCode = keyCode;
            lastUcTimestamp = userTimestamp;

            ucRetrofit = createRetrofit(otherUrl, isDebugMode());
        }

        return ucRetrofit.create(UserApi.class);
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getToken() { return this.token; }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A change here makes the room, meeting and uc clients rebuild at their next getter call.
     */
    public void setUserTimestamp(final String userTimestamp) {
        this.userTimestamp = userTimestamp;
    }

    public void setKeyCode(final String keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Serves UcApi from ucUrl using token and timestamp; there is no refill step, so it depends on
     * setToken or updateSessionIfNeeded having run.
     */
    public UcApi getArchiveApi() {
        if (archiveRetrofit == null || !isSameSession(token, lastToken, timestamp, lastTimestamp)) {
            lastToken = token;
            lastTimestamp = timestamp;
            archiveRetrofit = createRetrofitWithAuth(ucUrl, token, timestamp, isDebugMode());
        }
        return archiveRetrofit.create(UcApi.class);
    }

    private boolean isSameSession(final String code, final String lastCode, final String timestamp,
            final String lastTimestamp) {
        // code and timestamp must be non-null because the calls are made on them; a null last
        // value just makes the result false.
        return (code.equalsIgnoreCase(lastCode) && timestamp.equalsIgnoreCase(lastTimestamp));
    }

    /**
     * Clears the cached clients and the key code, so each getter rebuilds with the current URLs
     * and a freshly read key code; the token, timestamps, last* values and retryCount are kept.
     */
    public void reset() {
        keyCode = null;
        roomRetrofit = null;
        meetingRetrofit = null;
        ucRetrofit = null;
        archiveRetrofit = null;
    }

    public void setDebugMode(final boolean debugMode) {
        // Only affects clients built later; call reset() to apply it to cached ones.
        this.debugMode = debugMode;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setArchiveUrl(final String archiveUrl) {
        this.archiveUrl = archiveUrl;
    }

    public void setMeetingUrl(final String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }

    public void setOtherUrl(final String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public void setUcUrl(final String ucUrl) {
        this.ucUrl = ucUrl;
    }

    // On error code "S06" stores the new credentials and allows a retry, up to maxRetryCount times in a row
    public boolean updateSessionIfNeeded(final Object apiObject, final String errorCode, final String keyCode,
                                         final String timestamp) {
        boolean needRetry = false;
        // Ten S06 errors in a row each return true and leave retryCount at 10. The eleventh
        // returns false and resets it to 0, so a twelfth is allowed again. Any other code,
        // including empty or null, also resets it.
        if (!TextUtils.isEmpty(errorCode) && "S06".equalsIgnoreCase(errorCode)
                && retryCount < maxRetryCount) {
            ++retryCount;
            // A UcApi service updates token and timestamp for getArchiveApi; any other object,
            // null included, updates keyCode and userTimestamp, so the matching getters rebuild at
            // their next call.
            if (apiObject instanceof UcApi) {
                setToken(keyCode);
                setTimestamp(timestamp);
            } else {
                setKeyCode(keyCode);
                setUserTimestamp(timestamp);
            }

            needRetry = true;
        } else {
            retryCount = 0;
        }
        return needRetry;
    }
}
