/*
 * Stand-in for Google Play services (play-services-base): the callbacks of an API client, which
 * LoginActivity implements. Nothing in this stand-in calls them.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * An interface holding only the callback types; the real GoogleApiClient is an abstract class.
 */
public interface GoogleApiClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
