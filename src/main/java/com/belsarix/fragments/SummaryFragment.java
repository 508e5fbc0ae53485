/*
 * Shows, for the group picked in shared preferences, what each member paid and their net balance,
 * all converted into one report currency. onCreateView reads the group, builds the adapter and a
 * receiver for the refresh broadcast, then calls setPayers, and each refresh broadcast repeats
 * that call. setPayers runs UpdateRecyclerViewTask on the calling thread. Its process step checks
 * for expenses, picks the target currency, fetches exchange rates and refills payerArrayList. Its
 * onPostExecute step then toggles views, installs a fresh adapter over that list and writes the
 * total. payerArrayList and bgRespMap are fields that each run mutates in place.
 */
package com.belsarix.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.PayersSummaryRecyclerAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Balance;
import com.belsarix.dto.Member;
import com.belsarix.dto.Payer;
import com.belsarix.dto.PayerSummary;
import com.belsarix.service.ReportService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class SummaryFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    BroadcastReceiver broadcastReceiver;
    PayersSummaryRecyclerAdapter adapter;
    /**
     * Rows handed to every adapter this fragment builds; the populate methods and process change
     * this object in place and never assign a new list.
     */
    ArrayList<Payer> payerArrayList = new ArrayList<>();
    /**
     * Holds a copy of the flags returned by the latest process call, written in onPostExecute.
     */
    HashMap<String, Boolean> bgRespMap = new HashMap<>();

    /**
     * Looked up in the host activity's layout, not the fragment's, and hidden at the end of every
     * run.
     */
    ConstraintLayout progressBar;

    /**
     * Keeps the section number in the arguments bundle, so it is restored when the system
     * recreates the fragment.
     */
    public static SummaryFragment newInstance(int sectionNumber) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends rows per currency without clearing the list. Each payer summary becomes a row with
     * its paid amount, and each member with no summary in a given group currency gets a
     * zero-amount row. Both kinds carry a net balance built from the balances in that currency.
     */
    private void populatePayers(long selectedGroup, ArrayList<PayerSummary> payerSummaries, ArrayList<Balance> balances, ArrayList<Member> members) {
        float balAdjustment;

        AppDAO appDAO = new AppDAOImpl(getContext());
        // Locale.US forces '.' as the decimal separator, so Float.parseFloat can read the
        // formatted text back; a comma separator would make the parse throw.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        for (PayerSummary payerSummary : payerSummaries) {
            Payer payer = new Payer();
            String symbol = appDAO.getSymbol(payerSummary.getCurrency());

            balAdjustment = 0;
            payer.setPayerName(payerSummary.getPayerName());
            // Rounds to two decimals by formatting and reparsing, e.g. 3.14159 becomes "3.14" and
            // then 3.14f.
            payer.setAmount(Float.parseFloat(decimalFormat.format(payerSummary.getAmount())));
            payer.setSymbol(symbol);

            // Net balance: subtract each balance where this person is the payer and add each where
            // they are the member. E.g. A paid 10 for B, so A gets -10 and B gets +10.
            for (Balance balance : balances) {
                if (balance.getPayerName().equals(payerSummary.getPayerName()) && payerSummary.getCurrency().equals(balance.getCurrency())) {
                    balAdjustment = balAdjustment - balance.getAmount();
                }

                if (balance.getMemberName().equals(payerSummary.getPayerName()) && payerSummary.getCurrency().equals(balance.getCurrency())) {
                    balAdjustment = balAdjustment + balance.getAmount();
                }
            }

            payer.setSummaryAmount(Float.parseFloat(decimalFormat.format(balAdjustment)));

            payerArrayList.add(payer);
        }

        Set<String> distinctCurrencies = appDAO.getDistinctCurrencies(selectedGroup);

        // For every currency in the group and every member, a linear scan of the summaries decides
        // whether a filler row is needed, so one member can get several zero rows, one per missing
        // currency.
        for (String currency : distinctCurrencies) {
            for (Member member : members) {
                boolean memberFound = false;

                for (PayerSummary payerSummary : payerSummaries) {
                    if (member.getName().equals(payerSummary.getPayerName()) && payerSummary.getCurrency().equals(currency)) {
                        memberFound = true;
                    }
                }

                if (!memberFound) {
                    Payer payer = new Payer();
                    String symbol = appDAO.getSymbol(currency);

                    balAdjustment = 0;
                    payer.setPayerName(member.getName());
                    payer.setAmount(0);

                    for (Balance balance : balances) {
                        if (balance.getPayerName().equals(member.getName()) && balance.getCurrency().equals(currency)) {
                            balAdjustment = balAdjustment - balance.getAmount();
                        }

                        if (balance.getMemberName().equals(member.getName()) && balance.getCurrency().equals(currency)) {
                            balAdjustment = balAdjustment + balance.getAmount();
                        }
                    }

                    payer.setSummaryAmount(Float.parseFloat(decimalFormat.format(balAdjustment)));
                    payer.setSymbol(symbol);

                    payerArrayList.add(payer);
                }
            }
        }
    }

    /**
     * Same result as populatePayers, but for data already converted to one currency, so members
     * are matched by name alone. It clears the list first and also copies each person's colour
     * from the group's member map.
     */
    private void populatePayersBySingleCurrency(long selectedGroup, String report_single_currency_value, ArrayList<PayerSummary> payerSummaries, ArrayList<Balance> balances, ArrayList<Member> members) {
        float balAdjustment;

        AppDAO appDAO = new AppDAOImpl(getContext());
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        HashMap<String, Member> membersMap = appDAO.getMembersMap(selectedGroup);

        // Clearing here makes each refresh replace the rows instead of stacking them on the
        // previous run's.
        payerArrayList.clear();

        for (PayerSummary payerSummary : payerSummaries) {
            Payer payer = new Payer();
            String symbol = appDAO.getSymbol(payerSummary.getCurrency());

            balAdjustment = 0;
            payer.setPayerName(payerSummary.getPayerName());
            payer.setAmount(Float.parseFloat(decimalFormat.format(payerSummary.getAmount())));
            // Every payer name must be a key in the member map; a missing name makes get return
            // null and getColor throw.
            payer.setColor(membersMap.get(payerSummary.getPayerName()).getColor());
            payer.setSymbol(symbol);

            for (Balance balance : balances) {
                if (balance.getPayerName().equals(payerSummary.getPayerName()) && payerSummary.getCurrency().equals(balance.getCurrency())) {
                    balAdjustment = balAdjustment - balance.getAmount();
                }

                if (balance.getMemberName().equals(payerSummary.getPayerName()) && payerSummary.getCurrency().equals(balance.getCurrency())) {
                    balAdjustment = balAdjustment + balance.getAmount();
                }
            }

            payer.setSummaryAmount(Float.parseFloat(decimalFormat.format(balAdjustment)));

            payerArrayList.add(payer);
        }

        for (Member member : members) {
            boolean memberFound = false;

            // Only the name is compared, because every summary here is in the report currency, so
            // one filler row at most is added per member.
            for (PayerSummary payerSummary : payerSummaries) {
                if (member.getName().equals(payerSummary.getPayerName())) {
                    memberFound = true;
                }
            }

            if (!memberFound) {
                Payer payer = new Payer();
                // Filler rows take the report currency's symbol, so all rows share one symbol,
                // which setSummaryTotal relies on.
                String symbol = appDAO.getSymbol(report_single_currency_value);

                balAdjustment = 0;
                payer.setPayerName(member.getName());
                payer.setAmount(0);

                // The balances were already converted by ReportService, so no currency filter is
                // applied, unlike the matching loop in populatePayers.
                for (Balance balance : balances) {
                    if (balance.getPayerName().equals(member.getName())) {
                        balAdjustment = balAdjustment - balance.getAmount();
                    }

                    if (balance.getMemberName().equals(member.getName())) {
                        balAdjustment = balAdjustment + balance.getAmount();
                    }
                }

                payer.setSummaryAmount(Float.parseFloat(decimalFormat.format(balAdjustment)));
                payer.setSymbol(symbol);
                payer.setColor(membersMap.get(member.getName()).getColor());

                payerArrayList.add(payer);
            }
        }
    }

    /**
     * Loads the converted payer totals, converted balances and group members, then rebuilds
     * payerArrayList from them through populatePayersBySingleCurrency.
     */
    private void getPayersBySingleCurrency(long selectedGroup, String report_single_currency_value, HashMap<String, Float> currencyExchangeRate) {
        AppDAO appDAO = new AppDAOImpl(getContext());
        ReportService reportService = new ReportService();

        ArrayList<PayerSummary> payerSummaries = appDAO.getPayersSummary(selectedGroup, report_single_currency_value, currencyExchangeRate);
        ArrayList<Balance> balances = reportService.getBalanceBySingleCurrency(getContext(), selectedGroup, report_single_currency_value, currencyExchangeRate);
        ArrayList<Member> members = appDAO.getMembers(selectedGroup);

        populatePayersBySingleCurrency(selectedGroup, report_single_currency_value, payerSummaries, balances, members);
    }

    /**
     * Asks the DAO for the rates from each currency used in the group to the target currency.
     * process treats an empty result as a rate failure.
     */
    private HashMap<String, Float> getExchangeRate(long selectedGroup, String report_single_currency_value) {
        AppDAO appDAO = new AppDAOImpl(getContext());
        Set<String> distinctCurrencies = appDAO.getDistinctCurrencies(selectedGroup);

        return appDAO.getExchangeRates(report_single_currency_value, distinctCurrencies);
    }

    /**
     * Shaped like an AsyncTask, but execute calls the three steps in sequence on whatever thread
     * calls it, so the database and rate lookups in process block that thread.
     */
    private class UpdateRecyclerViewTask {
        View rootView;
        long selectedGroup;
        RecyclerView recyclerView;

        public UpdateRecyclerViewTask(View rootView, long selectedGroup, RecyclerView recyclerView) {
            this.rootView = rootView;
            this.selectedGroup = selectedGroup;
            this.recyclerView = recyclerView;
        }

        protected void onPreExecute() {
            // Drops cached row views before the rows change, so no view built for the old data is
            // reused.
            recyclerView.getRecycledViewPool().clear();
        }

        /**
         * Adds up the paid amounts, not the net balances, and prints them with the first row's
         * symbol. The caller must ensure the list is not empty.
         */
        void setSummaryTotal() {
            TextView textView = rootView.findViewById(R.id.total_amount);

            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            float total = 0;
            // Taking only the first symbol is sound because both process branches go through the
            // single-currency path, which gives every row the same symbol.
            String symbol = payerArrayList.get(0).getSymbol();

            for (Payer payer : payerArrayList) {
                total = total + payer.getAmount();
            }

            total = Float.parseFloat(decimalFormat.format(total));

            if (null != textView)
                textView.setText(String.format("%s %s", symbol, total));
        }

        /**
         * Applies the flags from process: the empty-expense message or the list and total, plus a
         * short toast when rates could not be loaded.
         */
        protected void onPostExecute(HashMap<String, Boolean> hashMap) {
            boolean isExpenseEmpty = Boolean.TRUE.equals(hashMap.get("isExpenseEmpty"));
            boolean exchangeRateError = Boolean.TRUE.equals(hashMap.get("exchangeRateError"));

            // Replaced rather than merged, so no key from an earlier run survives.
            bgRespMap.clear();
            bgRespMap.putAll(hashMap);

            if (isExpenseEmpty) {
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.payers_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.total_spent).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.GONE);
                rootView.findViewById(R.id.payers_list).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.total_spent).setVisibility(View.VISIBLE);
            }

            if (exchangeRateError) {
                Toast.makeText(getContext(), R.string.error_exchange_rate_net, Toast.LENGTH_SHORT).show();
            }

            // A new adapter is created on every run, so the field adapter always points at the one
            // currently shown.
            setRecyclerView(recyclerView);

            // Skipped when there are no rows, because setSummaryTotal reads element 0.
            if (!payerArrayList.isEmpty()) {
                setSummaryTotal();
            }

            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Decides which currency to report in and refills payerArrayList. It returns the flags
         * isExpenseEmpty and exchangeRateError, both always present, for onPostExecute.
         */
        protected HashMap<String, Boolean> process() {
            HashMap<String, Boolean> hashMap = new HashMap<>();
            AppDAO appDAO = new AppDAOImpl(getContext());
            boolean isExpenseEmpty = appDAO.isExpenseEmpty(selectedGroup);
            hashMap.put("isExpenseEmpty", isExpenseEmpty);
            hashMap.put("exchangeRateError", false);

            if (!isExpenseEmpty) {
                SharedPreferences sharedPref = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // When the flag is off, the group's default currency is used instead of the saved
                // report currency; both choices then follow the same conversion path.
                boolean single_currency_report_flag = sharedPref.getBoolean(getString(R.string.report_in_single_currency_flag), false);

                if (single_currency_report_flag) {
                    String report_single_currency_value = sharedPref.getString(getString(R.string.report_single_currency_value), null);
                    HashMap<String, Float> exchangeRateMap = getExchangeRate(selectedGroup, report_single_currency_value);

                    // With no rates the list is left as the previous run left it, and only the
                    // error flag is set.
                    if (exchangeRateMap.isEmpty()) {
                        hashMap.put("exchangeRateError", true);
                    } else {
                        hashMap.put("exchangeRateError", false);
                        getPayersBySingleCurrency(selectedGroup, report_single_currency_value, exchangeRateMap);
                    }
                } else {
                    String currencyCode = appDAO.getDefaultCurrency(selectedGroup);
                    HashMap<String, Float> exchangeRateMap = getExchangeRate(selectedGroup, currencyCode);

                    if (exchangeRateMap.isEmpty()) {
                        hashMap.put("exchangeRateError", true);
                    } else {
                        hashMap.put("exchangeRateError", false);
                        getPayersBySingleCurrency(selectedGroup, currencyCode, exchangeRateMap);
                    }
                }
            } else {
                // No expenses means no rows; clearing here keeps old rows from showing behind the
                // empty message.
                payerArrayList.clear();
            }

            return hashMap;
        }

        /**
         * The order matters: the view pool is cleared before the data is rebuilt, and the UI is
         * updated only with the finished flags.
         */
        public void execute() {
            onPreExecute();
            onPostExecute(process());
        }
    }

    private void setPayers(View rootView, long selectedGroup, RecyclerView recyclerView) {
        new UpdateRecyclerViewTask(rootView, selectedGroup, recyclerView).execute();
    }

    /**
     * Resets the layout and animator and swaps in a new adapter over payerArrayList. Passing true
     * to swapAdapter discards the views bound by the old adapter.
     */
    void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PayersSummaryRecyclerAdapter(getContext(), payerArrayList);
        recyclerView.swapAdapter(adapter, true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_summary, container, false);

        // The group id is saved as an int with -1 when unset and widened to long here.
        long selectedGroup = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getInt(getString(R.string.selected_group), -1);

        RecyclerView recyclerView = rootView.findViewById(R.id.payers_list);

        progressBar = getActivity().findViewById(R.id.progress_bar);

        // Created before the receiver, so the receiver's null check passes from the first
        // broadcast on.
        adapter = new PayersSummaryRecyclerAdapter(getContext(), payerArrayList);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Only the refresh action is handled; the filter below registers no other action.
                if (action.equals(context.getString(R.string.broadcast_intent_refresh))) {
                    if (null != adapter) {
                        // Reread on every broadcast, so a group changed since the view was created
                        // is the one shown.
                        long selectedGroup = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getInt(getString(R.string.selected_group), -1);
                        setPayers(rootView, selectedGroup, recyclerView);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getContext().getString(R.string.broadcast_intent_refresh));

        // From API 33 the exported flag must be given explicitly when registering; older versions
        // use the plain call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        // Initial load, the same path a refresh broadcast takes.
        setPayers(rootView, selectedGroup, recyclerView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each onCreateView registers a new receiver, so it is unregistered with its view;
        // otherwise an old receiver would keep refreshing a destroyed view.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }
}
