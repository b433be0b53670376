/*
 * Keeps one "toggle requested" flag in the private ad_prefs preferences: removeAds sets it,
 * disable removes it, reset wipes the whole file, and isToggleRequested reads it with false as the
 * default. Whether ads show is decided elsewhere: shouldShowAds asks MainActivity and never reads
 * this flag.
 */
package com.example.project.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {
    private static final String PREFS = "ad_prefs";
    private static final String TOGGLE = "toggle_requested";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context);
    }

    public static boolean shouldShowAds(Context context) {
        return MainActivity.isAdsEnabled(context);
    }

    public static void removeAds(Context context) {
        prefs(context).edit().putBoolean(TOGGLE, true).apply();
    }

    public static boolean isToggleRequested(Context context) {
        return prefs(context).getBoolean(TOGGLE, false);
    }

    public static void disable(Context context) {
        prefs(context).edit().remove(TOGGLE).apply();
    }

    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }
}
