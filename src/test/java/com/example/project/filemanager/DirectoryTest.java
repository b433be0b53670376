package com.example.project.filemanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.ImageViwer;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    private static final File ROOT = Device.STORAGE;

    @Before
    public void setUp() {
        Device.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity.permissionList.clear();
        MainActivity.actionModeBackgroundRes = 0;
    }

    private static File file(String path, String text) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
        return f;
    }

    private static File dir(String path) {
        File f = new File(ROOT, path);
        f.mkdirs();
        return f;
    }

    /** Home screen -> drawer "internal storage" (or the Downloads card) -> the Directory it starts. */
    private static Directory open(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Directory.class.getName(), intent.getComponent().getClassName());
        Directory directory = Robolectric.buildActivity(Directory.class, intent).setup().get();
        Device.settle();
        return directory;
    }

    private static Directory open() {
        return open(R.id.na_menu_internal_storage);
    }

    private static RecyclerView list(Directory d) {
        RecyclerView list = d.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> names(Directory d) {
        RecyclerView list = list(d);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_folder)).getText().toString());
        return names;
    }

    private static View row(Directory d, String name) {
        RecyclerView list = list(d);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_name_folder)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + names(d));
    }

    private static void tap(Directory d, String name) {
        row(d, name).findViewById(R.id.fl_view).performClick();
        Device.settle();
    }

    private static void popup(Directory d, String name, int item) {
        row(d, name).findViewById(R.id.option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Device.settle();
    }

    private static void click(Directory d, int id) {
        d.findViewById(id).performClick();
        Device.settle();
    }

    private static <T extends Fragment> T fragment(Directory d, Class<T> type) {
        for (Fragment f : d.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The dialog of the latest DialogFragment shown: types a name and presses its confirm button. */
    private static void enter(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(text);
        dialog.findViewById(button).performClick();
        Device.settle();
    }

    private static void tab(Directory d, int index) {
        ((devlight.io.library.ntb.NavigationTabBar) d.findViewById(R.id.horizontal_navingation_tab)).setModelIndex(index);
        Device.settle();
    }

    private static void select(Directory d, String... names) {
        row(d, names[0]).findViewById(R.id.fl_view).performLongClick();
        for (int i = 1; i < names.length; i++) tap(d, names[i]);
        Device.settle();
    }

    private static String text(Directory d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean shown(Directory d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Job 1: sorted non-hidden entries with icon, name and date; enter a folder; Back up, then out.
    @Test
    public void browseEntersFoldersAndBacksOut() throws IOException {
        File notes = file("b notes.txt", "x");
        dir("Apps");
        dir("c/empty");
        file(".hidden", "x");
        Directory d = open();
        assertEquals(Arrays.asList("Apps", "b notes.txt", "c"), names(d));
        View row = row(d, "b notes.txt");
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(notes.lastModified()),
                ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(R.drawable.ic_txt, shadowOf(((ImageView) row.findViewById(R.id.img_folder)).getDrawable()).getCreatedFromResId());
        tap(d, "c");
        assertEquals(Arrays.asList("empty"), names(d));
        tap(d, "empty");
        assertTrue(shown(d, R.id.none_file_text));
        d.onBackPressed();
        assertEquals(Arrays.asList("empty"), names(d));
        d.onBackPressed();
        assertEquals(Arrays.asList("Apps", "b notes.txt", "c"), names(d));
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    // Job 2: image -> ImageViwer, mp3 -> player dialog, apk -> installer, other -> ACTION_VIEW via FileProvider.
    @Test
    public void opensFilesByType() throws IOException {
        File photo = file("Download/photo.JPG", "x");
        file("Download/song.mp3", "x");
        file("Download/app.apk", "x");
        file("Download/paper.pdf", "x");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Directory d = open(R.id.card_download);
        tap(d, "photo.JPG");
        Intent image = shadowOf(d).getNextStartedActivity();
        assertEquals(ImageViwer.class.getName(), image.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), image.getStringExtra("imagePath"));
        tap(d, "song.mp3");
        assertEquals("song.mp3", fragment(d, AudioPlayerDialog.class).getArguments().getString("name"));
        tap(d, "app.apk");
        Intent install = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        tap(d, "paper.pdf");
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.infinite.android.filemanagerapp.provider", view.getData().getAuthority());
    }

    // Job 3: long press starts the selection with the tool bar and count; tap adds; select all; clear.
    @Test
    public void multiSelectSelectAllAndClear() throws IOException {
        file("a.txt", "x");
        file("b.txt", "x");
        file("c.txt", "x");
        Directory d = open();
        select(d, "a.txt", "c.txt");
        assertTrue(shown(d, R.id.toolbar_layout));
        assertFalse(shown(d, R.id.titlebar_layout));
        assertEquals("Selected  2", text(d, R.id.count_selected_item));
        click(d, R.id.select_all);
        assertEquals("Selected  3", text(d, R.id.count_selected_item));
        click(d, R.id.clear_selected);
        assertFalse(shown(d, R.id.toolbar_layout));
        assertTrue(shown(d, R.id.titlebar_layout));
    }
}
