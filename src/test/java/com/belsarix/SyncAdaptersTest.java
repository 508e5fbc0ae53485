/*
 * Checks the app's sync adapters the way the platform's sync framework would drive them, and
 * checks the change-register content provider, against a local ReplacementServer on port 8765. One
 * user uploads a shared group over HTTP. Other users then download it through the bound download
 * adapter, through SyncManager and through a directly built adapter, and the resulting database
 * rows and notification are compared as text. The currency tests seed stale rates and check that
 * the adapter replaces them. Each test starts from a fresh AppHost and server and relies on the
 * server being stopped afterwards so the port is free again.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Xml;


import com.belsarix.dao.AppDAOImpl;
import com.belsarix.datasync.DownloadSyncAdapter;
import com.belsarix.datasync.SyncManager;
import com.belsarix.datasync.currency.CurrencySyncAdapter;
import com.belsarix.dto.ChangeRegister;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.belsarix.server.ReplacementServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 10: the sync adapters as the system's sync framework binds and runs them, and the change-register provider. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdaptersTest {
    /**
     * Owner of the uploaded group; every upload is posted with this value in the email header.
     */
    private static final String BOB = "bob@y.com";
    /**
     * Restarted for every test; tearDown stops it so the next setUp can bind port 8765 again.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // AppHost comes up before the server so the app context exists for the permission grant
        // below.
        AppHost.start();
        server = ReplacementServer.start(8765);
        // Without this grant the sync's notification may not be posted, and the tests that wait on
        // a notification count would time out.
        shadowOf((Application) AppHost.context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // Frees port 8765; otherwise the next test's ReplacementServer.start on the same port
        // could not bind.
        server.stop();
    }

    @Test
    public void downloadSyncLeavesWhatTheWorkManagerSyncLeaves() throws Exception {
        // Each of the three users gets a member name from their address: the first letter
        // uppercased plus the next two, so "cat@…" becomes "Cat".
        long cloudId = bobSharesTripWith("ann@x.com", "cat@z.com", "dan@z.com");

        AppHost.signedIn("ann@x.com", "Ann");
        // Runs the download adapter through its bound binder, as the framework would, for the
        // authority in its sync-adapter XML.
        systemSync(AppHost.context().getString(R.string.dwld_authority), "ann@x.com");
        // The sync is treated as done only once the notification is up and the server has nothing
        // left queued for this user.
        AppHost.waitUntil(() -> notifications().size() == 1 && waiting("ann@x.com") == 0);
        // Captured before the database is wiped, so it can be compared with what the WorkManager
        // path rebuilds from scratch.
        String byAdapter = snapshot();

        // The database and notifications are cleared so the second user's download starts from the
        // same empty state as the first.
        AppHost.context().deleteDatabase("belsarixDB");
        AppHost.context().getSystemService(NotificationManager.class).cancelAll();
        AppHost.signedIn("cat@z.com", "Cat");
        SyncManager.sync(AppHost.context());
        AppHost.waitUntil(() -> notifications().size() == 1 && waiting("cat@z.com") == 0);

        // Equal text means both paths wrote the same rows in the same rowid order and raised the
        // same notification.
        assertEquals(snapshot(), byAdapter);
        // The group's cloud id, its renamed title and default currency lead the first snapshot
        // line, which shows the rename was applied after the create.
        assertTrue(byAdapter, byAdapter.contains(cloudId + "|Trip 2|EUR|") && byAdapter.contains("|Dinner|"));

        // An adapter made with the two-argument constructor downloads too.
        AppHost.context().deleteDatabase("belsarixDB");
        AppHost.signedIn("dan@z.com", "Dan");
        // Called directly with a null account, authority and provider, so this path depends only
        // on the signed-in preferences.
        new DownloadSyncAdapter(AppHost.context(), true).onPerformSync(null, new Bundle(), null, null, new SyncResult());
        AppHost.waitUntil(() -> waiting("dan@z.com") == 0);
        // One group after a wipe shows the direct call downloaded the shared group.
        assertEquals(1, new AppDAOImpl(AppHost.context()).getGroups().length);
    }

    @Test
    public void currencySyncRefreshesTheRatesOfTheGroupsCurrencies() throws Exception {
        AppHost.signedIn("ann@x.com", "Ann");
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        // Two groups whose expense currencies differ from their defaults, so the sync needs rates
        // for EUR and INR, each against USD and GBP.
        expense(dao, AppHost.group("Trip", "EUR", "Ann:ann@x.com", "Bob"), "USD");
        expense(dao, AppHost.group("Flat", "INR", "Ann:ann@x.com", "Cat"), "GBP");
        // Rates to USD kept from an earlier download, now out of date
        HashMap<String, Float> old = new HashMap<>();
        for (String code : new String[]{"EUR", "GBP", "INR"}) {
            old.put(code, 2f);
        }
        // Every rate is seeded as 2 against USD; the asserts below only pass if the sync replaced
        // these with the server's values.
        dao.insertOrUpdateExchangeRates(old, "USD");
        String authority = AppHost.context().getString(R.string.currency_authority);

        // The assertions imply the server quotes 1 USD as 0.92 EUR, 0.79 GBP and 83.3 INR, so 1
        // GBP is stored as 0.92 / 0.79 ≈ 1.165 EUR.
        systemSync(authority, "ann@x.com");
        HashMap<String, Float> toEur = dao.getExchangeRates("EUR", new HashSet<>(Arrays.asList("USD", "GBP")));
        HashMap<String, Float> toInr = dao.getExchangeRates("INR", new HashSet<>(Arrays.asList("USD", "GBP")));
        // Delta 1e-4 allows for float rounding in the stored rate; the INR checks use 1e-3 because
        // those values are about a hundred times larger.
        assertEquals(0.92f, toEur.get("USD"), 1e-4);
        assertEquals(0.92f / 0.79f, toEur.get("GBP"), 1e-4);
        assertEquals(83.3f, toInr.get("USD"), 1e-3);
        assertEquals(83.3f / 0.79f, toInr.get("GBP"), 1e-3);

        // Reporting in a single currency adds that currency as one more base the sync must
        // refresh; commit() is used so the next sync sees it at once.
        AppHost.prefs().edit().putBoolean(AppHost.context().getString(R.string.report_in_single_currency_flag), true)
                .putString(AppHost.context().getString(R.string.report_single_currency_value), "GBP").commit();
        systemSync(authority, "ann@x.com");
        HashMap<String, Float> toGbp = dao.getExchangeRates("GBP", new HashSet<>(Arrays.asList("USD")));
        assertEquals(0.79f, toGbp.get("USD"), 1e-4);

        // An adapter made with the two-argument constructor syncs too.
        expense(dao, AppHost.group("Ski", "CHF", "Ann:ann@x.com", "Dan"), "JPY");
        // The adapter blocks while it fetches, so it runs on its own thread and the test polls
        // isDone instead of blocking the main looper.
        FutureTask<Void> sync = new FutureTask<>(() -> new CurrencySyncAdapter(AppHost.context(), true)
                .onPerformSync(null, new Bundle(), authority, null, new SyncResult()), null);
        new Thread(sync).start();
        AppHost.waitUntil(sync::isDone);
        // get() rethrows any exception the adapter threw on its thread, so it fails the test
        // rather than being lost.
        sync.get();
        // With 1 USD = 150 JPY and 0.79 GBP, one yen is 0.79 / 150 ≈ 0.00527 GBP, which is why the
        // delta here is 1e-6.
        assertEquals(0.79f / 150f, dao.getExchangeRates("GBP", new HashSet<>(Arrays.asList("JPY"))).get("JPY"), 1e-6);
    }

    @Test
    public void providerAnswersTheChangeRegisterWithTheRowsWaitingToBeUploaded() {
        AppHost.signedIn("ann@x.com", "Ann");
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        Group group = new Group();
        // AppHost.group returns a long, but Group ids are ints.
        group.set_id((int) AppHost.group("Trip", "EUR", "Ann:ann@x.com", "Bob"));
        group.setGroupName("Trip");
        group.setOwner("ann@x.com");
        group.setDefaultCurrency("EUR");
        group.setMembers(new ArrayList<>());
        // Registering the new group adds the single pending GROUPS row the provider is expected to
        // return.
        dao.registerNewGroup(group);

        // The content URI is built from the app's own authority and path resources, so a change to
        // either string is picked up here.
        Uri uri = Uri.parse("content://" + AppHost.context().getString(R.string.authority) + "/"
                + AppHost.context().getString(R.string.change_register_path));
        Cursor cursor = AppHost.context().getContentResolver().query(uri, null, null, null, null);

        // Exactly one row: only the group registration has been queued for upload in this test.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("GROUPS", cursor.getString(cursor.getColumnIndex("TABLE_NAME")));
        assertEquals("C", cursor.getString(cursor.getColumnIndex("CUD_TYPE")));
        // Row data is the group as JSON; only the name field is checked, because ids and members
        // vary.
        assertTrue(cursor.getString(cursor.getColumnIndex("ROW_DATA")).contains("\"groupName\":\"Trip\""));
    }

    /**
     * What the sync framework does for an authority: finds the service whose sync-adapter XML
     * names it, binds it and starts a sync for an account of the XML's type, as the system user.
     */
    private static void systemSync(String authority, String accountName) throws Exception {
        PackageManager pm = AppHost.context().getPackageManager();
        // Every service answering the SyncAdapter action is examined; a service whose XML names
        // another authority is skipped.
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            XmlResourceParser parser = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter");
            // Moves past the document start and whitespace to the root element, which must be
            // sync-adapter.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            assertEquals("sync-adapter", parser.getName());
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // The attributes are read through the platform's SyncAdapter styleable, as the
            // framework reads them, so a wrong attribute name in the XML shows up as a null
            // authority.
            TypedArray sa = AppHost.context().getResources().obtainAttributes(attrs, com.android.internal.R.styleable.SyncAdapter);
            String contentAuthority = sa.getString(com.android.internal.R.styleable.SyncAdapter_contentAuthority);
            String accountType = sa.getString(com.android.internal.R.styleable.SyncAdapter_accountType);
            sa.recycle();
            // A non-matching service is skipped; if none matches, the loop ends and the
            // AssertionError below reports the authority.
            if (!authority.equals(contentAuthority)) {
                continue;
            }
            // The account type in the XML must be the app's sync account type, since the account
            // passed below is built with it.
            assertEquals(AppHost.context().getString(R.string.sync_account_type), accountType);
            Intent intent = new Intent("android.content.SyncAdapter").setClassName(AppHost.context(), info.serviceInfo.name);
            // The service is created with Robolectric and onBind is called directly to get the
            // same binder the framework would bind to.
            IBinder binder = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
                    .create().get().onBind(intent);
            AtomicReference<SyncResult> finished = new AtomicReference<>();
            // startSync runs with the system uid as the calling uid, the identity the framework's
            // own call would carry.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.set(result);
                }
            }, authority, new Account(accountName, accountType), new Bundle());
            // onFinished is the only signal that the sync has ended; the AtomicReference carries
            // the result back from the sync thread.
            AppHost.waitUntil(() -> finished.get() != null);
            // A missing provider for the authority shows here as a database error
            assertFalse(finished.get().toString(), finished.get().hasError());
            return;
        }
        throw new AssertionError("no sync adapter for " + authority);
    }

    /** Bob's app uploads a group holding the given users, an expense in it and a new name for it. */
    private static long bobSharesTripWith(String... emails) throws Exception {
        Group group = new Group();
        // Local ids of 1 are used because this row stands for the group in the uploading user's
        // own database.
        group.set_id(1);
        group.setGroup_id(1);
        group.setGroupName("Trip");
        group.setOwner(BOB);
        group.setDefaultCurrency("EUR");
        group.setCreationDate("2024-05-01 10:00:00");
        ArrayList<Member> members = new ArrayList<>();
        members.add(member("Bob", BOB));
        for (String email : emails) {
            // Member name is the first letter uppercased plus the next two characters of the
            // address.
            members.add(member(email.substring(0, 1).toUpperCase() + email.substring(1, 3), email));
        }
        group.setMembers(members);
        // A create row with cloud id 0; the server assigns the real cloud id.
        upload(row("GROUPS", "C", new Gson().toJson(group), 0));
        long cloudId = 0;
        // The owner's own download queue holds the created group; the last entry's cloudId is kept
        // and reused for the expense and the rename.
        for (JsonElement entry : JsonParser.parseString(post(BOB, "/change_register/download", "")).getAsJsonArray()) {
            cloudId = entry.getAsJsonObject().get("cloudId").getAsLong();
        }

        ExpenseRegister expense = new ExpenseRegister();
        expense.setExp_id(1);
        expense.setGroup_id(1);
        // The expense points at the group by its cloud id, which the downloading devices map to
        // their own local group id.
        expense.setGroup_cloudId(cloudId);
        expense.setComment("Dinner");
        expense.setCurrency("EUR");
        HashMap<String, Float> payers = new HashMap<>();
        payers.put("Bob", 30f);
        HashMap<String, Float> shares = new HashMap<>();
        for (Member member : members) {
            // Shares are split evenly: with the owner and three invitees, 30 / 4 = 7.5 each.
            shares.put(member.getName(), 30f / members.size());
        }
        expense.setPayerMap(payers);
        expense.setMembersMap(shares);
        expense.setCreate_date("2024-05-01 11:00:00");
        expense.setUpdate_date("2024-05-01 11:00:00");
        expense.setOwner(BOB);
        GroupChangeRegister rename = new GroupChangeRegister();
        rename.setAction("name_update");
        rename.setGroupName("Trip 2");
        ArrayList<GroupChangeRegister> changes = new ArrayList<>();
        changes.add(rename);
        // The rename is an update row whose data is a list of group changes, keyed by the group's
        // cloud id; it is uploaded in the same batch as the expense.
        upload(row("EXPENSE", "C", new Gson().toJson(expense), 0), row("GROUPS", "U", new Gson().toJson(changes), cloudId));
        return cloudId;
    }

    private static Member member(String name, String email) {
        Member member = new Member();
        member.setName(name);
        member.setEmail(email);
        member.setIsActive(1);
        member.setColor("#3F51B5");
        return member;
    }

    private static ChangeRegister row(String table, String cud, String rowData, long cloudId) {
        ChangeRegister row = new ChangeRegister();
        row.setTableName(table);
        row.setCUDType(cud);
        row.setRowData(rowData);
        row.setCloudId(cloudId);
        return row;
    }

    private static void upload(ChangeRegister... rows) throws Exception {
        // The rows go as one JSON array in the form field registerData; the server answers the
        // literal text success.
        assertEquals("success", post(BOB, "/change_register/upload", "registerData="
                + URLEncoder.encode(new Gson().toJson(rows), "UTF-8")));
    }

    /** Entries still queued on the server for this user. */
    private static int waiting(String email) {
        try {
            // Checked exceptions become AssertionError so this can be used inside the lambdas
            // passed to AppHost.waitUntil.
            return JsonParser.parseString(post(email, "/change_register/download", "")).getAsJsonArray().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String email, String path, String form) throws Exception {
        // The user is named only by the email request header; there is no other sign-in on these
        // calls.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("email", email);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx status makes getInputStream throw, so a failed request fails the test rather
        // than returning an error body.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static List<Notification> notifications() {
        return shadowOf(AppHost.context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The synced rows and the notification shown, as text. */
    private static String snapshot() {
        StringBuilder text = new StringBuilder();
        // Opened by file name, independently of the app's own helper, and closed before returning.
        SQLiteDatabase db = AppHost.context().openOrCreateDatabase("belsarixDB", 0, null);
        for (String query : new String[]{"select cloud_id, name, default_currency from groups",
                "select * from members", "select exp_id, group_id, currency, comment, exp_type, creation_date, cloud_id from expense_header",
                "select * from expense_payer", "select * from expense_detail", "select * from change_register"}) {
            // Ordering by rowid makes the text comparable between two independently filled
            // databases.
            try (Cursor cursor = db.rawQuery(query + " order by rowid", null)) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Null columns are written as "null" by StringBuilder.append, so a missing
                        // value still takes one slot in the line.
                        text.append(cursor.getString(i)).append('|');
                    }
                    text.append('\n');
                }
            }
        }
        db.close();
        for (Notification notification : notifications()) {
            // The pending intent's saved intent shows which screen the notification opens and with
            // which extras, so those must match between the two sync paths too.
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            text.append(notification.getChannelId()).append('|')
                    .append(notification.extras.get(Notification.EXTRA_TITLE)).append('|')
                    .append(notification.extras.get(Notification.EXTRA_TEXT)).append('|')
                    .append(opens.getComponent()).append('|').append(opens.getExtras()).append('\n');
        }
        return text.toString();
    }

    private static void expense(AppDAOImpl dao, long groupId, String currency) {
        // Unlike addExpense in SyncTest, this helper doesn't call registerNewExpense; it only
        // writes the header, payer and detail rows that the rate sync reads currencies from.
        long expId = dao.createExpenseHeader(groupId, currency, "Taxi", 0, "2024-05-01 10:00:00");
        HashMap<String, Float> amounts = new HashMap<>();
        amounts.put("Ann", 10f);
        dao.updatePayerList(expId, amounts);
        dao.updateExpenseDetail(expId, amounts);
    }
}
