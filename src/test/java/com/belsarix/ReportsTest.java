/*
 * Drives the report share flow on MainActivity from the menu to the shared file, then checks the
 * file's contents. setUp starts the local ReplacementServer and the app host, signs Ann in and
 * stores a three-member group with two expenses and a settlement, so every test starts from that
 * data. Each test calls open() to get a settled MainActivity, then share() to make the dialog's
 * choices and capture the ACTION_SEND intent, then read() to load the shared file from the cache
 * folder. PDF output is checked by running regexes over its text and inflating each page image
 * with pages(). CSV output is compared with the texts the tabs show on screen.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsarix.activities.MainActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.server.ReplacementServer;
import com.opencsv.CSVReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/** Issue 8: a report shared as PDF or CSV from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {
    /**
     * Local HTTP server, started afresh in setUp and stopped in tearDown around every test.
     */
    private ReplacementServer server;
    private AppDAOImpl dao;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(8765);
        AppHost.start();
        AppHost.signedIn("ann@example.com", "Ann");
        // Built after signedIn, from the same context; in the shown tests it only reads stored
        // exchange rates for the CSV conversion check.
        dao = new AppDAOImpl(AppHost.context());
        AppHost.firstLoginRates();
        // Members are given as a name or as name:email; only Ann carries an email, matching the
        // signed-in account.
        long trip = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
        // Ann pays 60 split 20 each, so before the settlement Bob and Cid each owe her 20.
        AppHost.expense(trip, "EUR", 0, "Dinner", "2024-01-01 19:00:00", AppHost.amounts("Ann", 60f), AppHost.amounts("Ann", 20f, "Bob", 20f, "Cid", 20f));
        // In dollars, unlike the group's euros, so the CSV test can check the conversion at the
        // stored rate.
        AppHost.expense(trip, "USD", 0, "Taxi", "2024-01-02 09:00:00", AppHost.amounts("Bob", 30f), AppHost.amounts("Ann", 15f, "Bob", 15f));
        // Cid settles his share of the dinner, as SettlePaymentActivity stores it.
        AppHost.expense(trip, "EUR", 1, "Settlement", "2024-01-03 12:00:00", AppHost.amounts("Cid", 20f), AppHost.amounts("Ann", 20f));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pdfOfAllThreeSectionsIsSharedWithAPageImagePerPage() throws Exception {
        MainActivity main = open();
        // A null format keeps PDF, the dialog's initial choice, and 0 leaves every section in.
        Intent send = share(main, null, 0);
        assertEquals("application/pdf", send.getType());
        // ISO-8859-1 maps each byte to one char and back, so regexes can run on the PDF text while
        // the binary streams survive intact for pages().
        String pdf = new String(read(send), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // Each section starts a page; each page is one image, two pixels to the point.
        assertEquals(3, count(pdf, "/Type /Page\\b"));
        assertEquals(3, count(pdf, "/Subtype /Image /Width 1296 /Height 1584 "));
        // The images are drawn on, not blank.
        for (byte[] pixels : pages(pdf)) {
            int dark = 0;
            for (byte b : pixels) {
                // Each byte is one colour channel, so this counts channels below mid-grey; more
                // than 1000 rules out an all-white page.
                dark += (b & 0xff) < 128 ? 1 : 0;
            }
            assertTrue(dark > 1000);
        }
    }

    /** Fifteen members: the balances and summary rows that don't fit go on to new pages, none into the bottom margin. */
    @Test
    public void longSectionsKeepTheirRowsAboveTheBottomMargin() throws Exception {
        // Fifteen names, Ann with her email and then M1 to M14, each owing 10 of the 150 Ann pays,
        // so the expense balances exactly.
        String[] members = new String[15];
        HashMap<String, Float> shares = new HashMap<>();
        for (int i = 0; i < members.length; i++) {
            members[i] = i == 0 ? "Ann:ann@example.com" : "M" + i;
            shares.put(members[i].split(":")[0], 10f);
        }
        AppHost.expense(AppHost.group("Club", "EUR", members), "EUR", 0, "Boat", "2024-01-04 10:00:00",
                AppHost.amounts("Ann", 150f), shares);
        // With this many rows the sections overflow, so more than three pages shows that splitting
        // happened.
        List<byte[]> pages = pages(new String(read(share(open(), null, 0)), StandardCharsets.ISO_8859_1));
        assertTrue(pages.size() > 3);
        for (byte[] pixels : pages) {
            // The bottom 32 points, two pixels to the point, stay white.
            for (int i = 1296 * (1584 - 64) * 3; i < pixels.length; i++) {
                assertEquals(-1, pixels[i]);
            }
        }
    }

    @Test
    public void csvOfTwoSectionsHoldsTheAmountsTheTabsShow() throws Exception {
        // The tabs in the group's own currency throughout, as the report is.
        AppHost.prefs().edit().putBoolean(AppHost.context().getString(R.string.report_in_single_currency_flag), true)
                .putString(AppHost.context().getString(R.string.report_single_currency_value), "EUR").commit();
        MainActivity main = open();
        // Only rows the RecyclerView has attached are read; the assertions below need all three
        // expenses on screen, in list order.
        List<String> comments = texts(main, R.id.activity_list, R.id.comment);
        List<String> amounts = texts(main, R.id.activity_list, R.id.amount);
        List<String> dates = texts(main, R.id.activity_list, R.id.date);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.waitUntil(() -> !balanceCards(main).isEmpty());
        List<List<String>> balanceCards = balanceCards(main);

        // Picks CSV and clicks the summary checkbox so that section is left out.
        Intent send = share(main, R.id.export_csv, R.id.check_summary);
        assertEquals("text/csv", send.getType());
        List<String[]> csv = new CSVReader(new InputStreamReader(new java.io.ByteArrayInputStream(read(send)),
                StandardCharsets.UTF_8)).readAll();
        // Two header rows, the expenses newest first, a spacer, the balances, a spacer; no summary.
        assertEquals(2 + 3 + 3 + 1 + balanceCards.size() + 3, csv.size());
        // With three expenses, the balances' heading lands at index 8 and the cards start at index
        // 9; the final + 3 counts the rows after the cards.
        assertEquals("Who has to pay", csv.get(8)[0]);
        assertEquals(List.of("Settlement", "Taxi", "Dinner"), comments);
        for (int i = 0; i < 3; i++) {
            String[] row = csv.get(2 + i);
            assertEquals(comments.get(i), row[0]);
            // The time the tab shows, on the device's clock.
            assertEquals(new SimpleDateFormat("dd MMM, yyyy hh:mm a").parse(dates.get(i)),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row[1]));
            // assertAmount compares the symbol and the numeric value, so formatting such as
            // trailing zeros may differ.
            assertAmount(amounts.get(i), row[2]);
        }
        // Taxi: Bob paid $30 for Ann and Bob, in euros.
        String[] taxi = csv.get(3);
        // Rates are looked up from EUR: 30 dollars times the stored USD rate gives the euro figure
        // the CSV must hold, and column 8 holds half of it, one of the two equal shares.
        float euros = 30 * dao.getExchangeRates("EUR", java.util.Set.of("USD")).get("USD");
        assertAmount("€" + euros, taxi[5]);
        assertAmount("€" + euros / 2, taxi[8]);
        for (int i = 0; i < balanceCards.size(); i++) {
            List<String> card = balanceCards.get(i);
            String[] row = csv.get(9 + i);
            // Card texts run who, amount, to whom; the CSV row puts the two names first and the
            // amount third.
            assertEquals(List.of(card.get(0), card.get(2)), List.of(row[0], row[1]));
            assertAmount(card.get(1), row[2]);
        }
    }

    private static MainActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppHost.context(), MainActivity.class)).setup().get();
        // setup() returns before loading ends, so waiting for the progress bar to go GONE lets the
        // tabs hold their rows before tests read them.
        AppHost.waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The notification permission's request.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * The menu's share item, then the dialog: the format's button (null: PDF, as it opens) and a
     * section left out (0: none), then Share. Returns the shared intent the chooser carries.
     */
    private static Intent share(MainActivity main, Integer format, int leftOut) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.share_report);
        // The dialog must be an android.app.AlertDialog here, or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (format != null) {
            dialog.findViewById(format).performClick();
        }
        if (leftOut != 0) {
            dialog.findViewById(leftOut).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chooser starts only after some delay, so this polls with peek, which leaves the
        // intent for the next line to take.
        AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app reads a content URI, which it can only do with this grant set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /**
     * The file the intent shares: the provider's "reports" path is the cache's reports folder
     * (reading it through the provider needs a file descriptor the host's JVM does not open).
     */
    private static byte[] read(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.belsarix.fileprovider", uri.getAuthority());
        // Resolves a path such as /reports/x.pdf to <cache>/reports/x.pdf, which holds while the
        // provider maps its reports path to the cache's reports folder.
        return Files.readAllBytes(new File(AppHost.context().getCacheDir(), uri.getPath()).toPath());
    }

    /**
     * Both strings must be one symbol character followed by a number Float.parseFloat accepts;
     * values within 0.005 match, so €7.5 and €7.50 are equal, and a failure message shows both
     * texts.
     */
    private static void assertAmount(String shown, String written) {
        assertEquals(shown.charAt(0), written.charAt(0));
        assertEquals(shown + " " + written, Float.parseFloat(shown.substring(1)),
                Float.parseFloat(written.substring(1)), 0.005);
    }

    /** The RGB pixels of each page image of the PDF. */
    private static List<byte[]> pages(String pdf) throws Exception {
        List<byte[]> pages = new ArrayList<>();
        // The lazy .*? cannot cross a newline, so each image's dictionary, ending with /Length as
        // the compressed byte count, must sit on one line before the stream starts.
        Matcher image = Pattern.compile("/Subtype /Image .*?/Length (\\d+) >>\nstream\n").matcher(pdf);
        while (image.find()) {
            Inflater inflater = new Inflater();
            // Under ISO-8859-1, Length chars are exactly Length bytes, so the substring is the
            // whole compressed stream.
            inflater.setInput(pdf.substring(image.end(), image.end() + Integer.parseInt(image.group(1)))
                    .getBytes(StandardCharsets.ISO_8859_1));
            // 1296 x 1584 pixels times 3 RGB bytes is 6,158,592; the assert below fails if a page
            // inflates to fewer bytes.
            byte[] pixels = new byte[1296 * 1584 * 3];
            assertEquals(pixels.length, inflater.inflate(pixels));
            pages.add(pixels);
        }
        return pages;
    }

    private static int count(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /** The texts of the views with this id in the list's rows, in order. */
    private static List<String> texts(MainActivity main, int list, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView recycler = main.findViewById(list);
        // A missing list gives an empty result, and getChildCount covers only attached rows, not
        // every adapter item.
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** Each balance card's texts: who has to pay, how much, to whom. */
    private static List<List<String>> balanceCards(MainActivity main) {
        List<List<String>> cards = new ArrayList<>();
        RecyclerView recycler = main.findViewById(R.id.balance_list);
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            // Rows without a member_name view are passed over, so only balance cards are
            // collected.
            if (recycler.getChildAt(i).findViewById(R.id.member_name) != null) {
                List<String> texts = new ArrayList<>();
                texts(recycler.getChildAt(i), texts);
                cards.add(texts);
            }
        }
        return cards;
    }

    private static void texts(View view, List<String> out) {
        // Depth-first with the parent before its children; empty texts are skipped, so a card's
        // indexes count only non-empty TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
