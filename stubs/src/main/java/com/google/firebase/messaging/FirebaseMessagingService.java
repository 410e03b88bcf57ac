// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): the service the SDK
// hands each received push message to. Nothing delivers pushes here; a test starts the app's
// subclass and hands it a message as the SDK would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
