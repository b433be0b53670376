// Part of the com.balram.locker stand-in, written for this project: the Locker that keeps the
// passcode in the app's default SharedPreferences under the key "passcode".
package com.balram.locker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsLocker extends Locker {

    public static final String PASSCODE_KEY = "passcode";

    private final SharedPreferences preferences;

    public PrefsLocker(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public boolean isPasscodeSet() {
        return preferences.contains(PASSCODE_KEY);
    }

    @Override
    public void setPasscode(String passcode) {
        preferences.edit().putString(PASSCODE_KEY, passcode).apply();
    }

    @Override
    public boolean checkPasscode(String passcode) {
        return passcode != null && passcode.equals(preferences.getString(PASSCODE_KEY, null));
    }

    @Override
    public void disable() {
        preferences.edit().remove(PASSCODE_KEY).apply();
    }
}
