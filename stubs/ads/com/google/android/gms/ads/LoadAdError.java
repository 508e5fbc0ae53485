/*
 * Stand-in for Google Mobile Ads (play-services-ads): why an ad did not load. A placeholder ad never
 * fails to load, so this stand-in never makes one.
 */
package com.google.android.gms.ads;

/**
 * Unlike the library's LoadAdError, no code, message or domain can be read here.
 */
public final class LoadAdError {
    private LoadAdError() {
    }
}
