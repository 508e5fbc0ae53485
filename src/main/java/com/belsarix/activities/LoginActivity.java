/*
 * Runs the sign-in screen, which offers either Google sign-in or a local offline profile. onCreate
 * reads the stored login source from the shared preferences file to decide which offline button to
 * show, then creates the notification channel and links the privacy-policy text. Google sign-in
 * needs the privacy checkbox to be ticked and a network connection. It launches the sign-in
 * intent, and on return does a silent login, fetches an FCM token and registers the user through
 * UserDAOImpl before opening FirstLoginLoadActivity. The offline path writes a profile into the
 * same preferences and opens the same activity. A static context, set in onCreate, is shared by
 * the callbacks.
 */
package com.belsarix.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.User;
import com.belsarix.service.GoogleSignInService;
import com.belsarix.service.NetworkService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Receives Google API client connection events and view clicks; of the clicks, only those from the
 * Google sign-in button are acted on.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, android.view.View.OnClickListener {

    private static final String TAG = "SignInActivity";
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Updated by onPrivacyCheckboxClick and read by signIn; because it starts false, sign-in is
     * refused until the box has been ticked.
     */
    private boolean isPrivacyPolicyChecked = false;
    /**
     * Chosen in onCreate from the stored login source; it decides which of the two offline buttons
     * setupOfflineMode shows.
     */
    private boolean isOnlineMode = true;
    /**
     * Holds the most recently created LoginActivity; dialogs, intents and the DAO call take their
     * context from here.
     */
    private static Context context;

    /**
     * Provides Static reference to be used anywhere in the activities.
     *
     * @return Activity Context.
     */
    public static Context getContext() {
        // Returns null if no LoginActivity has been created yet.
        return LoginActivity.context;
    }

    /**
     * Handles the Google Connection Suspend
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.w("loginstatus", "connection suspended");
    }

    /**
     * Handles the Connection failed of Goole Signin process.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only the numeric error code is logged; the failure is not shown to the user.
        Log.w("loginstatus", "connection failed" + connectionResult.getErrorCode());
    }

    /**
     * Entry point for sign in activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view setup so that getContext and the later callbacks already see
        // this instance.
        LoginActivity.context = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // This activity is the click listener; onClick filters by view id, so only this button
        // starts sign-in.
        findViewById(R.id.g_sign_in_button).setOnClickListener(this);

        SignInButton signInButton = findViewById(R.id.g_sign_in_button);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String loginSrc = sharedPref.getString(getString(R.string.login_src), "");
        // Online unless the stored login source equals the offline marker string; whatever default
        // is returned when nothing is stored is compared the same way.
        isOnlineMode = !loginSrc.equals(getString(R.string.login_src_offline));

        createNotificationChannel();
        setTermsAndConditions();
        setupOfflineMode();
    }

    private void setupOfflineMode() {
        MaterialButton offlineBtn = findViewById(R.id.use_offline_mode);
        MaterialButton continueBtn = findViewById(R.id.continue_offline_mode);
        // Online mode offers to switch to offline; a device already in offline mode instead gets a
        // button that skips straight to the next screen.
        if (isOnlineMode) {
            offlineBtn.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
        } else {
            offlineBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
        }

        offlineBtn.setOnClickListener(view -> {
            useOfflineMode(view);
        });

        continueBtn.setOnClickListener(view -> {
            continueOfflineMode(view);
        });
    }

    private void setTermsAndConditions() {
        String text = getString(R.string.terms_and_conditions_msg);
        SpannableString termsText = new SpannableString(text);
        ClickableSpan privacyPolicyLink = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View layout = getLayoutInflater().inflate(R.layout.privacy_policy_layout, null);
                // The builder uses the static context rather than the span's view, so it relies on
                // onCreate having set it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.getContext());
                alertDialog.setView(layout);
                StringBuilder privacyText = new StringBuilder();
                TextView privacyTextView = layout.findViewById(R.id.privacy_text);
                // Lines are joined with '\n' and then parsed as HTML. On an IOException the
                // dialog is simply not shown. The stream and its reader are closed either way.
                try (InputStream is = context.getResources().openRawResource(R.raw.privacy_policy);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        privacyText.append(line);
                        privacyText.append('\n');
                    }

                    // FROM_HTML_MODE_COMPACT separates block-level elements with a single newline,
                    // which keeps the policy text dense inside the dialog.
                    privacyTextView.setText(Html.fromHtml(privacyText.toString(), Html.FROM_HTML_MODE_COMPACT));
                    // The empty listener only labels the button; tapping it dismisses the dialog,
                    // as AlertDialog buttons do by default.
                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } catch (IOException ignored) {
                }
            }
        };

        // The clickable range covers characters 25 to 38 (end exclusive, 14 characters), so it
        // must line up with the link words inside terms_and_conditions_msg.
        termsText.setSpan(privacyPolicyLink, 25, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView conditionsText = findViewById(R.id.conditions_text);
        conditionsText.setText(termsText);
        // LinkMovementMethod is required for the ClickableSpan to receive taps; the transparent
        // highlight hides the tap flash.
        conditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        conditionsText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Handles the OnStop method.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles creation of the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false tells the platform not to display an options menu for this screen.
        return false;
    }

    /**
     * Unused menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recevies the activity request and processes the new request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return tagged RC_SIGN_IN starts a silent login, whatever the result code; the silent
        // login's own callbacks decide between success and failure.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInService.googleSilentLogin(new RequestAdapter() {
                @Override
                public void onResponse(String response) {
                    // Once the silent login succeeds, the account is registered with the backend
                    // before moving on.
                    LoginActivity.this.registerSignIn(new RequestAdapter() {
                        @Override
                        public void onResponse(String response) {
                            Intent firstLoadIntent = new Intent(context, FirstLoginLoadActivity.class);
                            LoginActivity.this.startActivity(firstLoadIntent);
                        }

                        @Override
                        public void onErrorResponse(String errorResponse) {
                            // A failed registration still opens FirstLoginLoadActivity, so a
                            // backend error does not keep the user on this screen.
                            Intent firstLoadIntent = new Intent(context, FirstLoginLoadActivity.class);
                            LoginActivity.this.startActivity(firstLoadIntent);
                        }
                    });
                }

                @Override
                public void onErrorResponse(String errorResponse) {
                    // Hides the spinner that signIn showed before launching the sign-in intent.
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.getContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                }
            },this);
        }
    }

    /**
     * Handles the OnConnected method.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Creates the signin Flow
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.g_sign_in_button) {
            signIn();
        }
    }

    public void onPrivacyCheckboxClick(View view) {
        // The view must be a CheckBox, otherwise the cast throws ClassCastException; the flag
        // mirrors its state after each click.
        isPrivacyPolicyChecked = ((CheckBox) view).isChecked();
    }

    /**
     * Runs Networking service and makes sure that the internet connection is up and runnning
     * and startes the Google Sign In client.
     */
    private void signIn() {
        NetworkService networkService = new NetworkService(this);
        // The privacy check comes before the network check, so with no tick and no network the
        // user only sees the terms message.
        if (!isPrivacyPolicyChecked) {
            Toast.makeText(this, getString(R.string.terms_and_conditions_check_msg), Toast.LENGTH_SHORT).show();
        } else if (networkService.isNetworkAvailable()) {
            Intent signInIntent = GoogleSignInService.getGoogleSignInClient(this).getSignInIntent();
            // Brought to the front so the spinner draws above the other views while the sign-in
            // activity is open.
            findViewById(R.id.progress_bar).bringToFront();
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(this, getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
        }
    }

    private void registerSignIn(RequestAdapter requestAdapter) {
        // Registration starts only when the FCM token fetch succeeds; a failed fetch is reported to
        // the adapter as a failed registration. Email and id token come from preferences and are
        // null if never stored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String emailId = sharedPref.getString(getString(R.string.logged_in_id), null);
            String idToken = sharedPref.getString(getString(R.string.logged_in_id_token), null);
            User user = new User();
            user.setEmailId(emailId);
            user.setIdToken(idToken);
            user.setFcmToken(token);
            this.registerUser(user, requestAdapter);
        }).addOnFailureListener(e -> requestAdapter.onErrorResponse(e.getMessage()));
    }

    /**
     * Requests account Permission for the app.
     */
    public void handlePermissions() {
        // A request is made only when the permission is missing and no rationale is due; with
        // request code 1, the result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            }
        }
    }

    private void registerUser(User user, RequestAdapter requestAdapter) {
        UserDAOImpl userDAO = new UserDAOImpl();
        // Adapts the DAO's callbacks to the caller's adapter; a null adapter is allowed and then
        // the outcome is dropped, apart from the error log.
        userDAO.registerUser(LoginActivity.getContext(), user, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                if (requestAdapter != null)
                    requestAdapter.onResponse(response);
            }

            @Override
            public void onErrorResponse(String errorResponse) {
                Log.w("Connection", "Connection error");
                if (requestAdapter != null)
                    requestAdapter.onErrorResponse(errorResponse);
            }
        });
    }

    /**
     * Called on every onCreate; re-creating a channel with the same id does not duplicate it.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.channel_name);
        String description = getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), name, importance);
        channel.setDescription(description);
        // Register the channel with the system
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Collects a first name and stores an offline profile; the dialog's layout must contain a
     * TextInputEditText with id first_name.
     */
    private void createOfflineProfileDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Create a Profile");
        alertDialog.setView(R.layout.offline_mode_profile_create_layout);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            // The view is looked up on the shown dialog, because setView with a layout id inflates
            // it only when the dialog is built.
            TextInputEditText firstNameTxt = ((AlertDialog) dialog).findViewById(R.id.first_name);
            String firstName = firstNameTxt.getText().toString();
            // An empty name gets a toast and nothing is saved; the dialog still closes, so the
            // user must start again from the offline button.
            if (firstName != null && firstName.length() != 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                // Marks the login source as offline, which makes the next onCreate show the
                // continue button instead of the offline button.
                editor.putString(this.getResources().getString(R.string.login_src),
                        this.getResources().getString(R.string.login_src_offline));
                editor.putString(context.getResources().getString(R.string.logged_in_given_name), firstName);
                // The id token is set to the offline marker string and the email id to an empty
                // string, so code that reads these keys finds values rather than null.
                editor.putString(context.getString(R.string.logged_in_id_token),
                        this.getResources().getString(R.string.login_src_offline));
                editor.putString(context.getString(R.string.logged_in_id), "");
                // apply writes asynchronously, but the in-memory preferences already hold the new
                // values when FirstLoginLoadActivity starts.
                editor.apply();

                Intent firstLoadIntent = new Intent(LoginActivity.context, FirstLoginLoadActivity.class);
                startActivity(firstLoadIntent);
            } else {
                Toast.makeText(this, R.string.name_err, Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        alertDialog.create().show();
    }

    /**
     * First step of the offline path: a warning dialog whose OK button opens
     * createOfflineProfileDialog; Cancel does nothing.
     */
    public void useOfflineMode(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        String msg = getResources().getString(R.string.offline_mode_warn_msg);
        alertDialog.setTitle("Please Note");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            createOfflineProfileDialog();
        });

        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        alertDialog.create().show();
    }

    /**
     * Used when an offline profile already exists; it opens the next screen without writing
     * anything.
     */
    public void continueOfflineMode(View view) {
        Intent firstLoadIntent = new Intent(LoginActivity.context, FirstLoginLoadActivity.class);
        startActivity(firstLoadIntent);
    }
}
