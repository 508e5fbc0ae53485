/*
 * Handles incoming Firebase Cloud Messaging messages by passing the data payload's entry value to
 * SyncManager; everything else is only logged.
 */
package com.belsarix.service;

import android.util.Log;

import com.belsarix.datasync.SyncManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BelsarixMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("Messaging", "Received msg");

        //Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d("Messaging", "Message data payload: ");
            Map<String, String> data = remoteMessage.getData();
            String task = data.get("task");
            String entry = data.get("entry");
            // Messages whose data has no entry key trigger no sync work.
            if (entry != null) {
                SyncManager.handleNotificationData(getApplicationContext(),entry);
                Log.d("Messaging", entry);
            }
        }
        //Check if the message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d("Messaging", "Message Notification Body: ");
        }
    }
}
