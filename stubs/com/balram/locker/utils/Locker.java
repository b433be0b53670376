// Stand-in for com.balram.locker.utils.Locker, written for this project: the app-wide passcode
// lock as the app and LockActivity use it (the launch types and the passcode store).
package com.balram.locker.utils;

public abstract class Locker {

    public static final String TYPE = "type";
    public static final String MESSAGE = "message";

    public static final int ENABLE_PASSLOCK = 0;
    public static final int DISABLE_PASSLOCK = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int UNLOCK_PASSWORD = 3;

    public abstract boolean isPasscodeSet();

    public abstract void setPasscode(String passcode);

    public abstract boolean checkPasscode(String passcode);

    public abstract void disable();
}
