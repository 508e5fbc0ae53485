/*
 * Callback that receives the name of a newly selected currency.
 */
package com.belsarix.listeners;

public interface CurrencyChangeListener {
    void onCurrencyChanged(String selectedCurrencyName);
}
