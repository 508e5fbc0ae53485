/*
 * Keeps a list of currency change listeners that callers register into and then read back.
 */
package com.belsarix.listeners;

import java.util.ArrayList;

public class CurrencyChangeEvent {
    private final ArrayList<CurrencyChangeListener> currencyChangeListeners = new ArrayList<>();

    public void addCurrencyChangeListener(CurrencyChangeListener listener) {
        currencyChangeListeners.add(listener);
    }

    /**
     * Returns the backing list itself, so callers that add or remove entries change the registered
     * set.
     */
    public ArrayList<CurrencyChangeListener> getCurrencyChangeListeners() {
        return currencyChangeListeners;
    }
}
