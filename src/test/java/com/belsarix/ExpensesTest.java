/*
 * Drives the app's expense and settlement screens under Robolectric the way a user moves between
 * them, then checks what the screens show and what the DAO stores. Each test gets the same fresh
 * state: the app host, a server on port 8765, a signed-in user and a three-member group in euros.
 * open() plays the system's part: it passes each intent through a parcel, stops the covered
 * activity and brings back the last main screen for single-top intents. next() opens whatever an
 * activity just started, so test steps must follow the order in which the screens start one
 * another. The view helpers press or read widgets by id, and idle() runs the main looper after
 * each step so posted work lands before the asserts.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsarix.activities.CreateExpenseActivity;
import com.belsarix.activities.ExpenseActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.activities.SettlePaymentActivity;
import com.belsarix.activities.SplitExpenseActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.drawables.TemplateView;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.server.ReplacementServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Issue 7: expenses and settlements added, edited and deleted through their screens (jobs 12, 13, 16, 26). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExpensesTest {
    /**
     * Started for every test and stopped after it, so the port is free again for the next test.
     */
    private ReplacementServer server;
    /**
     * Id of the group created in setUp; the DAO checks read expenses for it, and seeded expenses
     * are written to it.
     */
    private long groupId;

    /** The activity on top, which the next one started covers. */
    private ActivityController<? extends Activity> top;
    /** The MainActivity last opened, which an intent for it with SINGLE_TOP returns to. */
    private ActivityController<MainActivity> lastMain;

    /**
     * Runs before each test, so every test starts with the same group and no expenses.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        server = ReplacementServer.start(8765);
        AppHost.signedIn("ann@example.com", "Ann");
        // Answered before: the main screen asks for it no more.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The first member string pairs a name with an email after a colon, while the other two
        // are names only. EUR is why amounts show with € unless a screen switches the currency.
        groupId = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
    }

    @After
    public void tearDown() {
        // Frees the port that the next setUp binds again.
        server.stop();
    }

    /**
     * Covers creating an expense from start to finish: amounts, currency search, the form's
     * pickers across a rebuild, an edited split, and the cards the main screen ends up listing.
     */
    @Test
    public void newExpensesAreSavedAndListed() throws Exception {
        // Ann and Bob pay 30 and 15 in pounds, shared equally.
        MainActivity main = mainScreen();
        SplitExpenseActivity payers = fab(main);
        // Insets dispatched again, as when a system bar changes, leave the footer as tall as it was.
        View footer = payers.findViewById(R.id.footer);
        // Builds a 63-pixel bottom system-bar inset and dispatches it twice. If the footer grew by
        // the inset on every dispatch, the second pass would make it taller than the first.
        WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 63)).build();
        ViewCompat.dispatchApplyWindowInsets(footer, bars);
        int footerHeight = footer.getLayoutParams().height;
        ViewCompat.dispatchApplyWindowInsets(footer, bars);
        assertEquals(footerHeight, footer.getLayoutParams().height);
        // The first payer row takes the keys when the screen opens. Tapping row 1 moves the keypad
        // to the second member, so 30 and 15 land on different payers.
        keys(payers, "30");
        tap(row(payers, R.id.payers_list, 1));
        keys(payers, "15");
        tap(payers.findViewById(R.id.editCurrency));
        Dialog currencies = ShadowDialog.getLatestDialog();
        ((EditText) currencies.findViewById(R.id.search_bar)).setText("GBP");
        // The search filters after the text changes. Idling lets the filtered list lay out before
        // its first child is tapped.
        idle();
        tap(((RecyclerView) currencies.findViewById(R.id.currency_list)).getChildAt(0));
        assertEquals("GBP", ((TextView) payers.findViewById(R.id.editCurrency)).getText().toString());
        // 30 + 15 = 45, shown with one decimal.
        assertEquals("45.0", ((TextView) payers.findViewById(R.id.total_amount)).getText().toString());
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        // Payer amounts keep their one-decimal form. Shares are 45 / 3 = 15 each, with two
        // decimals. Map equality ignores order, so only the names and amounts are compared.
        assertEquals(map("Ann", "£30.0", "Bob", "£15.0"), shown(create, R.id.payers_list));
        assertEquals(map("Ann", "£15.00", "Bob", "£15.00", "Cid", "£15.00"), shown(create, R.id.membersListView));
        // Turned while its pickers show, the screen is rebuilt, and the pickers, their listeners gone, close.
        tap(create.findViewById(R.id.creation_date_field));
        // OK on the date picker chains to the time picker. Tapping the field again reopens the
        // date picker, so both pickers may be open when the screen is rebuilt.
        tap(((DatePickerDialog) ((DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(create.findViewById(R.id.creation_date_field));
        // recreate() rebuilds the activity as a configuration change would. The old instance is
        // destroyed, so the returned one replaces the variable.
        create = (CreateExpenseActivity) top.recreate().get();
        idle();
        assertNull(create.getSupportFragmentManager().findFragmentByTag("datePicker"));
        assertNull(create.getSupportFragmentManager().findFragmentByTag("timePicker"));
        // The first EditText in a depth-first walk of the window takes the description.
        editTexts(create)[0].setText("Dinner");
        tap(create.findViewById(R.id.creation_date_field));
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months are zero-based, so 0 is January.
        date.updateDate(2024, 0, 15);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        time.updateTime(19, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // 19:30 shows in 12-hour form as 07:30 PM.
        assertEquals("15 Jan 2024 07:30 PM", ((TextView) create.findViewById(R.id.creation_date_field)).getText().toString());
        save(create);
        // The form closes and the same main screen comes back.
        assertEquals(main, next(create, MainActivity.class));

        // Ann pays 60 euros; Ann's share is 40, Cid is left out, so Bob's is the other 20.
        payers = fab(main);
        // 60 goes to the first payer only; the second member keeps no amount.
        keys(payers, "60");
        tap(payers.findViewById(R.id.next_button));
        create = next(payers, CreateExpenseActivity.class);
        tap(button(create, R.string.lbl_edit_split));
        SplitExpenseActivity shares = next(create, SplitExpenseActivity.class);
        // Row 2 is the third member. Clearing its box takes that member out of the split.
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        // The focused first share becomes 40. The only other selected member gets 60 - 40 = 20,
        // and the cleared member gets 0.
        keys(shares, "40");
        // A keyed share keeps its raw keypad text (€40), while computed shares show two decimals.
        assertEquals(map("Ann", "€40", "Bob", "€20.00", "Cid", "€0.00"), shown(shares, R.id.membersList));
        // Next compares the totals in a decimal-comma locale as well.
        Locale device = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block restores it even if the tap throws.
        // That keeps later tests in the device's locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(shares.findViewById(R.id.next_button));
        } finally {
            Locale.setDefault(device);
        }
        // Opened after the locale is restored; only the Next tap ran with comma decimals.
        create = next(shares, CreateExpenseActivity.class);
        editTexts(create)[0].setText("Museum");
        save(create);

        assertEquals(main, next(create, MainActivity.class));
        // Both cards are listed with two-decimal totals in their own currencies. Map equality does
        // not check which card comes first.
        assertEquals(map("Museum", "€60.00", "Dinner", "£45.00"), cards(main));
        // The card's date pattern puts a comma after the month, unlike the form's field.
        assertEquals("15 Jan, 2024 07:30 PM", ((TextView) card(main, "Dinner").findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void zeroPayersAndUnbalancedSharesAreRefused() throws Exception {
        SplitExpenseActivity payers = fab(mainScreen());
        tap(payers.findViewById(R.id.next_button));
        // With no payer amount, Next shows the zero-payers toast and starts nothing.
        assertEquals(AppHost.context().getString(R.string.expense_zero_payers_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payers).getNextStartedActivity());

        // Opens the split screen for a 60 paid by the first member.
        SplitExpenseActivity shares = shares(payers, "60");
        // A first share of 70 exceeds the 60 paid, so the first message is shown with both values
        // in one-decimal form.
        keys(shares, "70");
        tap(shares.findViewById(R.id.next_button));
        assertEquals(AppHost.context().getString(R.string.expense_member_balance_error, "70.0", "60.0"),
                ShadowToast.getTextOfLatestToast());
        // With the other two members cleared, only the first is selected. Its share of 10 then
        // falls short of 60, which gives the second message.
        tick(row(shares, R.id.membersList, 1).findViewById(R.id.selected));
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        tap(row(shares, R.id.membersList, 0));
        keys(shares, "10");
        tap(shares.findViewById(R.id.next_button));
        assertEquals(AppHost.context().getString(R.string.expense_member_balance_error2, "10.0", "60.0"),
                ShadowToast.getTextOfLatestToast());
        // Neither refused Next starts the following screen.
        assertNull(shadowOf(shares).getNextStartedActivity());
    }

    /** A share keyed to 0, then another keyed: the rest goes to the members left. */
    @Test
    public void aShareKeyedToZeroLeavesTheRestToTheOthers() throws Exception {
        SplitExpenseActivity payers = fab(mainScreen());
        SplitExpenseActivity shares = shares(payers, "60");
        // The third member's share is set to 0 first. When 40 is then keyed for the first member,
        // the remaining 20 goes only to the second member, because the zero share is kept rather
        // than spread.
        tap(row(shares, R.id.membersList, 2));
        keys(shares, "0");
        tap(row(shares, R.id.membersList, 0));
        keys(shares, "40");
        assertEquals(map("Ann", "€40", "Bob", "€20.00", "Cid", "€0.00"), shown(shares, R.id.membersList));
    }

    /**
     * Saves an expense, edits its payers, currency and split from the card, checks what the DAO
     * stores, then deletes it through its confirm dialog.
     */
    @Test
    public void anExpenseIsEditedAndDeletedFromItsCard() throws Exception {
        // Ann pays 90 for Ann and Bob.
        SplitExpenseActivity payers = fab(mainScreen());
        SplitExpenseActivity shares = shares(payers, "90");
        // Clearing the third member splits 90 into 45 and 45.
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        tap(shares.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(shares, CreateExpenseActivity.class);
        editTexts(create)[0].setText("Taxi");
        save(create);
        MainActivity main = next(create, MainActivity.class);

        // Bob paid 30 more, in pounds; Ann's share becomes 80.
        tap(card(main, "Taxi").findViewById(R.id.edit));
        CreateExpenseActivity edit = next(main, CreateExpenseActivity.class);
        assertEquals(string(R.string.edit_expense_title), edit.getSupportActionBar().getTitle());
        // The edit form shows stored shares with one decimal, and the cleared member as 0.00.
        assertEquals(map("Ann", "€45.0", "Bob", "€45.0", "Cid", "€0.00"), shown(edit, R.id.membersListView));
        tap(button(edit, R.string.lbl_edit_payers));
        payers = next(edit, SplitExpenseActivity.class);
        // The second member pays 30 more in pounds. The total becomes 120, so the two selected
        // members get 60 each.
        tap(row(payers, R.id.payers_list, 1));
        keys(payers, "30");
        tap(payers.findViewById(R.id.editCurrency));
        Dialog currencies = ShadowDialog.getLatestDialog();
        ((EditText) currencies.findViewById(R.id.search_bar)).setText("GBP");
        idle();
        tap(((RecyclerView) currencies.findViewById(R.id.currency_list)).getChildAt(0));
        tap(payers.findViewById(R.id.next_button));
        edit = next(payers, CreateExpenseActivity.class);
        assertEquals(map("Ann", "£90.0", "Bob", "£30.0"), shown(edit, R.id.payers_list));
        assertEquals(map("Ann", "£60.00", "Bob", "£60.00", "Cid", "£0.00"), shown(edit, R.id.membersListView));
        tap(button(edit, R.string.lbl_edit_split));
        shares = next(edit, SplitExpenseActivity.class);
        // The focused first share becomes 80, leaving 120 - 80 = 40 for the second member.
        keys(shares, "80");
        tap(shares.findViewById(R.id.next_button));
        edit = next(shares, CreateExpenseActivity.class);
        save(edit);
        // The edit returns to the same main screen, whose tabs reload once the rates and the edit's sync are in.
        assertEquals(main, next(edit, MainActivity.class));
        // The main screen's tabs reload only once the sync ends. Waiting for the progress bar to
        // hide means the list reflects the edit.
        AppHost.syncFinished();
        AppHost.waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        idle();
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        long expId = dao.getExpenseHeader(groupId).get(0).getExp_id();
        // TreeMap sorts by name, so toString gives a fixed order to compare against.
        assertEquals("{Ann=90.0, Bob=30.0}", new TreeMap<>(dao.getPayersMap(expId)).toString());
        assertEquals("{Ann=80.0, Bob=40.0}", new TreeMap<>(dao.getExpenseMap(expId)).toString());

        // 90 + 30 = 120 in pounds on the card.
        assertEquals(map("Taxi", "£120.00"), cards(main));
        tap(card(main, "Taxi").findViewById(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.msg_exp_del), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.isExpenseEmpty(groupId));
        // The removed card fades out.
        AppHost.waitUntil(() -> {
            idle();
            return cards(main).isEmpty();
        });
    }

    /**
     * Records a settlement from the Balances tab, lowers it from its card, checks the change rows
     * the sync will send, and settles another balance in pounds.
     */
    @Test
    public void aSettlementIsRecordedFromABalanceAndEditedFromItsCard() throws Exception {
        // Ann pays 60 for all three: Bob and Cid owe her 20 each.
        SplitExpenseActivity payers = fab(mainScreen());
        keys(payers, "60");
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        save(create);
        // Tab 1 is Balances.
        MainActivity main = tab(next(create, MainActivity.class), 1);
        // Each balance card reads debtor, amount, then creditor once its visible texts are joined.
        assertEquals(Arrays.asList("Bob €20.0 Ann", "Cid €20.0 Ann"), texts(main, R.id.balance_list));

        // Bob pays his whole debt.
        tap(rows(main, R.id.balance_list).get(0).findViewById(R.id.card_view));
        SettlePaymentActivity settle = next(main, SettlePaymentActivity.class);
        assertEquals("20.0", ((EditText) settle.findViewById(R.id.amount)).getText().toString());
        ((EditText) settle.findViewById(R.id.comment)).setText("Cash after gig");
        save(settle);
        // Saving finishes off the main thread. The main screen is started later, so the test waits
        // for the intent before reading it.
        AppHost.waitUntil(() -> shadowOf(settle).peekNextStartedActivity() != null);
        main = tab(next(settle, MainActivity.class), 1);
        // Only the third member's debt is left.
        assertEquals(Arrays.asList("Cid €20.0 Ann"), texts(main, R.id.balance_list));

        // The settlement is lowered to half from its card.
        View card = card(tab(main, 0), "Cash after gig");
        // The settlement's card carries the time it was saved.
        assertNow(card);
        tap(card.findViewById(R.id.edit));
        SettlePaymentActivity edit = next(main, SettlePaymentActivity.class);
        assertEquals("Cash after gig", ((EditText) edit.findViewById(R.id.comment)).getText().toString());
        ((EditText) edit.findViewById(R.id.amount)).setText("10");
        save(edit);
        main = tab(next(edit, MainActivity.class), 1);
        assertEquals(Arrays.asList("Bob €10.0 Ann", "Cid €20.0 Ann"), texts(main, R.id.balance_list));
        // What the sync sends the group: the edit keeps the settlement's type, and the settlement's
        // creation time is written as its card reads it (the group has no cloud id yet, so the rows wait).
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        // The change rows are read newest last. Column 1 holds the operation and column 2 the JSON
        // body.
        Cursor register = dao.getChangeRegister();
        register.moveToLast();
        ExpenseRegister update = new Gson().fromJson(register.getString(2), ExpenseRegister.class);
        // The newest row is the edit's, with operation U.
        assertEquals("U", register.getString(1));
        // Type 1 must survive the edit, since it is what the settlement had.
        assertEquals(1, update.getType());
        assertEquals("Cash after gig", update.getComment());
        // The row before is the settlement's own. Both dates use a yyyy-MM-dd HH:mm:ss form, so 13
        // characters compare down to the hour and ignore small gaps in minutes and seconds.
        register.moveToPrevious();
        assertEquals(dao.getExpenseHeaderByExpId(update.getExp_id()).getCreation_date().substring(0, 13),
                new Gson().fromJson(register.getString(2), ExpenseRegister.class).getCreate_date().substring(0, 13));
        // Closes the cursor the DAO handed out.
        register.close();

        // Cid pays in pounds: the amount is converted, and his debt is settled.
        tap(rows(main, R.id.balance_list).get(1).findViewById(R.id.card_view));
        SettlePaymentActivity pounds = next(main, SettlePaymentActivity.class);
        inPounds(pounds);
        save(pounds);
        AppHost.waitUntil(() -> shadowOf(pounds).peekNextStartedActivity() != null);
        main = tab(next(pounds, MainActivity.class), 1);
        // The pound payment, converted, clears the third member's 20.
        assertEquals(Arrays.asList("Bob €10.0 Ann"), texts(main, R.id.balance_list));
    }

    /**
     * Settles a balance in pounds while comma decimals are in force, on an expense seeded straight
     * into the DAO.
     */
    @Test
    public void aSettlementIsSavedInACommaLocale() throws Exception {
        // Ann paid 60 for all three: Bob and Cid owe her 20 each.
        AppHost.expense(groupId, "EUR", 0, "Dinner", "2024-01-15 19:30:00", AppHost.amounts("Ann", 60f),
                AppHost.amounts("Ann", 20f, "Bob", 20f, "Cid", 20f));
        // In a decimal-comma locale Bob pays in pounds; the screen closes, back to the same main screen.
        Locale device = Locale.getDefault();
        // Everything up to the asserts runs with comma decimals. Only the finally block puts the
        // device locale back.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = tab(mainScreen(), 1);
            tap(rows(main, R.id.balance_list).get(0).findViewById(R.id.card_view));
            SettlePaymentActivity settle = next(main, SettlePaymentActivity.class);
            inPounds(settle);
            save(settle);
            AppHost.waitUntil(() -> shadowOf(settle).peekNextStartedActivity() != null);
            // The save returns to the same main screen rather than a new one.
            assertEquals(main, next(settle, MainActivity.class));
            assertEquals(Arrays.asList("Cid €20.0 Ann"), texts(main, R.id.balance_list));
        } finally {
            Locale.setDefault(device);
        }
    }

    /**
     * Keys act on the first payer row one step after another, each step starting from the previous
     * row text.
     */
    @Test
    public void calculatorKeysGiveTheAmountsTheyShow() throws Exception {
        SplitExpenseActivity payers = fab(mainScreen());
        // Keys, the amount Ann's row shows, and the total (not refreshed while the row holds an operator;
        // null: not checked).
        String[][] steps = {{"12.5", "€12.5", "12.5"}, {"+7.5", "€12.5+7.5", "12.5"}, {"=", "€20.0", "20.0"},
                {"<<<<1", "€1", "1.0"}, {"-5=", "€-4.0", null}, {"+6=", "€2.0", "2.0"}, {"*3+1=", "€7.0", "7.0"},
                {"/2-1=", "€2.5", "2.5"}, {"+*2=", "€2.5", "2.5"},
                {"<<<..5=", "€0.5", "0.5"}, {"<<<10000000=+5=", "€10000005", null}};
        // Worked examples: from 1, "-5=" gives -4.0. From 2.0, "*3+1=" gives 7.0, and from 7.0,
        // "/2-1=" gives 2.5. From 2.5, "<<<" empties the row and "..5=" gives 0.5, since a second
        // point adds nothing.
        for (String[] step : steps) {
            keys(payers, step[0]);
            // The step's keys serve as the failure message, so a failing step names itself.
            assertEquals(step[0], step[1], shown(payers, R.id.payers_list).get("Ann"));
            if (step[2] != null) {
                assertEquals(step[0], step[2], ((TextView) payers.findViewById(R.id.total_amount)).getText().toString());
            }
        }
    }

    /**
     * Saves an expense through ExpenseActivity while amounts pass through a lone point and an
     * over-large share, then edits its comment and checks the card's time.
     */
    @Test
    public void expenseActivitySavesAnExpenseTheActivitiesTabLists() throws Exception {
        MainActivity main = mainScreen();
        // Opened in a decimal-comma locale, the screen reads back the shares it shows.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        ExpenseActivity expense;
        try {
            // The whole open(), including onCreate and its first layout, runs with comma decimals.
            expense = open(ExpenseActivity.class, new Intent(AppHost.context(), ExpenseActivity.class)
                    .putExtra(string(R.string.intent_extra_edit_exp_flag), false));
        } finally {
            Locale.setDefault(device);
        }
        ((EditText) expense.findViewById(R.id.comment)).setText("Lunch");
        EditText paid = expense.findViewById(R.id.payers_list).findViewById(R.id.amount);
        // A lone point is neither empty nor a number. Adding a payer at that moment must not stop
        // the screen.
        paid.setText(".");
        // A second payer, who pays nothing, is added while the first amount is a lone point.
        assertTrue(expense.findViewById(R.id.payers_list).findViewById(R.id.addPayer).performClick());
        // The first row is looked up again after the add, rather than reusing the earlier
        // reference.
        paid = ((ViewGroup) expense.findViewById(R.id.payers_list)).getChildAt(0).findViewById(R.id.amount);
        paid.setText("36");
        // Bob's share is typed: its last digit deleted, a lone point, 12, then more than was paid,
        // which is refused and leaves all three at 12.
        EditText bob = ((ViewGroup) expense.findViewById(R.id.members_list)).getChildAt(1).findViewById(R.id.member_amount);
        // The share field is focused first, as it would be while a user types in it.
        assertTrue(bob.requestFocus());
        // Drops the last character of the current share.
        bob.setText(bob.getText().subSequence(0, bob.length() - 1));
        bob.setText(".");
        bob.setText("12");
        // 50 is more than the 36 paid, so it is refused with a toast. The shares stay at 36 / 3 =
        // 12 each.
        bob.setText("50");
        assertEquals(string(R.string.error_msg_expense_amount_mismatch), ShadowToast.getTextOfLatestToast());
        save(expense);
        // The save starts the main screen later, so the test waits before reading the intent.
        AppHost.waitUntil(() -> shadowOf(expense).peekNextStartedActivity() != null);
        assertEquals(main, next(expense, MainActivity.class));
        assertEquals(map("Lunch", "€36.00"), cards(main));
        assertNow(card(main, "Lunch"));
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        long expId = dao.getExpenseHeader(groupId).get(0).getExp_id();
        // The stored shares are 12 each, matching what the screen showed.
        assertEquals("{Ann=12.0, Bob=12.0, Cid=12.0}", new TreeMap<>(dao.getExpenseMap(expId)).toString());

        // Edited on the same screen, its card still shows the device's clock.
        ExpenseActivity edit = open(ExpenseActivity.class, new Intent(AppHost.context(), ExpenseActivity.class)
                .putExtra(string(R.string.intent_extra_edit_exp_flag), true)
                .putExtra(string(R.string.intent_extra_edit_exp_id), expId));
        ((EditText) edit.findViewById(R.id.comment)).setText("Brunch");
        // Only the comment changes; the card must still show the device's clock time.
        save(edit);
        AppHost.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertNow(card(next(edit, MainActivity.class), "Brunch"));
    }

    /** The main screen, opened as the app opens it for a signed-in user with a selected group. */
    private MainActivity mainScreen() throws InterruptedException {
        // Without flags, open() builds a new MainActivity and records it as the one to return to.
        return open(MainActivity.class, new Intent(AppHost.context(), MainActivity.class));
    }

    /** The main screen's FAB starts a new expense. */
    private SplitExpenseActivity fab(MainActivity main) throws InterruptedException {
        tap(main.findViewById(R.id.fab));
        return next(main, SplitExpenseActivity.class);
    }

    /** The main screen showing its tab: 0 Expenses, 1 Balances. */
    private static MainActivity tab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
        // Lets the pager settle and the tab's list lay out before callers read it.
        idle();
        return main;
    }

    private static String string(int id) {
        return AppHost.context().getString(id);
    }

    /**
     * Starts the activity the intent names over the one on top, as the system does: the covered
     * one is stopped, its window too (so its lists lay out no rows, and take no ads, while
     * hidden); an intent for MainActivity with SINGLE_TOP (and CLEAR_TOP) brings back the
     * MainActivity opened last. MainActivity is returned once its tabs have loaded.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // Extras go through a parcel, as between two activities on a device.
        Parcel parcel = Parcel.obtain();
        // Writes the whole intent, then rewinds the parcel so createFromParcel reads it from the
        // start. The parcel is recycled once the copy exists.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent passed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // top is null only for the first activity a test opens.
        if (top != null) {
            // Stops the covered activity and marks its window stopped, so its hidden lists lay out
            // no rows.
            top.pause().stop();
            WindowManagerGlobal.getInstance().setStoppedState(top.get().getActivityToken(), true);
        }
        // The flag check uses the caller's intent; a parcel copy carries the same flags. This
        // branch needs an earlier MainActivity in lastMain.
        if (type == MainActivity.class && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            // restart() runs onRestart and onStart, newIntent delivers the copy, and resume()
            // brings the old instance back to the front. Its window is then marked visible again.
            lastMain.restart().newIntent(passed).resume();
            WindowManagerGlobal.getInstance().setStoppedState(lastMain.get().getActivityToken(), false);
            top = lastMain;
        } else {
            // setup() runs the full launch sequence through resume and makes the window visible.
            top = Robolectric.buildActivity(type, passed).setup();
            if (type == MainActivity.class) {
                // The cast holds because type was just checked to be MainActivity.
                @SuppressWarnings("unchecked") ActivityController<MainActivity> opened = (ActivityController<MainActivity>) top;
                lastMain = opened;
            }
        }
        // Throws ClassCastException if the activity on top is not the requested type.
        T activity = type.cast(top.get());
        if (activity instanceof MainActivity) {
            // MainActivity hides its progress bar once its tabs have loaded; callers rely on that
            // state.
            AppHost.waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        }
        idle();
        return activity;
    }

    /** Ann pays the amount; the split screen that the expense screen's split button opens. */
    private SplitExpenseActivity shares(SplitExpenseActivity payers, String amount) throws InterruptedException {
        keys(payers, amount);
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        tap(button(create, R.string.lbl_edit_split));
        return next(create, SplitExpenseActivity.class);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns. If nothing was started, intent is
        // null and the next line throws, failing the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Runs the main looper, frames included. */
    private static void idle() {
        // Advances the looper's clock by 500 ms, running delayed tasks and frames due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tap(View view) {
        // performClick is true only when a click listener ran, so a tap on a view that ignores
        // clicks fails here.
        assertTrue(view.performClick());
        idle();
    }

    /** A tick as a finger gives it: the box is pressed while it toggles. */
    private static void tick(View box) {
        // Unlike tap, the click result is not asserted.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        idle();
    }

    /** Picks British Pound on the settle screen and waits for the converted amount. */
    private static void inPounds(SettlePaymentActivity settle) throws InterruptedException {
        Spinner currencies = settle.findViewById(R.id.currencyList);
        // The loop has no break, so the last item containing (GBP) is selected. If none matches,
        // the selection stays as it was.
        for (int i = 0; i < currencies.getCount(); i++) {
            if (currencies.getItemAtPosition(i).toString().contains("(GBP)")) {
                currencies.setSelection(i);
            }
        }
        // The rate arrives after the spinner's listener has run, on a later frame.
        AppHost.waitUntil(() -> {
            idle();
            return ((TextView) settle.findViewById(R.id.payerAmount)).getText().toString().contains("£");
        });
    }

    private static void save(Activity activity) {
        // Clicks the save menu item through the shadow, then idles so the save's first steps run.
        shadowOf(activity).clickMenuItem(R.id.save_expense);
        idle();
    }

    /**
     * Indexed by digit, so KEYS[3] is button_3.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private static void keys(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // A digit maps through key - '0'. Any character not handled above indexes outside KEYS
            // and throws, for example a space gives -16.
            int id = key == '.' ? R.id.button_dot : key == '+' ? R.id.button_plus : key == '-' ? R.id.button_minus
                    : key == '*' ? R.id.button_multiply : key == '/' ? R.id.button_divide
                    : key == '=' ? R.id.button_equal : key == '<' ? R.id.button_delete : KEYS[key - '0'];
            // Clicks are not asserted here. The looper idles once, after the last key.
            activity.findViewById(id).performClick();
        }
        idle();
    }

    private static View row(Activity activity, int list, int position) {
        // Returns null when the row at that position is not laid out.
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    private static View button(Activity activity, int text) {
        // Returns the first TextView in depth-first order whose text equals the resource string;
        // buttons are TextViews too.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(string(text))) {
                return view;
            }
        }
        // The failure message is the text that was not found.
        throw new AssertionError(string(text));
    }

    private static EditText[] editTexts(Activity activity) {
        // Kept in depth-first order, so index 0 is the topmost field in the tree.
        return views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText)
                .toArray(EditText[]::new);
    }

    private static List<View> views(View root) {
        // Preorder: the root first, then each child's subtree in child order.
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** Name and amount of each member row a list shows. */
    private static Map<String, String> shown(Activity activity, int list) {
        // Each pair is a name and amount id from the different row layouts. A row showing both a
        // left and a right half adds two entries.
        int[][] pairs = {{R.id.name, R.id.amount}, {R.id.name2, R.id.amount}, {R.id.leftName, R.id.leftAmount},
                {R.id.rightName, R.id.rightAmount}};
        Map<String, String> rows = new LinkedHashMap<>();
        RecyclerView recycler = activity.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            for (int[] pair : pairs) {
                TextView name = row.findViewById(pair[0]);
                // Hidden names are skipped, so an unused half of a row adds nothing.
                if (name != null && name.getVisibility() == View.VISIBLE) {
                    // A name seen twice keeps only its last amount.
                    rows.put(name.getText().toString(), ((TextView) row.findViewById(pair[1])).getText().toString());
                }
            }
        }
        return rows;
    }

    /** The rows a list of the main screen shows, less its ad rows. */
    private static List<View> rows(Activity main, int list) {
        List<View> rows = new ArrayList<>();
        RecyclerView recycler = main.findViewById(list);
        // getChildCount counts laid-out children only, so rows scrolled out of the window are
        // missing.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // A row holding a TemplateView anywhere inside it is an ad and is left out.
            if (views(recycler.getChildAt(i)).stream().noneMatch(v -> v instanceof TemplateView)) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    /** Comment and amount of each expense card on the Activities tab. */
    private static Map<String, String> cards(Activity main) {
        Map<String, String> cards = new LinkedHashMap<>();
        // Cards are keyed by comment, so two cards with the same comment collapse into one entry.
        for (View card : rows(main, R.id.activity_list)) {
            cards.put(((TextView) card.findViewById(R.id.comment)).getText().toString(),
                    ((TextView) card.findViewById(R.id.amount)).getText().toString());
        }
        return cards;
    }

    /** The card's date is the time it was saved, in the device's zone. */
    private static void assertNow(View card) throws ParseException {
        // Uses the default locale and zone, with the pattern the card shows.
        Date shown = new SimpleDateFormat("dd MMM, yyyy hh:mm a")
                .parse(((TextView) card.findViewById(R.id.date)).getText().toString());
        // The card's time must fall within 120000 ms, two minutes, of now. The parsed date is the
        // failure message.
        assertTrue(shown.toString(), Math.abs(shown.getTime() - System.currentTimeMillis()) < 120000);
    }

    private static View card(Activity main, String comment) {
        for (View card : rows(main, R.id.activity_list)) {
            // Returns the first card with exactly this comment.
            if (((TextView) card.findViewById(R.id.comment)).getText().toString().equals(comment)) {
                return card;
            }
        }
        // The failure message is the comment that no card showed.
        throw new AssertionError(comment);
    }

    /** The texts of each card in a list, joined by spaces. */
    private static List<String> texts(Activity main, int list) {
        List<String> cards = new ArrayList<>();
        for (View row : rows(main, list)) {
            StringBuilder card = new StringBuilder();
            for (View view : views(row)) {
                // isShown needs every ancestor visible. Empty texts are skipped, so no double
                // spaces appear.
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    card.append(card.length() > 0 ? " " : "").append(((TextView) view).getText());
                }
            }
            // Rows with no visible text are left out of the list.
            if (card.length() > 0) {
                cards.add(card.toString());
            }
        }
        return cards;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        // Reads the arguments in key, value pairs. An odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
