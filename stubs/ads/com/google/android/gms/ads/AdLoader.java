/*
 * Stand-in for Google Mobile Ads (play-services-ads): loads native ads. Each loadAd delivers one
 * numbered placeholder ad to the native ad listener, later, on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    /**
     * Native ads delivered so far; only touched on the main looper.
     */
    private static int nativeAdCount = 0;

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
        this.adUnitId = adUnitId;
        this.nativeAdLoadedListener = nativeAdLoadedListener;
    }

    /**
     * The request is ignored and nothing is fetched, whereas the library sends it to the ad
     * network and may report a failure.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.post(() -> {
            nativeAdCount++;
            nativeAdLoadedListener.onNativeAdLoaded(new NativeAd("Placeholder ad " + nativeAdCount,
                    "Placeholder native ad " + nativeAdCount + " for ad unit " + adUnitId));
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        /**
         * The context goes unused here, unlike in the library's builder.
         */
        public Builder(android.content.Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        /**
         * A placeholder ad never fails to load, so the listener is not kept.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        /**
         * A placeholder ad has nothing the options could change.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdLoadedListener);
        }
    }
}
