/*
 * Stand-in for Google Sign-In (play-services-auth): the client. The sign-in intent opens
 * SignInStandInActivity; silent sign-in answers the account it kept; sign-out and revoking access
 * forget it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Its tasks are already complete when returned, whereas the real client's silentSignIn and signOut
 * may finish later.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class);
    }

    /**
     * Fails with an ApiException (SIGN_IN_REQUIRED) when no account is kept.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        SharedPreferences prefs = context.getSharedPreferences(GoogleSignInAccount.PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(GoogleSignInAccount.KEY_EMAIL, null);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                options.requestEmail ? email : null,
                prefs.getString(GoogleSignInAccount.KEY_GIVEN_NAME, null),
                options.serverClientId != null ? prefs.getString(GoogleSignInAccount.KEY_ID_TOKEN, null) : null));
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignInAccount.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        return Tasks.forResult(null);
    }

    /**
     * Only forgets the kept account, as signOut does; the real call also withdraws the access the
     * user granted the app.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }
}
