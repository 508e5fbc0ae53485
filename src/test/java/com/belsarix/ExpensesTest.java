package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.activities.CreateExpenseActivity;
import com.belsarix.activities.ExpenseActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.activities.SettlePaymentActivity;
import com.belsarix.activities.SplitExpenseActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.fragments.ActivitiesFragment;
import com.belsarix.fragments.BalancesFragment;
import com.belsarix.server.ReplacementServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** Issue 7: expenses and settlements added, edited and deleted through their screens (jobs 12, 13, 16, 26). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExpensesTest {
    private ReplacementServer server;
    private long groupId;
    private TimeZone zone;

    /** The Activities or Balances tab, each in a plain host with the main screen's progress bar and FAB. */
    public static class TabHost extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            Fragment tab = getIntent().getBooleanExtra("balances", false)
                    ? BalancesFragment.newInstance(2) : ActivitiesFragment.newInstance(1);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        }
    }

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        AppHost.start();
        server = ReplacementServer.start(8765);
        AppHost.signedIn("ann@example.com", "Ann");
        groupId = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void newExpensesAreSavedAndListed() {
        // Ann and Bob pay 30 and 15 in pounds, shared equally.
        SplitExpenseActivity payers = newExpense();
        keys(payers, "30");
        tap(row(payers, R.id.payers_list, 1));
        keys(payers, "15");
        tap(payers.findViewById(R.id.editCurrency));
        Dialog currencies = ShadowDialog.getLatestDialog();
        ((EditText) currencies.findViewById(R.id.search_bar)).setText("GBP");
        idle();
        tap(((RecyclerView) currencies.findViewById(R.id.currency_list)).getChildAt(0));
        assertEquals("GBP", ((TextView) payers.findViewById(R.id.editCurrency)).getText().toString());
        assertEquals("45.0", ((TextView) payers.findViewById(R.id.total_amount)).getText().toString());
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        assertEquals(map("Ann", "£30.0", "Bob", "£15.0"), shown(create, R.id.payers_list));
        assertEquals(map("Ann", "£15.00", "Bob", "£15.00", "Cid", "£15.00"), shown(create, R.id.membersListView));
        editTexts(create)[0].setText("Dinner");
        tap(create.findViewById(R.id.creation_date_field));
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        date.updateDate(2024, 0, 15);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        time.updateTime(19, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("15 Jan 2024 07:30 PM", ((TextView) create.findViewById(R.id.creation_date_field)).getText().toString());
        save(create);
        next(create, MainActivity.class);

        // Ann pays 60 euros; Ann's share is 40, Cid is left out, so Bob's is the other 20.
        payers = newExpense();
        keys(payers, "60");
        tap(payers.findViewById(R.id.next_button));
        create = next(payers, CreateExpenseActivity.class);
        tap(button(create, R.string.lbl_edit_split));
        SplitExpenseActivity shares = next(create, SplitExpenseActivity.class);
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        keys(shares, "40");
        assertEquals(map("Ann", "€40", "Bob", "€20.00", "Cid", "€0.00"), shown(shares, R.id.membersList));
        tap(shares.findViewById(R.id.next_button));
        create = next(shares, CreateExpenseActivity.class);
        editTexts(create)[0].setText("Museum");
        save(create);
        next(create, MainActivity.class);

        Activity tab = tab(false);
        assertEquals(map("Museum", "€60.00", "Dinner", "£45.00"), cards(tab));
        assertEquals("15 Jan, 2024 07:30 PM", ((TextView) card(tab, "Dinner").findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void zeroPayersAndUnbalancedSharesAreRefused() {
        SplitExpenseActivity payers = newExpense();
        tap(payers.findViewById(R.id.next_button));
        assertEquals(AppHost.context().getString(R.string.expense_zero_payers_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payers).getNextStartedActivity());

        keys(payers, "60");
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        tap(button(create, R.string.lbl_edit_split));
        SplitExpenseActivity shares = next(create, SplitExpenseActivity.class);
        keys(shares, "70");
        tap(shares.findViewById(R.id.next_button));
        assertEquals(AppHost.context().getString(R.string.expense_member_balance_error, "70.0", "60.0"),
                ShadowToast.getTextOfLatestToast());
        tick(row(shares, R.id.membersList, 1).findViewById(R.id.selected));
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        tap(row(shares, R.id.membersList, 0));
        keys(shares, "10");
        tap(shares.findViewById(R.id.next_button));
        assertEquals(AppHost.context().getString(R.string.expense_member_balance_error2, "10.0", "60.0"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shares).getNextStartedActivity());
    }

    @Test
    public void anExpenseIsEditedAndDeletedFromItsCard() throws Exception {
        // Ann pays 90 for Ann and Bob.
        SplitExpenseActivity payers = newExpense();
        keys(payers, "90");
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        tap(button(create, R.string.lbl_edit_split));
        SplitExpenseActivity shares = next(create, SplitExpenseActivity.class);
        tick(row(shares, R.id.membersList, 2).findViewById(R.id.selected));
        tap(shares.findViewById(R.id.next_button));
        create = next(shares, CreateExpenseActivity.class);
        editTexts(create)[0].setText("Taxi");
        save(create);
        next(create, MainActivity.class);

        // Bob paid 30 more, in pounds; Ann's share becomes 80.
        Activity tab = tab(false);
        tap(card(tab, "Taxi").findViewById(R.id.edit));
        CreateExpenseActivity edit = next(tab, CreateExpenseActivity.class);
        assertEquals(string(R.string.edit_expense_title), edit.getSupportActionBar().getTitle());
        assertEquals(map("Ann", "€45.0", "Bob", "€45.0", "Cid", "€0.00"), shown(edit, R.id.membersListView));
        tap(button(edit, R.string.lbl_edit_payers));
        payers = next(edit, SplitExpenseActivity.class);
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
        keys(shares, "80");
        tap(shares.findViewById(R.id.next_button));
        edit = next(shares, CreateExpenseActivity.class);
        save(edit);
        next(edit, MainActivity.class);
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        long expId = dao.getExpenseHeader(groupId).get(0).getExp_id();
        assertEquals("{Ann=90.0, Bob=30.0}", new TreeMap<>(dao.getPayersMap(expId)).toString());
        assertEquals("{Ann=80.0, Bob=40.0}", new TreeMap<>(dao.getExpenseMap(expId)).toString());

        Activity list = tab(false);
        assertEquals(map("Taxi", "£120.00"), cards(list));
        tap(card(list, "Taxi").findViewById(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.msg_exp_del), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.isExpenseEmpty(groupId));
        // The removed card fades out.
        AppHost.waitUntil(() -> {
            idle();
            return cards(list).isEmpty();
        });
    }

    @Test
    public void aSettlementIsRecordedFromABalanceAndEditedFromItsCard() throws Exception {
        // Ann pays 60 for all three: Bob and Cid owe her 20 each.
        SplitExpenseActivity payers = newExpense();
        keys(payers, "60");
        tap(payers.findViewById(R.id.next_button));
        CreateExpenseActivity create = next(payers, CreateExpenseActivity.class);
        save(create);
        next(create, MainActivity.class);
        Activity balances = tab(true);
        assertEquals(Arrays.asList("Bob €20.0 Ann", "Cid €20.0 Ann"), texts(balances, R.id.balance_list));

        // Bob pays his whole debt.
        tap(((RecyclerView) balances.findViewById(R.id.balance_list)).getChildAt(0).findViewById(R.id.card_view));
        SettlePaymentActivity settle = next(balances, SettlePaymentActivity.class);
        assertEquals("20.0", ((EditText) settle.findViewById(R.id.amount)).getText().toString());
        save(settle);
        AppHost.waitUntil(() -> shadowOf(settle).peekNextStartedActivity() != null);
        next(settle, MainActivity.class);
        assertEquals(Arrays.asList("Cid €20.0 Ann"), texts(tab(true), R.id.balance_list));

        // The settlement is lowered to half from its card.
        Activity activities = tab(false);
        View card = card(activities, "Settlement");
        assertNow(card);
        tap(card.findViewById(R.id.edit));
        SettlePaymentActivity edit = next(activities, SettlePaymentActivity.class);
        ((EditText) edit.findViewById(R.id.amount)).setText("10");
        save(edit);
        next(edit, MainActivity.class);
        assertEquals(Arrays.asList("Bob €10.0 Ann", "Cid €20.0 Ann"), texts(tab(true), R.id.balance_list));
        // What the sync sends the group: the edit keeps the settlement's type, and the settlement's
        // creation time is written as its card reads it (the group has no cloud id yet, so the rows wait).
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        Cursor register = dao.getChangeRegister();
        register.moveToLast();
        ExpenseRegister update = new Gson().fromJson(register.getString(2), ExpenseRegister.class);
        assertEquals("U", register.getString(1));
        assertEquals(1, update.getType());
        register.moveToPrevious();
        assertEquals(dao.getExpenseHeaderByExpId(update.getExp_id()).getCreation_date().substring(0, 13),
                new Gson().fromJson(register.getString(2), ExpenseRegister.class).getCreate_date().substring(0, 13));
        register.close();
    }

    @Test
    public void calculatorKeysGiveTheAmountsTheyShow() {
        SplitExpenseActivity payers = newExpense();
        // Keys, the amount Ann's row shows, and the total (not refreshed while the row holds an operator).
        String[][] steps = {{"12.5", "€12.5", "12.5"}, {"+7.5", "€12.5+7.5", "12.5"}, {"=", "€20.0", "20.0"},
                {"<<<<1", "€1", "1.0"}, {"-5=", "€-4.0", null}, {"+6=", "€2.0", "2.0"}, {"*3+1=", "€7.0", "7.0"},
                {"/2-1=", "€2.5", "2.5"}};
        for (String[] step : steps) {
            keys(payers, step[0]);
            assertEquals(step[0], step[1], shown(payers, R.id.payers_list).get("Ann"));
            if (step[2] != null) {
                assertEquals(step[0], step[2], ((TextView) payers.findViewById(R.id.total_amount)).getText().toString());
            }
        }
    }

    @Test
    public void expenseActivitySavesAnExpenseTheActivitiesTabLists() throws Exception {
        ExpenseActivity expense = open(ExpenseActivity.class, new Intent(AppHost.context(), ExpenseActivity.class)
                .putExtra(string(R.string.intent_extra_edit_exp_flag), false));
        ((EditText) expense.findViewById(R.id.comment)).setText("Lunch");
        ((EditText) expense.findViewById(R.id.payers_list).findViewById(R.id.amount)).setText("36");
        save(expense);
        AppHost.waitUntil(() -> shadowOf(expense).peekNextStartedActivity() != null);
        next(expense, MainActivity.class);
        Activity tab = tab(false);
        assertEquals(map("Lunch", "€36.00"), cards(tab));
        assertNow(card(tab, "Lunch"));
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        long expId = dao.getExpenseHeader(groupId).get(0).getExp_id();
        assertEquals("{Ann=12.0, Bob=12.0, Cid=12.0}", new TreeMap<>(dao.getExpenseMap(expId)).toString());
    }

    private SplitExpenseActivity newExpense() {
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        Intent intent = new Intent(AppHost.context(), SplitExpenseActivity.class)
                .putExtra(string(R.string.intent_extra_split_expense_type), string(R.string.intent_extra_new_payers_split))
                .putExtra(string(R.string.intent_extra_payers_list),
                        dao.getNewMembersModelList(groupId, dao.getSymbol(dao.getDefaultCurrency(groupId))))
                .putExtra(string(R.string.intent_extra_edit_exp_flag), false);
        return open(SplitExpenseActivity.class, intent);
    }

    private static String string(int id) {
        return AppHost.context().getString(id);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Extras go through a parcel, as between two activities on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        idle();
        return activity;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static Activity tab(boolean balances) {
        Activity host = Robolectric.buildActivity(TabHost.class,
                new Intent(AppHost.context(), TabHost.class).putExtra("balances", balances)).setup().get();
        idle();
        return host;
    }

    /** Runs the main looper, frames included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** A tick as a finger gives it: the box is pressed while it toggles. */
    private static void tick(View box) {
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        idle();
    }

    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.save_expense);
        idle();
    }

    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private static void keys(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            int id = key == '.' ? R.id.button_dot : key == '+' ? R.id.button_plus : key == '-' ? R.id.button_minus
                    : key == '*' ? R.id.button_multiply : key == '/' ? R.id.button_divide
                    : key == '=' ? R.id.button_equal : key == '<' ? R.id.button_delete : KEYS[key - '0'];
            activity.findViewById(id).performClick();
        }
        idle();
    }

    private static View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    private static View button(Activity activity, int text) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(string(text))) {
                return view;
            }
        }
        throw new AssertionError(string(text));
    }

    private static EditText[] editTexts(Activity activity) {
        return views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText)
                .toArray(EditText[]::new);
    }

    private static List<View> views(View root) {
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
        int[][] pairs = {{R.id.name, R.id.amount}, {R.id.name2, R.id.amount}, {R.id.leftName, R.id.leftAmount},
                {R.id.rightName, R.id.rightAmount}};
        Map<String, String> rows = new LinkedHashMap<>();
        RecyclerView recycler = activity.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            for (int[] pair : pairs) {
                TextView name = row.findViewById(pair[0]);
                if (name != null && name.getVisibility() == View.VISIBLE) {
                    rows.put(name.getText().toString(), ((TextView) row.findViewById(pair[1])).getText().toString());
                }
            }
        }
        return rows;
    }

    /** Comment and amount of each expense card on the Activities tab. */
    private static Map<String, String> cards(Activity host) {
        Map<String, String> cards = new LinkedHashMap<>();
        RecyclerView list = host.findViewById(R.id.activity_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView comment = list.getChildAt(i).findViewById(R.id.comment);
            if (comment != null) {
                cards.put(comment.getText().toString(),
                        ((TextView) list.getChildAt(i).findViewById(R.id.amount)).getText().toString());
            }
        }
        return cards;
    }

    /** The card's date is the time it was saved, in the device's zone. */
    private static void assertNow(View card) throws ParseException {
        Date shown = new SimpleDateFormat("dd MMM, yyyy hh:mm a")
                .parse(((TextView) card.findViewById(R.id.date)).getText().toString());
        assertTrue(shown.toString(), Math.abs(shown.getTime() - System.currentTimeMillis()) < 120000);
    }

    private static View card(Activity host, String comment) {
        RecyclerView list = host.findViewById(R.id.activity_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.comment);
            if (text != null && text.getText().toString().equals(comment)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(comment);
    }

    /** The texts of each card in a list, joined by spaces. */
    private static List<String> texts(Activity host, int list) {
        List<String> cards = new ArrayList<>();
        RecyclerView recycler = host.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            StringBuilder card = new StringBuilder();
            for (View view : views(recycler.getChildAt(i))) {
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    card.append(card.length() > 0 ? " " : "").append(((TextView) view).getText());
                }
            }
            if (card.length() > 0) {
                cards.add(card.toString());
            }
        }
        return cards;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
