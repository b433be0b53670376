package com.example.project.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.SafeLock.Activity.CustomPinActivity;
import com.example.project.filemanager.SafeLock.Activity.ImageViewr;
import com.example.project.filemanager.SafeLock.Activity.SelectAudios;
import com.example.project.filemanager.SafeLock.Activity.SelectDocument;
import com.example.project.filemanager.SafeLock.Activity.SelectImages;
import com.example.project.filemanager.SafeLock.Activity.SelectVideos;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeTest {
    // Per tab: an original file, the hidden folder, the picker.
    static final String[] ORIGINS = {"DCIM/a.jpg", "Music/s.mp3", "Movies/v.mp4", "Documents/d.pdf"};
    static final String[] FOLDERS = {".Photos", ".Audios", ".Videos", ".Documents"};
    static final Class<?>[] PICKERS = {SelectImages.class, SelectAudios.class, SelectVideos.class, SelectDocument.class};
    static final String VAULT = ".com.infinite.android.filemanagerapp/";

    SharedPreferences prefs;
    MediaDatabaseHelper db;

    @Before
    public void setUp() {
        Device.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The lock stand-in keeps its Context in a static; point it at this test's application.
        new LockManager<CustomPinActivity>().enableAppLock(RuntimeEnvironment.getApplication(), CustomPinActivity.class);
        Safe.shouldFinishOnResume = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        db = new MediaDatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
    }

    static File make(String path) throws IOException {
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The state after job 1: PIN 1234, recovery answer "rex". */
    void pinSet() {
        prefs.edit().putString("PASSCODE", "1234").putBoolean("firstTime", true).putBoolean("pinEnable", true)
                .putBoolean("recovery_set", true).putString("password", "rex").putBoolean("OnBackPress", true).commit();
    }

    /** Home screen -> safe card -> the vault, built from the intent the card starts. */
    static ActivityController<Safe> openVault() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.card_safe).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Safe.class.getName(), intent.getComponent().getClassName());
        ActivityController<Safe> vault = Robolectric.buildActivity(Safe.class, intent).setup();
        Device.settle();
        return vault;
    }

    static CustomPinActivity pinScreen(Intent intent, int type) {
        assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
    }

    static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    static void enter(Activity pinScreen, String... pins) {
        View root = pinScreen.getWindow().getDecorView();
        for (String pin : pins) {
            ((EditText) find(root, EditText.class, null)).setText(pin);
            find(root, Button.class, "OK").performClick();
        }
    }

    static void answer(DialogFragment dialog, String text) {
        ((EditText) dialog.getDialog().findViewById(R.id.get_security_key)).setText(text);
        dialog.getDialog().findViewById(R.id.done).performClick();
    }

    static View tab(int index) {
        Safe.viewPager.setCurrentItem(index);
        Device.settle();
        return Safe.pagerAdapter.getItem(index).getView();
    }

    /** Long-presses the tab's first cell, then taps the action (UNHIDE or DELETE). */
    static void selectFirstAnd(int index, int action) {
        View page = tab(index);
        GridView grid = page.findViewById(R.id.grid);
        grid.getAdapter().getView(0, null, grid).performLongClick();
        page.findViewById(action).performClick();
        Device.settle();
    }

    @Test
    public void firstOpeningSetsPinAndRecoveryQuestion() {
        Safe safe = openVault().get();
        Intent setup = shadowOf(safe).getNextStartedActivityForResult().intent;
        CustomPinActivity pin = pinScreen(setup, 0);
        enter(pin, "1234", "1234");
        assertTrue(pin.isFinishing());
        shadowOf(safe).receiveResult(setup, Activity.RESULT_OK, null);
        Device.settle();
        answer((DialogFragment) safe.getFragmentManager().findFragmentByTag(""), "rex");
        assertEquals("1234", prefs.getString("PASSCODE", null));
        assertEquals("rex", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("recovery_set", false) && prefs.getBoolean("firstTime", false));
    }

    @Test
    public void laterOpeningUnlocksOnlyWithTheRightPin() {
        pinSet();
        Safe safe = openVault().get();
        CustomPinActivity pin = pinScreen(shadowOf(safe).getNextStartedActivity(), 4);
        enter(pin, "9999");
        assertFalse(pin.isFinishing());
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
    }

    @Test
    public void backOnUnlockScreenLeavesTheVaultToo() {
        pinSet();
        ActivityController<Safe> vault = openVault();
        CustomPinActivity pin = pinScreen(shadowOf(vault.get()).getNextStartedActivity(), 4);
        pin.onBackPressed();
        assertTrue(pin.isFinishing());
        vault.pause().resume();
        assertTrue(vault.get().isFinishing());
    }

    @Test
    public void forgotPinAnswerClearsPinAndReopensVault() {
        pinSet();
        CustomPinActivity pin = pinScreen(shadowOf(openVault().get()).getNextStartedActivity(), 4);
        find(pin.getWindow().getDecorView(), Button.class, "Forgot?").performClick();
        Device.settle();
        DialogFragment dialog = (DialogFragment) pin.getFragmentManager().findFragmentByTag("");
        answer(dialog, "max");
        assertFalse(pin.isFinishing());
        answer(dialog, "rex");
        assertTrue(pin.isFinishing());
        assertNull(prefs.getString("PASSCODE", null));
        Intent reopened = shadowOf(pin).getNextStartedActivity();
        Safe safe = Robolectric.buildActivity(Safe.class, reopened).setup().get();
        assertNull(shadowOf(safe).getNextStartedActivity());
    }

    static void menu(Safe safe, int item) {
        safe.findViewById(R.id.iv_option_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isEnabled());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void optionsMenuChangesDisablesAndCreatesPin() {
        pinSet();
        Safe safe = openVault().get();
        enter(pinScreen(shadowOf(safe).getNextStartedActivity(), 4), "1234");
        menu(safe, R.id.change_password);
        enter(pinScreen(shadowOf(safe).getNextStartedActivity(), 2), "1234", "5555", "5555");
        assertEquals("5555", prefs.getString("PASSCODE", null));
        menu(safe, R.id.disable_password);
        assertNull(prefs.getString("PASSCODE", null));
        assertFalse(prefs.getBoolean("pinEnable", true));
        menu(safe, R.id.create_password);
        Intent create = shadowOf(safe).getNextStartedActivityForResult().intent;
        enter(pinScreen(create, 0), "7777", "7777");
        shadowOf(safe).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals("7777", prefs.getString("PASSCODE", null));
        assertTrue(prefs.getBoolean("pinEnable", false));
    }

    @Test
    public void vaultHasFourTabs() {
        prefs.edit().putBoolean("pinEnable", false).commit();
        Safe safe = openVault().get();
        String[] titles = {"Images", "Audios", "Videos", "Documents"};
        int[] colours = {R.color.fragment_images, R.color.fragment_audio, R.color.fragment_video, R.color.fragment_document};
        for (int i = 3; i >= 0; i--) {
            View tab = Safe.tabLayout.getTabAt(i);
            assertEquals(titles[i], ((TextView) tab).getText().toString());
            tab.performClick();
            assertEquals(i, Safe.viewPager.getCurrentItem());
            assertEquals(safe.getResources().getColor(colours[i]), ((android.graphics.drawable.ColorDrawable) safe.findViewById(R.id.toolbarlayout).getBackground()).getColor());
        }
    }

    @Test
    public void eachTabHidesTheFilesPickedInItsPicker() throws IOException {
        for (String origin : ORIGINS) make(origin);
        prefs.edit().putBoolean("pinEnable", false).commit();
        Safe safe = openVault().get();
        for (int i = 0; i < 4; i++) {
            tab(i).findViewById(R.id.addImageButton).performClick();
            Intent intent = shadowOf(safe).getNextStartedActivity();
            assertEquals(PICKERS[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity picker = Robolectric.buildActivity((Class<? extends Activity>) PICKERS[i], intent).setup().get();
            GridView grid = picker.findViewById(R.id.grid);
            assertEquals(ORIGINS[i], 1, grid.getAdapter().getCount());
            View cell = grid.getAdapter().getView(0, null, grid);
            if (!grid.performItemClick(cell, 0, 0)) cell.performClick();
            picker.findViewById(R.id.tv_hidden_unhidden).performClick();
            Device.settle();
            assertTrue(picker.isFinishing());
            String name = new File(ORIGINS[i]).getName();
            assertTrue(ORIGINS[i], new File(Device.STORAGE, VAULT + FOLDERS[i] + "/" + name).exists());
            assertFalse(new File(Device.STORAGE, ORIGINS[i]).exists());
        }
        String root = Device.STORAGE + "/";
        assertEquals(root + ORIGINS[0], db.getImagePath("a.jpg"));
        assertEquals(root + ORIGINS[1], db.getAudioPath("s.mp3"));
        assertEquals(root + ORIGINS[2], db.getVideoPath("v.mp4"));
        assertEquals(root + ORIGINS[3], db.getDocumentPath("d.pdf"));
    }
}
