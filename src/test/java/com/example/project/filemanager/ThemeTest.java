/*
 * Robolectric tests that open the theme chooser from the home screen's drawer and check the rest
 * of the flow. A picked card is written to the "VALUES" preferences, and the home screen finishes
 * on its next resume and comes back in that theme's colours. The theme screen has one layout with
 * ads on and another with ads off. SD card broadcasts, passed to the receiver the manifest
 * declares, relaunch the app, clear the clipboard or drop the saved card grant. setUp resets the
 * device storage and the static fields of MainActivity that the tests change, so each test starts
 * with no restart request and an empty clipboard.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.project.filemanager.Activity.Theme_Activity;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theme screen, reached from the home screen's drawer, and the SD card receiver. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private Application app;

    @Before
    public void setUp() {
        host.Device.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.restartRequested = false;
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    /**
     * Resolves a colour resource to its ARGB int so it can be compared with MainActivity's static
     * colour fields and with drawable colours.
     */
    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    /** Opens the theme screen from the home screen's drawer. */
    private ActivityController<Theme_Activity> openThemes(ActivityController<MainActivity> home) {
        home.get().findViewById(R.id.na_menu_theme).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Theme_Activity.class.getName(), intent.getComponent().getClassName());
        // Pausing the home screen matches a real switch of screens, so the first test's later
        // home.resume() is a true return, and that return is where the home screen is seen to
        // finish.
        home.pause();
        return Robolectric.buildActivity(Theme_Activity.class, intent).setup();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on the given class, not inherited ones, so
        // callers name the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // Issue job 1: six cards; a pick is saved, the home screen restarts in it, and it holds.
    @Test
    public void pickedThemeRestartsHomeInItAndHolds() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With nothing saved yet, the home screen starts in the blue theme's accent.
        assertEquals(color(R.color.blue_accent), MainActivity.accentColor);
        ActivityController<Theme_Activity> themes = openThemes(home);

        int[] cards = {R.id.card_view1, R.id.card_view2, R.id.card_view3, R.id.card_view4, R.id.card_view5,
                R.id.card_view6};
        String[] names = {"theme_blue", "theme_orange", "theme_green", "theme_red", "theme_violet", "theme_brown"};
        for (int i = 0; i < cards.length; i++) {
            ViewGroup card = themes.get().findViewById(cards[i]);
            assertTrue(card.hasOnClickListeners());
            // The label is the second child of the card's first child, so a change to the card
            // layout breaks this cast.
            TextView name = (TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
            // Names are looked up by resource name. getIdentifier gives 0 for an unknown name, and
            // getString then throws, so a missing string fails the test.
            assertEquals(app.getString(app.getResources().getIdentifier(names[i], "string", app.getPackageName())),
                    name.getText().toString());
        }
        themes.get().findViewById(R.id.card_view4).performClick(); // red
        assertTrue(themes.get().isFinishing());
        // The default of 0 means a missing key would read 0, so 4 proves a write. Here the fourth
        // card stores 4.
        assertEquals(4, app.getSharedPreferences("VALUES", Context.MODE_PRIVATE).getInt("THEME", 0));

        themes.pause();
        // Resuming after the theme screen has finished is what makes the home screen finish and
        // start its own restart.
        home.resume();
        assertTrue(home.get().isFinishing());
        // getNextStartedActivity removes the intent it returns. This restart intent is then used
        // to build the new home screen.
        Intent restart = shadowOf(home.get()).getNextStartedActivity();
        themes.stop().destroy();
        home.stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The new instance must not restart again, or the home screen would loop.
        assertFalse(restarted.isFinishing());
        assertEquals(color(R.color.red_accent), MainActivity.accentColor);
        assertEquals(color(R.color.red_highlight), MainActivity.controlHighlightColor);
        // The drawer title's background and the iv_ovel tint must both take the new accent, not
        // only the static field.
        assertEquals(color(R.color.red_accent),
                ((ColorDrawable) restarted.findViewById(R.id.navigation_title).getBackground()).getColor());
        assertEquals(color(R.color.red_accent),
                ((ImageView) restarted.findViewById(R.id.iv_ovel)).getImageTintList().getDefaultColor());
    }

    // Issue job 2: the ad half loads against the ad stand-in (no ad) with ads on; with ads off the
    // card area takes the whole screen.
    @Test
    public void adHalfWithAdsOnCardsFillScreenWithAdsOff() throws Exception {
        ActivityController<Theme_Activity> themes = openThemes(Robolectric.buildActivity(MainActivity.class).setup());
        // Lets the ad load finish on the main looper before anything is checked.
        host.Device.settle();
        assertEquals(View.VISIBLE, themes.get().findViewById(R.id.linear1).getVisibility());
        assertNotNull(field(themes.get(), Theme_Activity.class, "nativeAd"));
        // The load completes with no ad, so the ad field is set but nothing is added to the
        // container.
        assertEquals(0, ((ViewGroup) themes.get().findViewById(R.id.native_ad_container)).getChildCount());

        MainActivity.setAdsEnabled(app, false);
        // A fresh home and theme screen are opened once the setting has changed. The first pair is
        // left as it was.
        themes = openThemes(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(View.GONE, themes.get().findViewById(R.id.linear1).getVisibility());
        assertNull(field(themes.get(), Theme_Activity.class, "nativeAd"));
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) themes.get().findViewById(R.id.firstLinear).getLayoutParams();
        // Weight 10 with a MATCH_PARENT height gives the card area the whole screen. The delta of
        // 0 asks for an exact float.
        assertEquals(10, params.weight, 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }

    /**
     * Sends an SD card broadcast as the system does: resolved against the manifest's filter (action and
     * file: scheme) and delivered to a new receiver. Robolectric's own sendBroadcast registers manifest
     * receivers by action only, so it would drop the file: intents the system sends.
     */
    private void broadcast(String action) throws Exception {
        // The data uri gives the intent the file: scheme that the manifest filter requires
        // alongside the action.
        Intent intent = new Intent(action, Uri.parse("file:///storage/1234-5678"));
        // queryBroadcastReceivers matches the intent against the manifest's filters, scheme
        // included.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // A new instance for each broadcast, as the system makes for receivers declared in the
        // manifest. This needs a public no-argument constructor.
        BroadcastReceiver receiver =
                (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        // onReceive runs synchronously on this thread, so its effects can be checked on the next
        // line.
        receiver.onReceive(app, intent);
    }

    private void assertRelaunched(boolean expected) {
        // The receiver starts activities from the application, so the application's shadow is
        // asked. Reading the intent removes it, so each check sees only the starts since the last
        // one.
        Intent launch = shadowOf(app).getNextStartedActivity();
        if (!expected) {
            assertNull(launch);
            return;
        }
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is what brings the app back to MainActivity, closing anything
        // opened above it.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // Issue job 3: mounted brings the app back to its start; eject clears the clipboard first;
    // removed forgets the SD card grant kept in Hawk.
    @Test
    public void sdCardBroadcastsRelaunchClearClipboardAndForgetGrant() throws Exception {
        // Here no task list is set, in contrast with the next test, where another app is put on
        // top.
        Robolectric.buildActivity(MainActivity.class).setup();
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        assertRelaunched(true);

        MainActivity.clipboardPaths.add("/storage/1234-5678/a.jpg");
        MainActivity.clipboardMode = 2;
        // The card's root is set as the external path so eject can be seen to clear it.
        MainActivity.externalStoragePath = "/storage/1234-5678";
        broadcast(Intent.ACTION_MEDIA_EJECT);
        assertTrue(MainActivity.clipboardPaths.isEmpty());
        assertEquals(0, MainActivity.clipboardMode);
        assertNull(MainActivity.externalStoragePath);
        assertRelaunched(true);

        SdCardFiles.saveSdCardUri(app, Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A"));
        assertNotNull(SdCardFiles.getSavedSdCardUri(app));
        broadcast(Intent.ACTION_MEDIA_REMOVED);
        assertNull(SdCardFiles.getSavedSdCardUri(app));
        // Removal drops the grant but starts nothing.
        assertRelaunched(false);
    }

    // With another app in front, nothing is started; eject still clears the clipboard.
    @Test
    public void sdCardBroadcastsWithAnotherAppInFront() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        // The receiver reads the running tasks from ActivityManager, and this list puts another
        // app's activity on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));

        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        assertRelaunched(false);

        MainActivity.clipboardPaths.add("/storage/1234-5678/a.jpg");
        // Mode 1 is cleared just as mode 2 was in the test before.
        MainActivity.clipboardMode = 1;
        broadcast(Intent.ACTION_MEDIA_EJECT);
        assertTrue(MainActivity.clipboardPaths.isEmpty());
        assertEquals(0, MainActivity.clipboardMode);
        assertRelaunched(false);
    }
}
