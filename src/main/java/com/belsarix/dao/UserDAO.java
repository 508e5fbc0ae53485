/*
 * Declares the user and sync requests: registering a user or an offline user, updating its
 * fcmToken, validating member emails, inviting to a group, downloading account, group and
 * change-register data, uploading and clearing register entries, and fetching exchange rates.
 * Every method except isUserRegistered and getSyncExchangeRates returns void and takes a request
 * adapter, so its outcome can reach the caller only through that adapter.
 */
package com.belsarix.dao;

import android.content.Context;

import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dto.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface UserDAO {

    boolean isUserRegistered(String userEmailId);

    void registerOfflineUser(Context context, String fcmToken, RequestAdapter requestAdapter);

    void registerUser(Context context, User user, RequestAdapter requestAdapter);

    void updateFcmToken(Context context, User user, RequestAdapter requestAdapter);

    void validateUsers(Context context, ArrayList<String> memberEmailList, String url, RequestAdapter requestAdapter);

    void groupInvite(Context context, String email, String name, String groupCloudId, String color, RequestAdapter requestAdapter);

    void downloadAccount(Context context, String url, RequestAdapter requestAdapter);

    void downloadGroup(Context context, String url, long groupCloudId, RequestAdapter requestAdapter);

    void downloadChangeRegister(Context context, String url, RequestAdapter requestAdapter);

    void insertChangeRegister(Context context, String url, String registerData, RequestAdapter requestAdapter);

    void clearChangeRegister(Context context, String url, RequestAdapter requestAdapter);

    void clearChangeRegister(Context context, String url, ArrayList<Long> synced_ids, RequestAdapter requestAdapter);

    void getAllExchangeRates(Context context, ExchangeRateRequestAdapter requestAdapter);

    void getExchangeRates(Context context, String defaultCurrency, Set<String> distinctCurrencies, ExchangeRateRequestAdapter requestAdapter);

    /**
     * Takes the same inputs as getExchangeRates above, but returns the rates directly as a
     * String-to-Float map.
     */
    HashMap<String,Float> getSyncExchangeRates(Context context, String default_currency, Set<String> distinctCurrencies);
}
