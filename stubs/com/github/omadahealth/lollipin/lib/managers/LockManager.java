// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.managers.LockManager, written for
// this project: the lock is "enabled" while a PIN is kept in the default SharedPreferences under
// "PASSCODE". It learns the app's Context from the latest PIN screen shown.
// State is static, so a fresh instance answers the same. It never locks by itself.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockManager<T extends AppLockActivity> {

    private static Context appContext;

    public LockManager() {
    }

    public boolean isAppLockEnabled() {
        // Gives false until some PIN screen has been created in this process, even when a PIN is
        // stored; Lollipin's answer does not depend on a PIN screen having been shown.
        return appContext != null && preferences(appContext).contains(AppLock.PASSCODE_KEY);
    }

    public void disableAppLock() {
        if (appContext != null) {
            preferences(appContext).edit().remove(AppLock.PASSCODE_KEY).apply();
        }
    }

    static void remember(Context context) {
        appContext = context.getApplicationContext();
    }

    static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
