/*
 * Keeps the Context given at construction and asks the system connectivity service on every call,
 * so each answer reflects that moment.
 */
package com.belsarix.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, as reported by ConnectivityManager.
 */
public class NetworkService {

    Context context;

    public NetworkService(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which reads as offline; an active network that is not
        // connected also gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
