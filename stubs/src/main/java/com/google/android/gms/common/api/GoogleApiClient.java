// Stand-in for Google Play services (com.google.android.gms:play-services-base): a client that connects at once when
// built (an auto-managed client connects as its activity starts) and keeps the options of the API it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Object apiOptions;
    private boolean connected;

    private GoogleApiClient(Object apiOptions) {
        this.apiOptions = apiOptions;
    }

    /** The options given with addApi (the stand-in's sign-in API reads its GoogleSignInOptions here). */
    public Object getApiOptions() {
        return apiOptions;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private Object apiOptions;

        public Builder(Context context) {
        }

        /**
         * Both arguments are ignored, so the listener is never called, since no connection can
         * fail here.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Only the last added API's options are kept; real builders hold every added API.
            apiOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(apiOptions);
            client.connect();
            return client;
        }
    }
}
