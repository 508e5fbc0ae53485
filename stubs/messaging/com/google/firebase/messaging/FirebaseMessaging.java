/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging): the token of this install. It is made
 * once, on the first getToken, and kept in the stand-in's SharedPreferences file; when it is made,
 * every service the manifest declares for FirebaseMessagingService.ACTION_MESSAGING_EVENT is started
 * with it, so that its onNewToken runs.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Called by MessagingInitProvider when the app starts.
     */
    static synchronized void init(Context context) {
        instance = new FirebaseMessaging(context.getApplicationContext());
    }

    /**
     * Throws unless MessagingInitProvider has run, whereas the library takes its instance from the
     * default FirebaseApp.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MessagingInitProvider has not been created");
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // A random UUID takes the place of a token from the FCM servers, and here it is never
            // rotated or deleted.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
                context.startService(new Intent(event)
                        .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
            }
        }
        return Tasks.forResult(token);
    }
}
