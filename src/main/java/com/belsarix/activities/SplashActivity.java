/*
 * Launch screen that routes the user to an intro, login, first-load, group-creation or main
 * screen, and handles a group invite link. onCreate records the install referrer on first launch
 * and starts a silent sign-in, which re-registers the user with a Firebase messaging token.
 * Routing happens in start(), which onStart calls each time the activity becomes visible and
 * onNewIntent calls for a new intent. start() picks a screen from the shared preferences file, and
 * for a signed-in user it starts a sync and passes the intent to handleIntent. handleIntent
 * decodes a group id from a VIEW link, sends a join request and then calls gotoActivity.
 */
package com.belsarix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.datasync.SyncManager;
import com.belsarix.dto.GroupInvite;
import com.belsarix.dto.User;
import com.belsarix.service.GoogleSignInService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.Base64;

public class SplashActivity extends AppCompatActivity {

    /**
     * Local data store, built when the field is initialised with this activity as context; used
     * for group counts and cloud-to-local group id lookups.
     */
    final AppDAO dao = new AppDAOImpl(this);

    /**
     * Sends group invite requests; registerUser builds its own UserDAOImpl rather than using this
     * one.
     */
    final UserDAO userDao = new UserDAOImpl();
    /**
     * These three values are matched against GroupInvite.getStatusCode() when an invite is
     * refused, to choose which toast to show.
     */
    private final static int MAX_GROUP_MEMBERS = 0;
    private final static int INVALID_GROUP = 1;
    private final static int MEMBER_EXISTS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to make initial launch as full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setInstallReferrer();

