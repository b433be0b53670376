/*
 * Robolectric tests drive the vault end to end. Each test opens the vault from the home screen's
 * safe card, walks the PIN screen and the recovery dialog, and checks the preference keys those
 * screens write. setUp prepares the default SharedPreferences and an opened MediaDatabaseHelper,
 * which every helper and test shares. The static Safe fields viewPager, pagerAdapter and tabLayout
 * give access to the current tab's page. File tests seed files under Device.STORAGE with make()
 * and hidden(), drive the pickers, the grid's selection mode and the image viewer, then check both
 * the disk and the origins recorded in the database.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeTest {
    // Per tab: an original file, the hidden folder, the picker.
    static final String[] ORIGINS = {"DCIM/a.jpg", "Music/s.mp3", "Movies/v.mp4", "Documents/d.pdf"};
    /**
     * Folders under VAULT that hold each tab's hidden files. Entry i pairs with ORIGINS[i] and
     * PICKERS[i], and tests build paths as VAULT + FOLDERS[i] + "/" + name.
     */
    static final String[] FOLDERS = {".Photos", ".Audios", ".Videos", ".Documents"};
    /**
     * The activity each tab's add button must start; the started intent's component is compared
     * against these class names.
     */
    static final Class<?>[] PICKERS = {SelectImages.class, SelectAudios.class, SelectVideos.class, SelectDocument.class};
    /**
     * Vault root relative to Device.STORAGE. The trailing slash lets callers append a folder name
     * directly.
     */
    static final String VAULT = ".com.infinite.android.filemanagerapp/";

    /**
     * The application's default preferences, where the PIN, recovery answer and their flags are
     * both seeded and asserted.
     */
    SharedPreferences prefs;
    /**
     * Opened once in setUp. Tests seed origins through it with the add methods and read them back
     * to check what hiding and unhiding recorded.
     */
    MediaDatabaseHelper db;

    @Before
    public void setUp() {
        Device.reset();
        // Storage writes are granted up front because the vault and the pickers move files under
        // Device.STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is a static field on Safe, so it is set explicitly before every test rather than
        // left at whatever value it last held.
        Safe.shouldFinishOnResume = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        db = new MediaDatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * Writes three bytes to path under Device.STORAGE, creating missing parent folders and
     * overwriting an existing file. For example, make("DCIM/a.jpg") gives <STORAGE>/DCIM/a.jpg. A
     * VAULT path seeds an already hidden file, and a folder path leaves a plain file where a
     * folder should be.
     */
    static File make(String path) throws IOException {
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The state after job 1: PIN 1234, recovery question 2 answered "rex". */
    void pinSet() {
        // Writes the keys that the setup flow in firstOpeningSetsPinAndRecoveryQuestion leaves
        // behind, so later tests can skip that flow. commit() writes them synchronously, before
        // the vault reads them.
        prefs.edit().putString("PASSCODE", "1234").putBoolean("firstTime", true).putBoolean("pinEnable", true)
                .putBoolean("recovery_set", true).putString("password", "rex").putInt("SecurityIndex", 2)
                .putBoolean("OnBackPress", true).commit();
    }

    /** Home screen -> safe card -> the vault, built from the intent the card starts. */
    static ActivityController<Safe> openVault() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.card_safe).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Safe.class.getName(), intent.getComponent().getClassName());
        // Building Safe from the exact intent the card started means its extras reach Safe just as
        // they would in the app.
        ActivityController<Safe> vault = Robolectric.buildActivity(Safe.class, intent).setup();
        Device.settle();
        return vault;
    }

    /**
     * Asserts that the intent targets CustomPinActivity and that its "type" extra equals type,
     * then builds the screen from the intent. A missing extra reads as -1, which matches none of
     * the 0, 2 and 4 the tests pass.
     */
    static CustomPinActivity pinScreen(Intent intent, int type) {
        assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search from root for the first view of the given type whose text equals text, or
     * the first of that type when text is null. Returns null when nothing matches. The cast
     * assumes type is a TextView subclass, such as Button, whenever text is given.
     */
    static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * For each PIN, types it into the first EditText on the screen and presses the button labelled
     * OK. So "1234", "1234" enters a PIN and confirms it, and three values give the old PIN, the
     * new PIN and the confirmation.
     */
    static void enter(Activity pinScreen, String... pins) {
        View root = pinScreen.getWindow().getDecorView();
        for (String pin : pins) {
            ((EditText) find(root, EditText.class, null)).setText(pin);
            find(root, Button.class, "OK").performClick();
        }
    }

    /**
     * The dialog must already be showing, since getDialog() is used without a null check. The
     * method fills the answer field and taps done.
     */
    static void answer(DialogFragment dialog, String text) {
        ((EditText) dialog.getDialog().findViewById(R.id.get_security_key)).setText(text);
        dialog.getDialog().findViewById(R.id.done).performClick();
    }

    /**
     * Switches the pager and settles first, so the page fragment at index has a view before
     * getView() is read.
     */
    static View tab(int index) {
        Safe.viewPager.setCurrentItem(index);
        Device.settle();
        return Safe.pagerAdapter.getItem(index).getView();
    }

    /** Long-presses the tab's first cell, then taps the action (UNHIDE or DELETE). */
    static void selectFirstAnd(int index, int action) {
        View page = tab(index);
        GridView grid = page.findViewById(R.id.grid);
        // The grid needs a laid-out child at 0. Long-clicking it selects exactly that cell before
        // the action button is tapped.
        grid.getChildAt(0).performLongClick();
        page.findViewById(action).performClick();
        Device.settle();
    }

    @Test
    public void firstOpeningSetsPinAndRecoveryQuestion() {
        Safe safe = openVault().get();
        // On the first opening, Safe starts the PIN screen for a result. The record keeps the
        // intent that the result is returned against below.
        Intent setup = shadowOf(safe).getNextStartedActivityForResult().intent;
        CustomPinActivity pin = pinScreen(setup, 0);
        enter(pin, "1234", "1234");
        assertTrue(pin.isFinishing());
        // Robolectric does not route the finished PIN screen's result back to Safe, so the result
        // is delivered by hand.
        shadowOf(safe).receiveResult(setup, Activity.RESULT_OK, null);
        Device.settle();
        // The recovery question dialog is added under an empty tag.
        DialogFragment recovery = (DialogFragment) safe.getFragmentManager().findFragmentByTag("");
        recovery.getDialog().findViewById(R.id.nice_spinner).performClick();
        // Opening the spinner shows an AlertDialog list. Choosing item 2 is what SecurityIndex
        // must hold afterwards.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        answer(recovery, "rex");
        assertEquals(2, prefs.getInt("SecurityIndex", -1));
        assertEquals("1234", prefs.getString("PASSCODE", null));
        assertEquals("rex", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("recovery_set", false) && prefs.getBoolean("firstTime", false));
    }

    @Test
    public void laterOpeningUnlocksOnlyWithTheRightPin() {
        pinSet();
        ActivityController<Safe> vault = openVault();
        // With a PIN stored, the vault starts the PIN screen with type 4 using a plain start, not
        // for a result.
        CustomPinActivity pin = pinScreen(shadowOf(vault.get()).getNextStartedActivity(), 4);
        enter(pin, "9999");
        assertFalse(pin.isFinishing());
        // A wrong PIN keeps the screen open and only shows the "Fail" toast.
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        pin.onBackPressed(); // leaves the vault too (C15), so it is never shown without its PIN
        // Pausing and resuming makes Safe see the return from the PIN screen. After Back was
        // pressed there, the vault finishes.
        vault.pause().resume();
        assertTrue(vault.get().isFinishing());
        vault = openVault();
        pin = pinScreen(shadowOf(vault.get()).getNextStartedActivity(), 4);
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
        // After the right PIN, the same resume keeps the vault open.
        vault.pause().resume();
        assertFalse(vault.get().isFinishing());
    }

    @Test
    public void forgotPinAnswerClearsPinAndReopensVault() {
        pinSet();
        CustomPinActivity pin = pinScreen(shadowOf(openVault().get()).getNextStartedActivity(), 4);
        find(pin.getWindow().getDecorView(), Button.class, "Forgot?").performClick();
        Device.settle();
        DialogFragment dialog = (DialogFragment) pin.getFragmentManager().findFragmentByTag("");
        // The question shown is the one stored at SecurityIndex 2, as written by pinSet().
        assertEquals("Whats your favorite movie ?", ((TextView) dialog.getDialog().findViewById(R.id.tv)).getText().toString());
        // A wrong answer leaves the PIN screen open, so the same dialog can be answered a second
        // time.
        answer(dialog, "max");
        assertFalse(pin.isFinishing());
        answer(dialog, "rex");
        assertTrue(pin.isFinishing());
        // The right answer removes PASSCODE, and the vault that the PIN screen then starts opens
        // without asking for a PIN.
        assertNull(prefs.getString("PASSCODE", null));
        Safe safe = Robolectric.buildActivity(Safe.class, shadowOf(pin).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(safe).getNextStartedActivity()); // no PIN screen any more
    }

    /**
     * Opens the options popup and asserts the item is enabled. It then calls the popup's click
     * listener directly with that menu item instead of tapping a row.
     */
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
        // The vault is unlocked first, then every menu action runs in the same Safe instance.
        enter(pinScreen(shadowOf(safe).getNextStartedActivity(), 4), "1234");
        menu(safe, R.id.change_password);
        // Change uses type 2 and takes the old PIN, the new PIN and its confirmation, in that
        // order.
        enter(pinScreen(shadowOf(safe).getNextStartedActivity(), 2), "1234", "5555", "5555");
        assertEquals("5555", prefs.getString("PASSCODE", null));
        menu(safe, R.id.disable_password);
        assertNull(prefs.getString("PASSCODE", null));
        assertFalse(prefs.getBoolean("pinEnable", true));
        menu(safe, R.id.create_password);
        Intent create = shadowOf(safe).getNextStartedActivityForResult().intent;
        // Backing out of creation and returning RESULT_CANCELED must leave pinEnable false.
        pinScreen(create, 0).onBackPressed();
        shadowOf(safe).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("pinEnable", true)); // a cancelled setup leaves the PIN off
        // The same recorded intent builds a second creation screen, so the OK result below matches
        // the pending request.
        enter(pinScreen(create, 0), "7777", "7777");
        shadowOf(safe).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals("7777", prefs.getString("PASSCODE", null));
        assertTrue(prefs.getBoolean("pinEnable", false));
    }

    @Test
    public void vaultHasFourTabs() {
        // The PIN is turned off so no PIN screen stands between the card and the tabs.
        prefs.edit().putBoolean("pinEnable", false).commit();
        Safe safe = openVault().get();
        String[] titles = {"Images", "Audios", "Videos", "Documents"};
        int[] colours = {R.color.fragment_images, R.color.fragment_audio, R.color.fragment_video, R.color.fragment_document};
        // Tabs are walked from last to first so every click changes the current item. Clicking tab
        // 0 first would change nothing, because 0 is current at start.
        for (int i = 3; i >= 0; i--) {
            View tab = Safe.tabLayout.getTabAt(i);
            assertEquals(titles[i], ((TextView) tab).getText().toString());
            tab.performClick();
            assertEquals(i, Safe.viewPager.getCurrentItem());
            // The toolbar background must be a ColorDrawable whose colour follows the selected
            // tab.
            assertEquals(safe.getResources().getColor(colours[i]), ((ColorDrawable) safe.findViewById(R.id.toolbarlayout).getBackground()).getColor());
        }
    }

    @Test
    public void eachTabHidesTheFilesPickedInItsPicker() throws IOException {
        // One original per tab, so each picker lists exactly one entry.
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
            // performItemClick returns false when the grid has no item-click listener. In that
            // case the cell's own click listener is tried, so the test covers pickers that select
            // either way.
            if (!grid.performItemClick(cell, 0, 0)) cell.performClick();
            picker.findViewById(R.id.tv_hidden_unhidden).performClick();
            Device.settle();
            assertTrue(picker.isFinishing());
            // The file must land under its tab's folder with its own name; for example, DCIM/a.jpg
            // moves to VAULT/.Photos/a.jpg and is gone from DCIM.
            assertTrue(ORIGINS[i], new File(Device.STORAGE, VAULT + FOLDERS[i] + "/" + new File(ORIGINS[i]).getName()).exists());
            assertFalse(new File(Device.STORAGE, ORIGINS[i]).exists());
        }
        // Records are keyed by bare file name and hold the absolute original path, one table per
        // kind.
        String[] recorded = {db.getImagePath("a.jpg"), db.getAudioPath("s.mp3"), db.getVideoPath("v.mp4"), db.getDocumentPath("d.pdf")};
        for (int i = 0; i < 4; i++) assertEquals(new File(Device.STORAGE, ORIGINS[i]).getPath(), recorded[i]);
    }

    /** One hidden file per tab under a suffixed name (a same-named file was hidden before), origin recorded. */
    File[] hidden() throws IOException {
        File[] files = new File[4];
        // replace(".", "_1.") turns a.jpg into a_1.jpg, since each origin name has a single dot.
        // The origin recorded below stays DCIM/a.jpg, so restoring must drop the suffix.
        for (int i = 0; i < 4; i++) files[i] = make(VAULT + FOLDERS[i] + "/" + new File(ORIGINS[i]).getName().replace(".", "_1."));
        // Origins are recorded as STORAGE + "/" + the relative path, the form the hide flow itself
        // records and the getters return.
        String root = Device.STORAGE + "/";
        db.addImage(files[0].getName(), root + ORIGINS[0]);
        db.addAudio(files[1].getName(), root + ORIGINS[1]);
        db.addVideo(files[2].getName(), root + ORIGINS[2]);
        db.addDocument(files[3].getName(), root + ORIGINS[3]);
        prefs.edit().putBoolean("pinEnable", false).commit();
        return files;
    }

    @Test
    public void eachTabListsAndOpensItsHiddenFiles() throws IOException {
        File[] files = hidden();
        Safe safe = openVault().get();
        // Expected MIME type per tab. Images and audio open inside the app, so they have no entry.
        String[] types = {null, null, "video/*", "application/pdf"};
        for (int i = 0; i < 4; i++) {
            GridView grid = tab(i).findViewById(R.id.grid);
            assertEquals(1, grid.getAdapter().getCount());
            // The cell keeps its layout's 120dp height in the grid.
            assertEquals(Math.round(120 * safe.getResources().getDisplayMetrics().density), grid.getChildAt(0).getHeight());
            grid.getChildAt(0).performClick();
            // Audio plays in a dialog titled with the hidden file name, and no activity is
            // started, so the intent checks below are skipped.
            if (i == 1) {
                assertEquals(files[1].getName(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.song_name)).getText().toString());
                continue;
            }
            Intent intent = shadowOf(safe).getNextStartedActivity();
            if (i == 0) {
                assertEquals(ImageViewr.class.getName(), intent.getComponent().getClassName());
                // Images open ImageViewr with the hidden paths in the "HideImages" list extra.
                assertEquals(files[0].getPath(), intent.getStringArrayListExtra("HideImages").get(0));
                Robolectric.buildActivity(ImageViewr.class, intent).setup();
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(types[i], intent.getType());
                // The data path must end with the suffixed hidden name, for example d_1.pdf.
                assertTrue(intent.getData().getPath().endsWith(files[i].getName()));
            }
        }
    }

    @Test
    public void unhideReturnsEachKindToItsOrigin() throws IOException {
        File[] files = hidden();
        openVault();
        for (int i = 0; i < 4; i++) {
            selectFirstAnd(i, R.id.tv_hidden_unhidden);
            // The original path is restored even though the hidden name carries the _1 suffix.
            assertTrue(ORIGINS[i], new File(Device.STORAGE, ORIGINS[i]).exists());
            assertFalse(files[i].exists());
        }
        // Each getter must return an empty string for a removed record. A leftover path, or a null
        // printed as "null", would make the sum non-empty.
        assertEquals("", db.getImagePath(files[0].getName()) + db.getAudioPath(files[1].getName())
                + db.getVideoPath(files[2].getName()) + db.getDocumentPath(files[3].getName()));
    }

    @Test
    public void tapAfterUnhideOpensAPicture() throws IOException {
        hidden();
        // A second hidden image, b.jpg, makes two cells, so unhiding the first leaves exactly one.
        db.addImage("b.jpg", Device.STORAGE + "/DCIM/b.jpg");
        make(VAULT + FOLDERS[0] + "/b.jpg");
        Safe safe = openVault().get();
        selectFirstAnd(0, R.id.tv_hidden_unhidden);
        GridView grid = tab(0).findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the remaining cell must still open the viewer after the grid has shrunk.
        grid.getChildAt(0).performClick();
        assertEquals(ImageViewr.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesHiddenFiles() throws IOException {
        File[] files = hidden();
        openVault();
        for (int i = 0; i < 4; i++) {
            selectFirstAnd(i, R.id.tv_hidden_delete);
            assertFalse(files[i].exists());
            // Delete removes the hidden file without restoring an original.
            assertFalse(new File(Device.STORAGE, ORIGINS[i]).exists());
        }
    }

    @Test
    public void viewerUnhidesTheLastPageToItsOriginThenDeletes() throws IOException {
        hidden();
        make(VAULT + ".Photos/b.jpg");
        // b.jpg's origin is Pictures rather than DCIM, so the test can tell which of the two
        // images was restored.
        db.addImage("b.jpg", Device.STORAGE + "/Pictures/b.jpg");
        Safe safe = openVault().get();
        GridView grid = tab(0).findViewById(R.id.grid);
        int last = grid.getAdapter().getCount() - 1;
        // The grid's order is not fixed, so the last and first paths are read from the adapter.
        // With two images, these are different files.
        File shown = new File((String) grid.getAdapter().getItem(last)), other = new File((String) grid.getAdapter().getItem(0));
        grid.getChildAt(last).performClick();
        ImageViewr viewer = Robolectric.buildActivity(ImageViewr.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.mrl_imageviewr_unhide).performClick();
        assertFalse(shown.exists());
        // The origin checked depends on which image ended up last.
        assertTrue(new File(Device.STORAGE, shown.getName().equals("b.jpg") ? "Pictures/b.jpg" : ORIGINS[0]).exists());
        viewer.findViewById(R.id.mrl_imageviewr_delete).performClick();
        Device.settle();
        ((android.support.v4.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.delete_dialog_delete_btn).performClick();
        assertFalse(other.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void databaseKeepsOriginsPerKindWithAnyName() {
        // Quotes, an apostrophe and a double dash in the name check that any text can serve as a
        // key.
        String name = "it's \"x\" -- .dat";
        db.addImage(name, "/i");
        db.addAudio(name, "/a");
        db.addVideo(name, "/v");
        db.addDocument(name, "/d");
        db.removeAudio(name);
        db.removeVideo(name);
        // With audio and video removed, only image and document remain: "/i" + "" + "" + "/d".
        assertEquals("/i/d", db.getImagePath(name) + db.getAudioPath(name) + db.getVideoPath(name) + db.getDocumentPath(name));
        db.removeImage(name);
        db.removeDocument(name);
        assertEquals("", db.getImagePath(name) + db.getDocumentPath(name));
    }

    @Test
    public void dismissedRecoveryQuestionStillLocksTheVault() {
        Safe safe = openVault().get();
        Intent setup = shadowOf(safe).getNextStartedActivityForResult().intent;
        enter(pinScreen(setup, 0), "1234", "1234");
        shadowOf(safe).receiveResult(setup, Activity.RESULT_OK, null);
        Device.settle();
        ((DialogFragment) safe.getFragmentManager().findFragmentByTag("")).getDialog().cancel();
        safe = openVault().get();
        enter(pinScreen(shadowOf(safe).getNextStartedActivity(), 4), "1234");
        // After unlocking again, the dialog is found again because the question was never
        // answered.
        assertNotNull(safe.getFragmentManager().findFragmentByTag("")); // the question is asked again
    }

    @Test
    public void aFailedHideKeepsTheOriginal() throws IOException {
        for (int i = 0; i < 4; i++) {
            make(ORIGINS[i]);
            make(VAULT + FOLDERS[i]); // a file where the hidden folder belongs: the move fails
            @SuppressWarnings("unchecked")
            Activity picker = Robolectric.buildActivity((Class<? extends Activity>) PICKERS[i]).setup().get();
            GridView grid = picker.findViewById(R.id.grid);
            View cell = grid.getAdapter().getView(0, null, grid);
            if (!grid.performItemClick(cell, 0, 0)) cell.performClick();
            picker.findViewById(R.id.tv_hidden_unhidden).performClick();
            Device.settle();
            // The original must survive the failed move.
            assertTrue(ORIGINS[i], new File(Device.STORAGE, ORIGINS[i]).exists());
        }
    }

    /** A finger's long press on the grid's cell: down, held past the long-press timeout, then up. */
    static void longPress(GridView grid, int index) {
        View cell = grid.getChildAt(index);
        // A point one pixel inside the cell's top-left corner, in grid coordinates, so the touch
        // lands on that cell.
        float x = cell.getLeft() + 1, y = cell.getTop() + 1;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper 200 ms past the long-press timeout, so the posted long-press
        // check fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The UP event keeps the original down time, so both events belong to the same gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressSelectsTheCellInEachTab() throws IOException {
        hidden();
        // A second file b in each folder gives every grid two cells.
        for (String folder : FOLDERS) make(VAULT + folder + "/b");
        openVault();
        for (int i = 0; i < 4; i++) {
            View page = tab(i);
            longPress(page.findViewById(R.id.grid), 0);
            longPress(page.findViewById(R.id.grid), 1); // in selection mode already
            // Both selected cells are counted in the button label, giving "UNHIDE (2)".
            assertEquals(FOLDERS[i], "UNHIDE (2)", ((TextView) page.findViewById(R.id.tv_hidden_unhidden)).getText().toString());
        }
    }

    @Test
    public void unhideIntoABlockedFolderKeepsEachFileHidden() throws IOException {
        File[] files = hidden();
        for (String origin : ORIGINS) make(new File(origin).getParent()); // a plain file where the folder should be
        Safe safe = openVault().get();
        for (int i = 0; i < 4; i++) selectFirstAnd(i, R.id.tv_hidden_unhidden);
        for (File file : files) assertTrue(file.getName(), file.exists());
        // The recorded origins stay in the database while the files stay hidden.
        assertEquals(Device.STORAGE + "/" + ORIGINS[1], db.getAudioPath(files[1].getName()));
        assertEquals(Device.STORAGE + "/" + ORIGINS[2], db.getVideoPath(files[2].getName()));
        // The viewer keeps the picture on screen as well.
        ((GridView) tab(0).findViewById(R.id.grid)).getChildAt(0).performClick();
        ImageViewr viewer = Robolectric.buildActivity(ImageViewr.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.mrl_imageviewr_unhide).performClick();
        assertTrue(files[0].exists());
        assertEquals(Device.STORAGE + "/" + ORIGINS[0], db.getImagePath(files[0].getName()));
        // The viewer stays open because nothing was unhidden.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void resumingKeepsTheShownCellsWhileTheListReloads() throws IOException {
        hidden();
        ActivityController<Safe> vault = openVault();
        for (int i = 0; i < 4; i++) {
            GridView grid = tab(i).findViewById(R.id.grid);
            List<Runnable> held = new ArrayList<>(); // the reload waits here while the grid is shown
            // Tasks sent to the paused AsyncTask executor are collected in held instead of
            // running, so the reload started by resume stays pending.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            vault.pause().resume();
            // While the reload is pending, the grid must still show the cell it had.
            assertEquals(FOLDERS[i], 1, grid.getAdapter().getCount());
            // Null is set before the held loads run, so any tasks they queue reach the normal
            // executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
            for (Runnable load : held) load.run();
            Device.settle();
            assertEquals(1, ((GridView) tab(i).findViewById(R.id.grid)).getAdapter().getCount());
        }
    }
}
