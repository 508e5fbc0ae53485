package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.belsarix.activities.FirstLoginLoadActivity;
import com.belsarix.activities.PreferenceManager;
import com.belsarix.activities.SplashActivity;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.datasync.DataSyncHandler;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.Group;
import com.belsarix.service.ReportService;
import com.belsarix.server.ReplacementServer;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.common.util.concurrent.SettableFuture;

import androidx.work.ListenableWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Issue 3 (jobs 21, 23, 6, 7): users on their own devices share groups through one server. The
 * edits are made through the DAO and change-register calls that the group and expense screens
 * make, since those screens belong to other issues.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private ReplacementServer server;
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
        long annTrip = newGroup("Trip", "EUR", "Ann:ann@example.com", "Bob:bob@example.com", "Cid");
        AppHost.sync();
        long dinner = addExpense(annTrip, "EUR", "Dinner", 0, map("Ann", 90f), map("Ann", 30f, "Bob", 30f, "Cid", 30f));
        AppHost.sync();

        AppHost.device("bob");
        AppHost.signedIn("bob@example.com", "Bob");
        AppHost.sync();
        AppDAOImpl dao = new AppDAOImpl(context);
        assertEquals(1, dao.getGroups().length);
        assertEquals("Trip", dao.getGroups()[0].getGroupName());
        long bobTrip = dao.getGroups()[0].get_id();
        ExpenseHeader bobDinner = dao.getExpenseHeader(bobTrip).get(0);
        assertEquals("Dinner", bobDinner.getComment());
        assertEquals(map("Ann", 90f), dao.getPayersMap(bobDinner.getExp_id()));
        assertEquals("New expense in Trip", lastNotification());

        editExpense(bobTrip, bobDinner.getExp_id(), map("Ann", 120f), map("Ann", 40f, "Bob", 40f, "Cid", 40f));
        addExpense(bobTrip, "EUR", "Settle", 1, map("Bob", 40f), map("Ann", 40f));
        AppHost.sync();
        List<String> bobBalances = balances(bobTrip);
        assertEquals("[Ann<-Cid 40.0 EUR]", bobBalances.toString());

        AppHost.device("ann");
        AppHost.sync();
        assertEquals(map("Ann", 120f), new AppDAOImpl(context).getPayersMap(dinner));
        assertEquals(bobBalances, balances(annTrip));
        assertEquals("New expense in Trip", lastNotification());

        dao = new AppDAOImpl(context);
        dao.registerDeleteExpense(dinner, dao.getCloudId((int) annTrip));
        dao.deleteExpense(dinner);
        AppHost.sync();

        AppHost.device("bob");
        AppHost.sync();
        ArrayList<ExpenseHeader> left = new AppDAOImpl(context).getExpenseHeader(bobTrip);
        assertEquals(1, left.size());
        assertEquals("Settle", left.get(0).getComment());
        assertEquals("Expense deleted in Trip", lastNotification());
    }

    /** Job 6: an invite link, opened while the app is on its start screen, joins the group. */
    @Test
    public void inviteLinkJoinsAThirdUser() throws Exception {
        AppHost.device("ann");
        AppHost.signedIn("ann@example.com", "Ann");
        long trip = newGroup("Trip", "EUR", "Ann:ann@example.com", "Bob:bob@example.com");
        AppHost.sync();
        addExpense(trip, "EUR", "Dinner", 0, map("Ann", 60f), map("Ann", 30f, "Bob", 30f));
        AppHost.sync();
        long cloudId = new AppDAOImpl(context).getCloudId((int) trip);

        AppHost.device("dee");
        AppHost.signedIn("dee@example.com", "Dee");
        new PreferenceManager(context).setFirstTimeLaunch(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String link = "http://127.0.0.1:8765/invite/" + Base64.getEncoder().encodeToString(String.valueOf(cloudId).getBytes());
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppDAOImpl dao = new AppDAOImpl(context);
        AppHost.waitUntil(() -> dao.getGroupIdByCloudId(cloudId) > 0);
        long deeTrip = dao.getGroupIdByCloudId(cloudId);
        assertEquals(deeTrip, AppHost.prefs().getInt(context.getString(R.string.selected_group), -1));
        assertEquals("Dinner", dao.getExpenseHeader(deeTrip).get(0).getComment());
        assertTrue(dao.getMembers(deeTrip, 1).contains("Dee"));

        AppHost.device("ann");
        AppHost.sync();
        assertTrue(new AppDAOImpl(context).getMembers(trip, 1).contains("Dee"));
    }

    /** Job 7: installed from an invite, the first sign-in joins the group and brings it down. */
    @Test
    public void installReferrerJoinsOnFirstSignIn() throws Exception {
        AppHost.device("ann");
        AppHost.signedIn("ann@example.com", "Ann");
        long trip = newGroup("Trip", "EUR", "Ann:ann@example.com");
        AppHost.sync();
        addExpense(trip, "EUR", "Dinner", 0, map("Ann", 60f), map("Ann", 60f));
        AppHost.sync();
        long cloudId = new AppDAOImpl(context).getCloudId((int) trip);

        AppHost.device("eve");
        installedFrom(String.valueOf(cloudId));
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.waitUntil(() -> AppHost.prefs().getLong(context.getString(R.string.install_referrer_group_cloud_id), 0) == cloudId);
        AppHost.signedIn("eve@example.com", "Eve");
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
        addExpense(trip, "EUR", "Dinner", 0, map("Ann", 10f), map("Bob", 10f));
        addExpense(trip, "GBP", "Taxi", 0, map("Ann", 10f), map("Bob", 10f));

        assertEquals(0.92f / 0.79f, rates(trip).get("GBP"), 1e-4);
        server.stop();
        assertEquals(0.92f / 0.79f, rates(trip).get("GBP"), 1e-4);
        assertEquals(1f, rates(trip).get("EUR"), 1e-6);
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
        addExpense(trip, "INR", "Dinner", 0, map("Ann", 10f), map("Bob", 10f));
        server.stop();
        assertEquals(150f / 83.3f, rates(trip).get("INR"), 1e-4);
        server = ReplacementServer.start(8765);
    }

    /** A failed silent sign-in ends the download (it held the "syncData" chain before). */
    @Test
    public void downloadEndsWhenSignInFails() throws Exception {
        SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
        new DataSyncHandler(context).downloadRegister(future);
        AppHost.waitUntil(future::isDone);
        assertEquals(ListenableWorker.Result.failure(), future.get());
    }

    /** A group as CreateGroupActivity.saveGroup makes and registers it. */
    private long newGroup(String name, String currency, String... members) {
        long id = AppHost.group(name, currency, members);
        AppDAOImpl dao = new AppDAOImpl(context);
        Group group = new Group();
        group.set_id((int) id);
        group.setGroup_id(id);
        group.setGroupName(name);
        group.setOwner(AppHost.prefs().getString(context.getString(R.string.logged_in_id), null));
        group.setDefaultCurrency(currency);
        group.setCreationDate("2024-05-01 10:00:00");
        group.setMembers(dao.getMembers(id));
        dao.registerNewGroup(group);
        return id;
    }

    /** An expense (type 0) as CreateExpenseActivity.saveExpense makes it, or a settlement (1) as SettlePaymentActivity.save. */
    private long addExpense(long groupId, String currency, String comment, int type, HashMap<String, Float> payers, HashMap<String, Float> shares) {
        AppDAOImpl dao = new AppDAOImpl(context);
        String date = "2024-05-01 10:00:00";
        long expId = dao.createExpenseHeader(groupId, currency, comment, type, date);
        dao.updatePayerList(expId, payers);
        dao.updateExpenseDetail(expId, shares);
        dao.registerNewExpense(dao.getCloudId((int) groupId), (int) groupId, dao.getExpenseHeaderByExpId(expId), payers, shares,
                date, AppHost.prefs().getString(context.getString(R.string.logged_in_id), null), type, false);
        return expId;
    }

    /** As ExpenseActivity.updateExpense saves an edit. */
    private void editExpense(long groupId, long expId, HashMap<String, Float> payers, HashMap<String, Float> shares) {
        AppDAOImpl dao = new AppDAOImpl(context);
        String date = "2024-05-01 11:00:00";
        dao.updateExpenseHeader(expId, "EUR", "Dinner", date, true);
        dao.updatePayerList(expId, payers);
        dao.updateExpenseDetail(expId, shares);
        dao.registerNewExpense(dao.getCloudId((int) groupId), (int) groupId, dao.getExpenseHeaderByExpId(expId), payers, shares,
                date, AppHost.prefs().getString(context.getString(R.string.logged_in_id), null), 0, true);
    }

    /** The rates the expense screen asks for: every currency of the group against its default one. */
    private HashMap<String, Float> rates(long groupId) throws Exception {
        AppDAOImpl dao = new AppDAOImpl(context);
        Map<String, HashMap<String, Float>> answer = new HashMap<>();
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
        AppHost.waitUntil(() -> answer.containsKey("rates"));
        return answer.get("rates");
    }

    private List<String> balances(long groupId) {
        TreeSet<String> lines = new TreeSet<>();
        for (Balance balance : new ReportService().getBalances(context, groupId)) {
            lines.add(balance.getPayerName() + "<-" + balance.getMemberName() + " " + balance.getAmount() + " " + balance.getCurrency());
        }
        return new ArrayList<>(lines);
    }

    private String lastNotification() {
        List<android.app.Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        return String.valueOf(shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }

    /** The Play Store of a device on which the app was installed from a link with this referrer. */
    private void installedFrom(String referrer) {
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = store.getPackageName();
        vending.versionCode = 80837300;
        shadowOf(context.getPackageManager()).installPackage(vending);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
    }

    private static HashMap<String, Float> map(Object... pairs) {
        HashMap<String, Float> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (Float) pairs[i + 1]);
        }
        return map;
    }
}