        //do silent login
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // An empty default means a missing source counts as not offline, so silent login still
        // runs.
        String loginSrc = sharedPreferences.getString(getString(R.string.login_src), "");
        // Silent login runs only when an account id is stored and the account was not signed in
        // offline.
        if (!getLoggedInUser().equals(getString(R.string.no_login)) &&
                !loginSrc.equals(getString(R.string.login_src_offline))) {
            GoogleSignInService.googleSilentLogin(new RequestAdapter() {
                @Override
                public void onResponse(String response) {
                    // A null adapter means registerUser only logs failures, and nothing else
                    // reacts to the result of this re-registration.
                    registerSignIn(null);
                }

                @Override
                public void onErrorResponse(String error) {
                    Log.d("LoginActivity", "silent login error");
                    Toast.makeText(getApplicationContext(),
                            R.string.silent_login_error, Toast.LENGTH_SHORT).show();
                }
            }, SplashActivity.this);
        }
    }

    //set install referrer if, it's first time install
    private void setInstallReferrer() {
        final SharedPreferences preferences = getSharedPreferences(
                getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // The flag defaults to true, so a fresh install with no stored flag takes the referrer
        // branch once.
        boolean firstLaunch = preferences.getBoolean(getString(R.string.first_launch_flag), true);
        if (firstLaunch) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            String referrer = referrerDetails.getInstallReferrer();
                            // The referrer text must be a plain decimal number; anything else
                            // throws NumberFormatException and nothing is stored.
                            Long groupCloudId = Long.parseLong(referrer);

                            SharedPreferences referrerPref = getSharedPreferences(
                                    getResources().getString(R.string.preference_file_key),
                                    Context.MODE_PRIVATE
                            );
                            SharedPreferences.Editor referrerEditor = referrerPref.edit();
                            referrerEditor.putLong(
                                    getString(R.string.install_referrer_group_cloud_id),
                                    groupCloudId
                            );
                            referrerEditor.apply();
                        } catch (RemoteException e) {
                            Log.w("SplashActivity", "error in Install referrer");
                        } catch (NumberFormatException e) {
                            Log.w("SplashActivity", "Group Cloud Id corrupted");
                        }
                    }
                    // The connection is closed after any setup result, whether or not the referrer
                    // was read.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    //doNothing
                }
            });
            // The flag is cleared right after the connection starts, before its callback runs, so
            // the referrer is tried only on the first launch even if setup fails or the service
            // disconnects.
            editor.putBoolean(getString(R.string.first_launch_flag), false);
            editor.apply();
        }
    }

    private void registerSignIn(RequestAdapter registerAdapter) {
        // The preferences are read only when the token request succeeds; no listener handles a
        // failed request.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    SharedPreferences sharedPreferences = SplashActivity.this.getSharedPreferences(
                            SplashActivity.this.getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE);
                    // The account id is stored as the email and passed to the backend together
                    // with the saved id token and the new messaging token.
                    String id = sharedPreferences.getString(getString(R.string.logged_in_id),
                            null);
                    String idToken = sharedPreferences
                            .getString(SplashActivity.this.getString(
                                    R.string.logged_in_id_token), null);

                    User user = new User();
                    user.setEmailId(id);
                    user.setIdToken(idToken);
                    user.setFcmToken(token);
                    registerUser(user, registerAdapter);
                });
    }

    private void redirect_login() {
        Intent login = new Intent(SplashActivity.this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // start() sees this extra as true and returns without navigating, so a launch with it
        // stays put.
        login.putExtra("close_app", true);
        startActivity(login);
    }

    private void registerUser(User user, RequestAdapter adapter) {
        UserDAOImpl userDao = new UserDAOImpl();
        userDao.registerUser(this, user, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                // The caller may pass null, as onCreate does; then only the error path leaves a
                // trace, a warning log.
                if (adapter != null)
                    adapter.onResponse(response);
            }

            @Override
            public void onErrorResponse(String error) {
                Log.w("Connection", "Connection error");
                if (adapter != null)
                    adapter.onErrorResponse(error);
            }
        });
    }

    private String getLoggedInUser() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // When no account is stored, the no_login string comes back as a marker, and callers
        // compare against it instead of checking for null.
        return sharedPreferences.getString(
                getString(R.string.logged_in_id), getString(R.string.no_login));
    }

    private int getGroupCount() {
        // The number of groups stored locally; gotoActivity uses it to choose between the main
        // screen and group creation.
        return dao.getGroups().length;
    }

    /**
     * Forgets the signed-in account on this device; MainActivity's sign-out calls it.
     */
    static void clearData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(context.getString(R.string.logged_in_id));
        editor.remove(context.getString(R.string.login_src));
        editor.remove(context.getString(R.string.logged_in_id_token));
        editor.remove(context.getString(R.string.logged_in_given_name));
        editor.remove(context.getString(R.string.logged_in_first_time));
        editor.remove(context.getString(R.string.selected_group));
        editor.remove(context.getString(R.string.report_in_single_currency_flag));
        editor.remove(context.getString(R.string.report_exchange_rate_expiry));
        editor.remove(context.getString(R.string.login_src));
        editor.apply();
        // Local user data is cleared after the preference edits are queued; apply() writes them
        // asynchronously.
        new AppDAOImpl(context).clearUserData();
    }

    //show intro screen, the user's groups if logged in, else the login panel
    void start() {
        // An intent with close_app set to true ends the method here, so nothing new is launched.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("close_app", false))
            return;

        PreferenceManager preferenceManager = new PreferenceManager(this);

        //if intro screen
        if (preferenceManager.isFirstTimeLaunch()) {
            startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
        }
        //check if user has logged in
        else if (!getLoggedInUser().equals(getString(R.string.no_login))) {
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // A missing key defaults to true, so an account with no first-login flag is sent to
            // FirstLoginLoadActivity.
            boolean isFirstTimeLogin = sharedPref.getBoolean(getString(
                            R.string.logged_in_first_time), true);

            //start Sync Manager
            SyncManager.sync(this);

            //handle a group invite link, then go to the panel
            handleIntent(getIntent(), isFirstTimeLogin);
        } else { //if no user, and not first time launch
            // The first-time-launch flag is cleared before the login screen opens.
            preferenceManager.setFirstTimeLaunch(false);
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        }
    }

    void gotoActivity(boolean isFirstTimeLogin) {
        int groupCountInLocalDb = getGroupCount();
        // First login wins over everything else; otherwise the local group count decides. For
        // example, first login false with 0 local groups opens CreateIntroGroupActivity, and 3
        // groups opens MainActivity.
        Intent activityToStart = isFirstTimeLogin ? new Intent(SplashActivity.this, FirstLoginLoadActivity.class) :
                (groupCountInLocalDb > 0) ? new Intent(SplashActivity.this, MainActivity.class) :
                        new Intent(SplashActivity.this, CreateIntroGroupActivity.class);
        startActivity(activityToStart);
    }

    private void handleIntent(Intent intent, boolean isFirstLogin) {
        String action = intent.getAction();
        Uri data = intent.getData();

        // Only a VIEW intent that carries a URI counts as an invite link; any other intent goes
        // straight to gotoActivity.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            final SharedPreferences pref = getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String id = pref.getString(getString(R.string.logged_in_id), null);
            // A missing given name is sent to the backend as "User".
            String givenName = pref.getString(getResources().getString(R.string.logged_in_given_name),
                    "User");

            // Get the Base64 encoded text and decode it
            String encodedText = data.getLastPathSegment();
            // The last path segment is Base64 text; a missing, undecodable or non-numeric segment
            // gives null.
            final String groupId = decodeGroupId(encodedText);
            if (groupId == null) {
                Log.w("SplashActivity", "Group invite link corrupted");
                Toast.makeText(this, R.string.group_invite_invalid_group, Toast.LENGTH_SHORT).show();
                gotoActivity(isFirstLogin);
                return;
            }
            // decodeGroupId has already checked that the string parses as a long, so this parse
            // does not throw. A group that is already stored locally skips the request and is
            // reported as member-exists.
            if (dao.getGroupByCloudId(Long.parseLong(groupId)) == null) {
                // The loading layout stays on screen while the join request is in flight.
                setContentView(R.layout.activity_first_login_load);
                String[] colors = getResources().getStringArray(R.array.cards_color);
                // A random value in [0,1) times 100 gives 0 to 99, and the remainder picks a card
                // colour. For example, 0.537 gives 53, and with a five-entry array 53 % 5 = 3.
                int colorIndex = ((int) (Math.random() * 100)) % colors.length;
                userDao.groupInvite(SplashActivity.this, id, givenName, groupId,
                        colors[colorIndex], new RequestAdapter() {
                            @Override
                            public void onResponse(String response) {
                                GroupInvite groupInviteResponse = new Gson().fromJson(response, GroupInvite.class);
                                if (groupInviteResponse.isStatus()) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    // The returned group is stored first, so the cloud-id lookup
                                    // on the next line finds its local id.
                                    dao.syncAccountData(groupInviteResponse.getGroup());
                                    long localGroupId = dao.getGroupIdByCloudId(Long.parseLong(groupId));
                                    // The local id is narrowed to int because the selected group
                                    // is stored as an int preference.
                                    editor.putInt(getResources().getString(R.string.selected_group), (int) localGroupId);
                                    editor.apply();
                                } else {
                                    // A status code other than these three shows no toast, but
                                    // navigation still happens below.
                                    switch (groupInviteResponse.getStatusCode()) {
                                        case INVALID_GROUP:
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.group_invite_invalid_group, Toast.LENGTH_SHORT).show();
                                            break;
                                        case MAX_GROUP_MEMBERS:
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.group_invite_max_members, Toast.LENGTH_SHORT).show();
                                            break;
                                        case MEMBER_EXISTS:
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.group_invite_member_exist, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                                // Navigation runs after both accepted and refused invites.
                                gotoActivity(isFirstLogin);
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                // On a request error the user still moves on, and a toast reports
                                // the failure.
                                gotoActivity(isFirstLogin);
                                Toast.makeText(getApplicationContext(), R.string.group_invite_exists_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            } else {
                Toast.makeText(this, R.string.group_invite_member_exist, Toast.LENGTH_SHORT).show();
                gotoActivity(isFirstLogin);
            }
        } else {
            gotoActivity(isFirstLogin);
        }
    }

    /**
     * Returns the decoded text only when it parses as a long; otherwise returns null. For example,
     * "MTIz" decodes to "123" and is returned. Bytes become a String in the platform default
     * charset.
     */
    private static String decodeGroupId(String encodedText) {
        if (encodedText == null)
            return null;
        try {
            String groupId = new String(Base64.getDecoder().decode(encodedText));
            Long.parseLong(groupId);
            return groupId;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so start() and handleIntent read its extras and
        // link data instead of the intent that first opened the activity.
        setIntent(intent);
        // start() runs on every onStart, so navigation happens again each time the activity comes
        // back to the foreground. A new intent runs it here only while the activity is started; a
        // stopped one runs it once, in the onStart that follows.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every start, returning to the activity routes the user again and
        // re-handles the current intent.
        start();
    }
}
