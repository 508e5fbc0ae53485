/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging): a message, built from a Bundle. Each
 * String entry of the Bundle is a data entry, except EXTRA_NOTIFICATION, whose presence (its value
 * is the notification's text) makes the message carry a notification payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_NOTIFICATION = "com.google.firebase.messaging.NOTIFICATION";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        boolean hasNotification = false;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                if (EXTRA_NOTIFICATION.equals(key)) {
                    hasNotification = true;
                } else if (value != null) {
                    data.put(key, value);
                }
            }
        }
        // The notification text is dropped: unlike the library's Notification, this one has no
        // title or body to read.
        notification = hasNotification ? new Notification() : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * A notification payload; the app only checks that there is one.
     */
    public static class Notification {
        Notification() {
        }
    }
}
