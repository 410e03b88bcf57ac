package com.galratra.standin.engine;

import com.galratra.android.http.bean.UserOldLoginReq;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The native engine's own web-service calls (its login, password change and profile edit), made by the
 * engine stand-in over HTTP to the web services the app's config names (key BossApiServer).
 */
final class EngineWebService {

    private static final Gson GSON = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();

    private EngineWebService() {
    }

    /** POSTs a JSON body and answers the response wrapper; an unreachable server answers code "-1". */
    static JsonObject post(String path, Object body) {
        try {
            HttpUrl url = HttpUrl.get(AppUtils.readConfigValue(RuntimeEnvironment.getApplication(), "BossApiServer")).resolve(path);
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/json"), GSON.toJson(body))).build();
            try (Response response = HTTP.newCall(request).execute()) {
                return GSON.fromJson(response.body().string(), JsonObject.class);
            }
        } catch (Exception e) {
            JsonObject failed = new JsonObject();
            failed.addProperty("code", "-1");
            return failed;
        }
    }

    static int code(JsonObject wrapper) {
        try {
            return Integer.parseInt(wrapper.get("code").getAsString());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The engine's login with the account and password set in LoginParam; fills the login fields. */
    static int login(StandInEngine.Client c) {
        JsonObject wrapper = post("/cumeetingApi/api/cli/user/login", new UserOldLoginReq("YOUR_APP_KEY", c.account, "1", c.password));
        int code = code(wrapper);
        if (code == 0 && wrapper.has("data")) {
            UserOldLoginRsp data = GSON.fromJson(wrapper.get("data"), UserOldLoginRsp.class);
            ShadowLoginParam.native_setLoginInfo(data.getUserId(), data.getDisplayName(), data.getFirstName(),
                    data.getLastName(), data.getServiceAppId(), data.getServiceAddrs(), data.getKeyCode(), data.getTime_key());
        }
        return code;
    }
}
