/*
 * Stand-in for Google Sign-In (play-services-auth): hands out the client of this stand-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Only getClient exists here; the real class also offers getLastSignedInAccount and
 * getSignedInAccountFromIntent.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }
}
