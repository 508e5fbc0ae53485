/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging): the service that receives messages
 * and new tokens. The host hands one over by starting the service with an Intent of action
 * ACTION_MESSAGING_EVENT:
 * - a new token: the String extra EXTRA_TOKEN; onNewToken is called with it;
 * - a message: any other extras (see RemoteMessage); onMessageReceived is called with them.
 * The call runs on the main thread, then the service stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The callback runs on the main thread here, whereas the library calls onMessageReceived
        // and onNewToken on a background thread.
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
