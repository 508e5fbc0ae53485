/*
 * Walks the app's sign-in paths in Robolectric against ReplacementServer on local port 8765: first
 * launch through the intro slides, Google sign-in via SignInStandInActivity, the offline profile,
 * returning starts, the first account download and push messages. Screens are chained by helpers:
 * launch() opens SplashActivity, login() skips the slides, and signIn() and offlineProfile() act
 * on LoginActivity. open() and assertStarted() then consume each started intent, so every step
 * must take the start it expects, in order. State passes through AppHost's shared preferences, the
 * app database read with AppDAOImpl, and the registrations the server records; post() lets a test
 * act as another user's device.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.belsarix.activities.CreateIntroGroupActivity;
import com.belsarix.activities.FirstLoginLoadActivity;
import com.belsarix.activities.LoginActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.activities.PreferenceManager;
import com.belsarix.activities.SplashActivity;
import com.belsarix.activities.WelcomeActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Group;
import com.belsarix.server.ReplacementServer;
import com.belsarix.service.BelsarixInstanceIDService;
import com.belsarix.service.BelsarixMessagingService;
import com.belsarix.service.GoogleSignInService;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Issue 4: start, sign-in, offline profile, privacy policy, return, first load and push (jobs 1-5, 22). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Ann's account email, used both as the signed-in id and as the key for the server's
     * registrations and requests.
     */
    private static final String ANN = "ann@example.com";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        server = ReplacementServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheIntroSlidesThenLogin() throws Exception {
        Activity welcome = open(launch(), WelcomeActivity.class);
        Button next = welcome.findViewById(R.id.btn_next);
        // Two taps reach the last slide, where Next reads Start and Skip is hidden; the third tap
        // leaves the slides.
        next.performClick();
        next.performClick();
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        next.performClick();
        assertStarted(welcome, LoginActivity.class);
        // The flag is cleared on leaving, so the next launch skips the slides and opens login
        // directly.
        assertFalse(new PreferenceManager(AppHost.context()).isFirstTimeLaunch());
        assertStarted(launch(), LoginActivity.class);
    }

    @Test
    public void googleSignInRegistersAndDownloadsTheAccount() throws Exception {
        // Uploaded first so the server already holds a group for Ann when her device downloads.
        bobSharesTripWithAnn();
        Activity login = login();
        // The privacy box must be ticked before the sign-in button does anything, as
        // googleSignInRefusals shows.
        login.findViewById(R.id.privacy_checkbox).performClick();
        Activity load = open(signIn(login, ANN, "Ann"), FirstLoginLoadActivity.class);
        assertEquals(ANN, pref(R.string.logged_in_id));
        assertEquals("Ann", pref(R.string.logged_in_given_name));
        assertEquals(AppHost.context().getString(R.string.login_src_google), pref(R.string.login_src));
        // The server's record of Ann's registration, whose idToken and fcmToken must match what
        // the device stored and what Firebase hands out.
        Map<String, String> registration = server.registration(ANN);
        assertEquals(pref(R.string.logged_in_id_token), registration.get("idToken"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registration.get("fcmToken"));

        // Once the load screen moves on, the downloaded group with its two members and the first
        // rates must be stored and the first-time flag cleared.
        assertStarted(waitForStart(load), MainActivity.class);
        Group[] groups = new AppDAOImpl(AppHost.context()).getGroups();
        assertEquals(1, groups.length);
        assertEquals("Trip", groups[0].getGroupName());
        assertEquals(2, new AppDAOImpl(AppHost.context()).getMembers(groups[0].get_id()).size());
        assertFalse(AppHost.prefs().getBoolean(AppHost.context().getString(R.string.logged_in_first_time), true));
        assertTrue(new AppDAOImpl(AppHost.context()).getExchangeRates("USD", Set.of("EUR")).get("EUR") > 0);
    }

    @Test
    public void offlineProfileLoadsRatesThenGroupCreation() throws Exception {
        Activity login = login();
        offlineProfile(login, "Ann");
        Activity load = open(login, FirstLoginLoadActivity.class);
        assertEquals(AppHost.context().getString(R.string.login_src_offline), pref(R.string.login_src));
        assertEquals("Ann", pref(R.string.logged_in_given_name));
        // An offline profile stores an empty id, not null; the check below then shows that no
        // registration was sent under it.
        assertEquals("", pref(R.string.logged_in_id));

        // With nothing downloaded, the load screen goes to group creation instead of MainActivity.
        assertStarted(waitForStart(load), CreateIntroGroupActivity.class);
        assertFalse(AppHost.prefs().getBoolean(AppHost.context().getString(R.string.logged_in_first_time), true));
        assertTrue(new AppDAOImpl(AppHost.context()).getExchangeRates("USD", Set.of("EUR")).get("EUR") > 0);
        assertNull(server.registration(""));
    }

    @Test
    public void privacyLinkOpensThePolicy() throws Exception {
        TextView terms = login().findViewById(R.id.conditions_text);
        Spanned text = (Spanned) terms.getText();
        // The first clickable span in the conditions text must be the Privacy Policy link.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // onClick is called directly, as a tap would call it; the policy then opens in the latest
        // dialog.
        link.onClick(terms);
        TextView policy = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_text);
        assertTrue(policy.getText().toString().contains("What we collect"));
    }

    @Test
    public void returningUserSignsInSilentlyRegistersAndSyncs() throws Exception {
        returning();
        // A stored group makes a returning start go to MainActivity rather than to group creation.
        AppHost.group("Trip", "EUR", "Ann:" + ANN, "Bob");
        assertStarted(launch(), MainActivity.class);
        // Silent sign-in, registration and sync all finish in the background, so both conditions
        // are polled together.
        AppHost.waitUntil(() -> server.registration(ANN) != null && synced());
        assertEquals(pref(R.string.logged_in_id_token), server.registration(ANN).get("idToken"));
    }

    @Test
    public void pushMessageIsAppliedAtOnce() throws Exception {
        AppHost.signedIn(ANN, "Ann");
        bobSharesTripWithAnn();
        // Fetched as Ann's device would fetch it, so the raw JSON can go into the message's entry
        // extra below.
        String entries = post("/change_register/download", ANN, Map.of());
        // A data message without entries is received and changes nothing.
        Robolectric.buildService(BelsarixMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("task", "sync")).create().startCommand(0, 1);
        assertEquals(0, new AppDAOImpl(AppHost.context()).getGroups().length);
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("task", "sync").putExtra("entry", entries);
        Robolectric.buildService(BelsarixMessagingService.class, message).create().startCommand(0, 1);
        // Checked right after startCommand with no wait, so the entry must be applied
        // synchronously.
        Group[] groups = new AppDAOImpl(AppHost.context()).getGroups();
        assertEquals(1, groups.length);
        assertEquals("Trip", groups[0].getGroupName());
        // Polls until a download for Ann returns an empty array, so no entries are left waiting
        // for her on the server.
        AppHost.waitUntil(() -> "[]".equals(post("/change_register/download", ANN, Map.of())));
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        AppHost.signedIn(ANN, "Ann");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Robolectric records startService calls without running them; this drains each recorded
        // intent and runs its service by class name, which lets the token registration reach the
        // server.
        for (Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); event != null;
             event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Robolectric.buildService(Class.forName(event.getComponent().getClassName()).asSubclass(Service.class),
                    event).create().startCommand(0, 1);
        }
        AppHost.waitUntil(() -> server.registration(ANN) != null);
        assertEquals(token, server.registration(ANN).get("fcmToken"));
    }

    @Test
    public void googleSignInRefusals() throws Exception {
        Activity login = login();
        // Without the privacy box ticked, the tap only shows a toast and starts no sign-in intent.
        login.findViewById(R.id.g_sign_in_button).performClick();
        assertToast(R.string.terms_and_conditions_check_msg);
        assertNull(shadowOf(login).peekNextStartedActivity());

        login.findViewById(R.id.privacy_checkbox).performClick();
        ConnectivityManager connectivity = AppHost.context().getSystemService(ConnectivityManager.class);
        // Clearing the active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.g_sign_in_button).performClick();
        assertToast(R.string.msg_network_offline);
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void cancelledSignInStaysOnLogin() throws Exception {
        Activity login = login();
        login.findViewById(R.id.privacy_checkbox).performClick();
        login.findViewById(R.id.g_sign_in_button).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        Activity standIn = Robolectric.buildActivity(SignInStandInActivity.class, signIn).setup().get();
        // Back on the SignInStandInActivity screen yields its result code with no data intent,
        // which the login screen then receives.
        standIn.onBackPressed();
        shadowOf(login).receiveResult(signIn, shadowOf(standIn).getResultCode(), null);
        // The toast appears after the result is handled, hence the wait; a cancel reuses the
        // offline message.
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.msg_network_offline);
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineProfileRefusesAnEmptyNameAndContinues() throws Exception {
        Activity login = login();
        offlineProfile(login, "");
        assertToast(R.string.name_err);
        assertNull(shadowOf(login).peekNextStartedActivity());
        // An empty name stores no login source, so the key stays unset and reads null.
        assertNull(pref(R.string.login_src));

        offlineProfile(login, "Ann");
        assertStarted(login, FirstLoginLoadActivity.class);
        // A fresh login screen after an offline profile hides the offline-mode entry, and
        // continue_offline_mode leads straight to the load screen without the dialogs.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.use_offline_mode).getVisibility());
        again.findViewById(R.id.continue_offline_mode).performClick();
        assertStarted(again, FirstLoginLoadActivity.class);
    }

    @Test
    public void returnRoutesByFirstLoginGroupsAndSignIn() throws Exception {
        returning();
        // With no groups and the first-time flag false, a returning start routes to group
        // creation.
        assertStarted(launch(), CreateIntroGroupActivity.class);

        AppHost.prefs().edit().putBoolean(AppHost.context().getString(R.string.logged_in_first_time), true).commit();
        // With the first-time flag set again, the same start routes to the first load.
        assertStarted(launch(), FirstLoginLoadActivity.class);

        // Signing the Google client out makes the silent sign-in on the next launch fail and show
        // a toast.
        GoogleSignInService.getGoogleSignInClient(AppHost.context()).signOut();
        launch();
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.silent_login_error);
    }

    @Test
    public void failedAccountDownloadOpensGroupCreationOnce() throws Exception {
        returning();
        AppHost.prefs().edit().putBoolean(AppHost.context().getString(R.string.logged_in_first_time), true).commit();
        // With the server stopped, the account download fails.
        server.stop();
        Activity load = Robolectric.buildActivity(FirstLoginLoadActivity.class).setup().get();
        assertStarted(waitForStart(load), CreateIntroGroupActivity.class);
        // Sleeping and then idling the main looper runs any late callbacks; no second start may
        // follow, and the first-time flag stays set, so a later launch routes to the first load
        // again.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(load).getNextStartedActivity());
        assertTrue(AppHost.prefs().getBoolean(AppHost.context().getString(R.string.logged_in_first_time), false));
    }

    /** A Google user who signed in on an earlier start. */
    private static void returning() {
        AppHost.signedIn(ANN, "Ann");
        // Both intro flags are cleared so launch() skips the slides; AppHost.signedIn supplies the
        // stored account.
        new PreferenceManager(AppHost.context()).setFirstTimeLaunch(false);
        AppHost.prefs().edit().putBoolean(AppHost.context().getString(R.string.first_launch_flag), false).commit();
    }

    /** Opens the launcher activity, as the launcher does, and returns it. */
    private static Activity launch() {
        // ACTION_MAIN with the launcher category, so SplashActivity gets the same intent the
        // launcher would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.context(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Runs the work the splash posted, so its next started activity is recorded before callers
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** A new user's way to the login screen: launcher, then Skip on the intro slides. */
    private static Activity login() throws Exception {
        Activity welcome = open(launch(), WelcomeActivity.class);
        welcome.findViewById(R.id.btn_skip).performClick();
        return open(welcome, LoginActivity.class);
    }

    /** Taps the sign-in button, signs in on the stand-in's screen and returns to the login screen. */
    private static Activity signIn(Activity login, String email, String givenName) throws Exception {
        login.findViewById(R.id.g_sign_in_button).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        Activity standIn = Robolectric.buildActivity(SignInStandInActivity.class, signIn).setup().get();
        ((EditText) standIn.findViewById(SignInStandInActivity.ID_EMAIL)).setText(email);
        ((EditText) standIn.findViewById(SignInStandInActivity.ID_GIVEN_NAME)).setText(givenName);
        standIn.findViewById(SignInStandInActivity.ID_CONFIRM).performClick();
        // Hands the result code and intent from SignInStandInActivity back to the login screen, as
        // the system would once the sign-in screen closes.
        shadowOf(login).receiveResult(signIn, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // Returns the login screen after it has started its next activity, leaving that start for
        // the caller to read.
        return waitForStart(login);
    }

    /** "Use offline mode", OK on the warning, the name typed, OK on the profile dialog. */
    private static void offlineProfile(Activity login, String name) {
        login.findViewById(R.id.use_offline_mode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog profile = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.first_name)).setText(name);
        profile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity waitForStart(Activity from) throws InterruptedException {
        // peek leaves the intent in place for assertStarted or open to consume.
        AppHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return from;
    }

    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        // Consumes the intent, so each start can be asserted only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** Opens the activity the given one started, which must be of the expected class. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Builds the next screen from the very intent that was started, so its extras reach it.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertToast(int message) {
        assertEquals(AppHost.context().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static String pref(int key) {
        // Reads a string preference by resource key, or null when it is unset.
        return AppHost.prefs().getString(AppHost.context().getString(key), null);
    }

    private static boolean synced() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(AppHost.context()).getWorkInfosForUniqueWork("syncData").get();
            // The unique work syncData must hold exactly two entries, both SUCCEEDED; any other
            // count or state reads as not yet synced, and waitUntil keeps polling.
            return work.size() == 2 && work.stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED);
        } catch (Exception e) {
            // Wraps checked exceptions so the check can run inside a waitUntil lambda.
            throw new AssertionError(e);
        }
    }

    /** Bob's device uploads a new group "Trip" whose members are Bob and Ann. */
    private static void bobSharesTripWithAnn() {
        String group = "{\"_id\":1,\"group_id\":1,\"groupName\":\"Trip\",\"defaultCurrency\":\"EUR\","
                + "\"creationDate\":\"2024-01-01 10:00:00\",\"offline\":false,\"members\":["
                + "{\"name\":\"Bob\",\"email\":\"bob@example.com\",\"isActive\":1,\"color\":\"#F44336\"},"
                + "{\"name\":\"Ann\",\"email\":\"" + ANN + "\",\"isActive\":1,\"color\":\"#2196F3\"}]}";
        // Gson turns the group JSON into a quoted string, so rowData is a JSON string holding the
        // group, not a nested object.
        String row = "[{\"tableName\":\"GROUPS\",\"CUDType\":\"C\",\"rowData\":" + new Gson().toJson(group)
                + ",\"cloudId\":0,\"groupId\":1}]";
        // Sent as Bob's device; the upload must be answered with success.
        assertEquals("success", post("/change_register/upload", "bob@example.com", Map.of("registerData", row)));
    }

    /** A request to the replacement server as the given user's device sends it. */
    private static String post(String path, String email, Map<String, String> params) {
        try {
            // The port must match ReplacementServer.start in setUp.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
            connection.setRequestMethod("POST");
            // The email header names the user the request is made for.
            connection.setRequestProperty("email", email);
            connection.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Builds a form body of key=value pairs joined by &; an empty map sends an empty
                // body.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including a refused connection, becomes an AssertionError, so waitUntil
            // lambdas can call this without checked exceptions.
            throw new AssertionError(e);
        }
    }
}
