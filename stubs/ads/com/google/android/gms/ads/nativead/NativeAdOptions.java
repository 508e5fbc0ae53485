/*
 * Stand-in for Google Mobile Ads (play-services-ads): options for native ads. It carries nothing.
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    /**
     * No option setters here, unlike the library's builder.
     */
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
