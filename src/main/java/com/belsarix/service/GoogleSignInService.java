/*
 * Wraps Google Sign-In in static methods that share one lazily created client.
 * getGoogleSignInClient builds the client on first use and keeps the context it was given, which
 * later credential saving also uses. Silent sign-in stores the account's email, given name and ID
 * token, plus a login-source marker, in shared preferences before reporting to a RequestAdapter.
 * Sign-out first signs out, then revokes access, then reports.
 */
package com.belsarix.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInService {
    /**
     * Created once by initGoogleAuth; null until getGoogleSignInClient is first called.
     */
    private static GoogleSignInClient googleSignInClient;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by the first getGoogleSignInClient call; initGoogleAuth and saveUserCredential both
     * depend on it being set.
     */
    static Context context;

    private GoogleSignInService() {
    }

    /**
     * Requests the email and an ID token issued for the server client ID from resources, so the
     * returned account carries a token for that server client.
     */
    private static void initGoogleAuth() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getResources().getString(R.string.server_client_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Needs the client to exist already, so getGoogleSignInClient must have run first. The adapter
     * gets "success" once revocation completes whether or not either step succeeded, because
     * onComplete also fires on failure.
     */
    public static void signOut(final RequestAdapter adapter) {
        googleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        googleSignInClient.revokeAccess()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        adapter.onResponse("success");
                                    }
                                });
                    }
                });
    }

    /**
     * Overwrites any stored login with this account; apply updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    private static void saveUserCredential(GoogleSignInAccount account) {
        String emailId = account.getEmail();
        String givenName = account.getGivenName();
        String idToken = account.getIdToken();

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.logged_in_id), emailId);
        editor.putString(context.getResources().getString(R.string.login_src), context.getResources().getString(R.string.login_src_google));
        editor.putString(context.getResources().getString(R.string.logged_in_id_token), idToken);
        editor.putString(context.getResources().getString(R.string.logged_in_given_name), givenName);
        // Apply the edits!
        editor.apply();

    }

    public static void googleSilentLogin(RequestAdapter adapter, Context context) {
        // Try silent sign-in
        Task<GoogleSignInAccount> task = GoogleSignInService.getGoogleSignInClient(context).silentSignIn();
        // A cached sign-in can complete the task immediately. That path reports the account email,
        // while the deferred path below reports the fixed string "SUCCESS", so callers should not
        // treat the response as an email.
        if (task.isSuccessful()) {
            // There's immediate result available.
            GoogleSignInAccount account = task.getResult();
            GoogleSignInService.saveUserCredential(account);
            adapter.onResponse(account.getEmail());
        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        GoogleSignInService.saveUserCredential(account);
                        adapter.onResponse("SUCCESS");

                    } catch (ApiException apiException) {
                        // A failed sign-in leaves previously stored credentials untouched.
                        adapter.onErrorResponse("ERROR");
                    }
                }
            });
        }
    }

    /**
     * Once the client exists, later calls ignore their context argument.
     */
    public static GoogleSignInClient getGoogleSignInClient(Context context) {
        if (googleSignInClient == null) {
            GoogleSignInService.context = context;
            GoogleSignInService.initGoogleAuth();
        }
        return googleSignInClient;
    }
}
