// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.managers.AppLock, written for this
// project: the launch types of the PIN screen and the preference key that holds the PIN.
package com.github.omadahealth.lollipin.lib.managers;

public abstract class AppLock {

    public static final String EXTRA_TYPE = "type";

    public static final int ENABLE_PINLOCK = 0;
    public static final int CHANGE_PIN = 2;
    public static final int UNLOCK_PIN = 4;

    // Default SharedPreferences key of the PIN; the app removes it itself to reset the lock.
    public static final String PASSCODE_KEY = "PASSCODE";
}
