/*
 * Wraps four web-service calls, each of which builds a JSON text and passes it with a response
 * class to one private post. The JSON comes from an insertion-ordered map, a request object or the
 * caller's own string. The lazily created singleton shares one OkHttpClient and one Gson across
 * all calls, so requests reuse the client's connection pool. post builds the endpoint address,
 * enqueues the request asynchronously and reduces every outcome to a result code and an optional
 * decoded object for the caller's callback.
 */
package com.galratra.android.update;

import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.update.model.FeedBackResponse;
import com.galratra.android.update.model.InviteContentRequest;
import com.galratra.android.update.model.InviteContentResponse;
import com.galratra.android.update.model.SendMailResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the web-services server (the config's "WebServices" address, which every caller
 * passes as url): version check, feedback, invite texts and invitation mail. Each call posts a
 * JSON body to url + "/ws/" + the call's name and hands the decoded JSON answer to the callback
 * on an OkHttp thread: result 0 with the answer, or -1 with null when the request, the HTTP
 * status or the decoding fails.
 */
public class ServiceClient {

    /**
     * Sent as the body's content type; RequestBody.create also uses its utf-8 charset to encode
     * the JSON text into bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from each
     * building one.
     */
    private static ServiceClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * Receives 0 and the decoded answer, or -1 and null. Methods that take a
     * SocketHelper.Callback2 are adapted to this type through callback::onResult.
     */
    public interface ResultCallback<T> {
        void onResult(int resultCode, T result);
    }

    public static synchronized ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    /** Asks whether a newer client than versionCode exists for the device type. */
    public void getClientVersion(String url, String deviceType, int versionCode, String language,
                                 ResultCallback<ClientVersionResponse> callback) {
        // LinkedHashMap keeps insertion order, so Gson writes the keys as device_type,
        // version_code, language, with version_code as a JSON number rather than a string.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("device_type", deviceType);
        body.put("version_code", versionCode);
        body.put("language", language);
        post(url, "client_version", gson.toJson(body), ClientVersionResponse.class, callback);
    }

    /** Sends a feedback message given as a JSON object. */
    public void addFeedBack(String url, String feedbackJson, SocketHelper.Callback2<FeedBackResponse> callback) {
        // feedbackJson is posted verbatim, without being parsed or checked, so it must already be
        // a valid JSON object.
        post(url, "feedback", feedbackJson, FeedBackResponse.class, callback::onResult);
    }

    /** Fetches the invite text of the given type for inviting email on behalf of userId. */
    public void getUserInviteContent(String url, String apiKey, String email, String type, long userId,
                                     SocketHelper.Callback2<InviteContentResponse> callback) {
        // Gson writes the request object's private fields under their own names, giving the keys
        // api_key, email, type and user_id.
        post(url, "invite_content", gson.toJson(new InviteContentRequest(apiKey, email, type, userId)),
                InviteContentResponse.class, callback::onResult);
    }

    /** Has the server mail an invitation from fromAccount to name at email. */
    public void sendGeneralMail(String url, String name, String email, String fromAccount, String subject,
                                String keyCode, ResultCallback<SendMailResponse> callback) {
        // Uses the same map-to-JSON approach as the version check, with fromAccount sent under the
        // key from.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        body.put("email", email);
        body.put("from", fromAccount);
        body.put("subject", subject);
        body.put("key_code", keyCode);
        post(url, "send_mail", gson.toJson(body), SendMailResponse.class, callback);
    }

    private <T> void post(String url, String call, String json, final Class<T> type, final ResultCallback<T> callback) {
        Request request;
        // When the url cannot be used, the callback below runs at once on the caller's thread, not
        // on an OkHttp thread.
        try {
            // The regex strips every trailing slash before appending, so a url ending in "//" and
            // one ending in no slash both give exactly one slash before ws. A null url throws from
            // replaceAll and a malformed one throws from Request.Builder.url; both are caught
            // below.
            request = new Request.Builder().url(url.replaceAll("/+$", "") + "/ws/" + call)
                    .post(RequestBody.create(JSON, json)).build();
        } catch (RuntimeException e) {
            // A missing or malformed url
            callback.onResult(-1, null);
            return;
        }
        // enqueue returns immediately, and both callback methods run on an OkHttp dispatcher
        // thread, so a caller must switch to the main thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Reached on connection failures, timeouts and cancellation; there is no response
                // to close here.
                callback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // Stays null for any non-2xx status, so a 404 or 500 answer reports -1 without
                // reading the body.
                T result = null;
                try {
                    if (response.isSuccessful()) {
                        // A body that is not valid JSON for type throws and is caught below. An
                        // empty body makes Gson return null, which also ends as -1.
                        result = gson.fromJson(response.body().string(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection even when reading or decoding
                    // throws.
                    response.close();
                }
                // Called after the finally block and outside the try, so an exception thrown by
                // the callback itself is not caught and printed here.
                callback.onResult(result != null ? 0 : -1, result);
            }
        });
    }
}
