/*
 * Keeps static, process-wide caches of preloaded AdMob ads so screens can show one without waiting
 * for a network load. Interstitial ads are loaded in a batch into a list and handed out in order
 * by an advancing index until the next preload resets both. Native ads go into a FIFO queue, and
 * each take removes one. When one or none remain, another batch is requested, but only if native
 * ads were switched on through setDisplayNativeAdsFlag first. Ad unit IDs are read from the
 * application manifest metadata under keys held in string resources.
 */
package com.belsarix.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.belsarix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.annotation.Nullable;

public class AdmobService {
    /**
     * To preload an ad and serve it when needed to avoid displaying delay error . UX
     */

    private static final ArrayList<InterstitialAd> preloadedInterstitialAds = new ArrayList<>();
    /**
     * Filled by load callbacks and drained from the head by getNextNativeAd; its size decides both
     * the refresh broadcast and when the next batch starts.
     */
    private static final LinkedList<NativeAd> preloadedNativeAdsQueue = new LinkedList<>();

    /**
     * Number of interstitial load requests made per preloadInterstitialAds call.
     */
    static int TOTAL_INTERSTITIAL_ADS = 3;
    /**
     * Number of native requests per batch, and also the queue size at which a refresh broadcast is
     * sent.
     */
    static int TOTAL_NATIVE_ADS = 5;
    /**
     * Index of the last interstitial handed out; -1 means none yet, so the first take returns
     * element 0.
     */
    static int SERVED_INTERSTITIAL_AD_INDEX = -1;
    static int SERVED_NATIVE_AD_INDEX = -1;

    /**
     * Native preloading does nothing until this is set true, and that includes the refill
     * requested from getNextNativeAd.
     */
    private static boolean showNativeAds = false;

    public static void preloadInterstitialAds(Context context) {
        String adKey = context.getApplicationContext().getResources().getString(R.string.interstitial_ad_unit_id_key);
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String adUnitId = bundle.getString(adKey);
            // Clearing the list and resetting the index together start a fresh round; ads from the
            // previous batch are dropped even if never shown.
            preloadedInterstitialAds.clear();
            SERVED_INTERSTITIAL_AD_INDEX=-1;
            // Without a metadata entry for the key nothing is requested and the list stays empty.
            if (adUnitId != null) {
                for (int i = 0; i < TOTAL_INTERSTITIAL_ADS; i++) {
                    // Each load is asynchronous, so the list fills only as callbacks arrive and
                    // may hold fewer than three ads when the first one is requested.
                    InterstitialAd.load(context.getApplicationContext(),
                            adUnitId,
                            new AdRequest.Builder().build(),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                }


                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    // Failed loads add nothing, so each failure leaves one fewer
                                    // ad to serve.
                                    preloadedInterstitialAds.add(interstitialAd);
                                }
                            }
                    );
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdMobService", "Error fetching interstitial ad unit ID");
        }

    }

    /**
     * Notifies receivers registered for the refresh action that a full batch of native ads is
     * queued.
     */
    private static void sendBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.broadcast_intent_refresh));
        context.sendBroadcast(intent);
    }

    public static void setDisplayNativeAdsFlag(boolean showAdsFlag) {
        showNativeAds=showAdsFlag;
    }

    public static void preloadNativeAds(Context context) {
        if(!showNativeAds)return;
        String key = context.getApplicationContext().getResources().getString(R.string.native_ad_unit_id_key);
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String adUnitId = bundle.getString(key);
            if (adUnitId != null) {
                AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                        .forNativeAd(nativeAd -> {
                            preloadedNativeAdsQueue.add(nativeAd);
                            // Refresh is triggered once the queue holds the full batch of native ads
                            if (preloadedNativeAdsQueue.size() >= TOTAL_NATIVE_ADS) {
                                // The check is >= rather than ==, so once five are queued every
                                // further arrival sends the broadcast again.
                                sendBroadcast(context);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();
                // One loader serves all five requests; each successful response lands in the queue
                // through the forNativeAd callback above.
                for (int i = 0; i < TOTAL_NATIVE_ADS; i++) {
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                Log.d("AdMob","Loaded ads");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Unlike the interstitial path, which only logs, a missing package here is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Nullable
    public static InterstitialAd getNextInterstitialPreloadedAd() {
        // Example: with three ads loaded and the index at -1, successive calls return elements 0,
        // 1 and 2, then null until preloadInterstitialAds resets the index.
        if (SERVED_INTERSTITIAL_AD_INDEX + 1 < preloadedInterstitialAds.size()) {
            SERVED_INTERSTITIAL_AD_INDEX++;
            return preloadedInterstitialAds.get(SERVED_INTERSTITIAL_AD_INDEX);
        }
        return null;
    }

    @Nullable
    public synchronized static NativeAd getNextNativeAd(Context context, @Nullable NativeAd currentAd) {
        NativeAd ad = preloadedNativeAdsQueue.poll();
        if (ad != null) {
            // Refills early: a queue of two drops to one on this take and triggers a new request
            // for five, so the queue rarely runs dry.
            if (preloadedNativeAdsQueue.size() <= 1) {
                preloadNativeAds(context);
            }
            // The caller's ad is destroyed only when a new one is actually returned in its place.
            if (currentAd != null) {
                currentAd.destroy();
            }
            return ad;
        }
        // Empty queue: the caller keeps showing its current ad, which may be null.
        return currentAd;
    }

    public synchronized static boolean hasNextNativeAd() {
        return preloadedNativeAdsQueue.peek() != null;
    }

    /**
     * Does nothing when no preloaded interstitial is left, so the screen continues without an ad.
     */
    public static void showNextInterstitialAd(Activity activity) {
        /* Handle interstitial full screen ads */
        InterstitialAd interstitialAd = AdmobService.getNextInterstitialPreloadedAd();
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
