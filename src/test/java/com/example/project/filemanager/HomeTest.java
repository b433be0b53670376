/*
 * Drives MainActivity under Robolectric to check the home screen: storage text and rings computed
 * from registered StatFs figures, the intents each card, icon and drawer entry starts, the storage
 * permission request on each start, the passcode flow through the locker's LockActivity, and the
 * native ad container. The nested SdCardSlot shadow replaces ContextImpl's getExternalFilesDirs
 * and reads the static cardInserted flag, so a test must set that flag before building the
 * activity to make a card volume appear under SD. Helpers build the activity with the permission
 * granted (start), run a lock screen and feed its result back (runLock), and read colours through
 * reflection (paint, tint).
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.balram.locker.view.AppLocker;
import com.balram.locker.view.LockActivity;
import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.Activity.Search;
import com.example.project.filemanager.Activity.Theme_Activity;
import com.infinite.android.filemanagerapp.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home screen (MainActivity) jobs: storage, navigation, storage permission, app passcode, native ad. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.SdCardSlot.class)
public class HomeTest {
    /**
     * Root of the simulated card volume: the shadow reports the app files dir below it, StatFs
     * figures are registered on it as a path, and tearDown deletes it.
     */
    static final String SD = "/storage/1234-5678";
    /**
     * Read by SdCardSlot whenever the context is asked for external files dirs; it is static
     * because the shadow has no handle on the test instance, and setUp resets it so only tests
     * that set it see a card.
     */
    static boolean cardInserted;
    private Application app;

    /** A phone with an SD card slot: Robolectric's context lists the primary volume's app dir only. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardSlot extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Keeps Robolectric's own first entry, so the primary volume stays whatever the
            // framework reports.
            File primary = super.getExternalFilesDirs(type)[0];
            // With no card the array has one element, which the no-card test expects to leave
            // MainActivity.externalStoragePath null.
            if (!cardInserted) return new File[]{primary};
            // The second entry sits under SD in the per-package files layout; the drawer test
            // expects the external storage entry to open SD itself.
            return new File[]{primary, new File(SD + "/Android/data/com.infinite.android.filemanagerapp/files/" + type)};
        }
    }

    @Before
    public void setUp() {
        host.Device.reset();
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test, so the card flag and MainActivity's restart flag
        // are reset before any activity is built.
        cardInserted = false;
        MainActivity.restartRequested = false;
    }

    @After
    public void tearDown() {
        // Removes whatever a test left under the card root so later tests start without it.
        host.Device.delete(new File(SD));
    }

    private ActivityController<MainActivity> start() {
        // Granting before the build keeps MainActivity from starting the permission request, so
        // the first started activity a test reads is the one its own click causes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // and clickable.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static int paint(CircleProgressbar ring, String name) throws Exception {
        // The Paint fields are private; if CircleProgressbar has no field of this name,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field field = CircleProgressbar.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Paint) field.get(ring)).getColor();
    }

    private int tint(Activity activity) {
        // The status icon's colour is the default colour of its tint list: red_flag with no
        // passcode, green_flag with one, as the passcode tests assert.
        return ((ImageView) activity.findViewById(R.id.iv_password_status)).getImageTintList().getDefaultColor();
    }

    /** Types a passcode on the locker's screen (message, field, OK) and presses OK. */
    private static void enter(Activity lock, String... codes) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        // Each code is one OK press, so two codes are entry then confirmation and three are old,
        // new and confirmation; with no codes the lock keeps its default result, RESULT_CANCELED.
        for (String code : codes) {
            ((EditText) screen.getChildAt(1)).setText(code);
            screen.getChildAt(2).performClick();
        }
    }

    /** Runs the lock screen started for a result with the codes typed, and hands its result back. */
    private Intent runLock(ActivityController<MainActivity> home, int type, String... codes) {
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        // The lock screen must be started for a result whose request code equals its type extra,
        // so the result can be told apart by type.
        assertEquals(LockActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type, started.intent.getIntExtra("type", -1));
        assertEquals(type, started.requestCode);
        // Pausing home mirrors a real activity coming on top; the result arrives while paused and
        // the resume follows, as in the normal lifecycle.
        home.pause();
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, started.intent).setup();
        enter(lock.get(), codes);
        // Only the lock's result code is handed back, with no data, so the code alone carries the
        // outcome.
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(lock.get()).getResultCode(), null);
        home.resume();
        lock.pause().stop().destroy();
        // Returned so a caller can check extras such as the prompt message.
        return started.intent;
    }

    // Issue job 1: internal and SD text "used/total" in GiB from StatFs (available, not free, blocks);
    // the ring in the accent below 80 %, red from 80 %.
    @Test
    public void storageTextAndRingsFromStatFs() throws Exception {
        // Must be set before start(), because the shadow is consulted while the activity is
        // created.
        cardInserted = true;
        // 4096-byte blocks: 5 GiB in all; internal 3 GiB available (4 GiB free), SD 1 GiB available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1310720, 1048576, 786432);
        // On SD 262144 available blocks are 1 GiB, so 4 of 5 GiB are used, 80 %, the first value
        // that turns the ring red.
        ShadowStatFs.registerStats(SD, 1310720, 262144, 262144);
        MainActivity home = start().get();

        assertEquals("2.00GB/5.00GB", ((TextView) home.findViewById(R.id.nv_internal_storage)).getText().toString());
        CircleProgressbar internal = home.findViewById(R.id.pb_internal_storage);
        assertEquals(40, internal.getProgress(), 0);
        // Below 80 % the foreground paint is the accent, and with no theme chosen the accent is
        // blue_accent.
        assertEquals(MainActivity.accentColor, paint(internal, "foregroundPaint"));
        assertEquals(ContextCompat.getColor(app, R.color.blue_accent), MainActivity.accentColor);

        assertEquals(View.VISIBLE, home.findViewById(R.id.na_menu_external_storage).getVisibility());
        assertEquals("4.00GB/5.00GB", ((TextView) home.findViewById(R.id.nv_external_storage)).getText().toString());
        CircleProgressbar sd = home.findViewById(R.id.pb_external_Storage);
        assertEquals(80, sd.getProgress(), 0);
        assertEquals(Color.RED, paint(sd, "foregroundPaint"));
        // From 80 % the background paint changes too, to red_transprant.
        assertEquals(ContextCompat.getColor(app, R.color.red_transprant), paint(sd, "backgroundPaint"));
    }

    @Test
    public void withoutSdCardItsDrawerEntryIsHidden() {
        MainActivity home = start().get();
        assertNull(MainActivity.externalStoragePath);
        assertEquals(View.GONE, home.findViewById(R.id.na_menu_external_storage).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.na_menu_internal_storage).getVisibility());
    }

    // Issue job 2: every card, icon and drawer entry starts its screen.
    @Test
    public void cardsIconsAndDrawerEntriesStartTheirScreens() {
        cardInserted = true;
        // A card plus figures on its path make the external storage drawer entry visible, so it
        // can be clicked below.
        ShadowStatFs.registerStats(SD, 1310720, 262144, 262144);
        MainActivity home = start().get();
        int[] cards = {R.id.card_images, R.id.card_audio, R.id.card_video, R.id.card_document, R.id.card_archive,
                R.id.card_applection};
        // The position in cards is the id extra MainMenu receives, images 0 through applection 5,
        // so reordering the array breaks the check.
        for (int id = 0; id < cards.length; id++) {
            Intent intent = click(home, cards[id], MainMenu.class);
            assertEquals(id, intent.getIntExtra("id", -1));
        }
        // Download and internal storage open Directory on the primary volume path with a trailing
        // slash; the card entry passes SD without one.
        assertEquals("/storage/emulated/0/Download/", click(home, R.id.card_download, Directory.class).getStringExtra("storage"));
        assertEquals("/storage/emulated/0/", click(home, R.id.na_menu_internal_storage, Directory.class).getStringExtra("storage"));
        assertEquals(SD, click(home, R.id.na_menu_external_storage, Directory.class).getStringExtra("storage"));
        click(home, R.id.card_safe, Safe.class);
        click(home, R.id.iv_search, Search.class);
        click(home, R.id.iv_searchbtn, Search.class);
        click(home, R.id.na_menu_theme, Theme_Activity.class);

        // A null target skips the class check: rate and more-apps are implicit VIEW intents with
        // no component.
        Intent rate = click(home, R.id.na_menu_rate_as, null);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.infinite.android.filemanagerapp", rate.getDataString());
        Intent more = click(home, R.id.card_more_app, null);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the store search prefix is checked, so the query after it may vary.
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/search?q=pub:"));
    }

    /**
     * Each call consumes one started intent; a click that starts nothing fails assertNotNull, and
     * an extra intent would be read by the next call.
     */
    private static Intent click(Activity home, int view, Class<?> target) {
        home.findViewById(view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        if (target != null) assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Issue job 3: the storage permission is asked each time the screen starts until granted; the
    // resume after a denial in the system dialog (which only pauses the screen) does not ask again.
    @Test
    public void storagePermissionAskedOnStartUntilGranted() {
        // Built without the grant start() gives, so every start asks.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        for (int start = 0; start < 2; start++) {
            // Robolectric turns requestPermissions into a started activity with the
            // REQUEST_PERMISSIONS action, which is how the request is observed.
            Intent ask = shadowOf(home.get()).getNextStartedActivity();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            home.pause();
            // The reply is shaped like the system dialog's: the requested names and result -1,
            // PERMISSION_DENIED, for the one name.
            shadowOf(home.get()).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.getStringArrayExtra(
                            "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
            home.resume();
            // The resume right after the dialog must not ask again, or a denial would bring the
            // dialog straight back.
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            home.pause().stop().restart().resume(); // the user leaves the screen and comes back
        }
        // Drains the request made by the third start, which the loop leaves unread.
        shadowOf(home.get()).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.pause().stop().restart().resume();
        // Once granted, a new start asks for nothing.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    // Issue job 4: setting the app passcode from the drawer; then the app asks for it at its start.
    @Test
    public void passcodeSetFromDrawerThenAskedAtStart() {
        ActivityController<MainActivity> home = start();
        // With no passcode in the locker the icon is red and the change entry hidden.
        assertEquals(ContextCompat.getColor(app, R.color.red_flag), tint(home.get()));
        assertEquals(View.GONE, home.get().findViewById(R.id.na_menu_change_password).getVisibility());

        home.get().findViewById(R.id.na_menu_password).performClick();
        // Type 0 sets a passcode: 1234 typed, then confirmed.
        runLock(home, 0, "1234", "1234");
        assertEquals(ContextCompat.getColor(app, R.color.green_flag), tint(home.get()));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.na_menu_change_password).getVisibility());

        home.pause().stop().destroy();
        // A new MainActivity after destroy acts as the app's next start; the locker keeps the
        // passcode across it.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(next).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), ask.getComponent().getClassName());
        // Type 3 is the prompt shown at start, with no drawer tap needed.
        assertEquals(3, ask.getIntExtra("type", -1));
    }

    // Result branches: disable (type 1) turns the icon red and hides "change"; change (type 2, the
    // "old passcode" prompt) keeps them; a cancelled screen leaves the state as the locker has it.
    @Test
    public void passcodeDisableChangeAndCancel() {
        // Set on the locker before start, so the screen opens in the green, passcode-set state.
        AppLocker.getInstance().getAppLock().setPasscode("1234");
        ActivityController<MainActivity> home = start();
        shadowOf(home.get()).getNextStartedActivity(); // the unlock screen at start
        assertEquals(ContextCompat.getColor(app, R.color.green_flag), tint(home.get()));

        home.get().findViewById(R.id.na_menu_change_password).performClick();
        // A change takes three entries: old 1234, new 5678, confirmation 5678.
        Intent change = runLock(home, 2, "1234", "5678", "5678");
        assertEquals(app.getString(R.string.enter_old_passcode), change.getStringExtra("message"));
        assertTrue(AppLocker.getInstance().getAppLock().checkPasscode("5678"));
        assertEquals(ContextCompat.getColor(app, R.color.green_flag), tint(home.get()));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.na_menu_change_password).getVisibility());

        home.get().findViewById(R.id.na_menu_password).performClick();
        // Disabling takes only the current passcode, now 5678.
        runLock(home, 1, "5678");
        assertFalse(AppLocker.getInstance().getAppLock().isPasscodeSet());
        assertEquals(ContextCompat.getColor(app, R.color.red_flag), tint(home.get()));
        assertEquals(View.GONE, home.get().findViewById(R.id.na_menu_change_password).getVisibility());

        home.get().findViewById(R.id.na_menu_password).performClick();
        runLock(home, 0); // left without a passcode (RESULT_CANCELED)
        // A cancelled enable leaves the locker without a passcode, so the red icon and hidden
        // entry stay.
        assertEquals(ContextCompat.getColor(app, R.color.red_flag), tint(home.get()));
        assertEquals(View.GONE, home.get().findViewById(R.id.na_menu_change_password).getVisibility());
    }

    // Issue job 5: with ads on the ad stand-in is asked and answers "no ad" (nothing added, no crash);
    // with ads off the container is hidden.
    @Test
    public void nativeAdLoadsWhenOnAndIsHiddenWhenOff() throws Exception {
        // nativeAd is private, read through reflection to see whether an ad object was made.
        Field nativeAd = MainActivity.class.getDeclaredField("nativeAd");
        nativeAd.setAccessible(true);
        MainActivity home = start().get();
        // Lets the asynchronous ad load answer before the container is inspected.
        host.Device.settle();
        assertNotNull(nativeAd.get(home));
        ViewGroup container = home.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // An answer with no ad must leave the container visible but empty.
        assertEquals(0, container.getChildCount());

        // Takes the application, so the setting reaches the next activity built, not just this
        // one.
        MainActivity.setAdsEnabled(app, false);
        home = start().get();
        assertEquals(View.GONE, home.findViewById(R.id.native_ad_container).getVisibility());
        // With ads off no ad object is made at all.
        assertNull(nativeAd.get(home));
    }
}
