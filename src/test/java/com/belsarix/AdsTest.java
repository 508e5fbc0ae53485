/*
 * Robolectric tests of where native ads land in the three lists of the main screen. Each test
 * starts a local replacement server, resets app state through AppHost, signs a user in, builds a
 * group with twelve stored expenses, opens MainActivity, and reads every list row by adapter
 * position through rows. The first test expects an ad at index 4 of the long activity list and at
 * the end of the shorter balance and payers lists. The second test removes the ad unit id and
 * expects the same rows with no ad anywhere, even in lists longer than 100.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsarix.activities.MainActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Issue 9 (job 24): native ads placed in the three lists of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ReplacementServer server;
    private AppDAOImpl dao;

    @Before
    public void setUp() throws Exception {
        // The server is stopped in tearDown, so each test gets its own instance on this port.
        server = ReplacementServer.start(8765);
        // AppHost.start must come before signedIn, because it resets the static sign-in client and
        // sets up WorkManager that the sign-in relies on; the DAO is built after both.
        AppHost.start();
        AppHost.signedIn("ann@example.com", "Ann");
        dao = new AppDAOImpl(AppHost.context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsShowTheirAdWhereTheAdaptersPlaceIt() throws Exception {
        // Only the first member has an email; members given by name alone get an empty one.
        long trip = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid", "Dan");
        // Comments come back newest first, the order the activity list is expected to show.
        List<String> expenses = dozenExpenses(trip, "Ann", "Bob", "Cid", "Dan");
        MainActivity main = open();
        // Waits until the ad row has appeared, so the order checks below never run before an ad is
        // loaded.
        AppHost.waitUntil(() -> rows(main, R.id.activity_list, R.id.comment).contains("ad"));

        // The ad at AD_POSITION (4): four expenses before it, the other eight after it.
        List<String> activities = new ArrayList<>(expenses);
        activities.add(4, "ad");
        // Four expense rows, then the ad, then eight more rows: thirteen rows in all.
        assertEquals(activities, rows(main, R.id.activity_list, R.id.comment));
        // Shorter lists than AD_POSITION end with their ad.
        assertEquals(List.of("Bob", "Cid", "Dan", "ad"), rows(main, R.id.balance_list, R.id.member_name));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Moving to page index 2 fills the payers list only later, so the wait holds until it has
        // rows.
        AppHost.waitUntil(() -> !rows(main, R.id.payers_list, R.id.member_name).isEmpty());
        // Unlike the balance list, the payers list is expected to include the first member, in
        // group order.
        assertEquals(List.of("Ann", "Bob", "Cid", "Dan", "ad"), rows(main, R.id.payers_list, R.id.member_name));
    }

    @Test
    public void withNoAdLoadedEveryRowShowsOnce() throws Exception {
        // The ad unit gives no native ad.
        PackageInfo app = shadowOf(AppHost.context().getPackageManager())
                .getInternalMutablePackageInfo(AppHost.context().getPackageName());
        // Removed before the group and the activity exist, so no ad can have been requested with
        // the key yet.
        app.applicationInfo.metaData.remove(AppHost.context().getString(R.string.native_ad_unit_id_key));
        // Balances and payers past AD_POSITION (100) too.
        List<String> members = new ArrayList<>();
        // M001 to M102: zero padding makes string order equal numeric order, so the sorted balance
        // names can be compared with this list as built.
        for (int i = 1; i <= 102; i++) {
            members.add(String.format("M%03d", i));
        }
        List<String> everyone = new ArrayList<>(members);
        // The first member becomes the payer of every expense in dozenExpenses, and the payers
        // list is expected in this order.
        everyone.add(0, "Ann");
        long club = AppHost.group("Club", "EUR", everyone.toArray(new String[0]));
        List<String> expenses = dozenExpenses(club, everyone.toArray(new String[0]));
        MainActivity main = open();

        // With no ad, the twelve expense rows must appear alone; any row showing an empty ad
        // template would read "blank ad" and fail here.
        assertEquals(expenses, rows(main, R.id.activity_list, R.id.comment));
        List<String> balances = rows(main, R.id.balance_list, R.id.member_name);
        // Sorted by natural order because only the contents of the balance list are checked, not
        // its order.
        balances.sort(null);
        assertEquals(members, balances);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.waitUntil(() -> !rows(main, R.id.payers_list, R.id.member_name).isEmpty());
        // All 103 payers, past position 100, with no ad row among them.
        assertEquals(everyone, rows(main, R.id.payers_list, R.id.member_name));
    }

    private static MainActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppHost.context(), MainActivity.class)).setup().get();
        // A GONE progress bar marks the end of the first load of the main screen; if it never
        // goes, waitUntil fails with its timeout.
        AppHost.waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return main;
    }

    /** Twelve expenses paid by the first member for all, stored as CreateExpenseActivity stores them; newest first. */
    private List<String> dozenExpenses(long group, String... members) {
        List<String> comments = new ArrayList<>();
        for (int day = 1; day <= 12; day++) {
            // Type 0 is an ordinary expense (AppHost documents 1 as a settlement). Timestamps are
            // one day apart at the same hour, so day 12 is the newest.
            long id = dao.createExpenseHeader(group, "EUR", "Expense " + day, 0,
                    String.format("2024-01-%02d 10:00:00", day));
            HashMap<String, Float> shares = new HashMap<>();
            for (String member : members) {
                shares.put(member, 1f);
            }
            // The first member pays the group size and each member owes 1: with four members, 4 is
            // paid and 1 is owed by each, so paid equals owed. Map.of gives an immutable Map,
            // which the copy turns into a mutable HashMap.
            dao.updatePayerList(id, new HashMap<>(Map.of(members[0], (float) members.length)));
            dao.updateExpenseDetail(id, shares);
            // Inserting at index 0 leaves the list ordered Expense 12 down to Expense 1.
            comments.add(0, "Expense " + day);
        }
        return comments;
    }

    /**
     * Every row of the list by its position, scrolled through from the top: the text of the view
     * with this id, or "ad" for an ad row that shows its ad.
     */
    private static List<String> rows(MainActivity main, int list, int id) {
        RecyclerView recycler = main.findViewById(list);
        // Scrolls far past the top so reading starts at position 0 wherever the list was left.
        recycler.scrollBy(0, -1000000);
        // Keyed by adapter position: a row seen in two overlapping passes is stored once, and
        // values come out in position order.
        TreeMap<Integer, String> rows = new TreeMap<>();
        // Half-height steps keep consecutive passes overlapping so no row is skipped; the loop
        // ends after the first pass in which the list cannot scroll further down.
        for (boolean more = true; more; recycler.scrollBy(0, recycler.getHeight() / 2)) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                View ad = row.findViewById(R.id.ads_template);
                String text;
                if (ad != null) {
                    String headline = firstText(ad);
                    // Counts as "ad" only when the template is visible and its first text is
                    // non-empty; a hidden or headline-less template gives "blank ad", which no
                    // expected list contains.
                    text = ad.getVisibility() == View.VISIBLE && headline != null && !headline.isEmpty() ? "ad" : "blank ad";
                } else {
                    // Every non-ad row must hold a view with this id; otherwise findViewById
                    // returns null and this line throws.
                    text = ((TextView) row.findViewById(id)).getText().toString();
                }
                rows.put(recycler.getChildAdapterPosition(row), text);
            }
            more = recycler.canScrollVertically(1);
        }
        return new ArrayList<>(rows.values());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            // Depth-first, in child order: the first TextView found wins even when its text is
            // empty, and a subtree without one gives null.
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
