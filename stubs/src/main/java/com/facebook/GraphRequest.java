// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-core): the Graph API "/me" request, answered
// on the main thread with the profile of the signed-in test account (no network).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** The test account's profile, by Graph field name. */
    static final String[][] TEST_PROFILE = {{"id", "1000000000000001"}, {"name", "Test User"},
            {"first_name", "Test"}, {"last_name", "User"}, {"email", "test.user@example.com"}, {"locale", "en_US"}};

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, where the SDK returns the GraphRequestAsyncTask it starts; the answer
     * is built locally and delivered on a later turn of the main looper.
     */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        // A missing token gives an error response built locally; the SDK would send the request
        // and report the server's error.
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        // Only the requested fields are returned; without a "fields" parameter the Graph API returns id and name.
        String fields = "," + parameters.getString("fields", "id,name") + ",";
        JSONObject json = new JSONObject();
        try {
            for (String[] field : TEST_PROFILE) {
                if (fields.contains("," + field[0] + ",")) {
                    json.put(field[0], field[1]);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(json, null);
    }
}
