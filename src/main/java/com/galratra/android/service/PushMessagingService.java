/*
 * Forwards every incoming push message to the MessageNotifier singleton, passing this service as
 * the Context; no other callback of the base service is overridden here.
 */
package com.galratra.android.service;

import com.galratra.android.manager.MessageNotifier;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages and hands them to MessageNotifier, which turns them into notifications.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MessageNotifier.getInstance().handleRemoteMessage(this, remoteMessage);
    }
}
