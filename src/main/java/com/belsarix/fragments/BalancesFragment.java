package com.belsarix.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.BalanceListRecyclerAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Balance;
import com.belsarix.service.ReportService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Shows the members who still hold a positive balance in the selected group. When none remain it
 * shows a settled message instead. Reloads on the refresh broadcast.
 */
public class BalancesFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Holds only balances above zero, rounded to two decimals. If this is empty after a successful
     * load, the group counts as settled.
     */
    ArrayList<Balance> balances = new ArrayList<>();
    ConstraintLayout progressBar;
    /**
     * Holds the flags of the last completed update: isExpenseEmpty, exchangeRateError and
     * balanceSettled.
     */
    HashMap<String, Boolean> bgRespMap = new HashMap<>();
    BroadcastReceiver broadcastReceiver;
    BalanceListRecyclerAdapter adapter;

    // Required empty public constructor
    public BalancesFragment()
    {}

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BalancesFragment newInstance(int sectionNumber)
    {
        BalancesFragment fragment = new BalancesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_balances, container, false);

        // Shared preferences of the app
        SharedPreferences pref = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Unlike the activities list, -1 is the default when no group is stored.
        long groupId = pref
                .getInt(getString(R.string.selected_group), -1);
        RecyclerView recyclerView = rootView.findViewById(R.id.balance_list);
        progressBar = getActivity().findViewById(R.id.progress_bar);
        
        // The group is read again at receive time, so a selection made after the view was built is
        // picked up.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts are ignored until the first load has created the adapter.
                if (intent.getAction().equals(context.getString(R.string.broadcast_intent_refresh)) && adapter != null)
                {
                    // Get the currently selected group
                    long groupId = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .getInt(getString(R.string.selected_group), -1);

                    refreshBalances(rootView, groupId, recyclerView);
                }
            }
        };

        // intent filter to filter out broadcasts with specific action string
        IntentFilter filter = new IntentFilter();
        filter.addAction(getContext().getString(R.string.broadcast_intent_refresh));

        // register a broadcast receiver to listen for refresh UI events
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver takes an export flag. RECEIVER_EXPORTED also lets
            // broadcasts with this action from other apps trigger a reload.
            ContextCompat.registerReceiver(getContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(broadcastReceiver, filter);
        }

        // Load the balances of the selected group
        refreshBalances(rootView, groupId, recyclerView);
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, so it is unregistered here to stop a
        // detached view from being reloaded.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    private void refreshBalances(View rootView, long groupId, RecyclerView recyclerView)
    {
        new UpdateRecyclerViewTask(rootView, groupId, recyclerView).execute();
    }

    /**
     * execute() runs the three steps in order on the calling thread, so balances is filled before
     * onPostExecute binds it.
     */
    private class UpdateRecyclerViewTask {
        View rootView;
        long selectedGroup;
        RecyclerView recyclerView;

        public UpdateRecyclerViewTask(View rootView, long selectedGroup, RecyclerView recyclerView)
        {
            this.rootView = rootView;
            this.selectedGroup = selectedGroup;
            this.recyclerView = recyclerView;
        }
        
        protected void onPreExecute()
        {
            // Clear the recycled view pool of the Recycler View
            this.recyclerView.getRecycledViewPool().clear();
        }

        /**
         * The flags are unboxed directly, so process() must always put all three keys or this
         * throws NullPointerException.
         */
        @SuppressLint("NotifyDataSetChanged")
        protected void onPostExecute(HashMap<String, Boolean> bgRespMap)
        {
            // true -> report is empty
            // false- > report exists
            boolean expenseResp = bgRespMap.get("isExpenseEmpty");
            // true - > exchange rate error
            boolean exchangeErrorResp = bgRespMap.get("exchangeRateError");
            // true- > balance settled
            boolean balanceSettledResp = bgRespMap.get("balanceSettled");

            BalancesFragment.this.bgRespMap.clear();
            BalancesFragment.this.bgRespMap.putAll(bgRespMap);

            // Fill the expense list with all the expense object. If no expense is found then display a msg
            if (expenseResp)
            {
                // If no expenses are found, show a n msg saying such
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.balance_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.balance_settled).setVisibility(View.GONE);
            }
            else {
                // One or more expense has been recorded in this group
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.GONE);
                // hide the balance settled since we cant be sure that balance is settled
                rootView.findViewById(R.id.balance_settled).setVisibility(View.GONE);
                // show the balance list since expenses have been recorded
                rootView.findViewById(R.id.balance_list).setVisibility(View.VISIBLE);
            }

            // if expense is already record and balance is settled
            if (balanceSettledResp)
            {
                // This check runs after the expense branch, so a settled group overrides the list
                // shown there.
                rootView.findViewById(R.id.balance_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.balance_settled).setVisibility(View.VISIBLE);
            }

            if (exchangeErrorResp)
            {
                // if there is an exchange error, notify that exchange rate couldn't be fetched
                Toast.makeText(getContext(), R.string.error_exchange_rate_net, Toast.LENGTH_SHORT).show();
            }

            // The adapter is rebuilt only after process() has refilled balances.
            setRecyclerView(this.recyclerView);
            // Drops the views swapAdapter recycled from the previous adapter, so the new adapter
            // inflates its own.
            this.recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            
            // Set the progress bar view as invisible
            progressBar.setVisibility(View.GONE);
        }
        
        /**
         * Always puts isExpenseEmpty, exchangeRateError and balanceSettled, each defaulting to
         * false for a non-empty group.
         */
        protected HashMap<String, Boolean> process()
        {
            HashMap<String, Boolean> processMap
                    = new HashMap<>();
            // Getting DAO object to access database table
            AppDAO dao = new AppDAOImpl(getContext());

            // Checking if any expense is recorded in the selected group
            boolean expenseResp = dao.isExpenseEmpty(selectedGroup);

            // put true if the report is empty
            processMap.put("isExpenseEmpty", expenseResp);
            // put false by default
            processMap.put("exchangeRateError", false);
            // Balance is not settled by default
            processMap.put("balanceSettled", false);

            // Rounds amounts to two decimals before the positivity check. For example, 5.678
            // becomes 5.68, and 0.004 becomes 0.00, which is then dropped as nothing to settle. US
            // symbols keep the point that Float.parseFloat reads back.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

            if (!expenseResp)
            {
                // Strings to hold the tags of the currencies that are being manipulated
                String referenceCurrency;

                // Read the report preferences
                SharedPreferences pref
                        = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                // Flag to determine whether to show single currency or not
                boolean isSingleCurrency
                        = pref.getBoolean(getString(R.string.report_in_single_currency_flag), false);

                ReportService reportService
                        = new ReportService();

                if (isSingleCurrency)
                {
                    // Get the tag of the single currency selected by the user
                    referenceCurrency = pref.getString
                            (getString(R.string.report_single_currency_value), null);

                    // Get the exchange rates for the group's currencies
                    HashMap<String, Float> exchangeRates
                            = getExchangeRate(selectedGroup, referenceCurrency);

                    // On an empty rate map no balances are computed, so the previous run's list is
                    // dropped.
                    if (exchangeRates.isEmpty())
                    {
                        // Put exchangeRateError as true if exchange rate is empty
                        processMap.put("exchangeRateError", true);
                        BalancesFragment.this.balances.clear();
                    }
                    else {
                        // This local list shadows the field, which is why the field is always
                        // reached as BalancesFragment.this.balances.
                        ArrayList<Balance> balances
                                = reportService.getBalanceBySingleCurrency
                                (getContext(), selectedGroup, referenceCurrency, exchangeRates);

                        BalancesFragment.this.balances.clear();

                        float floatBal;

                        for (Balance balance : balances)
                        {
                            // The rounded text is parsed back, so the stored amount carries at
                            // most two decimals.
                            floatBal = Float.parseFloat(df.format(balance.getAmount()));
                            balance.setAmount(floatBal);
                            // if balance of the member is greater than 0, keep it
                            // else remove it, because there is nothing to settle for that member
                            if (balance.getAmount() > 0)
                            {
                                BalancesFragment.this.balances.add(balance);
                            }
                        }
                        processMap.put("exchangeRateError", false);
                    }
                }
                else {
                    // Get the default currency of the group
                    referenceCurrency
                            = dao.getDefaultCurrency(selectedGroup);

                    // Get the exchange rates for the group's currencies
                    HashMap<String, Float> exchangeRates
                            = getExchangeRate(selectedGroup, referenceCurrency);

                    if (exchangeRates.isEmpty())
                    {
                        // Put exchangeRateError as true if exchange rate is empty
                        processMap.put("exchangeRateError", true);
                        BalancesFragment.this.balances.clear();
                    }
                    else
                    {
                        // This is the same call as in the single-currency branch. Only the
                        // reference currency differs, here the group's default.
                        ArrayList<Balance> balances
                                = reportService.getBalanceBySingleCurrency
                                (getContext(), selectedGroup, referenceCurrency, exchangeRates);

                        BalancesFragment.this.balances.clear();

                        float floatBal;
                        for (Balance balance : balances)
                        {
                            floatBal = Float.parseFloat(df.format(balance.getAmount()));
                            balance.setAmount(floatBal);
                            // if balance of the member is greater than 0, keep it
                            // else remove it, because there is nothing to settle for that member
                            if (balance.getAmount() > 0)
                            {
                                BalancesFragment.this.balances.add(balance);
                            }
                        }
                        processMap.put("exchangeRateError", false);
                    }
                }
                // if the list of balances is empty, then it means that all balances have settled,
                // unless the rates were missing and no balance was computed
                if (BalancesFragment.this.balances.isEmpty() && !processMap.get("exchangeRateError"))
                {
                    processMap.put("balanceSettled", true);
                }
            }
            else {
                // If no expense exists for the selectedGroup, clear the balances
                BalancesFragment.this.balances.clear();
            }
            return processMap;
        }

        public void execute()
        {
            onPreExecute();
            onPostExecute(process());
        }
    }

    // Method to retrieve the exchange rates for given group and currency
    // Returns a map of the exchange rates of the group's currencies
    private HashMap<String, Float> getExchangeRate(long selectedGroup, String referenceCurrencyTag)
    {
        // Getting DAO object to access database table
        AppDAO dao = new AppDAOImpl(getContext());

        // Get all the distinct currency tags of the chosen group
        Set<String> currencyList
                = dao.getDistinctCurrencies(selectedGroup);

        // get exchange rate for all the currencies for that group with respect to the reference currency
        return dao.getExchangeRates(referenceCurrencyTag, currencyList);
    }

    /**
     * Rebuilds the adapter over the balances field instance. The fab comes from the host
     * activity's layout.
     */
    private void setRecyclerView(RecyclerView recyclerView)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BalanceListRecyclerAdapter(
                getContext(), this.balances);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.swapAdapter(adapter, true);
        // Project a FAB over the RecycleView
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);

        // Add a ScrollListener so the fab hides when user scrolls the recyclerview, in place of
        // the one an earlier load added
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is 0 when RecyclerView reports a layout without scrolling, so the fab keeps
                // its state then.
                if (dy > 0) {
                    // Scrolling down
                    fab.hide();
                } else if (dy < 0) {
                    // Scrolling up
                    fab.show();
                }
            }
        });
    }
}
