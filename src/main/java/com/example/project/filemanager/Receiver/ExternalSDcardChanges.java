/*
 * Reacts to storage media broadcasts by their action string. When the app is judged to be in
 * front, a mount relaunches the app from its launch activity. An eject empties MainActivity's
 * static clipboard list and resets its mode; when the app is in front, it also clears
 * MainActivity.externalStoragePath and relaunches the same way. A removal wipes every Hawk entry.
 * isAppOnTop decides each relaunch by reading only the single most recent running task, and every
 * step swallows its own exceptions, so a failure just skips that step.
 */
package com.example.project.filemanager.Receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.project.filemanager.MainActivity;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Objects;

public class ExternalSDcardChanges extends BroadcastReceiver {

    // true when the top running task belongs to this app, or when the tasks can't be read
    public boolean isAppOnTop(Context context) {
        // Stays false if anything below throws, for example a task with no top activity, so an
        // exception means not on top.
        boolean isOnTop = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = null;
            if (am != null) {
                taskInfo = am.getRunningTasks(1);
            }
            // No ActivityManager or an empty task list counts as on top, so the relaunch still
            // happens.
            if (taskInfo == null || taskInfo.isEmpty()) {
                isOnTop = true;
            } else if (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isOnTop = true;
            }
        } catch (Exception e) {
        }
        return isOnTop;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent appIntent;
        // A null action enters this branch but matches neither inner case, so nothing happens.
        if (!Objects.equals(intent.getAction(), "android.intent.action.MEDIA_REMOVED")) {
            if (Objects.equals(intent.getAction(), "android.intent.action.MEDIA_MOUNTED")) {
                // sd card mounted
                if (isAppOnTop(context)) {
                    try {
                        appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        assert appIntent != null;
                        // CLEAR_TOP brings an already running launch activity forward and closes
                        // the activities stacked above it.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(appIntent);
                    } catch (Exception e) {
                    }
                }
            } else if (Objects.equals(intent.getAction(), "android.intent.action.MEDIA_EJECT")) {
                // sd card ejected
                try {
                    // The list is cleared whether or not the app is on top. The clipboard
                    // mode resets only when the list had entries.
                    if (MainActivity.clipboardPaths.size() != 0) {
                        MainActivity.clipboardPaths.clear();
                        MainActivity.clipboardMode = 0;
                    }
                } catch (Exception e) {
                }
                if (isAppOnTop(context)) {

                    try {
                        // Nulled before the launch intent is fetched, so it stays cleared even
                        // when the relaunch below fails.
                        MainActivity.externalStoragePath = null;
                        appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(appIntent);
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            // sd card removed
            try {
                // Hawk is built before deleteAll and destroyed after it, and this runs whether or
                // not the app is in front.
                Hawk.init(context).build();
                Hawk.deleteAll();
                Hawk.destroy();
            } catch (Exception e) {
            }

        }


    }
}
