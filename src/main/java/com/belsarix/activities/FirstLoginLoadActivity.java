/*
 * Runs the post-login data load behind a full-screen loading layout, then sends the user onward.
 * An offline login fetches only exchange rates. Otherwise, while the first-login preference is
 * still set, the account data and the exchange rates are fetched side by side, with an optional
 * group join before the account download. The two download callbacks share two boolean flags, and
 * whichever finishes second calls navigate. Navigate opens the main screen when the local database
 * holds groups and the intro group screen when it holds none.
 */
package com.belsarix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belsarix.R;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupInvite;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstLoginLoadActivity extends AppCompatActivity {

    /**
     * Both DAOs are built when the activity object is created, before onCreate runs; the app DAO
     * gets the activity itself as its context.
     */
    final AppDAO dao = new AppDAOImpl(FirstLoginLoadActivity.this);
    final UserDAO userDao = new UserDAOImpl();

    /**
     * Read from resources in onCreate only on the non-offline path, which is the only path that
     * reaches downloadAccount.
     */
    private static String ACCOUNT_SYNC_URL;

    /**
     * 2 * 60 * 60 = 7200 seconds.
     */
    public static final long SYNC_INTERVAL_DOWNLOAD = 2 * 60 * 60; //interval in seconds; 2hours

    // Invite Error status
    private static final int MAX_GROUP_MEMBERS = 0;
    /**
     * Server status codes for a failed group invite; the invite callback's switch maps each to its
     * own toast, and any other code shows none.
     */
    private static final int INVALID_GROUP = 1;
    private static final int MEMBER_EXISTS = 2;

    /**
     * Each flag is set once its download ends, with success or error, so the other download's
     * callback can tell whether it is the last to finish.
     */
    boolean isAccountDownloaded = false;
    boolean isExchangeRateDownloaded = false;

    /**
     * Completion handler for the exchange-rate download: it navigates only if the account download
     * has already ended; otherwise the account callback does it later.
     */
    final RequestAdapter downloadRateReqAdapter = new RequestAdapter() {
        @Override
        public void onResponse(String response) {
            //the response from the server
            Log.d("FirstLoginLoad", "Rates downloaded");
            if (isAccountDownloaded) {
                final Group[] groups = dao.getGroups();
                navigate(groups);
            }
        }

        @Override
        public void onErrorResponse(String error) {
            if (isAccountDownloaded) {
                final Group[] groups = dao.getGroups();
                navigate(groups);
            }
        }
    };

    /**
     * Any group in the array sends the user to MainActivity; an empty array sends them to
     * CreateIntroGroupActivity.
     */
    private void navigate(final Group[] groups) {
        if (groups.length > 0) {
            // move to MainActivity
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Clearing the task removes this loading screen and anything below it, so Back cannot
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            final Intent intent = new Intent(getApplicationContext(), CreateIntroGroupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Downloads the account, stores its groups through the DAO, records in preferences whether the
     * first-login load must run again, then reports to the given adapter.
     */
    private void downloadAccount(final RequestAdapter adapter) {
        final SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        //download and load the data
        userDao.downloadAccount(FirstLoginLoadActivity.this, ACCOUNT_SYNC_URL, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                //the response from the server
                Gson gson = new Gson();
                // The response is parsed as a JSON array of groups; the TypeToken keeps the
                // generic element type that a plain class literal would lose.
                ArrayList<Group> groups = gson.fromJson(response, new TypeToken<ArrayList<Group>>() {
                }.getType());
                dao.syncAccountData(groups);

                //set the preference that the loading is successful
                editor.putBoolean(getString(R.string.logged_in_first_time), false);
                editor.apply();

                // Set before the adapter call so that a rate callback arriving later finds the
                // account done and navigates.
                isAccountDownloaded = true;
                adapter.onResponse("success");
            }

            @Override
            public void onErrorResponse(String error) {
                //set the preference for the first login as we weren't able to load the data
                editor.putBoolean(getString(R.string.logged_in_first_time), true);
                editor.apply();

                // Leaving the first-login preference true makes the next launch retry the account
                // load; the flag is still set, so navigation goes ahead with whatever the database
                // holds.
                isAccountDownloaded = true;
                adapter.onErrorResponse("error");
            }
        });
    }

    /**
     * Stores the fetched rates with "USD" passed to the DAO, and marks the rate download finished
     * on success or failure before telling the adapter.
     */
    private void downloadExchangeRates(final RequestAdapter adapter) {
        //download and load the data
        userDao.getAllExchangeRates(getApplicationContext(), new ExchangeRateRequestAdapter() {
            @Override
            public void onResponse(HashMap<String, Float> response) {
                dao.insertOrUpdateExchangeRates(response, "USD");
                isExchangeRateDownloaded = true;
                adapter.onResponse("success");
            }

            @Override
            public void onError(String error) {
                isExchangeRateDownloaded = true;
                adapter.onErrorResponse("error");
            }
        });
    }

    private void sync() {
        final SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The first-login preference defaults to true when it was never written, so a fresh
        // install always loads the account.
        final boolean isFirstLogin = sharedPref.getBoolean(getString(R.string.logged_in_first_time), true);
        final Long groupCloudId = sharedPref.getLong(getString(R.string.install_referrer_group_cloud_id), 0L);
        if (isFirstLogin) {
            // import data into the db and display the homepage

            final RequestAdapter downloadAccReqAdapter = new RequestAdapter() {
                @Override
                public void onResponse(String response) {
                    Log.d("FirstLoginLoad", "Account downloaded");
                    if (isExchangeRateDownloaded) {
                        final Group[] groups = dao.getGroups();
                        navigate(groups);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    if (isExchangeRateDownloaded) {
                        final Group[] groups = dao.getGroups();
                        navigate(groups);
                    }
                }
            };


            // A stored install-referrer group cloud id above zero means the user joins that group
            // first; the default 0 skips the join.
            if (groupCloudId > 0) {
                // join the group
                // create group invite and then download the database
                String email = sharedPref.getString(getString(R.string.logged_in_id),null);
                String firstName = sharedPref.getString(getResources().getString(R.string.logged_in_given_name), "User");

                //card colors to pick from
                String[] colors = getResources().getStringArray(R.array.cards_color);

                //setting the color
                String backgroundColor = colors[(int) (Math.random() * 100) % colors.length];

                //making the group query to the server
                UserDAOImpl userDAO = new UserDAOImpl();
                // Sends the stored login email, the given name ("User" if none), the cloud id as
                // text and a card color; the color index (int)(Math.random()*100) % colors.length
                // is always in range, e.g. 57 % 8 = 1 for eight colors.
                userDAO.groupInvite(this, email, firstName,
                        String.valueOf(groupCloudId), backgroundColor, new RequestAdapter() {
                            @Override
                            public void onResponse(String response) {
                                //the response from the server
                                Gson gson = new Gson();
                                GroupInvite data = gson.fromJson(response, GroupInvite.class);

                                // On success only a toast is shown; on failure the status code
                                // picks the message.
                                if (data.isStatus()) {
                                    Toast.makeText(getApplicationContext(), R.string.group_invite_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    switch (data.getStatusCode()) {
                                        case INVALID_GROUP:
                                            Toast.makeText(getApplicationContext(), R.string.group_invite_invalid_group, Toast.LENGTH_SHORT).show();
                                            break;

                                        case MAX_GROUP_MEMBERS:
                                            Toast.makeText(getApplicationContext(), R.string.group_invite_max_members, Toast.LENGTH_SHORT).show();
                                            break;

                                        case MEMBER_EXISTS:
                                            Toast.makeText(getApplicationContext(), R.string.group_invite_member_exist, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                                // The account download starts only after the invite reply, and the
                                // error path below starts it too, so a failed invite does not
                                // block the load.
                                downloadAccount(downloadAccReqAdapter);
                            }

                            @Override
                            public void onErrorResponse(String error) {

                                // continue with the account download even if the invite fails
                                downloadAccount(downloadAccReqAdapter);
                            }
                        });
                // The rate download does not wait for the invite; it runs alongside the invite and
                // the later account download.
                downloadExchangeRates(downloadRateReqAdapter);

            }  else {
                // With no group to join, both downloads start at once and the shared flags let the
                // later callback navigate.
                downloadAccount(downloadAccReqAdapter);
                downloadExchangeRates(downloadRateReqAdapter);
            }
        } else {
            // move to MainActivity
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the code below makes the activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_first_login_load);

        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The login source picks the path: the offline value loads only exchange rates, and any
        // other value goes through sync.
        String loginSrc = sharedPref.getString(getString(R.string.login_src), null);

        // offline login: only the exchange rates are downloaded
        if (loginSrc.equals(getString(R.string.login_src_offline))) {
            downloadExchangeRates(new RequestAdapter() {
                @Override
                public void onResponse(String response) {
                    final SharedPreferences sharedPref = FirstLoginLoadActivity.this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    final Group[] groups = dao.getGroups();
                    // Only a successful rate load clears the first-login preference; on error it
                    // is left unchanged and navigation still happens.
                    editor.putBoolean(getString(R.string.logged_in_first_time), false);
                    editor.apply();
                    navigate(groups);
                }

                @Override
                public void onErrorResponse(String error) {
                    final Group[] groups = dao.getGroups();
                    navigate(groups);
                }
            });
        } else {
            // Set here because downloadAccount, reached through sync, reads it.
            ACCOUNT_SYNC_URL = getResources().getString(R.string.account_sync_url);
            sync();
        }
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
    }
}
