/*
 * Sends the app's account, group, change-register and currency-rate requests as form-encoded POSTs
 * through one shared Volley queue, to URLs held in string resources or passed in by the caller.
 * Most public methods only build a parameter map and pass it to requestStringService. That method
 * adds the logged-in token and email from shared preferences as headers and reports back through a
 * RequestAdapter. Exchange rates take a longer path: the AppDAO store is checked first, and
 * missing or expired rates are fetched, either blocking via syncRequestService or by callback via
 * requestStringService. Fetched rates are written back to the store, and the caller is answered by
 * rereading it.
 */
package com.belsarix.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsarix.R;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dto.EXREntity;
import com.belsarix.dto.User;
import com.belsarix.service.NetworkService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class UserDAOImpl implements UserDAO {

    /** One queue, on the application context, carries every request. */
    private static RequestQueue queue;

    /**
     * Creates the shared queue lazily on first use. It is synchronized so that two threads
     * arriving at once cannot each build a queue. The application context is used because the
     * static queue outlives any activity passed in, and that activity would otherwise stay
     * referenced.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    @Override
    public boolean isUserRegistered(String emailId) { return false; }

    /**
     * Posts params and blocks the calling thread until Volley answers. The RequestFuture is both
     * the success and the error listener, so get() returns the body or throws an
     * ExecutionException that wraps the VolleyError. Any failure or interrupt becomes the literal
     * string "error", which getSyncRates tests for, so a body that is exactly "error" is read as a
     * failure. Unlike requestStringService, there is no network check and Volley's default retry
     * policy applies.
     */
    private String syncRequestService(Context context, String requestUrl, final Map params) {
        RequestQueue requestQueue = getRequestQueue(context);
        RequestFuture<String> requestFuture = RequestFuture.newFuture();

        // Token and email are read once, when the request is built, and captured for the header
        // callback. Either is null if that preference has never been written.
        final SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String requestIdToken = sharedPref.getString(context.getString(R.string.logged_in_id_token), null);
        final String requestEmailId = sharedPref.getString(
                context.getString(R.string.logged_in_id), null);
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                requestUrl,
                requestFuture,
                requestFuture){

            // Volley form-encodes this map into the body. The raw Map is returned as given, so
            // every key and value in it must be a String.
            @Override
            public Map<String, String> getParams() {
                return params;
            }
            // The email is sent twice, as email and again as userId. loginDomain is read from
            // preferences only when Volley asks for headers, and is GOOGLE when unset.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idToken", requestIdToken);
                params.put("email", requestEmailId);
                params.put("userId", requestEmailId);
                params.put("loginDomain", sharedPref.getString(context.getString(R.string.login_src), "GOOGLE"));

                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        requestQueue.add(strRequest);
        try {
            String result = requestFuture.get();
           return result;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return "error";
    }


    /**
     * The asynchronous sender used by nearly every public method. When the network is available,
     * it queues a form POST and forwards the body to adapter.onResponse when Volley delivers the
     * response. Otherwise it queues nothing and passes the offline message resource to
     * adapter.onErrorResponse. A null adapter is accepted, and the outcome is then dropped.
     */
    private void requestStringService(Context context, String requestUrl,
                                      final Map params,
                                      final RequestAdapter adapter) {

        RequestQueue requestQueue = getRequestQueue(context);
        final SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String requestIdToken = sharedPref.getString(context.getString(R.string.logged_in_id_token), null);
        final String requestEmailId = sharedPref.getString(
                context.getString(R.string.logged_in_id), null);
        NetworkService ns = new NetworkService(context);

        if(ns.isNetworkAvailable()){
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    requestUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(adapter!=null){
                                adapter.onResponse(response);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The VolleyError is discarded, so callers see only this fixed text and cannot
                    // tell a timeout from an HTTP error status.
                    if(adapter!=null){
                        adapter.onErrorResponse("requestStringService Error");
                    }
                }
            }){

                @Override
                public Map<String, String> getParams() {
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() {
                    // Only idToken and email are sent here, without the userId and loginDomain
                    // headers that syncRequestService adds.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("idToken", requestIdToken);
                    params.put("email", requestEmailId);
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded";
                }
            };
            // single attempt, no retries
            strRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Under the policy above, a server that has not answered within 20000 ms produces one
            // error callback and no second attempt.
            requestQueue.add(strRequest);
        }else if(adapter!=null){
            adapter.onErrorResponse(context.getString(R.string.msg_network_offline));
        }

    }
    /**
     * A blocking fetch of one rate per source currency into destCur. Each currency becomes an
     * EXREntity pair, and the list is sent as JSON in the single form field exrList. The reply, a
     * JSON array of EXREntity, becomes a map from source currency to rate. Example: sources {EUR,
     * GBP} into USD send two pairs, and a reply holding both fills two entries. A source missing
     * from the reply is absent from the map, and a source repeated in the reply keeps its last
     * rate.
     */
    private HashMap<String, Float> getSyncRates(Context context, Set<String> srcCurrencies, final String destCur){
        HashMap<String, Float> exchangeRatesMap = new HashMap<>();
        Gson g = new Gson();
        final AppDAO appDAO = new AppDAOImpl(context);
        ArrayList<EXREntity> exrList = new ArrayList<>();
        for(String currency : srcCurrencies){
            EXREntity exr = new EXREntity();
            exr.setSrcCurrency(currency);
            exr.setDestCurrency(destCur);
            exrList.add(exr);
        }
        String exrListJsonString = g.toJson(exrList);
        String url = context.getString(R.string.currency_exchange_url);
        Map<String, String> params = new HashMap<>();
        params.put("exrList", exrListJsonString);

        String response = syncRequestService(context, url, params);
        // Any body other than the sentinel is taken to be a JSON array, so a non-JSON body makes
        // Gson throw at fromJson.
        if(!response.equals("error")){
            Type listType = new TypeToken<ArrayList<EXREntity>>(){}.getType();
            ArrayList<EXREntity> exchangeRates = g.fromJson(response, listType);
            for(EXREntity er : exchangeRates){
                exchangeRatesMap.put(er.getSrcCurrency(), er.getRate());
            }
        }else{
            // fall back to locally derived rates when the request fails
            exchangeRatesMap = appDAO.getExchangeRatesFromUSD(destCur, srcCurrencies);
        }

        return exchangeRatesMap;
    }
    /**
     * The callback form of getSyncRates, with the same request body and parsing. A failed or
     * offline request never reaches adapter.onError. Instead, onErrorResponse calls
     * adapter.onResponse with AppDAO.getExchangeRatesFromUSD for the same currencies, so callers
     * receive fallback rates through the success path.
     */
    private void getRates(Context context, Set<String> srcCurrencies, final String destCur, final ExchangeRateRequestAdapter adapter){
        HashMap<String, Float> exchangeRatesMap = new HashMap<>();
        Gson g = new Gson();
        final AppDAO appDAO = new AppDAOImpl(context);
        ArrayList<EXREntity> exrList = new ArrayList<>();
        for(String currency : srcCurrencies){
            EXREntity exr = new EXREntity();
            exr.setSrcCurrency(currency);
            exr.setDestCurrency(destCur);
            exrList.add(exr);
        }
        String exrListJsonString = g.toJson(exrList);
        String url = context.getString(R.string.currency_exchange_url);
        Map<String, String> params = new HashMap<>();
        params.put("exrList", exrListJsonString);

        requestStringService(context, url, params, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                Type listType = new TypeToken<ArrayList<EXREntity>>(){}.getType();
                ArrayList<EXREntity> exchangeRates = g.fromJson(response, listType);
                for(EXREntity er : exchangeRates){
                    exchangeRatesMap.put(er.getSrcCurrency(), er.getRate());
                }
                adapter.onResponse(exchangeRatesMap);
            }

            @Override
            public void onErrorResponse(String error) {
                HashMap<String, Float> map = appDAO.getExchangeRatesFromUSD(destCur, srcCurrencies);
                adapter.onResponse(map);
            }
        });

    }

    /**
     * When every requested rate is stored and none is expired, the answer comes straight from the
     * AppDAO store. When all are stored but some are expired, the whole of srcCurrencies is
     * refetched. When some are missing, only the set returned by
     * getExpiredOrNotFoundExchangeCurrencies is fetched. Fetched rates are written back, and each
     * branch ends by rereading the store for srcCurrencies. The calling thread blocks during any
     * fetch.
     */
    @Override
    public HashMap<String, Float> getSyncExchangeRates(Context context, String destCur, Set<String> srcCurrencies){
        final AppDAO appDAO = new AppDAOImpl(context);
        HashMap<String, Float > exchangeRatesMap;
        if(appDAO.ifAllExchangeRatesFound(destCur, srcCurrencies)){
            Set<String> expiredCurrencies = appDAO.getExpiredOrNotFoundExchangeCurrencies(destCur, srcCurrencies);
            // An empty set here means the stored rates can be served without any request.
            if(expiredCurrencies.size()==0){
                exchangeRatesMap = appDAO.getExchangeRates(destCur, srcCurrencies);
            }else{

                HashMap<String, Float> fetchedRates = getSyncRates(context, srcCurrencies, destCur);
                appDAO.insertOrUpdateExchangeRates(fetchedRates, destCur);
                exchangeRatesMap = appDAO.getExchangeRates(destCur, srcCurrencies);

            }
        }else{
            Set<String> expiredCurrencies = appDAO.getExpiredOrNotFoundExchangeCurrencies(destCur, srcCurrencies);
            HashMap<String, Float> fetchedRates = getSyncRates(context, expiredCurrencies, destCur);
            appDAO.insertOrUpdateExchangeRates(fetchedRates, destCur);
            exchangeRatesMap = appDAO.getExchangeRates(destCur, srcCurrencies);
        }
        return exchangeRatesMap;
    }

    /**
     * The callback version of getSyncExchangeRates, with the same three branches. Because getRates
     * turns request failures into fallback rates delivered through onResponse, those fallback
     * rates are stored exactly like fetched ones before the store is reread. In the all-stored
     * branch, onError still answers the caller's onResponse with whatever the store holds. In the
     * missing-rates branch, onError passes the fixed text error to the caller.
     */
    @Override
    public void getExchangeRates(Context context, final String destCur, final Set<String> srcCurrencies, final ExchangeRateRequestAdapter adapter){
        final AppDAO appDAO = new AppDAOImpl(context);
        if(appDAO.ifAllExchangeRatesFound(destCur, srcCurrencies)){
            Set<String> expiredCurrencies = appDAO.getExpiredOrNotFoundExchangeCurrencies(destCur, srcCurrencies);
            if(expiredCurrencies.size()==0){
                adapter.onResponse(appDAO.getExchangeRates(destCur, srcCurrencies));
            }else{
                getRates(context, srcCurrencies, destCur, new ExchangeRateRequestAdapter() {
                    @Override
                    public void onResponse(HashMap<String, Float> exchangeRatesMap) {
                        appDAO.insertOrUpdateExchangeRates(exchangeRatesMap, destCur);
                        HashMap<String, Float> map = appDAO.getExchangeRates(destCur, srcCurrencies);
                        adapter.onResponse(map);
                    }

                    @Override
                    public void onError(String error) {
                        HashMap<String, Float> map = appDAO.getExchangeRates(destCur, srcCurrencies);
                        adapter.onResponse(map);
                    }
                });
            }
        }else{
            Set<String> expiredCurrencies = appDAO.getExpiredOrNotFoundExchangeCurrencies(destCur, srcCurrencies);
            getRates(context, expiredCurrencies, destCur, new ExchangeRateRequestAdapter() {
                @Override
                public void onResponse(HashMap<String, Float> exchangeRatesMap) {
                    appDAO.insertOrUpdateExchangeRates(exchangeRatesMap, destCur);
                    HashMap<String, Float> map = appDAO.getExchangeRates(destCur, srcCurrencies);
                    adapter.onResponse(map);
                }

                @Override
                public void onError(String error) {
                    adapter.onError("error");
                }
            });
        }
    }


    /**
     * Fetches the full rate list with an empty body. The results bypass the AppDAO store and go
     * straight to the caller as a map from source currency to rate. Request errors and the offline
     * case both reach adapter.onError as Network Error, which replaces the text
     * requestStringService supplied.
     */
    @Override
    public void getAllExchangeRates(Context context, ExchangeRateRequestAdapter adapter){
        String url = context.getString(R.string.all_currency_exchanges_url);
        Map<String, String> params = new HashMap<>();
        // A new map is created on each call and filled only inside the success callback, so
        // results from separate calls never mix.
        final HashMap<String, Float> exchangeRatesMap = new HashMap<>();
        final Gson g = new Gson();
        requestStringService(context, url, params, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                Type listType = new TypeToken<ArrayList<EXREntity>>(){}.getType();
                ArrayList<EXREntity> exchangeRates = g.fromJson(response, listType);
                for(EXREntity er : exchangeRates){
                    exchangeRatesMap.put(er.getSrcCurrency(), er.getRate());
                }
                adapter.onResponse(exchangeRatesMap);
            }

            @Override
            public void onErrorResponse(String error) {
                adapter.onError("Network Error");
            }
        });
    }

    /**
     * Invites email to the group identified by group_cloud_id. The name and color go along as
     * plain form fields.
     */
    @Override
    public void groupInvite(Context context, String email, String name, String group_cloud_id, String color, final RequestAdapter adapter){
        String url = context.getString(R.string.user_invite_url);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("group_cloud_id", group_cloud_id);
        params.put("name", name);
        params.put("color", color);

        requestStringService(context, url, params, adapter);
    }

    /**
     * The user's token travels in the body, while requestStringService adds the token stored in
     * preferences as a header. The two can differ if the preferences have not yet been updated for
     * this user.
     */
    @Override
    public void registerUser(Context context, User user, final RequestAdapter adapter){
        String registrationUrl = context.getString(R.string.user_registration_url);

        Map<String, String> params = new HashMap<>();
        params.put("idToken", user.getIdToken());
        params.put("email", user.getEmailId());
        params.put("fcmToken", user.getFcmToken());

        requestStringService(context, registrationUrl, params, adapter);
    }


    /**
     * For a device without a signed-in account, the device is identified only by the type android
     * and its fcmToken. The auth headers are still added from preferences and may be null.
     */
    @Override
    public void registerOfflineUser(Context context, String fcmToken, final RequestAdapter adapter){
        String registrationUrl = context.getString(R.string.user_offline_registration_url);

        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "android");
        params.put("fcmToken", fcmToken);

        requestStringService(context, registrationUrl, params, adapter);
    }

    @Override
    public void updateFcmToken(Context context,User user, final RequestAdapter adapter){
        String url = context.getString(R.string.user_fcm_update_url);

        Map<String, String> params = new HashMap<>();
        params.put("email", user.getEmailId());
        params.put("fcmToken",  user.getFcmToken());

        requestStringService(context, url, params, adapter);
    }

    /**
     * The caller supplies the endpoint, and registerData is sent as one opaque form field. The URL
     * and the full payload are also written to the warning log.
     */
    @Override
    public void insertChangeRegister(Context context, String url, String registerData, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        params.put("registerData", registerData);
        Log.w("Volley", "insert change" + url + registerData);
        requestStringService(context, url, params, adapter);
    }

    /**
     * No body fields are sent, so the only identifying data in the request are the idToken and
     * email headers added by requestStringService.
     */
    @Override
    public void downloadAccount(Context context, String url, final RequestAdapter adapter){
        HashMap<String, String> params = new HashMap<>();
        Log.w("Volley", "insert change" + url );
        requestStringService(context, url, params, adapter);
    }

    /**
     * cloud_id is sent as its decimal string; for example, 42 becomes "42".
     */
    @Override
    public void downloadGroup(Context context, String url, long cloud_id, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        params.put("group_cloud_id",  String.valueOf(cloud_id));

        requestStringService(context, url, params, adapter);
    }

    @Override
    public void downloadChangeRegister(Context context, String url, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        requestStringService(context, url, params, adapter);
    }

    /**
     * The ids go as one JSON array string under idList; for example, [3, 7] becomes "[3,7]". The
     * overload below sends no list.
     */
    @Override
    public void clearChangeRegister(Context context, String url, ArrayList<Long> filterIdList, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        String filterList = gson.toJson(filterIdList);
        params.put("idList", filterList);
        requestStringService(context, url, params, adapter);

    }

    @Override
    public void clearChangeRegister(Context context, String url, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        requestStringService(context, url, params, adapter);

    }

    /**
     * The addresses are serialized by Gson into one JSON array of strings under emailList; for
     * example, two addresses become a two-element array in a single form field.
     */
    @Override
    public void validateUsers(Context context, ArrayList<String> emailList, String url, final RequestAdapter adapter){
        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        String emailString = gson.toJson(emailList);
        params.put("emailList", emailString);
        requestStringService(context, url, params, adapter);

    }

    private String buildPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
