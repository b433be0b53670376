/*
 * Robolectric tests drive the Search activity opened from the home screen. They cover browsing
 * volumes and folders, querying by name, opening hits by type, and the per-row popup actions.
 * Helpers lay the ListView out at a fixed size so its rows exist as children. They read names from
 * each row's name view and click rows by adapter position. The clipboard is static state on
 * MainActivity and is shared with Directory, so setUp empties it, and cut or copy flows end by
 * pasting in a Directory opened from the home screen's internal storage entry.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.ImageViwer;
import com.example.project.filemanager.Activity.Search;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final File ROOT = Device.STORAGE;

    @Before
    public void setUp() {
        Device.reset();
        // Both storage permissions are granted, so listing and searching under Device.STORAGE is
        // not blocked by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The clipboard fields are static, so they are emptied before each test. Otherwise a
        // leftover entry would show a paste icon in a fresh Search.
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    /**
     * Writes a single byte to path under ROOT, creating parent folders.
     */
    private static File file(String path) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write('x');
        }
        return f;
    }

    /** Home screen -> a search icon -> the Search it starts. */
    private static Search open(int icon) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Search.class.getName(), intent.getComponent().getClassName());
        Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
        Device.settle();
        return search;
    }

    /**
     * Measures and lays out the list at exactly 1080x4000 so it creates child rows; without a
     * layout pass, getChildCount() stays 0. The 4000 px height keeps every row of these small
     * lists on screen.
     */
    private static ListView list(Search s) {
        ListView list = s.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The names shown, sorted (folders list in the file system's order). */
    private static List<String> names(Search s) {
        ListView list = list(s);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_folder)).getText().toString());
        // Sorted so assertions do not depend on listing order. Uppercase sorts before lowercase,
        // so "Docs" comes before "b.txt" and "NOTES" before "New".
        Collections.sort(names);
        return names;
    }

    private static View row(Search s, String name) {
        ListView list = list(s);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_name_folder)).getText().toString().equals(name)) return row;
        }
        // The failure message includes the names that were listed, so a missing row is easy to
        // diagnose.
        throw new AssertionError("no row " + name + " in " + names(s));
    }

    private static void tap(Search s, String name) {
        ListView list = list(s);
        View row = row(s, name);
        // Adapter position is the first visible position plus the child's index; for example, the
        // third child with first visible 0 is position 2. performItemClick then calls the list's
        // item listener the way a real tap does.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, position);
        Device.settle();
    }

    private static void popup(Search s, String name, int item) {
        row(s, name).findViewById(R.id.option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the chosen menu item, and settling afterwards lets
        // the action finish.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Device.settle();
    }

    /** The search icon, the query typed into the search field, the keyboard's search key. */
    private static void search(Search s, String query) {
        submit(s, query);
        Device.settle();
    }

    private static void submit(Search s, String query) {
        // The search icon reveals the field, and the EditText is the first child of search_view.
        s.findViewById(R.id.iv_search).performClick();
        EditText field = (EditText) ((ViewGroup) s.findViewById(R.id.search_view)).getChildAt(0);
        field.setText(query);
        // The query starts on the search key without settling, so a long search can still be
        // running when the next one begins.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static boolean shown(Search s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Job 1: the volumes under /storage; "emulated" opens the shared storage; enter a folder; Back up, then out.
    @Test
    public void browseFromStorageRootEntersFoldersAndBacksOut() throws IOException {
        file("Docs/a.txt");
        file("b.txt");
        // The dot-file is created but missing from the expected names, so hidden entries are not
        // listed.
        file(".hidden");
        Search s = open(R.id.iv_search);
        // The start list shows the volumes, and emulated is among them.
        assertTrue(names(s).contains("emulated"));
        tap(s, "emulated");
        assertEquals(Arrays.asList("Docs", "b.txt"), names(s));
        tap(s, "Docs");
        assertEquals(Arrays.asList("a.txt"), names(s));
        s.onBackPressed();
        assertEquals(Arrays.asList("Docs", "b.txt"), names(s));
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    // Job 2: a query lists the matching files and folders at any depth, whatever their case;
    // clearing the query shows the list again.
    @Test
    public void searchByNameListsMatchesUnderTheRoot() throws IOException {
        file("Docs/Quokka notes.txt");
        file("Pics/deep/quokkas/x.jpg");
        file("other.txt");
        Search s = open(R.id.iv_searchbtn);
        // An uppercase query matches "Quokka notes.txt" and the folder "quokkas" at depth three.
        // Their parents and other.txt are not listed.
        search(s, "QUOKKA");
        assertEquals(Arrays.asList("Quokka notes.txt", "quokkas"), names(s));
        assertTrue(shown(s, R.id.iv_search));
        // An empty query after a search keeps the hits already shown.
        search(s, "");
        assertEquals(Arrays.asList("Quokka notes.txt", "quokkas"), names(s));
    }

    // Job 3: image -> ImageViwer, mp3 -> player dialog, apk -> installer, other -> ACTION_VIEW via
    // FileProvider, folder -> its entries.
    @Test
    public void opensHitsByType() throws IOException {
        File photo = file("DCIM/quokka.jpg");
        file("Music/quokka.mp3");
        file("Download/quokka.apk");
        file("Docs/quokka.pdf");
        file("quokka dir/inner.txt");
        // Install permission is granted so the apk opens the installer rather than the settings
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Search s = open(R.id.iv_search);
        search(s, "quokka");
        tap(s, "quokka.jpg");
        Intent image = shadowOf(s).getNextStartedActivity();
        assertEquals(ImageViwer.class.getName(), image.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), image.getStringExtra("imagePath"));
        tap(s, "quokka.mp3");
        AudioPlayerDialog player = null;
        // The player is a support fragment, so it is found among the activity's support fragments.
        for (android.support.v4.app.Fragment f : s.getSupportFragmentManager().getFragments())
            if (f instanceof AudioPlayerDialog) player = (AudioPlayerDialog) f;
        assertEquals("quokka.mp3", player.getArguments().getString("name"));
        tap(s, "quokka.apk");
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        tap(s, "quokka.pdf");
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Other files are shared as a content Uri from the app's FileProvider authority, not as a
        // file Uri.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.infinite.android.filemanagerapp.provider", view.getData().getAuthority());
        tap(s, "quokka dir");
        assertEquals(Arrays.asList("inner.txt"), names(s));
    }

    // Job 4: on hits: info, delete, rename, then cut, which Directory pastes.
    @Test
    public void infoDeleteRenameAndCutOnHits() throws IOException {
        file("Docs/quokka.txt");
        file("Old/quokka box/x.txt");
        Search s = open(R.id.iv_search);
        search(s, "quokka");
        popup(s, "quokka box", R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("quokka box", text(info, R.id.name_text));
        // A folder holding one one-byte file shows 0KB.
        assertEquals("0KB", text(info, R.id.size_text));
        assertEquals("Folder is (0) ,file is (1)", text(info, R.id.content_text));
        info.dismiss();
        popup(s, "quokka box", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_delete_btn).performClick();
        Device.settle();
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ROOT, "Old/quokka box").exists());
        // After the delete, the list returns to the volumes, so the query is run again before
        // renaming.
        assertTrue(names(s).contains("emulated"));
        search(s, "quokka");
        popup(s, "quokka.txt", R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename field shows the name without its extension. Typing wombat keeps .txt.
        assertEquals("quokka", text(rename, R.id.ed_name));
        ((EditText) rename.findViewById(R.id.ed_name)).setText("wombat");
        rename.findViewById(R.id.btn_rename).performClick();
        Device.settle();
        assertTrue(new File(ROOT, "Docs/wombat.txt").isFile());
        search(s, "wombat");
        popup(s, "wombat.txt", R.id.cut);
        // Cut shows the move icon. Directory's move button then pastes into the storage root and
        // removes the source.
        assertTrue(shown(s, R.id.ic_move));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.na_menu_internal_storage).performClick();
        Directory d = Robolectric.buildActivity(Directory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        d.findViewById(R.id.iv_move).performClick();
        Device.settle();
        assertTrue(new File(ROOT, "wombat.txt").isFile());
        assertFalse(new File(ROOT, "Docs/wombat.txt").exists());
    }

    /**
     * Opens the rename dialog from name's popup, types typed, confirms, and settles.
     */
    private static void rename(Search s, String name, String typed) {
        popup(s, name, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(typed);
        dialog.findViewById(R.id.btn_rename).performClick();
        Device.settle();
    }

    // Rule: Back from the shared storage reached by "emulated" returns to the volumes; Back there leaves.
    @Test
    public void backFromEmulatedReturnsToVolumesThenLeaves() throws IOException {
        file("b.txt");
        Search s = open(R.id.iv_search);
        tap(s, "emulated");
        s.onBackPressed();
        assertTrue(names(s).contains("emulated"));
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    // Rule: an empty query keeps a browsed list; a query without hits shows the empty text; a new
    // query replaces the last one's hits, also while the last one still runs.
    @Test
    public void emptyQueryNoHitsAndRepeatedQuery() throws IOException {
        file("Docs/quokka.txt");
        file("Docs/wombat.txt");
        Search s = open(R.id.iv_search);
        tap(s, "emulated");
        tap(s, "Docs");
        search(s, "");
        assertEquals(Arrays.asList("quokka.txt", "wombat.txt"), names(s));
        search(s, "platypus");
        assertTrue(shown(s, R.id.none_file_text));
        search(s, "quokka");
        assertFalse(shown(s, R.id.none_file_text));
        search(s, "wombat");
        assertEquals(Arrays.asList("wombat.txt"), names(s));
        // 2000 files spread over 40 folders, 50 each, make the next query long. The wombat search
        // then starts while it may still be running, and only wombat's hits may remain.
        for (int i = 0; i < 2000; i++) file("Many/" + i % 40 + "/quokka " + i);
        submit(s, "quokka");
        search(s, "wombat");
        assertEquals(Arrays.asList("wombat.txt"), names(s));
    }

    // Rule: renaming the item on the clipboard empties it and hides the paste icon; a folder keeps its
    // contents and the open folder is listed again, also when its new name is taken; a name without an
    // extension takes the typed name.
    @Test
    public void renameClipboardItemFolderAndNameWithoutExtension() throws IOException {
        file("Docs/Old/x.txt");
        file("Docs/README");
        file("Docs/a.txt");
        Search s = open(R.id.iv_search);
        tap(s, "emulated");
        tap(s, "Docs");
        popup(s, "a.txt", R.id.copy);
        assertTrue(shown(s, R.id.ic_copy));
        // Renaming the copied file empties the clipboard, resets its mode to 0 and hides the copy
        // icon.
        rename(s, "a.txt", "b");
        assertTrue(MainActivity.clipboardPaths.isEmpty());
        assertEquals(0, MainActivity.clipboardMode);
        assertFalse(shown(s, R.id.ic_copy));
        // README is already taken, so the folder keeps its name and its contents.
        rename(s, "Old", "README");
        assertTrue(new File(ROOT, "Docs/Old/x.txt").isFile());
        rename(s, "Old", "New");
        assertEquals(Arrays.asList("New", "README", "b.txt"), names(s));
        assertTrue(new File(ROOT, "Docs/New/x.txt").isFile());
        // README has no extension, so the typed name is used as it stands.
        rename(s, "README", "NOTES");
        assertEquals(Arrays.asList("NOTES", "New", "b.txt"), names(s));
    }

    // Rule: copy after cut switches the paste icon and the clipboard mode; a new Search shows the
    // pending paste; Directory copies, keeping the source.
    @Test
    public void copyAfterCutIsPastedAsCopy() throws IOException {
        File a = file("Docs/a.txt");
        Search s = open(R.id.iv_search);
        tap(s, "emulated");
        tap(s, "Docs");
        popup(s, "a.txt", R.id.cut);
        popup(s, "a.txt", R.id.copy);
        assertFalse(shown(s, R.id.ic_move));
        assertTrue(shown(s, R.id.ic_copy));
        assertEquals(Arrays.asList(a.getPath()), MainActivity.clipboardPaths);
        // After copy, the mode ends at 2 and the single path is still the source file.
        assertEquals(2, MainActivity.clipboardMode);
        // A fresh Search reads the static clipboard and shows the copy icon.
        assertTrue(shown(open(R.id.iv_search), R.id.ic_copy));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.na_menu_internal_storage).performClick();
        Directory d = Robolectric.buildActivity(Directory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        d.findViewById(R.id.iv_copy).performClick();
        Device.settle();
        // Directory's copy button pastes into the storage root and keeps the source.
        assertTrue(new File(ROOT, "a.txt").isFile());
        assertTrue(a.isFile());
    }

    // Rule: an apk without leave to install opens this app's unknown-sources settings; a file without
    // an extension opens nothing.
    @Test
    public void apkWithoutInstallLeaveAndFileWithoutExtension() throws IOException {
        file("Download/app.apk");
        file("Download/README");
        Search s = open(R.id.iv_search);
        tap(s, "emulated");
        tap(s, "Download");
        tap(s, "README");
        // A file without an extension starts no activity.
        assertEquals(null, shadowOf(s).getNextStartedActivity());
        tap(s, "app.apk");
        // Without install leave, the apk starts the unknown-sources settings for a result, with a
        // package Uri naming this app.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.infinite.android.filemanagerapp", settings.intent.getData().toString());
    }
}
