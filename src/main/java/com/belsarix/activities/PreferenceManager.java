/*
 * Holds one boolean in a preferences file of its own, apart from the app's main preferences; it
 * reads true until false is stored.
 */
package com.belsarix.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the intro-screen flag in its own preferences file. A fresh install reads true.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "belsarix-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    SharedPreferences pref;

    public PreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply writes to disk in the background, but a read in the same process sees the new
        // value at once.
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
