/*
 * Stand-in for Google Mobile Ads (play-services-ads): a native ad, here a placeholder with a
 * headline and a body. destroy() drops both.
 */
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private String headline;
    private String body;

    /**
     * This constructor is public so placeholders can be made; the library's NativeAd is abstract
     * and not built by apps.
     */
    public NativeAd(String headline, String body) {
        this.headline = headline;
        this.body = body;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public void destroy() {
        headline = null;
        body = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
