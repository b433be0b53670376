package com.example.project.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        host.Device.reset();
    }

    @Test
    public void probe() {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("APP " + c.getClass());
        System.out.println("DIRS " + Arrays.toString(c.getExternalFilesDirs("external")) + " / " + c.getExternalFilesDir("external"));
        File sd = ShadowEnvironment.addExternalDir("/storage/1234-5678");
        System.out.println("ADDED " + sd);
        System.out.println("DIRS " + Arrays.toString(c.getExternalFilesDirs("external")) + " / " + c.getExternalFilesDir("external"));
        System.out.println("SD " + MainActivity.getExternalSdCardPath(c));
        System.out.println("DATA " + Environment.getDataDirectory());
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ctl.get();
        System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
        System.out.println("TEXT " + ((android.widget.TextView) a.findViewById(R.id.nv_internal_storage)).getText()
            + " SDTEXT " + ((android.widget.TextView) a.findViewById(R.id.nv_external_storage)).getText()
            + " SDVIS " + a.findViewById(R.id.na_menu_external_storage).getVisibility());
        Intent b = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1234-5678"));
        c.sendBroadcast(b);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("LAUNCH " + c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
        MainActivity.permissionList.add("x"); MainActivity.actionModeBackgroundRes = 2;
        c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/1234-5678")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("EJECT list " + MainActivity.permissionList + " " + MainActivity.actionModeBackgroundRes + " " + shadowOf((Application) c).getNextStartedActivity() + " act " + shadowOf(a).getNextStartedActivity());
        System.out.println("AFTER MOUNT app " + shadowOf((Application) c).getNextStartedActivity());
        System.out.println("RECEIVERS " + shadowOf((Application) c).getReceiversForIntent(b));
    }
}
