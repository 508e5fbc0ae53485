/*
 * Stand-in for Google Mobile Ads (play-services-ads): a full-screen ad, here a numbered placeholder.
 * Each load delivers one, later, on the main looper; showing it shows nothing and only logs.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /**
     * Interstitial ads delivered so far; only touched on the main looper.
     */
    private static int interstitialAdCount = 0;

    private final String name;

    private InterstitialAd(String name) {
        this.name = name;
    }

    /**
     * The context and adRequest are ignored, and the load always succeeds; the library fetches an
     * ad and may fail.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialAdCount++;
            callback.onAdLoaded(new InterstitialAd("placeholder interstitial ad " + interstitialAdCount
                    + " for ad unit " + adUnitId));
        });
    }

    public void show(Activity activity) {
        Log.d("InterstitialAd", "Shown: " + name);
    }
}
