/*
 * Static flags shared across the process; each starts false on launch.
 */
package com.example.project.filemanager;

public class PasswordState {
    public static boolean passwordOffer, rateOffer, introOffer, extraOffer;
    public static boolean resetPending, changed, verified, unlocked, disabled, created;
}
