/*
 * Stand-in for Google Mobile Ads (play-services-ads): callbacks of InterstitialAd.load. A placeholder
 * ad never fails to load, so this stand-in never calls onAdFailedToLoad.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
