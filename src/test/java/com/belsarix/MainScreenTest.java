/*
 * Exercises MainActivity against seeded data. setUp starts the replacement server on port 8765 and
 * signs Ann in. It then builds Trip in EUR, with three expenses, one of them in USD, and Home in
 * GBP, with one. Each test opens MainActivity through open, which waits for the progress bar to go
 * away. The tests read rows from the activity, balance and payers lists with texts and allTexts.
 * They switch groups with the spinner and pages with the ViewPager, and poll with
 * AppHost.waitUntil wherever the screen reloads in the background. tearDown stops the server so
 * the port is free for the next test.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsarix.activities.LoginActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.activities.SplitExpenseActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.datasync.DataSyncHandler;
import com.belsarix.drawables.RectangleView;
import com.belsarix.dto.MembersModel;
import com.belsarix.server.ReplacementServer;
import com.belsarix.service.GoogleSignInService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Issue 5: the main screen's tabs, group switch, report currency, notifications, FAB and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept in a field so tearDown can stop it, and so one test can stop it early to free the port.
     */
    private ReplacementServer server;
    private AppDAOImpl dao;
    /**
     * The local ids of the two seeded groups, used to select a group through preferences or an
     * intent extra.
     */
    private long trip;
    private long home;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        AppHost.start();
        AppHost.signedIn("ann@example.com", "Ann");
        dao = new AppDAOImpl(AppHost.context());
        // Called before any expense exists. The converted figures asserted below rest on whatever
        // rates this stores.
        AppHost.firstLoginRates();
        trip = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
        // The first amounts map says who paid and the second says each member's share: Ann paid 30
        // EUR for a dinner split 10 each three ways.
        AppHost.expense(trip, "EUR", 0, "Dinner", "2024-01-01 19:00:00", AppHost.amounts("Ann", 30f), AppHost.amounts("Ann", 10f, "Bob", 10f, "Cid", 10f));
        // A dollar expense in a euro group, so the tabs must either show mixed currencies or
        // convert.
        AppHost.expense(trip, "USD", 0, "Taxi", "2024-01-02 09:00:00", AppHost.amounts("Bob", 20f), AppHost.amounts("Ann", 10f, "Bob", 10f));
        AppHost.expense(trip, "EUR", 0, "Hotel", "2024-01-03 12:00:00", AppHost.amounts("Cid", 90f), AppHost.amounts("Ann", 30f, "Bob", 30f, "Cid", 30f));
        home = AppHost.group("Home", "GBP", "Ann:ann@example.com", "Dan");
        AppHost.expense(home, "GBP", 0, "Rent", "2024-01-05 08:00:00", AppHost.amounts("Ann", 100f), AppHost.amounts("Ann", 50f, "Dan", 50f));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsShowTheSelectedGroupAndFollowASwitch() throws Exception {
        // With the stored selection removed, MainActivity has to choose a group itself.
        AppHost.prefs().edit().remove(AppHost.context().getString(R.string.selected_group)).commit();
        MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
        // No group stored: the first one (by name) is kept.
        assertEquals("Home", selectedName(main));
        assertEquals(List.of("Rent"), texts(main, R.id.activity_list, R.id.comment));
        // On Home only Dan shows a balance: he owes his 50 GBP share of the 100 rent Ann paid.
        assertEquals(List.of("Dan"), texts(main, R.id.balance_list, R.id.member_name));

        Spinner spinner = main.findViewById(R.id.group_spinner);
        // Index 1 is Trip, because the spinner lists Home first. Selecting it reloads in the
        // background, hence the wait for three rows.
        spinner.setSelection(1);
        AppHost.waitUntil(() -> texts(main, R.id.activity_list, R.id.comment).size() == 3);
        // The switch is stored as the selected group, as an int.
        assertEquals((int) trip, AppHost.prefs().getInt(AppHost.context().getString(R.string.selected_group), -1));
        // Activities are listed newest first by their dates.
        assertEquals(List.of("Hotel", "Taxi", "Dinner"), texts(main, R.id.activity_list, R.id.comment));
        // Amounts stay in each expense's own currency, so the taxi shows dollars.
        assertEquals(List.of("€90.00", "$20.00", "€30.00"), texts(main, R.id.activity_list, R.id.amount));
        assertEquals(List.of("Ann", "Bob"), texts(main, R.id.balance_list, R.id.member_name));
        // Two balance rows, Ann and Bob, and each of them owes Cid.
        assertEquals(List.of("Cid", "Cid"), texts(main, R.id.balance_list, R.id.payer_name));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.waitUntil(() -> texts(main, R.id.payers_list, R.id.member_name).size() == 3);
        // The total is in the group's euros, so the dollar taxi is counted at a stored rate.
        assertEquals("€ 138.4", ((TextView) main.findViewById(R.id.total_amount)).getText().toString());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        RecyclerView list = main.findViewById(R.id.activity_list);
        View card = list.getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.detail_view).getVisibility());
        // Tapping the card's body expands its detail section.
        card.findViewById(R.id.card_view).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.detail_view).getVisibility());
        // A card's colour bar made in code, before any colour is set, draws (gray).
        new RectangleView(main).draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aGroupWithoutRatesShowsNoneOfThePreviousGroupsRows() throws Exception {
        // Cafe sorts before Home and Trip, so it becomes spinner index 0.
        long cafe = AppHost.group("Cafe", "USD", "Ann:ann@example.com", "Eve");
        AppHost.expense(cafe, "USD", 0, "Coffee", "2024-01-06 08:00:00", AppHost.amounts("Eve", 8f), AppHost.amounts("Ann", 4f, "Eve", 4f));
        // Home is opened first, so its rows are on screen before the switch.
        AppHost.prefs().edit().putInt(AppHost.context().getString(R.string.selected_group), (int) home).commit();
        MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
        assertEquals(List.of("Rent"), texts(main, R.id.activity_list, R.id.comment));
        assertEquals(List.of("Dan"), texts(main, R.id.balance_list, R.id.member_name));

        // Cafe's dollars have no stored rate, not even to dollars, and the server is slow to give one;
        // meanwhile a sync's refresh reloads the tabs.
        dao.getWritableDatabase().delete("CURRENCY_EXCHANGE_RATE", null, null);
        // Stopping the replacement server and holding its port with a socket that never answers
        // makes a rate request hang instead of failing fast. try-with-resources closes the socket
        // at the end.
        server.stop();
        try (ServerSocket silent = new ServerSocket(8765)) {
            ((Spinner) main.findViewById(R.id.group_spinner)).setSelection(0);
            // Waiting on the stored selection confirms the switch reached Cafe before the refresh
            // is sent.
            AppHost.waitUntil(() -> AppHost.prefs().getInt(AppHost.context().getString(R.string.selected_group), -1) == cafe);
            // The refresh arrives while Cafe still has no rate; idling the looper delivers the
            // broadcast.
            main.sendBroadcast(new Intent(main.getString(R.string.broadcast_intent_refresh)));
            shadowOf(Looper.getMainLooper()).idle();
            // Neither Home's old rows nor Cafe's unconverted ones are shown, and the settled
            // notice stays hidden.
            assertEquals(List.of(), texts(main, R.id.activity_list, R.id.comment));
            assertEquals(List.of(), texts(main, R.id.balance_list, R.id.member_name));
            assertEquals(View.GONE, main.findViewById(R.id.balance_settled).getVisibility());
        }
    }

    @Test
    public void reportCurrencyConvertsEveryTabAndOffRestoresTheGroupsOwn() throws Exception {
        AppHost.prefs().edit().putInt(AppHost.context().getString(R.string.selected_group), (int) trip).commit();
        MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // With no report currency set, the menu item opens a currency search dialog.
        shadowOf(main).clickMenuItem(R.id.report_currency);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.search_bar)).setText("GBP");
        // Waits until the search has narrowed the list to a single row.
        AppHost.waitUntil(() -> ((RecyclerView) dialog.findViewById(R.id.currency_list)).getChildCount() == 1);
        ((RecyclerView) dialog.findViewById(R.id.currency_list)).getChildAt(0).performClick();
        AppHost.waitUntil(() -> texts(main, R.id.activity_list, R.id.amount).get(0).startsWith("£"));
        // Every activity amount is now in pounds, including the dollar taxi.
        assertEquals(List.of("£77.28", "£15.80", "£25.76"), texts(main, R.id.activity_list, R.id.amount));
        List<String> balances = allTexts(main.findViewById(R.id.balance_list));
        // The balance tab's texts include a pound figure and no euro one; the full list is the
        // failure message.
        assertTrue(balances.toString(), balances.stream().anyMatch(t -> t.startsWith("£"))
                && balances.stream().noneMatch(t -> t.startsWith("€")));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The payers tab's views exist only after the page change is laid out.
        AppHost.waitUntil(() -> main.findViewById(R.id.total_amount) != null);
        assertEquals("£ 118.84", ((TextView) main.findViewById(R.id.total_amount)).getText().toString());

        // Pressing the item again turns the report currency off.
        shadowOf(main).clickMenuItem(R.id.report_currency);
        AppHost.waitUntil(() -> ((TextView) main.findViewById(R.id.total_amount)).getText().toString().startsWith("€"));
        // Turning it off removes the stored preference rather than storing an empty value.
        assertFalse(AppHost.prefs().contains(AppHost.context().getString(R.string.report_single_currency_value)));
        assertEquals("€ 138.4", ((TextView) main.findViewById(R.id.total_amount)).getText().toString());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        AppHost.waitUntil(() -> texts(main, R.id.activity_list, R.id.amount).size() == 3);
        // With the report currency off, each expense shows its own currency again.
        assertEquals(List.of("€90.00", "$20.00", "€30.00"), texts(main, R.id.activity_list, R.id.amount));
    }

    /** Where the decimal separator is a comma, the tabs show the same figures, also in a report currency. */
    @Test
    public void tabsShowTheSameFiguresUnderACommaLocale() throws Exception {
        AppHost.prefs().edit().putInt(AppHost.context().getString(R.string.selected_group), (int) trip).commit();
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma; the finally block restores the JVM default.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
            assertEquals(List.of("Ann", "Bob"), texts(main, R.id.balance_list, R.id.member_name));
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
            AppHost.waitUntil(() -> texts(main, R.id.payers_list, R.id.member_name).size() == 3);
            // The total reads the same as under the default locale, with a point.
            assertEquals("€ 138.4", ((TextView) main.findViewById(R.id.total_amount)).getText().toString());
            shadowOf(main).clickMenuItem(R.id.report_currency);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.search_bar)).setText("GBP");
            AppHost.waitUntil(() -> ((RecyclerView) dialog.findViewById(R.id.currency_list)).getChildCount() == 1);
            ((RecyclerView) dialog.findViewById(R.id.currency_list)).getChildAt(0).performClick();
            AppHost.waitUntil(() -> ((TextView) main.findViewById(R.id.total_amount)).getText().toString().startsWith("£"));
            assertEquals("£ 118.84", ((TextView) main.findViewById(R.id.total_amount)).getText().toString());
            assertEquals(List.of("Ann", "Bob"), texts(main, R.id.balance_list, R.id.member_name));
            assertTrue(allTexts(main.findViewById(R.id.balance_list)).stream().anyMatch(t -> t.startsWith("£")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notificationsOpenTheirGroupWhetherTheExtraIsAnIntOrALong() throws Exception {
        // The permission is granted so the sync's notification can be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Trip gets cloud id 77, the same as group_cloudId in the row data, so the entry maps back
        // to Trip.
        dao.updateGroupCloudId(trip, 77);
        // Bob adds an expense to Trip: the sync's notification carries the group as an int.
        String rowData = "{\"group_cloudId\":77,\"comment\":\"Lunch\",\"currency\":\"EUR\","
                + "\"payerMap\":{\"Bob\":12.0},\"membersMap\":{\"Ann\":6.0,\"Bob\":6.0},"
                + "\"create_date\":\"2024-02-01 10:00:00\",\"owner\":\"bob@example.com\",\"type\":0}";
        // rowData is embedded as a JSON string value, so Gson.toJson quotes and escapes it.
        String entry = "[{\"id\":1,\"userId\":\"ann@example.com\",\"tableName\":\"expense\",\"CUDType\":\"C\","
                + "\"rowData\":" + new Gson().toJson(rowData)
                + ",\"cloudId\":501}]";
        new DataSyncHandler(AppHost.context()).handleNotificationEntry(entry, null);
        Notification notification = shadowOf(AppHost.context().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        // The saved intent inside the notification's PendingIntent is the one a tap would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = open(opened);
        assertEquals("Trip", selectedName(main));
        // The handler stored Lunch, and it shows first as the newest entry.
        assertEquals(List.of("Lunch", "Hotel", "Taxi", "Dinner"), texts(main, R.id.activity_list, R.id.comment));

        // A new group's notification carries its id as a long.
        AppHost.prefs().edit().putInt(AppHost.context().getString(R.string.selected_group), (int) trip).commit();
        Intent newGroup = new Intent(AppHost.context(), MainActivity.class)
                .putExtra(AppHost.context().getString(R.string.selected_group), home);
        MainActivity second = open(newGroup);
        assertEquals("Home", selectedName(second));
        assertEquals(List.of("Rent"), texts(second, R.id.activity_list, R.id.comment));
    }

    @Test
    public void fabStartsANewExpenseWithTheGroupsPayers() throws Exception {
        AppHost.prefs().edit().putInt(AppHost.context().getString(R.string.selected_group), (int) trip).commit();
        MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
        main.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplitExpenseActivity.class.getName(), next.getComponent().getClassName());
        // The FAB asks for a payers split.
        assertEquals("PAYERS_EXPENSE_SPLIT", next.getStringExtra(AppHost.context().getString(R.string.intent_extra_split_expense_type)));
        @SuppressWarnings("unchecked")
        ArrayList<MembersModel> payers = (ArrayList<MembersModel>) next.getSerializableExtra(
                AppHost.context().getString(R.string.intent_extra_payers_list));
        List<String> names = new ArrayList<>();
        for (MembersModel payer : payers) {
            // Each payer carries the group's currency symbol after the name.
            names.add(payer.getName() + payer.getSymbol());
        }
        assertEquals(List.of("Ann€", "Bob€", "Cid€"), names);
        // Setting the next screen up with this intent checks that the extras are enough for it to
        // start.
        Robolectric.buildActivity(SplitExpenseActivity.class, next).setup();
    }

    @Test
    public void signOutReturnsToLoginWithTheAccountDataGone() throws Exception {
        MainActivity main = open(new Intent(AppHost.context(), MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.sign_out);
        // Sign-out finishes the activity later, so the test polls until it is finishing.
        AppHost.waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // These flags clear the task, so Back cannot return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(AppHost.prefs().contains(AppHost.context().getString(R.string.logged_in_id)));
        assertFalse(AppHost.prefs().contains(AppHost.context().getString(R.string.selected_group)));
        assertEquals(0, dao.getGroups().length);
        // With the account gone, a silent sign-in does not succeed.
        assertFalse(GoogleSignInService.getGoogleSignInClient(AppHost.context()).silentSignIn().isSuccessful());
    }

    private static MainActivity open(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A hidden progress bar is taken as the sign that the screen's data has loaded.
        AppHost.waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return main;
    }

    private static String selectedName(Activity main) {
        // The spinner's items are the group names as strings.
        return (String) ((Spinner) main.findViewById(R.id.group_spinner)).getSelectedItem();
    }

    /** The texts of the views with this id in the list's rows, in order. */
    private static List<String> texts(Activity main, int list, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView recycler = main.findViewById(list);
        // The null check lets a tab whose list is not inflated yield an empty list. Only rows that
        // are laid out are read, and rows without the id are skipped.
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /**
     * Depth first: the view's own text comes first, then each child's texts in order.
     */
    private static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
