/*
 * Refreshes exchange rates for the currencies that groups use. It reads a single-currency
 * preference and gathers the distinct currencies of all groups. In single-currency mode it fetches
 * rates once against the preferred currency; otherwise it fetches once for each distinct group
 * default currency. Each result is stored through insertOrUpdateExchangeRates under its base
 * currency.
 */
package com.belsarix.datasync.currency;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.Group;

import java.util.HashSet;
import java.util.Set;

public class CurrencySyncAdapter extends AbstractThreadedSyncAdapter {

    Context context;
    /**
     * Set up the sync adapter
     */
    public CurrencySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs
     */
    public CurrencySyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        AppDAO appDAO = new AppDAOImpl(context);
        String PREF_FILENAME = context.getString(R.string.preference_file_key);
        SharedPreferences preferences = context.getSharedPreferences( PREF_FILENAME,
                Context.MODE_PRIVATE);
        String REPORT_IN_SINGLE_CURRENCY_FLAG = context.getString(R.string.report_in_single_currency_flag);
        // Single-currency mode is off when the preference has never been set.
        boolean singleCurrency = preferences.getBoolean(REPORT_IN_SINGLE_CURRENCY_FLAG, false);
        Group groups[] = appDAO.getGroups();
        UserDAO userDAO = new UserDAOImpl();
        // The HashSet removes duplicates across groups: groups using {USD, EUR} and {EUR} give
        // {USD, EUR}.
        Set<String> currencies = new HashSet<>();

        if(singleCurrency){
            String REPORT_SINGLE_CURRENCY_VALUE = context.getString(R.string.report_single_currency_value);
            // This is null when no preferred currency is stored, and it is passed on as is.
            String singleCurrencyValue = preferences.getString(REPORT_SINGLE_CURRENCY_VALUE, null);

            for(Group g: groups){
                currencies.addAll(appDAO.getDistinctCurrencies(g.get_id()));
            }
            appDAO.insertOrUpdateExchangeRates(userDAO.getSyncExchangeRates(getContext(), singleCurrencyValue, currencies),singleCurrencyValue);
        }
        else {
            // Example: groups with defaults USD, USD and INR lead to two requests, with base USD
            // and then INR. Each request carries the full currency set of all groups.
            Set<String> defaultCurrencies = new HashSet<>();
            for(Group g: groups){
                String defaultCurrency = g.getDefaultCurrency();

                currencies.addAll(appDAO.getDistinctCurrencies(g.get_id()));

                defaultCurrencies.add(defaultCurrency);
            }
            for(String defaultCurrency : defaultCurrencies) {
                appDAO.insertOrUpdateExchangeRates(userDAO.getSyncExchangeRates(getContext(), defaultCurrency, currencies),defaultCurrency);
            }
        }




    }
}
