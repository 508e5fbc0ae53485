/*
 * Responds to a Firebase messaging token refresh by sending the device's current token to the
 * backend for the user stored as logged in. It reads the saved email from shared preferences and
 * asks Firebase for the token. It then silently signs in with Google so the stored credentials are
 * refreshed. Only after that sign-in succeeds does it call the user DAO to update the token.
 */
package com.belsarix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.User;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class BelsarixInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String emailId = sharedPref.getString(getApplicationContext().getResources().getString(R.string.logged_in_id), null);

        // The token handed to this listener, not the newToken argument, is what gets sent;
        // newToken only goes to the superclass.
        OnSuccessListener<String> onSuccessListener = token -> {
            Log.d("TokenService", "Token Refresh");
            // No saved email means no user is logged in, so no sign-in or update is attempted.
            if (emailId != null) {
                UserDAO userDAO = new UserDAOImpl();
                User user = new User();
                user.setEmailId(emailId);
                user.setFcmToken(token);
                RequestAdapter signInAdapter = new RequestAdapter() {
                    @Override
                    public void onResponse(String response) {
                        RequestAdapter requestAdapter = new RequestAdapter() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("TokenService", "Token updated ");
                            }

                            @Override
                            public void onErrorResponse(String response) {
                                Log.d("TokenService", "Token service update error");
                            }
                        };
                        // Runs only inside the sign-in success callback, so the token update never
                        // precedes the credential refresh.
                        userDAO.updateFcmToken(getApplicationContext(), user, requestAdapter);
                    }

                    @Override
                    public void onErrorResponse(String response) {
                        Log.d("TokenService", "Error Google Signin Token Service");
                    }
                };
                // A failed silent sign-in stops here with a log line and the backend keeps its old
                // token.
                GoogleSignInService.googleSilentLogin(signInAdapter, getApplicationContext());
            }
        };

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(onSuccessListener);


    }
}
