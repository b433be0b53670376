/*
 * Exercises the Directory file browser through its own views. Tests write files under
 * Device.STORAGE whose contents are their own paths, open Directory from the home screen drawer or
 * the Downloads card, then tap rows, choose popup menu items, drive the tool tab bar and answer
 * dialogs. After each step, the helpers lay the list out at a fixed size and read back row names,
 * files on disk and their contents. A copy, move or rename is therefore proved by where each
 * original's bytes end up. The static clipboard on MainActivity is reset before each test, and a
 * test sets it directly when it needs items marked elsewhere.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.balram.locker.view.LockActivity;
import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.ImageViwer;
import com.example.project.filemanager.Activity.Theme_Activity;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
import com.infinite.android.filemanagerapp.R;

import devlight.io.library.ntb.NavigationTabBar;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * Every path in these tests is relative to this root.
     */
    private static final File ROOT = Device.STORAGE;

    /**
     * Only write permission is granted here. The static clipboard is emptied so that marks left by
     * another test cannot show paste buttons.
     */
    @Before
    public void setUp() {
        Device.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    private static File file(String path, byte[] bytes) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    private static File file(String path) throws IOException {
        // The file's content is its own path, so read() at a later location shows which original
        // landed there. For example, Docs/plans.txt still holds Docs/notes.txt after a rename.
        return file(path, path.getBytes());
    }

    private static String read(String path) throws IOException {
        // Decodes with the platform charset, the same one path.getBytes() used when the file was
        // written.
        return new String(Files.readAllBytes(new File(ROOT, path).toPath()));
    }

    /** Home screen -> drawer "internal storage" (or the Downloads card) -> the Directory it starts. */
    private static Directory open(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Both the drawer entry and the Downloads card must start Directory.
        assertEquals(Directory.class.getName(), intent.getComponent().getClassName());
        Directory directory = Robolectric.buildActivity(Directory.class, intent).setup().get();
        // Lets background loads finish, so the list holds the folder's entries before the test
        // reads it.
        Device.settle();
        return directory;
    }

    private static Directory open() {
        return open(R.id.na_menu_internal_storage);
    }

    private static RecyclerView list(Directory d) {
        // Measures at exactly 1080 by 4000 and then lays out, so the RecyclerView creates rows for
        // the entries these tests make. A row falling below that height would be missing from
        // names().
        RecyclerView list = d.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> names(Directory d) {
        RecyclerView list = list(d);
        List<String> names = new ArrayList<>();
        // Children are read in layout order, which is the order the list shows.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_folder)).getText().toString());
        return names;
    }

    private static View row(Directory d, String name) {
        // An absent name gives index -1, getChildAt then returns null, and the caller's
        // findViewById throws, so the test fails at that step.
        return list(d).getChildAt(names(d).indexOf(name));
    }

    private static void tap(Directory d, String name) {
        // Taps the row's fl_view, which opens or toggles the entry. Only the main looper is idled
        // here, not Device.settle().
        row(d, name).findViewById(R.id.fl_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Directory d, int id) {
        d.findViewById(id).performClick();
        Device.settle();
    }

    private static void popup(Directory d, String name, int item) {
        row(d, name).findViewById(R.id.option_menu).performClick();
        // The popup is not clicked through the UI; instead, its listener is called directly with
        // the wanted item from the latest popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the first name (then lifts the finger), taps the others. */
    private static void select(Directory d, String... names) {
        row(d, names[0]).findViewById(R.id.fl_view).performLongClick();
        // An up event at (1, 1) with zero times ends the long press, so the later taps toggle
        // rows.
        list(d).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        for (int i = 1; i < names.length; i++) tap(d, names[i]);
    }

    private static void tab(Directory d, int index) {
        ((NavigationTabBar) d.findViewById(R.id.horizontal_navingation_tab)).setModelIndex(index);
        Device.settle();
    }

    /** In the latest dialog: types text (unless null) and presses the button. */
    private static void dialog(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null, the name field keeps what the dialog filled in.
        if (text != null) ((EditText) dialog.findViewById(R.id.ed_name)).setText(text);
        dialog.findViewById(button).performClick();
        Device.settle();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean shown(Directory d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String date(File f) {
        // Day, full month name and year in the default locale; rows and the info dialog are
        // compared against this format.
        return new SimpleDateFormat("dd MMMM yyyy").format(f.lastModified());
    }

    // Job 1: sorted non-hidden entries with icon, name and date; enter a folder; Back up, then out.
    @Test
    public void browseEntersFoldersAndBacksOut() throws IOException {
        // Builds a visible file, a hidden file, a folder c whose only child, empty, holds just a
        // hidden file, and an empty Apps folder.
        File notes = file("b notes.txt");
        file(".hidden");
        file("c/empty/.nomedia");
        new File(ROOT, "Apps").mkdir();
        Directory d = open();
        // Hidden entries are left out and the rest are sorted by name.
        assertEquals(Arrays.asList("Apps", "b notes.txt", "c"), names(d));
        View row = row(d, "b notes.txt");
        assertEquals(date(notes), text(row.findViewById(R.id.txt_date)));
        assertEquals(R.drawable.ic_txt, shadowOf(((ImageView) row.findViewById(R.id.img_folder)).getDrawable()).getCreatedFromResId());
        tap(d, "c");
        tap(d, "empty");
        // The folder empty contains only .nomedia, which is hidden, so the none-file text shows.
        assertTrue(shown(d, R.id.none_file_text));
        // Back goes up one folder at a time, and at the root it finishes the activity.
        d.onBackPressed();
        assertEquals(Arrays.asList("empty"), names(d));
        d.onBackPressed();
        assertEquals(Arrays.asList("Apps", "b notes.txt", "c"), names(d));
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());

        // From the Downloads card, Back leaves at the Download folder (its root ends in "/").
        file("Download/sub/x.txt");
        d = open(R.id.card_download);
        tap(d, "sub");
        d.onBackPressed();
        assertEquals(Arrays.asList("sub"), names(d));
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    // Job 2: image -> ImageViwer, mp3 -> player dialog, apk -> installer, other -> ACTION_VIEW via FileProvider.
    @Test
    public void opensFilesByType() throws IOException {
        File photo = file("Download/photo.JPG");
        file("Download/song.mp3");
        file("Download/app.apk");
        file("Download/paper.pdf");
        // Lets the app request installs, so tapping the apk starts the installer intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Directory d = open(R.id.card_download);
        // The uppercase JPG extension still opens the image viewer, with the absolute path as an
        // extra.
        tap(d, "photo.JPG");
        Intent image = shadowOf(d).getNextStartedActivity();
        assertEquals(ImageViwer.class.getName(), image.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), image.getStringExtra("imagePath"));
        tap(d, "song.mp3");
        assertEquals("song.mp3", ((AudioPlayerDialog) d.getSupportFragmentManager().findFragmentByTag("")).getArguments().getString("name"));
        tap(d, "app.apk");
        assertEquals("application/vnd.android.package-archive", shadowOf(d).getNextStartedActivity().getType());
        tap(d, "paper.pdf");
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The pdf opens through a content URI from the provider, with the pdf MIME type.
        assertTrue(view.getDataString().startsWith("content://com.infinite.android.filemanagerapp.provider/"));
    }

    // Job 3: long press starts the selection with the tool bar and count; tap adds; select all; clear.
    @Test
    public void multiSelectSelectAllAndClear() throws IOException {
        file("a.txt");
        file("b.txt");
        file("c.txt");
        Directory d = open();
        // With two of the three files selected, the title bar gives way to the toolbar with the
        // count.
        select(d, "a.txt", "c.txt");
        assertTrue(shown(d, R.id.toolbar_layout));
        assertFalse(shown(d, R.id.titlebar_layout));
        assertEquals("Selected  2", text(d.findViewById(R.id.count_selected_item)));
        click(d, R.id.select_all);
        assertEquals("Selected  3", text(d.findViewById(R.id.count_selected_item)));
        click(d, R.id.clear_selected);
        assertFalse(shown(d, R.id.toolbar_layout));
        assertTrue(shown(d, R.id.titlebar_layout));
    }

    // Job 4: cut (tab bar) or copy (popup), then paste in another folder.
    @Test
    public void cutOrCopyThenPasteInAnotherFolder() throws IOException {
        file("a.txt");
        file("Docs/sub/d.txt");
        new File(ROOT, "Target").mkdir();
        Directory d = open();
        select(d, "a.txt");
        // Tab 0 marks the selection for cut. The paste happens through iv_move in the folder
        // navigated to next.
        tab(d, 0);
        tap(d, "Target");
        click(d, R.id.iv_move);
        // Target now lists a.txt, the root no longer has it, and the move button hides once the
        // paste is done.
        assertEquals(Arrays.asList("a.txt"), names(d));
        assertFalse(new File(ROOT, "a.txt").exists());
        assertFalse(shown(d, R.id.iv_move));
        d.onBackPressed();
        // Copy from the row popup copies the whole Docs tree and leaves the source in place.
        popup(d, "Docs", R.id.copy);
        tap(d, "Target");
        click(d, R.id.iv_copy);
        assertEquals(Arrays.asList("a.txt", "Docs"), names(d));
        assertEquals("Docs/sub/d.txt", read("Target/Docs/sub/d.txt"));
        assertTrue(new File(ROOT, "Docs/sub/d.txt").exists());
    }

    // Job 5: delete from the tab bar and from the popup, through ProgressDeleteDialog.
    @Test
    public void deleteFromTabBarAndPopup() throws IOException {
        file("a.txt");
        file("Docs/sub/d.txt");
        file("keep.txt");
        Directory d = open();
        select(d, "a.txt");
        tab(d, 2);
        // No keeps the file and frees the Delete tab, so a tap on it answers again.
        dialog(null, R.id.delete_dialog_no_btn);
        assertTrue(new File(ROOT, "a.txt").exists());
        // After No, the tab bar has no selected tab (-1).
        assertEquals(-1, ((NavigationTabBar) d.findViewById(R.id.horizontal_navingation_tab)).getModelIndex());
        tab(d, 2);
        dialog(null, R.id.delete_dialog_delete_btn);
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        // Delete from the popup removes a folder along with its subfolders.
        popup(d, "Docs", R.id.delete);
        dialog(null, R.id.delete_dialog_delete_btn);
        assertEquals(Arrays.asList("keep.txt"), names(d));
        assertFalse(new File(ROOT, "Docs").exists());
    }

    // Job 6: rename a file (the field holds the name without its extension) and a folder, in place;
    // a folder renamed to a taken name keeps its files.
    @Test
    public void renameFileAndFolder() throws IOException {
        file("Docs/notes.txt");
        file("Old/x.txt");
        Directory d = open();
        tap(d, "Docs");
        popup(d, "notes.txt", R.id.rename);
        // The rename field shows the name without .txt, and the extension is kept on the typed
        // name.
        assertEquals("notes", text(ShadowDialog.getLatestDialog().findViewById(R.id.ed_name)));
        dialog("plans", R.id.btn_rename);
        assertEquals(Arrays.asList("plans.txt"), names(d));
        assertEquals("Docs/notes.txt", read("Docs/plans.txt"));
        d.onBackPressed();
        popup(d, "Old", R.id.rename);
        // Renaming Old to the existing name Docs leaves Old and its file as they were.
        dialog("Docs", R.id.btn_rename);
        assertEquals("Old/x.txt", read("Old/x.txt"));
        popup(d, "Old", R.id.rename);
        dialog("New", R.id.btn_rename);
        assertEquals(Arrays.asList("Docs", "New"), names(d));
        assertEquals("Old/x.txt", read("New/x.txt"));
    }

    // Job 7: info from the tab bar (folder: name, date, size, counts) and from the popup (file).
    @Test
    public void infoFromTabBarAndPopup() throws IOException {
        file("Docs/a.txt");
        // This file is 2 MiB plus 10 zero bytes. With the 10 bytes of a.txt, the folder totals
        // 2,097,172 bytes, which is shown as 2MB.
        file("Docs/sub/big.bin", new byte[2 * 1024 * 1024 + 10]);
        file("z.txt");
        Directory d = open();
        select(d, "Docs");
        tab(d, 3);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Docs", text(info.findViewById(R.id.name_text)));
        assertEquals(date(new File(ROOT, "Docs")), text(info.findViewById(R.id.date_text)));
        assertEquals("2MB", text(info.findViewById(R.id.size_text)));
        // The counts go through subfolders: one folder (sub) and two files (a.txt and big.bin).
        assertEquals("Folder is (1) ,file is (2)", text(info.findViewById(R.id.content_text)));
        info.dismiss();
        popup(d, "z.txt", R.id.info);
        // Settles before reading, because popup() only idles the main looper.
        Device.settle();
        assertEquals("z.txt", text(ShadowDialog.getLatestDialog().findViewById(R.id.name_text)));
    }

    // Job 8: the new folder is made inside the folder shown.
    @Test
    public void newFolderInsideTheFolderShown() {
        new File(ROOT, "Docs").mkdir();
        Directory d = open();
        tap(d, "Docs");
        click(d, R.id.iv_new_folder);
        dialog("Fresh", R.id.btn_done);
        assertTrue(new File(ROOT, "Docs/Fresh").isDirectory());
        assertEquals(Arrays.asList("Fresh"), names(d));
    }

    // Job 9: the drawer: storage ring, no SD entry, internal storage, theme, passcode, change passcode, rate.
    @Test
    public void drawerEntries() {
        new File(ROOT, "Docs/sub").mkdirs();
        Directory d = open();
        // The storage ring text shows used over total space, both in GB.
        assertTrue(text(d.findViewById(R.id.nv_internal_storage)).matches("[0-9.]+GB/[0-9.]+GB"));
        assertFalse(shown(d, R.id.na_menu_external_storage));
        tap(d, "Docs");
        // From inside Docs, the internal storage entry goes back to the root.
        click(d, R.id.na_menu_internal_storage);
        assertEquals(Arrays.asList("Docs"), names(d));
        click(d, R.id.na_menu_theme);
        assertEquals(Theme_Activity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.na_menu_password);
        ShadowActivity.IntentForResult lock = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // Setting a passcode uses type 0 and changing it uses type 2; both are started for a
        // result.
        assertEquals(0, lock.intent.getIntExtra("type", -1));
        click(d, R.id.na_menu_change_password);
        assertEquals(2, shadowOf(d).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
        click(d, R.id.na_menu_rate_as);
        assertEquals("market://details?id=com.infinite.android.filemanagerapp", shadowOf(d).getNextStartedActivity().getDataString());
    }

    // Rule: pasting into the folder the items are in leaves them whole; a folder whose files can't be
    // copied (a file there has its name) stays; a moved folder keeps its tree.
    @Test
    public void pasteIntoSameFolderThenMoveFolderWithContents() throws IOException {
        file("Docs/sub/d.txt");
        file("a.txt");
        file("Full/Docs");
        new File(ROOT, "Target").mkdir();
        Directory d = open();
        // Mode 1 runs first with tab 1 and iv_copy, then mode 0 with tab 0 and iv_move. Both paste
        // into the folder the items already sit in.
        for (int mode = 1; mode >= 0; mode--) {
            select(d, "Docs", "a.txt");
            tab(d, mode);
            click(d, mode == 0 ? R.id.iv_move : R.id.iv_copy);
            assertEquals("a.txt", read("a.txt"));
            assertEquals("Docs/sub/d.txt", read("Docs/sub/d.txt"));
        }
        select(d, "Docs");
        tab(d, 0);
        // Full holds a file named Docs, so moving the Docs folder there fails and Docs stays with
        // its tree.
        tap(d, "Full");
        click(d, R.id.iv_move);
        assertEquals("Docs/sub/d.txt", read("Docs/sub/d.txt"));
        d.onBackPressed();
        select(d, "Docs");
        tab(d, 0);
        tap(d, "Target");
        // Moving into Target brings sub/d.txt along and removes the source folder.
        click(d, R.id.iv_move);
        assertEquals("Docs/sub/d.txt", read("Target/Docs/sub/d.txt"));
        assertFalse(new File(ROOT, "Docs").exists());
    }

    // Rule: items marked elsewhere (mode 1 move, 2 copy) show their paste button here and paste.
    @Test
    public void itemsMarkedElsewherePasteHere() throws IOException {
        File moved = file("Pictures/a.jpg");
        File copied = file("Pictures/b.jpg");
        new File(ROOT, "Target").mkdir();
        for (int mode = 1; mode <= 2; mode++) {
            // Marks a path as if from another screen: the file to move in mode 1, the file to copy
            // in mode 2. The list is not cleared between rounds.
            MainActivity.clipboardPaths.add((mode == 1 ? moved : copied).getPath());
            MainActivity.clipboardMode = mode;
            Directory d = open();
            // Only the paste button for the current mode shows.
            assertEquals(mode == 1, shown(d, R.id.iv_move));
            assertEquals(mode == 2, shown(d, R.id.iv_copy));
            tap(d, "Target");
            click(d, mode == 1 ? R.id.iv_move : R.id.iv_copy);
            // Round 2 sees a.jpg from round 1's move plus the copied b.jpg.
            assertEquals(mode == 1 ? Arrays.asList("a.jpg") : Arrays.asList("a.jpg", "b.jpg"), names(d));
        }
        // The move removed its source, while the copy kept it.
        assertFalse(moved.exists());
        assertTrue(copied.exists());
    }

    // Rule: a file without an extension is renamed to the typed name.
    @Test
    public void renameFileWithoutExtension() throws IOException {
        file("README");
        Directory d = open();
        popup(d, "README", R.id.rename);
        // With no extension, the typed name is used exactly as typed.
        dialog("NOTES", R.id.btn_rename);
        assertEquals(Arrays.asList("NOTES"), names(d));
    }
}
