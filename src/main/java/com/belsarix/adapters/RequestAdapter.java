package com.belsarix.adapters;

/**
 * Callback pair for a request. Both carry their payload as a plain string.
 */
public interface RequestAdapter {
    public void onResponse(String response);
    public void onErrorResponse(String response);
}
