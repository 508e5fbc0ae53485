/*
 * Drives whole-app scenarios in which several users, each on their own simulated device
 * (AppHost.device), share groups through one ReplacementServer on port 8765. Screens are reached
 * the way a user would: each helper taps or saves, takes the next activity the current one
 * started, builds it with Robolectric, waits for its progress bar to go and idles the main looper.
 * After every screen change the tests wait for AppHost.syncFinished, so the uploads and downloads
 * have run before another device is switched to. Other tests cover exchange-rate fetching with the
 * server up, down and cached, the install-referrer and invite-link joins, and a download without a
 * signed-in user.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsarix.activities.FirstLoginLoadActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.activities.PreferenceManager;
import com.belsarix.activities.SplashActivity;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.datasync.DataSyncHandler;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.service.ReportService;
import com.belsarix.server.ReplacementServer;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.common.util.concurrent.SettableFuture;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

/**
 * Issue 3 (jobs 21, 23, 6, 7): users on their own devices share groups through one server, each
 * working through the app's screens and syncing as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SyncTest {
    private ReplacementServer server;
    /**
     * Context of the current AppHost; the same field is used across device switches.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = AppHost.context();
        server = ReplacementServer.start(8765);
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void changesTravelBetweenTwoUsers() throws Exception {
        AppHost.device("ann");
        AppHost.signedIn("ann@example.com", "Ann");
        Activity main = createGroup("Bob:bob@example.com", "Cid");
        // The group just created is the selected one; its id is read from preferences because no
        // other handle on it exists at this point.
        long annTrip = AppHost.prefs().getInt(context.getString(R.string.selected_group), -1);
        newExpense(main, "90", "Dinner");

        AppHost.device("bob");
        AppHost.signedIn("bob@example.com", "Bob");
        startApp();
        AppDAOImpl dao = new AppDAOImpl(context);
        assertEquals(1, dao.getGroups().length);
        assertEquals("Trip", dao.getGroups()[0].getGroupName());
        long bobTrip = dao.getGroups()[0].get_id();
        // The second device's first start must have downloaded the group and the expense paid in
        // full by its creator.
        assertEquals(AppHost.amounts("Ann", 90f), payers(bobTrip, "Dinner"));
        assertEquals("New expense in Trip", lastNotification());

        // Bob paid 30 of it too; then he pays Ann what he owes her (40 - 30) from his balance card.
        main = open(new Intent(context, MainActivity.class));
        // Edit on the Dinner card leads to the edit screen, whose payer button opens the payer
        // calculator.
        tap(card(main, R.id.activity_list, "Dinner").findViewById(R.id.edit));
        Activity edit = next(main);
        tap(view(edit.getWindow().getDecorView(), v -> v instanceof Button
                && ((Button) v).getText().toString().equals(context.getString(R.string.lbl_edit_payers))));
        Activity split = next(edit);
        // Tapping the second payer row selects it, so the digits typed next are that payer's
        // amount.
        tap(((RecyclerView) split.findViewById(R.id.payers_list)).getLayoutManager().findViewByPosition(1));
        // Digits are typed on the calculator's button_<digit> views, one click per character.
        keys(split, "30");
        tap(split.findViewById(R.id.next_button));
        save(next(split));
        main = open(new Intent(context, MainActivity.class));
        tap(card(main, R.id.balance_list, "Bob").findViewById(R.id.card_view));
        save(next(main));
        List<String> bobBalances = balances(bobTrip);
        // The single balance left after the payment; the list is sorted text, so the two devices
        // can compare it with equals.
        assertEquals("[Ann<-Cid 40.0 USD]", bobBalances.toString());

        AppHost.device("ann");
        main = startApp();
        // Back on the first device, the startup sync must have brought down the edited payers and
        // the payment.
        assertEquals(AppHost.amounts("Ann", 90f, "Bob", 30f), payers(annTrip, "Dinner"));
        assertEquals(bobBalances, balances(annTrip));
        assertEquals("New expense in Trip", lastNotification());

        tap(card(main, R.id.activity_list, "Dinner").findViewById(R.id.delete));
        // Deleting asks for confirmation; the positive button performs the delete.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        AppHost.device("bob");
        startApp();
        // Only the payment survives on the other device after the delete syncs across.
        ArrayList<ExpenseHeader> left = new AppDAOImpl(context).getExpenseHeader(bobTrip);
        assertEquals(1, left.size());
        assertEquals("Settlement", left.get(0).getComment());
        assertEquals("Expense deleted in Trip", lastNotification());
    }

    /** Job 6: an invite link, opened while the app is on its start screen, joins the group. */
    @Test
    public void inviteLinkJoinsAThirdUser() throws Exception {
        AppHost.device("ann");
        AppHost.signedIn("ann@example.com", "Ann");
        newExpense(createGroup("Bob:bob@example.com"), "60", "Dinner");
        long trip = AppHost.prefs().getInt(context.getString(R.string.selected_group), -1);
        long cloudId = new AppDAOImpl(context).getCloudId((int) trip);

        AppHost.device("dee");
        AppHost.signedIn("dee@example.com", "Dee");
        // Skipping the first-launch flag makes the splash go straight to its normal start rather
        // than the first-launch path.
        new PreferenceManager(context).setFirstTimeLaunch(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(splash.get()).clearNextStartedActivities();
        // The link's last path segment is the decimal cloud id, Base64-encoded.
        String link = "http://127.0.0.1:8765/invite/" + Base64.getEncoder().encodeToString(String.valueOf(cloudId).getBytes());
        // The link reaches the start screen while it is stopped; it is followed once, as the screen
        // starts again.
        splash.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).restart().resume();
        AppDAOImpl dao = new AppDAOImpl(context);
        AppHost.waitUntil(() -> dao.getGroupIdByCloudId(cloudId) > 0);
        // Twenty rounds of idling with short sleeps give a second, unwanted follow-up start time
        // to appear before the checks below.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
        // Exactly one started activity: a link followed twice would leave a second one here.
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        long deeTrip = dao.getGroupIdByCloudId(cloudId);
        // Joining makes the joined group the selected one.
        assertEquals(deeTrip, AppHost.prefs().getInt(context.getString(R.string.selected_group), -1));
        assertEquals("Dinner", dao.getExpenseHeader(deeTrip).get(0).getComment());
        assertTrue(dao.getMembers(deeTrip, 1).contains("Dee"));

        AppHost.device("ann");
        startApp();
        // The inviting device sees the new member after its own startup sync.
        assertTrue(new AppDAOImpl(context).getMembers(trip, 1).contains("Dee"));
    }

    /** Job 7: installed from an invite, the first sign-in joins the group and brings it down. */
    @Test
    public void installReferrerJoinsOnFirstSignIn() throws Exception {
        AppHost.device("ann");
        AppHost.signedIn("ann@example.com", "Ann");
        newExpense(createGroup(), "60", "Dinner");
        long cloudId = new AppDAOImpl(context).getCloudId(AppHost.prefs().getInt(context.getString(R.string.selected_group), -1));

        AppHost.device("eve");
        // The referrer carries the group's cloud id as a plain decimal string.
        installedFrom(String.valueOf(cloudId));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash reads the referrer in the background; its cloud id is stored in preferences
        // before any sign-in happens.
        AppHost.waitUntil(() -> AppHost.prefs().getLong(context.getString(R.string.install_referrer_group_cloud_id), 0) == cloudId);
        AppHost.signedIn("eve@example.com", "Eve");
        // Removing this flag makes FirstLoginLoadActivity take its first-sign-in path, which
        // performs the join.
        AppHost.prefs().edit().remove(context.getString(R.string.logged_in_first_time)).commit();
        FirstLoginLoadActivity load = Robolectric.buildActivity(FirstLoginLoadActivity.class).setup().get();
        AppHost.waitUntil(load::isFinishing);
        AppDAOImpl dao = new AppDAOImpl(context);
        long eveTrip = dao.getGroupIdByCloudId(cloudId);
        assertTrue(dao.getMembers(eveTrip, 1).contains("Eve"));
        assertEquals("Dinner", dao.getExpenseHeader(eveTrip).get(0).getComment());
    }

    /** The rates of a multi-currency group: from the server, then from the six-hour cache. */
    @Test
    public void ratesComeFromTheServerThenFromTheCache() throws Exception {
        AppHost.signedIn("ann@example.com", "Ann");
        long trip = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob");
        addExpense(trip, "EUR", "Dinner", 0, AppHost.amounts("Ann", 10f), AppHost.amounts("Bob", 10f));
        addExpense(trip, "GBP", "Taxi", 0, AppHost.amounts("Ann", 10f), AppHost.amounts("Bob", 10f));

        // The server down and no rate stored: none is made up, nor kept for later.
        server.stop();
        // With nothing cached and the server unreachable, GBP is absent rather than given a
        // default value.
        assertNull(rates(trip).get("GBP"));
        server = ReplacementServer.start(8765);
        // The assertions imply 1 USD is 0.92 EUR and 0.79 GBP, so 1 GBP is 0.92 / 0.79 ≈ 1.165
        // EUR.
        assertEquals(0.92f / 0.79f, rates(trip).get("GBP"), 1e-4);
        server.stop();
        // Server down again, but the rate fetched a moment ago is still inside the cache period
        // and is returned.
        assertEquals(0.92f / 0.79f, rates(trip).get("GBP"), 1e-4);
        // The group's own currency is always 1 against itself.
        assertEquals(1f, rates(trip).get("EUR"), 1e-6);
        // Restarted so that the server field holds a running server when tearDown calls stop.
        server = ReplacementServer.start(8765);
    }

    /** A user who got every rate against USD at the first sign-in, asking with the server down. */
    @Test
    public void ratesFallBackThroughUsdWhenTheServerIsDown() throws Exception {
        AppHost.signedIn("ann@example.com", "Ann");
        AppHost.prefs().edit().remove(context.getString(R.string.logged_in_first_time)).commit();
        FirstLoginLoadActivity load = Robolectric.buildActivity(FirstLoginLoadActivity.class).setup().get();
        AppHost.waitUntil(load::isFinishing);
        long trip = AppHost.group("Trip", "JPY", "Ann:ann@example.com", "Bob");
        addExpense(trip, "INR", "Dinner", 0, AppHost.amounts("Ann", 10f), AppHost.amounts("Bob", 10f));
        server.stop();
        // Only rates against USD are stored and the server is down, so JPY-per-INR comes from the
        // two USD rates: 150 / 83.3 ≈ 1.801.
        assertEquals(150f / 83.3f, rates(trip).get("INR"), 1e-4);
        server = ReplacementServer.start(8765);
    }

    /** Rates asked for again, by a screen and by the sync adapter: no request threads are left behind. */
    @Test
    public void repeatedRateRequestsLeaveNoThreadsBehind() throws Exception {
        AppHost.signedIn("ann@example.com", "Ann");
        AppHost.firstLoginRates();
        syncRates("JPY");
        // Threads whose class is in Volley's package, counted after one request of each kind so
        // they are already running.
        long threads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
        AppHost.firstLoginRates();
        syncRates("INR");
        // The same count after a second round shows the repeated requests started no more Volley
        // threads.
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count());
    }

    /** A failed silent sign-in ends the download (it held the "syncData" chain before). */
    @Test
    public void downloadEndsWhenSignInFails() throws Exception {
        SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
        // No signedIn call in this test, so the silent sign-in the download needs cannot succeed.
        new DataSyncHandler(context).downloadRegister(future);
        AppHost.waitUntil(future::isDone);
        // Failure must be set on the future; a future left pending would make waitUntil time out
        // instead.
        assertEquals(ListenableWorker.Result.failure(), future.get());
    }

    /** The app started from the launcher by its signed-in user, whose sync is let finish: the screen it went on to. */
    private Activity startApp() throws Exception {
        // Set on every start so each device's splash takes its normal start path.
        new PreferenceManager(context).setFirstTimeLaunch(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the sync the splash starts finish before the next screen is opened and read.
        AppHost.syncFinished();
        return next(splash);
    }

    /** Group "Trip" made on the first start through CreateGroupActivity; members are "name" or "name:email". */
    private Activity createGroup(String... members) throws Exception {
        Activity intro = startApp();
        tap(intro.findViewById(R.id.create_group));
        Activity create = next(intro);
        for (String member : members) {
            tap(create.findViewById(R.id.add_member));
            // The add-member dialog is the latest one shown; the text after the colon, if any, is
            // the member's email.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.member_name)).setText(member.split(":")[0]);
            ((EditText) dialog.findViewById(R.id.mem_email)).setText(member.contains(":") ? member.split(":")[1] : "");
            tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        ((EditText) create.findViewById(R.id.group_name)).setText("Trip");
        // Saving the group starts a sync; it is waited for before the main screen is taken.
        shadowOf(create).clickMenuItem(R.id.save_group);
        AppHost.syncFinished();
        return next(create);
    }

    /** An expense through the main screen's FAB, paid by the user and shared by all. */
    private void newExpense(Activity main, String amount, String comment) throws Exception {
        // The FAB opens the payer calculator; the typed amount is the signed-in user's payment.
        tap(main.findViewById(R.id.fab));
        Activity payers = next(main);
        keys(payers, amount);
        tap(payers.findViewById(R.id.next_button));
        Activity create = next(payers);
        ((EditText) view(create.getWindow().getDecorView(), v -> v instanceof EditText)).setText(comment);
        save(create);
    }

    /** The expense or settlement screen saved; the main screen it goes back to, and its sync, are let come. */
    private static void save(Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.save_expense);
        // The screen signals it is done by starting the main screen; the sync it triggers is
        // waited for after that.
        AppHost.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        AppHost.syncFinished();
    }

    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // followed once.
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // The class named in the intent is built with the same intent and taken through create,
        // start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // A screen without a progress bar counts as ready at once; otherwise its loading must have
        // ended.
        AppHost.waitUntil(() -> activity.findViewById(R.id.progress_bar) == null
                || activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        idle();
        return activity;
    }

    private static void idle() {
        // 500 ms of looper time runs posted and delayed work such as view updates and dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tap(View view) {
        // performClick returns false when no click listener is set, so a wrong view fails here
        // instead of doing nothing.
        assertTrue(view.performClick());
        idle();
    }

    private static void keys(Activity calculator, String digits) {
        for (char digit : digits.toCharArray()) {
            // The button id is looked up by name, so a digit with no matching button_<digit> view
            // gives an id of 0 and findViewById finds nothing.
            calculator.findViewById(calculator.getResources().getIdentifier("button_" + digit, "id", calculator.getPackageName())).performClick();
        }
        idle();
    }

    /** The card of a main screen's list that shows this text. */
    private static View card(Activity main, int list, String text) {
        RecyclerView cards = main.findViewById(list);
        // Only child views the RecyclerView currently holds are searched, so the card must be laid
        // out on screen.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (view(cards.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private static View view(View root, Predicate<View> test) {
        // Depth-first: the root itself is tested first; if it doesn't match and is a ViewGroup,
        // its children are searched in order and the first match is returned.
        for (int i = 0; !test.test(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        // Reached when no child matched or the root has no children; the root is then either the
        // match or null.
        return test.test(root) ? root : null;
    }

    private HashMap<String, Float> payers(long groupId, String comment) {
        AppDAOImpl dao = new AppDAOImpl(context);
        for (ExpenseHeader expense : dao.getExpenseHeader(groupId)) {
            if (expense.getComment().equals(comment)) {
                // The first expense with this comment is used; a missing one fails with the
                // comment as the message.
                return dao.getPayersMap(expense.getExp_id());
            }
        }
        throw new AssertionError(comment);
    }

    /** An expense (type 0) as CreateExpenseActivity.saveExpense makes it, or a settlement (1) as SettlePaymentActivity.save. */
    private long addExpense(long groupId, String currency, String comment, int type, HashMap<String, Float> payers, HashMap<String, Float> shares) {
        AppDAOImpl dao = new AppDAOImpl(context);
        String date = "2024-05-01 10:00:00";
        long expId = dao.createExpenseHeader(groupId, currency, comment, type, date);
        dao.updatePayerList(expId, payers);
        dao.updateExpenseDetail(expId, shares);
        // The change-register row is written as the app writes it, with the signed-in id as owner,
        // so the expense is queued for upload.
        dao.registerNewExpense(dao.getCloudId((int) groupId), (int) groupId, dao.getExpenseHeaderByExpId(expId), payers, shares,
                date, AppHost.prefs().getString(context.getString(R.string.logged_in_id), null), type, false);
        return expId;
    }

    /** The rates the expense screen asks for: every currency of the group against its default one. */
    private HashMap<String, Float> rates(long groupId) throws Exception {
        AppDAOImpl dao = new AppDAOImpl(context);
        Map<String, HashMap<String, Float>> answer = new HashMap<>();
        // The request answers through the callback; the map only carries the result out of the
        // anonymous class.
        new UserDAOImpl().getExchangeRates(context, dao.getDefaultCurrency(groupId), dao.getDistinctCurrencies(groupId),
                new ExchangeRateRequestAdapter() {
                    @Override
                    public void onResponse(HashMap<String, Float> rates) {
                        answer.put("rates", rates);
                    }

                    @Override
                    public void onError(String error) {
                        throw new AssertionError(error);
                    }
                });
        // onResponse may run on another thread, so the test polls until the answer is present.
        AppHost.waitUntil(() -> answer.containsKey("rates"));
        return answer.get("rates");
    }

    /** The blocking fetch the currency sync adapter makes, off the main thread, of a rate to EUR. */
    private void syncRates(String currency) throws Exception {
        // getSyncExchangeRates blocks until answered, so it runs on its own thread while the test
        // polls isDone.
        FutureTask<HashMap<String, Float>> sync = new FutureTask<>(() ->
                new UserDAOImpl().getSyncExchangeRates(context, "EUR", Set.of(currency)));
        new Thread(sync).start();
        AppHost.waitUntil(sync::isDone);
        assertTrue(sync.get().containsKey(currency));
    }

    private List<String> balances(long groupId) {
        TreeSet<String> lines = new TreeSet<>();
        for (Balance balance : new ReportService().getBalances(context, groupId)) {
            // Lines show payer, member, amount and currency; the TreeSet sorts them and drops
            // duplicates.
            lines.add(balance.getPayerName() + "<-" + balance.getMemberName() + " " + balance.getAmount() + " " + balance.getCurrency());
        }
        // Sorted order makes two devices' lists equal when they hold the same balances.
        return new ArrayList<>(lines);
    }

    private String lastNotification() {
        List<android.app.Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected on the device; more than one fails before the title
        // is read.
        assertEquals(1, shown.size());
        return String.valueOf(shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }

    /** The Play Store of a device on which the app was installed from a link with this referrer. */
    private void installedFrom(String referrer) {
        // The store's referrer service is registered in the shadow package manager so the app's
        // referrer client finds and binds it.
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = store.getPackageName();
        vending.versionCode = 80837300;
        shadowOf(context.getPackageManager()).installPackage(vending);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding with the store's action and component returns this stub; its c method answers
        // every request with the given referrer.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        // The only key set; the bundle answers each request with this referrer.
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
    }

}
