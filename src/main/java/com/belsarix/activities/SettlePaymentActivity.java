/*
 * Shows a settlement between a payer and a member and saves it as an expense, either as a new one
 * or by rewriting an existing one. setSettlePaymentModels copies the intent extras into a shared
 * SettleExpenseModel bound to the layout. Choosing a currency fetches exchange rates and converts
 * the amount. In single-currency report mode, getSettleExpenses spreads the amount across the
 * pair's balances held in other currencies. The save menu item validates the amount, then goes
 * through saveExpense or updateExpense down to save or update, which write to the local database,
 * register the expense and sync when online.
 */
package com.belsarix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.adapters.SettleInfoAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.databinding.ActivitySettlePaymentBinding;
import com.belsarix.datasync.SyncManager;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.Member;
import com.belsarix.fragments.SpinnerItemSelectedListener;
import com.belsarix.service.NetworkService;
import com.belsarix.service.ReportService;
import com.belsarix.service.Utils;
import com.belsarix.viewmodel.SettleExpenseModel;
import com.belsarix.viewmodel.SettleInfoModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SettlePaymentActivity extends AppCompatActivity {
    /**
     * Holds payer, member, amount, currency, comment and the payable cap for this screen; amount
     * and hasToPay are strings, and every save path reads its values from here.
     */
    final SettleExpenseModel settleExpenseModel = new SettleExpenseModel();
    /**
     * Cleared and refilled by each breakdown callback, so it holds only the most recent response.
     */
    ArrayList<SettleInfoModel> infoItems = new ArrayList<>();

    /**
     * Local database access used for member colours, currency symbols and every expense read and
     * write below.
     */
    final AppDAO dao = new AppDAOImpl(this);
    /**
     * Decides whether syncContent pushes changes; it is false only when the stored login source
     * equals the offline value.
     */
    private boolean isOnlineMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the content view is set in setSettlePaymentModels; because the layout then
        // draws behind the system bars, setInsets pads the app bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // A missing login source reads as an empty string, which never equals the offline value,
        // so the default is online mode.
        this.isOnlineMode = !preferences.getString(getString(R.string.login_src), "").equals(getString(R.string.login_src_offline));
        // This call sets the content view through data binding, so it must come before the toolbar
        // and progress bar lookups, which would otherwise find nothing.
        setSettlePaymentModels();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View progressBarView = this.findViewById(R.id.progress_bar);
        // Raises the progress bar above its siblings so it stays visible over the form while rates
        // load.
        progressBarView.bringToFront();
        setInsets();
    }

    private void syncContent() {
        if (this.isOnlineMode) {
            SyncManager.sync(getApplicationContext());
        }
    }

    private void setInsets() {
        // Pads only the top of the app bar by the status-bar inset; returning CONSUMED stops the
        // insets from reaching its child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar), (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, barInsets.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Binds the layout, fills the model from the intent extras, and installs the currency listener
     * and, in single-currency mode, an amount watcher that rebuilds the breakdown.
     */
    private void setSettlePaymentModels() {
        ActivitySettlePaymentBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_settle_payment);
        Bundle content = getIntent().getExtras();
        boolean editFlag = content.getBoolean("edit_flag", false);
        final ArrayList<String> currencyList = content.getStringArrayList("currencyList");
        final String sourceCurrency = content.getString("currency");

        // US symbols keep the decimal separator a dot whatever the device locale, so formatted
        // strings such as 12.5 becoming "12.50" parse back with Float.parseFloat.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The amount extra must hold decimal text; Float.valueOf throws on null or unparseable
        // input.
        final float sourceAmount = Float.valueOf(content.getString("amount"));

        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        boolean singleCurrencyFlag = preferences.getBoolean(getString(R.string.report_in_single_currency_flag), false);
        // The group id is stored as an int and widened here; it is -1 when no group is selected.
        long groupId = preferences.getInt(getString(R.string.selected_group), -1);

        // Keyed by member name; the colour lookups below need both the payer and the member to be
        // in this group, otherwise get returns null and getColor throws.
        HashMap<String, Member> memberNameIdMap = this.dao.getMembersMap(groupId);

        String payerName = content.getString("payer");
        String memberName = content.getString("member");
        this.settleExpenseModel.setPayer(payerName);
        this.settleExpenseModel.setAmount(content.getString("amount"));
        this.settleExpenseModel.setMember(memberName);
        this.settleExpenseModel.setSymbol(content.getString("symbol"));
        this.settleExpenseModel.setCurrency(content.getString("currency"));
        // hasToPay is the cap that isValidSave checks the amount against, so it starts at the full
        // passed amount.
        this.settleExpenseModel.setHasToPay(decimalFormat.format(sourceAmount));
        this.settleExpenseModel.setCurrencyList(currencyList);
        // An edited settlement keeps its comment. A new one is named "Settlement".
        this.settleExpenseModel.setComment(content.getString("comment", "Settlement"));
        this.settleExpenseModel.setEdit(editFlag);
        this.settleExpenseModel.setPayerColor(memberNameIdMap.get(payerName).getColor());
        this.settleExpenseModel.setMemberColor(memberNameIdMap.get(memberName).getColor());

        this.settleExpenseModel.setItemSelectedListener(new SpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(String settleItem) {
                // Takes the text between the first parentheses; for example, "Euro (EUR)" gives
                // "EUR". An item with no parentheses makes substring throw.
                final String destinationCurrency = settleItem.substring(settleItem.indexOf("(") + 1, settleItem.indexOf(")"));
                NetworkService networkService = new NetworkService(getApplicationContext());
                // When offline, only a toast appears and the model keeps its current currency and
                // amount.
                if (networkService.isNetworkAvailable()) {
                    UserDAO userDAO = new UserDAOImpl();
                    Set<String> currencies = new HashSet<>();
                    // Only the original currency from the extras is requested, so each conversion
                    // starts from the passed amount rather than from an earlier converted and
                    // rounded value.
                    currencies.add(sourceCurrency);
                    // Shown before the request; both callbacks hide it again.
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    userDAO.getExchangeRates(getApplicationContext(), destinationCurrency, currencies, new ExchangeRateRequestAdapter() {
                        @Override
                        public void onResponse(HashMap<String, Float> exchangeRates) {
                            String symbol = dao.getSymbol(destinationCurrency);
                            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                            long groupId = preferences.getInt(getString(R.string.selected_group), -1);
                            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            // Rounds the converted value to two decimals by formatting it and
                            // parsing it back; for example, 20 at a rate of 0.9 gives "18.00" and
                            // then 18.0.
                            float srcCurrencyAmount = Float.parseFloat(decimalFormat.format(sourceAmount * exchangeRates.get(sourceCurrency)));

                            settleExpenseModel.setSymbol(symbol);
                            settleExpenseModel.setCurrency(destinationCurrency);
                            settleExpenseModel.setAmount(String.valueOf(srcCurrencyAmount));
                            // Amount and cap both take the converted value, so validation follows
                            // the new currency; String.valueOf prints 18.0, not 18.00.
                            settleExpenseModel.setHasToPay(String.valueOf(srcCurrencyAmount));
                            // The model is set on the binding again so the layout shows the new
                            // symbol, currency and amount.
                            binding.setSettleExpenseModel(settleExpenseModel);
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            // Rebuilds the breakdown in the new currency; the group id is read
                            // again from preferences because this runs later on a callback.
                            getSettleExpenses(groupId, new SettleInfoAdapter() {
                                @Override
                                public void onResponse(ArrayList<SettleInfoModel> response) {
                                    infoItems.clear();
                                    infoItems.addAll(response);
                                }

                                @Override
                                public void onError(String errorResponse) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onError(String errorResponse) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The amount watcher is added only in single-currency mode; each edit rebuilds the
        // breakdown using the amount as it stands in the model.
        if (singleCurrencyFlag) {
            binding.amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                    long groupId = preferences.getInt(getString(R.string.selected_group), -1);
                    getSettleExpenses(groupId, new SettleInfoAdapter() {
                        @Override
                        public void onResponse(ArrayList<SettleInfoModel> response) {
                            infoItems.clear();
                            infoItems.addAll(response);
                        }

                        @Override
                        public void onError(String errorResponse) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        // The binding is set once all model fields and listeners are in place.
        binding.setSettleExpenseModel(settleExpenseModel);
    }

    /**
     * Prepares the vertical breakdown list, shows its card and the message naming the current
     * currency, then loads the rows; it does nothing unless single-currency reporting is on.
     */
    private void setSettleInfoModel() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        boolean singleCurrencyFlag = preferences.getBoolean(getString(R.string.report_in_single_currency_flag), false);
        if (singleCurrencyFlag) {
            long groupId = preferences.getInt(getString(R.string.selected_group), -1);
            RecyclerView balanceSummary = findViewById(R.id.balance_summary);
            TextView infoTextView = findViewById(R.id.textview5);
            infoTextView.setText(getString(R.string.settle_exp_msg3, settleExpenseModel.getCurrency()));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            balanceSummary.setLayoutManager(linearLayoutManager);
            balanceSummary.setItemAnimator(new DefaultItemAnimator());
            if (singleCurrencyFlag) {
                findViewById(R.id.balance_summary_card).setVisibility(View.VISIBLE);
                getSettleExpenses(groupId, new SettleInfoAdapter() {
                    @Override
                    public void onResponse(ArrayList<SettleInfoModel> response) {
                        infoItems.clear();
                        infoItems.addAll(response);
                    }

                    @Override
                    public void onError(String errorResponse) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settle_expense, menu);
        // Returning true makes the inflated save item appear.
        return true;
    }

    /**
     * Rewrites an existing expense as one settlement between the payer and the member; both maps
     * carry the same amount, one keyed by member name and one by payer name.
     */
    private void update(long expenseId, long groupId, String loggedInId, float singleCurrencyAmount, String expenseCurrency) {
        HashMap<String, Float> memberAmountMap = new HashMap<>();
        HashMap<String, Float> payerAmountMap = new HashMap<>();
        memberAmountMap.put(settleExpenseModel.getMember(), singleCurrencyAmount);
        payerAmountMap.put(settleExpenseModel.getPayer(), singleCurrencyAmount);
        // Uses local time with an English locale; the header update and the registration share
        // this one timestamp.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

        dao.updateExpenseHeader(expenseId, expenseCurrency, settleExpenseModel.getComment(), timestamp, false);
        long groupCloudId = dao.getCloudId((int) groupId);

        dao.updatePayerList(expenseId, memberAmountMap);
        dao.updateExpenseDetail(expenseId, payerAmountMap);

        // The header is read again after updating so the registration carries the new currency and
        // comment.
        ExpenseHeader expHeader = this.dao.getExpenseHeaderByExpId(expenseId);
        // update passes true in the last argument where save passes false.
        this.dao.registerNewExpense(
                groupCloudId, (int) groupId, expHeader, memberAmountMap, payerAmountMap, timestamp, loggedInId, 1, true);
        syncContent();
    }

    /**
     * Writes the edit directly when the stored expense currency matches the chosen one; otherwise
     * it first converts the amount into the expense currency.
     */
    private void updateExpense(long expenseId) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        long groupId = preferences.getInt(getString(R.string.selected_group), -1);
        String loggedInId = preferences.getString(getResources().getString(R.string.logged_in_id), null);

        ExpenseHeader expHeader = this.dao.getExpenseHeaderByExpId(expenseId);
        String expenseCurrency = expHeader.getCurrency();

        // For example, an expense stored in EUR edited to 10 USD is saved as 10 times the rate for
        // USD against EUR.
        if (expenseCurrency.equals(this.settleExpenseModel.getCurrency())) {
            update(expenseId, groupId, loggedInId, Float.parseFloat(this.settleExpenseModel.getAmount()), this.settleExpenseModel.getCurrency());
            // The screen returns to the main screen only after writing; on a rate error it stays
            // here and nothing is written.
            goToMainActivity();
        } else {
            UserDAO userDAO = new UserDAOImpl();
            Set<String> currencies = new HashSet<>();
            currencies.add(this.settleExpenseModel.getCurrency());
            userDAO.getExchangeRates(getApplicationContext(), expenseCurrency, currencies, new ExchangeRateRequestAdapter() {
                @Override
                public void onResponse(HashMap<String, Float> exchangeRates) {
                    float srcCurrencyAmount = Float.parseFloat(settleExpenseModel.getAmount()) * exchangeRates.get(settleExpenseModel.getCurrency());
                    update(expenseId, groupId, loggedInId, srcCurrencyAmount, expenseCurrency);
                    goToMainActivity();
                }

                @Override
                public void onError(String errorResponse) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * An empty amount gives the first error, and an amount above the cap gives the second; an
     * amount equal to the cap is accepted. For example, with a cap of "18.00", 18.5 is rejected.
     * Non-numeric text makes parseFloat throw.
     */
    private boolean isValidSave() {
        boolean validData = true;
        if (this.settleExpenseModel.getAmount().length() == 0) {
            Toast.makeText(this, R.string.settle_exp_err1, Toast.LENGTH_SHORT).show();
            validData = false;
        } else if (Float.parseFloat(this.settleExpenseModel.getAmount()) > Float.parseFloat(this.settleExpenseModel.getHasToPay())) {
            Toast.makeText(this, R.string.settle_exp_err2, Toast.LENGTH_SHORT).show();
            validData = false;
        }
        return validData;
    }


    /**
     * Fills in the payer and detail rows for a header that already exists, stamped in UTC database
     * format, then registers the expense and syncs.
     */
    private void save(long groupId, long expId, String loggedInId, float singleCurrencyAmount) {
        String timestamp = Utils.getDateTimeString(new Date(), Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);
        long groupCloudId = this.dao.getCloudId((int) groupId);
        HashMap<String, Float> memberAmountMap = new HashMap<>();
        HashMap<String, Float> payerAmountMap = new HashMap<>();
        memberAmountMap.put(this.settleExpenseModel.getMember(), singleCurrencyAmount);
        payerAmountMap.put(this.settleExpenseModel.getPayer(), singleCurrencyAmount);

        this.dao.updatePayerList(expId, memberAmountMap);
        this.dao.updateExpenseDetail(expId, payerAmountMap);

        ExpenseHeader expHeader = this.dao.getExpenseHeaderByExpId(expId);
        this.dao.registerNewExpense(groupCloudId, (int) groupId, expHeader,
                memberAmountMap, payerAmountMap, timestamp, loggedInId, 1, false);
        syncContent();
    }

    /**
     * Spreads the model amount over the balances between this member and payer, which may be held
     * in several currencies, using rates based on the model currency. Rows reach the adapter
     * asynchronously. If no balance matches, no request is made and the adapter is never called.
     */
    private void getSettleExpenses(final long groupId, SettleInfoAdapter settleInfoAdapter) {
        UserDAO userDAO = new UserDAOImpl();
        ReportService reportService = new ReportService();
        ArrayList<Balance> balances = reportService.getBalances(this, groupId);
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Rows match when the row's member name equals this screen's member and its payer name
        // equals this screen's payer.
        final String payer = this.settleExpenseModel.getPayer();
        final String member = this.settleExpenseModel.getMember();
        final String currency = this.settleExpenseModel.getCurrency();
        Set<String> currencies = new HashSet<>();
        // An empty amount field counts as zero instead of failing to parse.
        float settledAmount = Float.parseFloat(this.settleExpenseModel.getAmount().length() == 0 ? "0.0" : this.settleExpenseModel.getAmount());
        // The remaining amount lives in this map because the anonymous callback can only capture
        // effectively final locals, and the remainder must change row by row.
        HashMap<String, Float> infoMap = new HashMap<>();
        infoMap.put("amount", settledAmount);
        for (Balance balance : balances) {
            if (balance.getMemberName().equals(member) && balance.getPayerName().equals(payer)) {
                String sourceCurrency = balance.getCurrency();
                // A negative amount adds no currency, so no request is made.
                if (settledAmount >= 0) {
                    currencies.add(sourceCurrency);
                }
            }
        }
        if (currencies.size() > 0) {
            userDAO.getExchangeRates(this, currency, currencies, new ExchangeRateRequestAdapter() {
                @Override
                public void onResponse(HashMap<String, Float> exchangeRates) {
                    ArrayList<SettleInfoModel> response = new ArrayList<>();
                    // Matching balances use up the remainder greedily, in the order getBalances
                    // returns them.
                    for (Balance balance : balances) {
                        SettleInfoModel settleInfoModel = new SettleInfoModel();
                        if (balance.getMemberName().equals(member) && balance.getPayerName().equals(payer)) {
                            String sourceCurrency = balance.getCurrency();
                            // The balance is expressed in the model currency: amount in the source
                            // currency times the rate.
                            float targetAmount = balance.getAmount() * exchangeRates.get(sourceCurrency);
                            float settledAmount = infoMap.get("amount");
                            // The remainder covers the whole balance, so the balance is settled in
                            // full; for example, 50 left against 20 EUR at 1.1 (22) leaves 28.
                            if ((settledAmount - targetAmount) >= 0) {
                                settleInfoModel.setSourceCurrency(sourceCurrency);
                                settleInfoModel.setTargetCurrency(currency);
                                settleInfoModel.setHasToPay(decimalFormat.format(balance.getAmount()));
                                settleInfoModel.setSettledAmount(decimalFormat.format(balance.getAmount()));
                                settleInfoModel.setTargetAmount(decimalFormat.format(targetAmount));
                                settledAmount = settledAmount - targetAmount;
                                infoMap.put("amount", settledAmount);
                            } else {
                                // Partial cover: the remainder is converted back into the source
                                // currency; for example, 28 left against 40 GBP at 1.25 (50)
                                // settles 22.40 GBP.
                                float srcCurrencyAmount = settledAmount / exchangeRates.get(sourceCurrency);
                                settleInfoModel.setSourceCurrency(sourceCurrency);
                                settleInfoModel.setTargetCurrency(currency);
                                settleInfoModel.setHasToPay(decimalFormat.format(balance.getAmount()));
                                settleInfoModel.setSettledAmount(decimalFormat.format(srcCurrencyAmount));
                                settleInfoModel.setTargetAmount(decimalFormat.format(settledAmount));
                                settledAmount = settledAmount - targetAmount;
                                // The clamp at zero makes every later row report a settled amount
                                // of zero rather than a negative one.
                                infoMap.put("amount", Math.max(settledAmount, 0));

                            }
                            response.add(settleInfoModel);
                        }
                    }
                    settleInfoAdapter.onResponse(response);
                }

                @Override
                public void onError(String errorResponse) {
                    // The error text is replaced with a fixed string; callers ignore it and show
                    // the offline toast.
                    settleInfoAdapter.onError("error");
                }
            });
        }
    }

    /**
     * Creates one header per breakdown row, in that row's source currency and for its settled
     * amount, and returns to the main screen only if at least one row was saved.
     */
    private void saveSingleCurrencyExpense(final long groupId, final String loggedInId) {
        final String comment = this.settleExpenseModel.getComment();
        // All headers created in one save share this timestamp.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        getSettleExpenses(groupId, new SettleInfoAdapter() {
            @Override
            public void onResponse(ArrayList<SettleInfoModel> response) {
                boolean hasEntries = false;

                for (SettleInfoModel settleInfoModel : response) {
                    float singleCurrencyAmount = Float.parseFloat(settleInfoModel.getSettledAmount());
                    String sourceCurrency = settleInfoModel.getSourceCurrency();
                    // The new header's id is the one that save fills with payer and detail rows.
                    long expId = dao.createExpenseHeader(groupId, sourceCurrency, comment, 1, timestamp);
                    save(groupId, expId, loggedInId, singleCurrencyAmount);
                    hasEntries = true;
                }
                if (hasEntries) {
                    goToMainActivity();
                }
            }

            @Override
            public void onError(String errorResponse) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_network_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The expense is stored in the settlement's current currency before the rate request is made.
     * The screen returns to the main screen when that request ends, whether it succeeds or fails,
     * since the expense is already saved.
     */
    private void saveDefaultCurrencyExpense(final long groupId, final String loggedInId, final String defaultCurrency) {
        Bundle content = getIntent().getExtras();
        String timestamp = Utils.getDateTimeString(new Date(), Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);
        content.getString("currency");
        // The header takes the currency selected on screen, which may differ from the default
        // currency passed in.
        long expId = this.dao.createExpenseHeader(groupId, this.settleExpenseModel.getCurrency(), this.settleExpenseModel.getComment(), 1, timestamp);
        // isValidSave has already ensured this is non-empty and within the cap.
        final float singleCurrencyAmount = Float.valueOf(this.settleExpenseModel.getAmount());

        UserDAO userDAO = new UserDAOImpl();
        Set<String> currencies = new HashSet<String>();
        currencies.add(this.settleExpenseModel.getCurrency());
        save(groupId, expId, loggedInId, singleCurrencyAmount);
        userDAO.getExchangeRates(getApplicationContext(), defaultCurrency, currencies, new ExchangeRateRequestAdapter() {
            @Override
            public void onResponse(HashMap<String, Float> exchangeRates) {
                goToMainActivity();
            }

            @Override
            public void onError(String errorResponse) {
                goToMainActivity();
            }
        });
    }


    /**
     * In single-currency mode the report currency from preferences is used; otherwise the group's
     * default currency is. Both go to the same save path.
     */
    private void saveExpense() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        boolean singleCurrencyFlag = preferences.getBoolean(getString(R.string.report_in_single_currency_flag), false);
        long groupId = preferences.getInt(getString(R.string.selected_group), -1);
        // This is null when no logged-in id is stored; it is passed on to the registration as it
        // is.
        String loggedInId = preferences.getString(getResources().getString(R.string.logged_in_id), null);
        if (singleCurrencyFlag) {
            String defaultCurrency = preferences.getString(getString(R.string.report_single_currency_value), null);
            saveDefaultCurrencyExpense(groupId, loggedInId, defaultCurrency);
        } else {
            String defaultCurrency = this.dao.getDefaultCurrency(groupId);
            saveDefaultCurrencyExpense(groupId, loggedInId, defaultCurrency);
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Back to the main screen below, closing this one, so a second save cannot repeat it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The toast is raised after the navigation request, using this screen's context.
        Toast.makeText(this, R.string.msg_expense_settled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Bundle content = getIntent().getExtras();
        // The edit flag chooses between rewriting the expense passed in and creating a new one;
        // both paths validate first.
        boolean editFlag = content.getBoolean("edit_flag", false);
        if (id == R.id.save_expense) {
            if (!editFlag) {
                if (isValidSave()) {
                    saveExpense();
                }
            } else {
                // The id comes from the exp_id extra; Bundle.getLong gives 0 when it is missing.
                long expenseId = content.getLong("exp_id");
                if (isValidSave()) {
                    updateExpense(expenseId);
                }
            }

        }
        // Every item, save included, is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
