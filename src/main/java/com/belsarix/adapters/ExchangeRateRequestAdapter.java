/*
 * Callback that receives either an error message or a map of exchange rates.
 */
package com.belsarix.adapters;

import java.util.HashMap;

public interface ExchangeRateRequestAdapter {
    void onError(String message);
    void onResponse(HashMap<String, Float> exchangeRates);
}
