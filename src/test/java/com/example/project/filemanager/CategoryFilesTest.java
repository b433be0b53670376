/*
 * Robolectric tests that open each category from its home-screen card, then drive MainMenu's grid
 * and tab bars with clicks and synthetic touches. Files are written under Device.STORAGE before
 * the screen opens, and Device.settle() runs after each step that reloads the grid. Assertions
 * read MainMenu's static views, the intents the screen starts, toasts, dialogs, and MainActivity's
 * static clipboard fields, which setUp resets because they outlive each test.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.dialog.FolderInfoDialog;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents, archives and APKs (MainMenu ids 3-5), each opened from its card on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFilesTest {
    /**
     * Expected URIs are this prefix plus the path relative to Device.STORAGE, e.g.
     * "Documents/slides.pptx".
     */
    private static final String PROVIDER = "content://com.infinite.android.filemanagerapp.provider/external/";
    /**
     * Tab indexes in the five-tab horizontal bar shown during selection, passed to tapTab with a
     * count of 5.
     */
    private static final int SHARE = 0, MOVE = 1, COPY = 2, DELETE = 3, INFO = 4;
    /**
     * The category screen built by open(), which the helpers and assertions that follow use.
     */
    private MainMenu menu;

    @Before
    public void setUp() {
        Device.reset();
        // Grants the storage permissions the screens need to read and delete these files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // These fields are static and so survive between tests; the clipboard assertions need them
        // empty with mode 0.
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    /**
     * Writes a file of `bytes` zero bytes under Device.STORAGE, creating missing folders; only the
     * info test depends on the size.
     */
    private static File file(String path, int bytes) throws IOException {
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A copy of this app's own package, which the device has installed. */
    private static File installedApk(String path) throws IOException {
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        // A real package is needed because the APK grid lists only files the package manager can
        // parse, as apkGridSkipsArchivesThatAreNoPackage shows.
        Files.copy(new File(RuntimeEnvironment.getApplication().getPackageResourcePath()).toPath(), file.toPath());
        return file;
    }

    private RecyclerView open(int card, int id) {
        // Each call builds a fresh home screen and a fresh MainMenu, replacing menu.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(card).performClick();
        // The card must start MainMenu with the category id in the "id" extra; MainMenu is then
        // built from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", -1));
        menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
        Device.settle();
        return menu.findViewById(R.id.list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the label of each attached child in layout order, so only cells laid out on screen are
     * counted.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.thumb_textview));
        }
        return names;
    }

    private static View cell(RecyclerView grid, int position) {
        // The position must be laid out; findViewHolderForAdapterPosition returns null otherwise.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(RecyclerView grid, int position) {
        // The resource id the cell's drawable was created from, read through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) cell(grid, position).findViewById(R.id.thumb_image)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        // Idling the main looper runs the work the click posted before the test asserts.
        view.performClick();
        idle();
    }

    /** A finger on tab `index` of a bar of `count` tabs. */
    private static void tapTab(View bar, int index, int count) {
        // The longer side decides the orientation. Horizontal example: width 1000, five tabs and
        // index 3 give x = 1000 * 3.5 / 5 = 700 at half height; vertical bars use the same formula
        // on y.
        boolean vertical = bar.getHeight() > bar.getWidth();
        float x = vertical ? bar.getWidth() / 2f : bar.getWidth() * (index + 0.5f) / count;
        float y = vertical ? bar.getHeight() * (index + 0.5f) / count : bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private static void longPressAndDrag(RecyclerView grid, int from, int to) {
        // The long click starts selection at `from`; the move and release over the centre of `to`
        // extend it across the range, so 0 to 2 selects three cells and equal positions select
        // one.
        cell(grid, from).performLongClick();
        idle();
        // getX and getY are relative to the grid, matching the coordinates of the events
        // dispatched to it.
        View target = cell(grid, to);
        float x = target.getX() + target.getWidth() / 2f, y = target.getY() + target.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void deleteSelection() {
        // Opens the confirmation from the Delete tab and confirms it; settle lets the grid reload
        // before the caller asserts.
        tapTab(MainMenu.horizontalTabBar, DELETE, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_delete_btn).performClick();
        Device.settle();
    }

    @Test
    public void documentsGridListsEachDocumentOnceInThreeColumns() throws Exception {
        file("Documents/report.pdf", 3);
        file("Documents/slides.pptx", 3);
        // The next three files must be left out: an unknown extension, a file in a hidden folder,
        // and an archive, which belongs to another category.
        file("Documents/slides2.ppts", 3);
        file(".secret/hidden.pdf", 3);
        file("Download/photos.zip", 3);
        RecyclerView grid = open(R.id.card_document, 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Names are shown without extension, and the .pptx cell uses the ppt icon.
        assertEquals(Arrays.asList("report", "slides"), names(grid));
        assertEquals(R.drawable.ic_ppt, icon(grid, 1));
        // The empty text hides once there are entries.
        assertEquals(View.GONE, MainMenu.emptyText.getVisibility());

        // A new file reaches the MediaStore, which notifies its observers: the loader delivers again.
        file("Documents/notes.txt", 3);
        menu.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        Device.settle();
        assertEquals(Arrays.asList("report", "slides", "notes"), names(grid));
    }

    @Test
    public void tappingDocumentOrArchiveViewsItWithItsType() throws Exception {
        file("Documents/slides.pptx", 3);
        file("Download/photos.zip", 3);
        RecyclerView grid = open(R.id.card_document, 3);
        tap(cell(grid, 0));
        Intent view = shadowOf(menu).getNextStartedActivity();
        // Opening uses the provider URI, a MIME type taken from the extension, and a read grant so
        // the viewer app can open the URI.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PROVIDER + "Documents/slides.pptx"), view.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Vertical tab index 4 of 6 switches to archives, matching MainMenu id 4; the list is
        // looked up again rather than reusing the old reference.
        tapTab(MainMenu.verticalTabBar, 4, 6);
        Device.settle();
        grid = menu.findViewById(R.id.list);
        assertEquals(Arrays.asList("photos"), names(grid));
        assertEquals(R.drawable.ic_zip, icon(grid, 0));
        tap(cell(grid, 0));
        view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Uri.parse(PROVIDER + "Download/photos.zip"), view.getData());
        assertEquals("application/zip", view.getType());
    }

    @Test
    public void tappingApkLaunchesInstalledAppOrInstallsIt() throws Exception {
        // app.apk is this app itself, so tapping it launches the installed app's main activity;
        // game.apk is three bytes that the package manager is told to parse as a package that
        // isn't installed.
        installedApk("Download/app.apk");
        File game = file("Download/game.apk", 3);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(game.getPath(), info);
        RecyclerView grid = open(R.id.card_applection, 5);
        assertEquals(Arrays.asList("app", "game"), names(grid));

        tap(cell(grid, 0));
        Intent launch = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Not installed, and installs from this app not yet allowed: the settings page asks first.
        tap(cell(grid, 1));
        Intent allow = shadowOf(menu).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", allow.getAction());
        assertEquals(Uri.parse("package:com.infinite.android.filemanagerapp"), allow.getData());

        // Once installs are allowed, the same tap opens the file with the package-archive type.
        shadowOf(menu.getPackageManager()).setCanRequestPackageInstalls(true);
        tap(cell(grid, 1));
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse(PROVIDER + "Download/game.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void apkGridSkipsArchivesThatAreNoPackage() throws Exception {
        // No archive info is registered for these three bytes, so the package manager can't parse
        // them and nothing is listed.
        file("Download/broken.apk", 3);
        RecyclerView grid = open(R.id.card_applection, 5);
        assertEquals(View.VISIBLE, MainMenu.emptyText.getVisibility());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void archivesSelectByDragTapSelectAllAndClear() throws Exception {
        for (String name : new String[]{"a.zip", "b.rar", "c.zip", "d.zip"}) file("Archives/" + name, 3);
        RecyclerView grid = open(R.id.card_archive, 4);
        // Dragging from 0 to 2 selects three cells; selection mode shows the toolbar and hides the
        // category bar.
        longPressAndDrag(grid, 0, 2);
        assertEquals("Selected  3", MainMenu.selectedCountText.getText().toString());
        assertEquals(View.VISIBLE, MainMenu.toolbarLayout.getVisibility());
        assertEquals(View.GONE, MainMenu.verticalTabBar.getVisibility());

        // Tapping a selected cell deselects it, the select-all icon ticks all four, and the remove
        // icon clears every tick and restores the bars.
        tap(cell(grid, 1));
        assertEquals("Selected  2", MainMenu.selectedCountText.getText().toString());
        tap(MainMenu.multiSelectionIcon);
        assertEquals("Selected  4", MainMenu.selectedCountText.getText().toString());
        tap(MainMenu.multiSelectedRemoveIcon);
        assertEquals("Selected  0", MainMenu.selectedCountText.getText().toString());
        assertEquals(View.GONE, MainMenu.toolbarLayout.getVisibility());
        assertEquals(View.VISIBLE, MainMenu.verticalTabBar.getVisibility());
    }

    @Test
    public void sharingDocumentsSendsProviderUris() throws Exception {
        file("Documents/report.pdf", 3);
        file("Documents/notes.txt", 3);
        RecyclerView grid = open(R.id.card_document, 3);
        // Select-all works without a long press first.
        tap(MainMenu.multiSelectionIcon);
        tapTab(MainMenu.horizontalTabBar, SHARE, 5);
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // URIs follow grid order, where notes comes before report; sharing also ends selection
        // mode.
        assertEquals(Arrays.asList(Uri.parse(PROVIDER + "Documents/notes.txt"), Uri.parse(PROVIDER + "Documents/report.pdf")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, MainMenu.toolbarLayout.getVisibility());
    }

    @Test
    public void markingApksForMoveAndCopy() throws Exception {
        File apk = installedApk("Download/app.apk");
        RecyclerView grid = open(R.id.card_applection, 5);
        longPressAndDrag(grid, 0, 0);
        // Move fills the clipboard with the path and sets mode 1, and the toast names the action.
        tapTab(MainMenu.horizontalTabBar, MOVE, 5);
        assertEquals(Arrays.asList(apk.getPath()), MainActivity.clipboardPaths);
        assertEquals(1, MainActivity.clipboardMode);
        assertEquals("Apk Move", ShadowToast.getTextOfLatestToast());

        // The APK is selected again, and Copy keeps the same path but sets mode 2.
        longPressAndDrag(grid, 0, 0);
        tapTab(MainMenu.horizontalTabBar, COPY, 5);
        assertEquals(Arrays.asList(apk.getPath()), MainActivity.clipboardPaths);
        assertEquals(2, MainActivity.clipboardMode);
    }

    @Test
    public void eachMarkReplacesTheEarlierOne() throws Exception {
        File report = file("Documents/report.pdf", 3), site = file("Download/site.zip", 3);
        // A stale path in the clipboard must be replaced, not appended to.
        MainActivity.clipboardPaths.add(new File(Device.STORAGE, "Music/talk.mp3").getPath());
        RecyclerView grid = open(R.id.card_document, 3);
        longPressAndDrag(grid, 0, 0);
        tapTab(MainMenu.horizontalTabBar, MOVE, 5);
        assertEquals(Arrays.asList(report.getPath()), MainActivity.clipboardPaths);

        // A second home screen and archive screen: the Copy mark made there replaces the document
        // path.
        grid = open(R.id.card_archive, 4);
        longPressAndDrag(grid, 0, 0);
        tapTab(MainMenu.horizontalTabBar, COPY, 5);
        assertEquals(Arrays.asList(site.getPath()), MainActivity.clipboardPaths);
        assertEquals(2, MainActivity.clipboardMode);
    }

    @Test
    public void deletingDocumentsRemovesTheFilesAndReloadsTheGrid() throws Exception {
        File report = file("Documents/report.pdf", 3);
        file("Documents/notes.txt", 3);
        File slides = file("Documents/slides.pptx", 3);
        RecyclerView grid = open(R.id.card_document, 3);
        assertEquals(Arrays.asList("notes", "report", "slides"), names(grid));
        // The long press selects report and the tap adds slides; the delete removes both files and
        // reloads the grid to notes only.
        longPressAndDrag(grid, 1, 1);
        tap(cell(grid, 2));
        deleteSelection();
        assertFalse(report.exists());
        assertFalse(slides.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("notes"), names(grid));
        assertEquals(View.GONE, MainMenu.toolbarLayout.getVisibility());
    }

    @Test
    public void deletingEveryArchiveOrApkLeavesOnlyTheEmptyText() throws Exception {
        File archive = file("Download/photos.zip", 3);
        RecyclerView grid = open(R.id.card_archive, 4);
        longPressAndDrag(grid, 0, 0);
        deleteSelection();
        assertFalse(archive.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, MainMenu.emptyText.getVisibility());
        assertEquals(0, grid.getChildCount());

        // The APK is written after the archive screen has loaded; switching to tab 5 of 6 loads
        // the APK list, which then includes it.
        File apk = installedApk("Download/app.apk");
        tapTab(MainMenu.verticalTabBar, 5, 6);
        Device.settle();
        grid = menu.findViewById(R.id.list);
        longPressAndDrag(grid, 0, 0);
        // Clears the toasts so the next assertion can only match this delete's toast.
        ShadowToast.reset();
        deleteSelection();
        assertFalse(apk.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, MainMenu.emptyText.getVisibility());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void infoShowsFileDetailsForOneAndTotalsForSeveral() throws Exception {
        // 1536 KiB is 1.5 MiB and shows as "1mb", so sizes are truncated to whole units; 600 KiB
        // shows as "600kb". Together they are 2136 KiB, about 2.09 MiB, which shows as "2mb".
        File zip = file("Archives/photos.zip", 1536 * 1024);
        file("Archives/music.rar", 600 * 1024);
        Calendar date = Calendar.getInstance();
        // The modification time is set so the dialog's formatted date can be checked; it appears
        // in a 12-hour, day-month-year form.
        date.set(2021, Calendar.MARCH, 5, 14, 30);
        zip.setLastModified(date.getTimeInMillis());
        RecyclerView grid = open(R.id.card_archive, 4);
        assertEquals(Arrays.asList("music", "photos"), names(grid));

        // One selected file gives a FileInfoDialog under the tag "info Dialog", with the
        // extension-based type in the resolution field.
        longPressAndDrag(grid, 0, 0);
        tapTab(MainMenu.horizontalTabBar, INFO, 5);
        DialogFragment info = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("info Dialog");
        assertTrue(info instanceof FileInfoDialog);
        View root = info.getView();
        assertEquals("music.rar", text(root, R.id.name_text));
        assertEquals(Device.STORAGE + "/Archives/music.rar", text(root, R.id.path_text));
        assertEquals("600kb", text(root, R.id.size_text));
        assertEquals("rar File", text(root, R.id.resolution_text));
        info.dismiss();
        // Each case dismisses the dialog and clears the selection before the next one.
        tap(MainMenu.multiSelectedRemoveIcon);

        longPressAndDrag(grid, 1, 1);
        tapTab(MainMenu.horizontalTabBar, INFO, 5);
        info = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("info Dialog");
        assertEquals("1mb", text(info.getView(), R.id.size_text));
        assertTrue(text(info.getView(), R.id.lmodify_text).startsWith("5 Mar 2021,02:30"));
        info.dismiss();
        tap(MainMenu.multiSelectedRemoveIcon);

        // Select-all on top of one selection gives a FolderInfoDialog, whose fields are reused for
        // the folder name, total size, file count and "Multiple".
        longPressAndDrag(grid, 0, 0);
        tap(MainMenu.multiSelectionIcon);
        tapTab(MainMenu.horizontalTabBar, INFO, 5);
        info = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("info Dialog");
        assertTrue(info instanceof FolderInfoDialog);
        root = info.getView();
        assertEquals("Archives", text(root, R.id.name_text));
        assertEquals("2mb", text(root, R.id.path_text));
        assertEquals("2", text(root, R.id.size_text));
        assertEquals("Multiple", text(root, R.id.resolution_text));

        // The bar lets go of Info, so it answers again while the selection stays.
        info.dismiss();
        tapTab(MainMenu.horizontalTabBar, INFO, 5);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("info Dialog") instanceof FolderInfoDialog);
    }
}
