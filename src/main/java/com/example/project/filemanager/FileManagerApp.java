/*
 * Starts the passcode lock at process start.
 */
package com.example.project.filemanager;

import android.app.Application;

import com.balram.locker.view.AppLocker;

/**
 * The app's own start code: enables the app-wide passcode lock at launch.
 */
public class FileManagerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before any activity is created, so the first screen is already locked.
        AppLocker.getInstance().enableAppLock(this);
    }
}
