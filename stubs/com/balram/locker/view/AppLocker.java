// Stand-in for com.balram.locker.view.AppLocker, written for this project: holds the app's Locker
// and, once enableAppLock() has run, shows LockActivity (unlock) whenever the app comes to the
// front from not visible while a passcode is set.
package com.balram.locker.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.balram.locker.utils.Locker;
import com.balram.locker.utils.PrefsLocker;

public class AppLocker {

    private static final AppLocker INSTANCE = new AppLocker();

    private Locker appLock;
    private int startedActivities;
    private boolean changingConfigurations;

    public static AppLocker getInstance() {
        return INSTANCE;
    }

    public Locker getAppLock() {
        return appLock;
    }

    public void enableAppLock(Application application) {
        appLock = new PrefsLocker(application);
        startedActivities = 0;
        changingConfigurations = false;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities == 0 && !changingConfigurations
                        && !(activity instanceof LockActivity) && appLock.isPasscodeSet()) {
                    Intent intent = new Intent(activity, LockActivity.class);
                    intent.putExtra(Locker.TYPE, Locker.UNLOCK_PASSWORD);
                    activity.startActivity(intent);
                }
                changingConfigurations = false;
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                changingConfigurations = activity.isChangingConfigurations();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
