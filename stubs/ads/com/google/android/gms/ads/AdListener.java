/*
 * Stand-in for Google Mobile Ads (play-services-ads): callbacks of an AdLoader. A placeholder ad
 * never fails to load, so this stand-in never calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

/**
 * Only onAdFailedToLoad exists here; the library's AdListener also has onAdLoaded, onAdClicked,
 * onAdClosed and more.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
