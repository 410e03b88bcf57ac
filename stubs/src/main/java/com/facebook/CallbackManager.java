// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-core): routes activity results to the login callback.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Request-code callbacks, as the SDK's CallbackManagerImpl keeps them. */
    class Impl implements CallbackManager {
        public interface Callback {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            // An unregistered request code gives false here; the SDK's manager would also try its
            // static callbacks.
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
