package com.belsarix.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.belsarix.adapters.ActivityListRecyclerAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.ExpenseSummary;
import com.belsarix.dto.Member;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shows the expense summaries of the group selected in shared preferences. It reloads them
 * whenever the refresh broadcast arrives while the view exists.
 */
public class ActivitiesFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The update task clears and refills this list in place. A run that hits an exchange-rate
     * error leaves the previous contents.
     */
    ArrayList<ExpenseSummary> items = new ArrayList<>();
    ArrayList<Member> groupMembers = new ArrayList<>();
    ConstraintLayout progressBar;
    /**
     * Holds the flags of the last completed update, isExpenseEmpty and exchangeRateError.
     */
    HashMap<String, Boolean> bgRespMap = new HashMap<>();
    BroadcastReceiver broadcastReceiver;
    ActivityListRecyclerAdapter adapter;

    // Required empty public constructor
    public ActivitiesFragment()
    {}

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ActivitiesFragment newInstance(int sectionNumber)
    {
        ActivitiesFragment fragment = new ActivitiesFragment();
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
                R.layout.fragment_activities, container, false);

        // Shared preferences of the app
        SharedPreferences pref = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The group id is stored as an int and widened to long. When nothing is stored, group 1 is
        // loaded.
        long selectedGroup = pref
                .getInt(getString(R.string.selected_group), 1);
        RecyclerView recyclerView = rootView.findViewById(R.id.activity_list);
        // progress_bar, like the fab used later, is looked up in the host activity's layout, not
        // in this fragment's.
        progressBar = getActivity().findViewById(R.id.progress_bar);
        
        // Broadcast receiver to reload the group data whenever a refresh broadcast is received
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts are ignored until the first load has created the adapter.
                if (intent.getAction().equals(context.getString(R.string.broadcast_intent_refresh)) && adapter != null)
                {
                    // Get the currently selected group
                    long groupId = pref
                            .getInt(getString(R.string.selected_group), 1);
                    
                    // The group is read again at receive time, so a selection made after the view
                    // was built is picked up.
                    refreshRecyclerView(rootView, groupId, recyclerView);
                }
            }
        };

        // intent filter to filter out the broadcast action
        IntentFilter filter = new IntentFilter(getContext().getString(R.string.broadcast_intent_refresh));

        // register a broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime takes an export flag. RECEIVER_EXPORTED
            // lets broadcasts with this action from other apps trigger a reload too.
            ContextCompat.registerReceiver(getContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } else  {
            // Older versions take no export flag.
            getContext().registerReceiver(broadcastReceiver, filter);
        }
        
        // Load the expenses of the selected group
        Log.d("ActivitiesFragment", "before refreshRecyclerView");
        // Registration comes before this first load. Both run on the main thread, so no broadcast
        // is handled in between.
        refreshRecyclerView(rootView, selectedGroup, recyclerView);
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, so it is unregistered here. Otherwise the
        // old receiver would keep reloading a detached view.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Builds a fresh adapter on every refresh. swapAdapter with true moves the old adapter's views
     * into the recycled pool.
     */
    private void setRecyclerViewAdapter(RecyclerView recyclerView, ArrayList<ExpenseSummary> items, ArrayList<Member> groupMembers, long groupCloudId)
    {
        adapter
                = new ActivityListRecyclerAdapter(getContext(), items, groupMembers, groupCloudId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.swapAdapter(adapter, true);
    }

    /**
     * groupMembers is replaced here by a new list read from the database, not the one filled in
     * process().
     */
    private void setRecyclerView(RecyclerView recyclerView, long selectedGroup)
    {
        // Shared preferences of the app
        SharedPreferences pref = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Getting DAO object to access database table
        AppDAO dao = new AppDAOImpl(getContext());

        // Get the list of all users in the group
        groupMembers = dao.getMembersList(selectedGroup, 1);
        // The id handed to the adapter comes from getCloudId for this group. The long group id is
        // narrowed to int for that call.
        long groupCloudId = dao.getCloudId((int) selectedGroup);

        setRecyclerViewAdapter(recyclerView, items, groupMembers, groupCloudId);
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

    private void refreshRecyclerView(View rootView, long selectedGroup, RecyclerView recyclerView)
    {
        new UpdateRecyclerViewTask(rootView, selectedGroup, recyclerView).execute();
    }

    /**
     * execute() runs onPreExecute, process and onPostExecute in that order on the calling thread.
     * So the lists are filled before onPostExecute binds them.
     */
    private class UpdateRecyclerViewTask {
        View rootView;
        long selectedGroup;
        RecyclerView recyclerView;
        
        // Executor is set to single thread Executor
        Executor executor
                = Executors.newSingleThreadExecutor();

        public UpdateRecyclerViewTask(View rootView, long selectedGroup, RecyclerView recyclerView)
        {
            this.rootView = rootView;
            this.selectedGroup = selectedGroup;
            this.recyclerView = recyclerView;
        }
        
        // Before the computation of report begins
        private void onPreExecute()
        {
            // Clear the recycled view pool of the Recycler View
            this.recyclerView.getRecycledViewPool().clear();
        }

        // Method to do later take care of UI transformations after the execution of task is complete
        @SuppressLint("NotifyDataSetChanged")
        private void onPostExecute(HashMap<String , Boolean> bgRespMap)
        {
            // true -> report is empty
            // false- > report exists
            boolean expenseResp = Boolean.TRUE.equals(bgRespMap.get("isExpenseEmpty"));
            // true - > exchange rate error
            boolean exchangeErrorResp = Boolean.TRUE.equals(bgRespMap.get("exchangeRateError"));

            // Record the response of the update task in bgRespMap
            ActivitiesFragment.this.bgRespMap.clear();
            // Missing keys read as false above, because Boolean.TRUE.equals treats null as not
            // true.
            ActivitiesFragment.this.bgRespMap.putAll(bgRespMap);

            // Fill the expense list with all the expense object. If no expense is found then display a msg
            if (expenseResp)
            {
                // If no expenses are found, show a n msg saying such
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.activity_list).setVisibility(View.GONE);
            }
            else {
                // if one or more expense is recorded
                rootView.findViewById(R.id.no_expense_msg).setVisibility(View.GONE);
                rootView.findViewById(R.id.activity_list).setVisibility(View.VISIBLE);
            }

            if (exchangeErrorResp)
            {
                // if there is an exchange error, notify that exchange rate couldn't be fetched
                Toast.makeText(getContext(), R.string.error_exchange_rate_net, Toast.LENGTH_SHORT).show();
            }
            // The adapter is rebuilt only after process() has filled items, so it shows the new
            // data.
            setRecyclerView(this.recyclerView, this.selectedGroup);
            // Drops the views swapAdapter recycled from the previous adapter, so the new adapter
            // inflates its own.
            this.recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            
            // Set the progress bar view invisible
            ActivitiesFragment.this.progressBar.setVisibility(View.GONE);
        }
        
        /**
         * Always returns both keys. exchangeRateError is true only when the rate lookup came back
         * empty.
         */
        private HashMap<String, Boolean> process()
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

            if (!expenseResp)
            {
                // Read the report preferences
                SharedPreferences pref
                        = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                // Flag to determine whether to show single currency or not
                boolean isSingleCurrency
                        = pref.getBoolean(getString(R.string.report_in_single_currency_flag), false);

                // Holds the reference currency tag in either branch: the user's saved choice, or
                // the group's default. With no saved choice it is null.
                String referenceCurrency;

                // Empty the list of users in the group everytime you process the report while initializing
                // This is to make sure that the same user is not added twice
                groupMembers.clear();

                if (isSingleCurrency)
                {
                    // Get the tag of the single currency selected by the user
                    referenceCurrency = pref.getString
                            (getString(R.string.report_single_currency_value), null);

                    // Get the exchange rates for the group's currencies
                    HashMap<String, Float> exchangeRates
                            = getExchangeRate(selectedGroup, referenceCurrency);

                    // An empty rate map counts as a failed lookup. items is then emptied, so no
                    // previous group's summaries stay, while groupMembers is still refetched below.
                    if (exchangeRates.isEmpty())
                    {
                        // Put exchangeRateError as true if exchange rate is empty
                        processMap.put("exchangeRateError", true);
                        items.clear();
                    }
                    else {
                        processMap.put("exchangeRateError", false);

                        // Returns the list of expenses in the single currency
                        items.clear();
                        // Summaries are converted into referenceCurrency using these rates.
                        items.addAll(dao.getExpenseSummary
                                (selectedGroup, referenceCurrency, exchangeRates));
                    }
                }
                else {
                    // Get the default currency of the group
                    referenceCurrency = dao.getDefaultCurrency(selectedGroup);

                    // Get the exchange rates for the group's currencies
                    HashMap<String, Float> exchangeRates
                            = getExchangeRate(selectedGroup, referenceCurrency);

                    // Here the rates serve only as this check; the summary below is read without
                    // them.
                    if (exchangeRates.isEmpty())
                    {
                        // Put exchangeRateError as true if exchange rate is empty
                        processMap.put("exchangeRateError", true);
                        items.clear();
                    }
                    else {
                        processMap.put("exchangeRateError", false);

                        // if single currency flag is off, get the regular expense summary of that group
                        items.clear();
                        items.addAll(dao.getExpenseSummary(selectedGroup));
                    }
                }
                // Fetch the members of the group
                groupMembers.addAll(dao.getMembersList(selectedGroup, 1));
            }
            else {
                // If no expense exists for the selectedGroup, clear the expense items
                items.clear();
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
}
