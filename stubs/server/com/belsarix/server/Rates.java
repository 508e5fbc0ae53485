/*
 * Derives every rate from one table of units per US dollar. A requested pair gets destination over
 * source, so EUR to INR is 83.3 / 0.92 ≈ 90.54, and the full list pairs each currency with USD at
 * 1 over its figure, so EUR ≈ 1.087.
 */
package com.belsarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in replacement for the app's server: exchange rates, from a fixed table of approximate
 * real-world values (there is no network here), for exactly the currencies of the app's
 * raw/currency_list. Entries have the fields of the app's EXREntity: srcCurrency, destCurrency,
 * rate.
 */
final class Rates {

    /** Units of each currency that one US dollar buys (approximate values of early 2024). */
    private static final Map<String, Double> PER_USD = new LinkedHashMap<>();

    static {
        String[] table = {
                "USD 1", "EUR 0.92", "GBP 0.79", "INR 83.3", "AUD 1.52", "CAD 1.36", "JPY 150",
                "CNY 7.2", "CHF 0.88", "SEK 10.5", "NOK 10.6", "DKK 6.9", "NZD 1.64", "SGD 1.34",
                "HKD 7.82", "ZAR 18.8", "BRL 5.0", "MXN 17.1", "RUB 91", "KRW 1330", "TRY 31",
                "PLN 4.0", "THB 35.8", "IDR 15700", "MYR 4.75", "PHP 56", "AED 3.6725", "SAR 3.75",
                "ILS 3.65", "CZK 23.3", "HUF 360"};
        for (String row : table) {
            String[] codeAndRate = row.split(" ");
            PER_USD.put(codeAndRate[0], Double.parseDouble(codeAndRate[1]));
        }
    }

    private Rates() {
    }

    /**
     * Each requested pair with rate = units of destCurrency per one srcCurrency; a pair naming an
     * unknown currency is left out.
     */
    static JsonArray exchange(JsonArray requests) {
        JsonArray rates = new JsonArray();
        for (JsonElement request : requests) {
            JsonObject rate = request.getAsJsonObject().deepCopy();
            Double src = PER_USD.get(code(rate, "srcCurrency"));
            Double dest = PER_USD.get(code(rate, "destCurrency"));
            if (src != null && dest != null) {
                rate.addProperty("rate", (float) (dest / src));
                rates.add(rate);
            }
        }
        return rates;
    }

    /**
     * Every currency with rate = US dollars per one unit of it (USD itself 1).
     */
    static JsonArray all() {
        JsonArray rates = new JsonArray();
        for (Map.Entry<String, Double> currency : PER_USD.entrySet()) {
            JsonObject rate = new JsonObject();
            rate.addProperty("srcCurrency", currency.getKey());
            rate.addProperty("destCurrency", "USD");
            rate.addProperty("rate", (float) (1 / currency.getValue()));
            rates.add(rate);
        }
        return rates;
    }

    private static String code(JsonObject rate, String field) {
        JsonElement code = rate.get(field);
        return code == null || code.isJsonNull() ? null : code.getAsString();
    }
}
