/*
 * Drives the media category screen end to end under Robolectric. Each test writes small files
 * under Device.STORAGE, taps a category card on the home screen, then starts MainMenu with the
 * exact intent that card produced. Helpers turn taps on the two NavigationTabBars into touch
 * events at computed coordinates, let background loads and layout settle, and pick cells out of
 * the grid, so every step reaches the app through its own views. Selection tests long-press one
 * cell and tap the others, press a tool cell, then check files on disk, the static clipboard
 * fields on MainActivity, started intents, dialogs and toasts.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.project.filemanager.Activity.ImageViwer;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.adapter.AudioAdapter;
import com.example.project.filemanager.adapter.VideoAdapter;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.dialog.FolderInfoDialog;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import devlight.io.library.ntb.NavigationTabBar;
import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category browser for images, audio and video (MainMenu opened from the home screen's cards). */
@RunWith(RobolectricTestRunner.class)
public class CategoryMediaTest {
    /**
     * Base of the content URIs the app hands out. The file's path below storage is appended to it,
     * so Music/a.mp3 must come back as this prefix plus Music/a.mp3 in share and view intents.
     */
    private static final String PROVIDER = "content://com.infinite.android.filemanagerapp.provider/external/";
    /**
     * Cell indices of the five-cell horizontal tool bar, passed to tool(); DELETE is cell 3 of
     * 0..4.
     */
    private static final int SHARE = 0, MOVE = 1, COPY = 2, DELETE = 3, INFO = 4;
    /**
     * The MainMenu started by open(). Every helper reads its grid or window, so no helper works
     * before open() has run.
     */
    private MainMenu menu;

    /**
     * Runs before every test. It resets the Device fixture and grants both storage permissions so
     * the screens can read the files. It also empties the static clipboard on MainActivity,
     * because a mode or path left over from one test would otherwise show up in the next.
     */
    @Before
    public void setUp() {
        Device.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    /**
     * Writes three bytes at path under storage and backdates the file by age minutes from a fixed
     * base. For example, age 2 gives 1_600_000_000_000 - 120_000, two minutes older than age 0. In
     * markForMoveThenCopy, ages 2, 1, 0 with the expected clipboard [a, c] for positions 0 and 2
     * put the oldest file at position 0.
     */
    private static File file(String path, int age) throws IOException {
        File file = new File(Device.STORAGE, path);
        // Creates missing parent folders such as Music, so nested paths can be written in one
        // call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The 60_000L literal widens age to long before the multiply.
        file.setLastModified(1_600_000_000_000L - age * 60_000L);
        return file;
    }

    /** Home screen, tap the category card, start MainMenu with the intent the card started. */
    private void open(int card, int id) {
        // setup() runs create, start and resume, so the card views exist and can be clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails early if a card starts anything other than MainMenu.
        assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
        // The card's id extra is the category MainMenu opens on: images 0, audio 1, video 2, the
        // same as the vertical bar's model index.
        assertEquals(id, intent.getIntExtra("id", -1));
        // Building MainMenu from the captured intent keeps the extras exactly as the card set
        // them.
        menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
        settle();
    }

    /** Background loads delivered, then frames run until the window is laid out (the grids place their cells). */
    private void settle() {
        Device.settle();
        frames();
    }

    private void frames() {
        // Always runs at least one 20 ms step (when i == 0), then keeps stepping while the decor
        // view still asks for layout. It stops after 30 steps, or 600 ms of fake time, so a view
        // that never stops requesting layout cannot hang the test.
        for (int i = 0; i < 30 && (i == 0 || menu.getWindow().getDecorView().isLayoutRequested()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private RecyclerView grid() {
        return menu.findViewById(R.id.list);
    }

    private View cell(int position) {
        // Layout comes first because findViewHolderForAdapterPosition returns null for a position
        // not yet laid out, and itemView would then throw.
        frames();
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private static MotionEvent event(int action, float x, float y) {
        // Both the down time and the event time are the current uptime; a fresh event is obtained
        // for each dispatch.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger tap on the bar's cell for this index (the bars lay their cells along the longer side). */
    private void tap(NavigationTabBar bar, int index, int count) {
        // Settles first so the bar has its laid-out size. With a size of zero, every computed
        // coordinate would be 0.
        settle();
        // A bar taller than it is wide is the vertical category bar, and its cells run along its
        // height.
        boolean vertical = bar.getHeight() > bar.getWidth();
        // Centre of cell index among count equal cells. For a bar 600 px long with 6 cells, index
        // 2 gives 2.5 * 600 / 6 = 250.
        float along = (index + 0.5f) * (vertical ? bar.getHeight() : bar.getWidth()) / count;
        // The cross coordinate is the bar's middle, so the touch lands inside the cell whichever
        // way the bar runs.
        float x = vertical ? bar.getWidth() / 2f : along, y = vertical ? along : bar.getHeight() / 2f;
        // A down and an up at the same point make a tap rather than a drag.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        settle();
    }

    private void showCategory(int index) {
        // The category bar has six cells; images are 0, audio 1 and video 2.
        tap(MainMenu.verticalTabBar, index, 6);
    }

    private void tool(int index) {
        // The tool bar has five cells, addressed with the SHARE to INFO constants.
        tap(MainMenu.horizontalTabBar, index, 5);
    }

    /** Long press on the first cell (then lift the finger), taps on the others. */
    private void select(int... positions) {
        // cell() lays the grid out first, so every position passed must exist in the adapter.
        View first = cell(positions[0]);
        first.performLongClick();
        // Lifting the finger just inside the first cell's corner ends the long press without
        // crossing other cells. A move onto another cell would select the whole range, as
        // multiSelectByDragTapSelectAllAndClear shows.
        grid().dispatchTouchEvent(event(MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1));
        // While selecting, taps toggle cells instead of opening them.
        for (int i = 1; i < positions.length; i++) cell(positions[i]).performClick();
        settle();
    }

    private void assertSelectionBars(boolean selecting) {
        // Selecting hides the category bar and shows the tool bar and the count toolbar; leaving
        // selection reverses all three.
        assertEquals(selecting ? View.GONE : View.VISIBLE, MainMenu.verticalTabBar.getVisibility());
        assertEquals(selecting ? View.VISIBLE : View.GONE, MainMenu.horizontalTabBar.getVisibility());
        assertEquals(selecting ? View.VISIBLE : View.GONE, MainMenu.toolbarLayout.getVisibility());
    }

    @Test
    public void opensOnTheCardsTabAndTheBarSwitchesCategory() throws Exception {
        file("Music/song.mp3", 0);
        file("Movies/a.mp4", 0);
        file("Movies/b.mp4", 1);
        // The audio card opens on index 1, which holds the one song, in a three-column grid.
        open(R.id.card_audio, 1);
        assertEquals(1, MainMenu.verticalTabBar.getModelIndex());
        assertTrue(grid().getAdapter() instanceof AudioAdapter);
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals("song.mp3", ((TextView) cell(0).findViewById(R.id.thumb_textview)).getText().toString());

        showCategory(2);
        assertEquals(2, MainMenu.verticalTabBar.getModelIndex());
        assertTrue(grid().getAdapter() instanceof VideoAdapter);
        // Both videos are laid out as children, and the empty text stays hidden while the shown
        // category has items.
        assertEquals(2, grid().getChildCount());
        assertEquals(View.GONE, MainMenu.emptyText.getVisibility());
    }

    @Test
    public void emptyTextFollowsTheShownCategory() throws Exception {
        file("DCIM/a.jpg", 0);
        file("Movies/only.mp4", 0);
        open(R.id.card_video, 2);
        // Audio has no files in this test, so the empty text shows; images has one file, so
        // switching to it hides the text again.
        showCategory(1);
        assertEquals(View.VISIBLE, MainMenu.emptyText.getVisibility());
        showCategory(0);
        assertEquals(View.GONE, MainMenu.emptyText.getVisibility());
        // Keeps the images grid and its adapter, to prove later that the tab left behind is not
        // reloaded.
        RecyclerView images = grid();
        RecyclerView.Adapter shown = images.getAdapter();
        showCategory(2);
        assertEquals(1, grid().getChildCount());

        // Another app removes the videos through the MediaStore: the grid empties and says so. The images tab
        // left behind loads no more (it would hide the empty text again).
        menu.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        settle();
        assertOnlyEmptyText();
        assertSame(shown, images.getAdapter());
    }

    @Test
    public void tapOpensTheItem() throws Exception {
        file("DCIM/a.jpg", 1);
        file("DCIM/b.jpg", 0);
        File song = file("Music/song.mp3", 0);
        file("Movies/clip.mp4", 0);
        open(R.id.card_images, 0);
        // Taps the second of two images, so the viewer's counter reads 2/2 and its folder name is
        // DCIM.
        cell(1).performClick();
        Intent viewer = shadowOf(menu).getNextStartedActivity();
        assertEquals(ImageViwer.class.getName(), viewer.getComponent().getClassName());
        ImageViwer shown = Robolectric.buildActivity(ImageViwer.class, viewer).setup().get();
        assertEquals("2/2", ((TextView) shown.findViewById(R.id.tv_current_status)).getText().toString());
        assertEquals("DCIM", ((TextView) shown.findViewById(R.id.tv_folder_name)).getText().toString());

        // Registers a 60 s duration with no preparation delay for the song's path in Robolectric's
        // media player, so the player dialog can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        showCategory(1);
        cell(0).performClick();
        settle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("") instanceof AudioPlayerDialog);
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
        // Pause visible and play hidden means playback started as soon as the dialog opened.
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_btn).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play_btn).getVisibility());

        showCategory(2);
        cell(0).performClick();
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Videos open in an outside viewer through a provider URI with read permission granted,
        // not through a raw file path.
        assertEquals(Uri.parse(PROVIDER + "Movies/clip.mp4"), view.getData());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void multiSelectByDragTapSelectAllAndClear() throws Exception {
        for (int i = 0; i < 6; i++) file("Movies/v" + i + ".mp4", i);
        open(R.id.card_video, 2);
        VideoAdapter adapter = (VideoAdapter) grid().getAdapter();
        // Long press on cell 0 starts selection. The move to the centre of cell 4 drags it,
        // selecting positions 0 to 4 inclusive.
        cell(0).performLongClick();
        View target = cell(4);
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        grid().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        grid().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        settle();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), adapter.getSelectedPositions());
        // The count text has two spaces after Selected.
        assertEquals("Selected  5", MainMenu.selectedCountText.getText().toString());
        assertSelectionBars(true);

        // In selection mode, a tap on a cell that is already selected unselects it (5 drops to 4)
        // and starts no activity.
        cell(2).performClick();
        assertEquals("Selected  4", MainMenu.selectedCountText.getText().toString());
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);
        // Select all counts all six cells; the clear button then empties the selection and
        // restores the bars.
        menu.findViewById(R.id.multi_selection).performClick();
        assertEquals("Selected  6", MainMenu.selectedCountText.getText().toString());
        menu.findViewById(R.id.multi_selected_remove).performClick();
        settle();
        assertEquals(0, adapter.getSelectedPositions().size());
        assertSelectionBars(false);
    }

    @Test
    public void shareSendsProviderUris() throws Exception {
        file("Music/a.mp3", 0);
        file("Music/b.mp3", 0);
        open(R.id.card_audio, 1);
        select(0, 1);
        tool(SHARE);
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("audio/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // EXTRA_STREAM holds provider URIs for both files, and sharing ends the selection.
        assertEquals(Arrays.asList(Uri.parse(PROVIDER + "Music/a.mp3"), Uri.parse(PROVIDER + "Music/b.mp3")), uris);
        assertSelectionBars(false);
    }

    @Test
    public void markForMoveThenCopy() throws Exception {
        File a = file("DCIM/a.jpg", 2), b = file("DCIM/b.jpg", 1), c = file("DCIM/c.jpg", 0);
        open(R.id.card_images, 0);
        select(0, 2);
        // Move only marks the paths in MainActivity's clipboard with mode 1; nothing is moved yet,
        // and the selection ends.
        tool(MOVE);
        assertEquals(Arrays.asList(a.getPath(), c.getPath()), MainActivity.clipboardPaths);
        assertEquals(1, MainActivity.clipboardMode);
        assertSelectionBars(false);

        // A new mark replaces the earlier paths instead of adding to them, and copy sets mode 2
        // and shows a toast.
        select(1);
        tool(COPY);
        assertEquals(Arrays.asList(b.getPath()), MainActivity.clipboardPaths);
        assertEquals(2, MainActivity.clipboardMode);
        assertEquals("Images Copy", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses delete on the tool bar, then confirms in the dialog it shows.
     */
    private void deleteSelection() {
        tool(DELETE);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_delete_btn).performClick();
        settle();
    }

    /**
     * The empty text is shown and no cells are left in the grid.
     */
    private void assertOnlyEmptyText() {
        assertEquals(View.VISIBLE, MainMenu.emptyText.getVisibility());
        assertEquals(0, grid().getChildCount());
    }

    @Test
    public void deleteRemovesTheFilesAndReloads() throws Exception {
        File a = file("Music/a.mp3", 0), b = file("Music/b.mp3", 0), c = file("Music/c.mp3", 0);
        open(R.id.card_audio, 1);
        // Selects a and c, leaving b between them.
        select(0, 2);
        tool(DELETE);
        // No keeps the files, and the tool answers again.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_dialog_no_btn).performClick();
        settle();
        assertFalse(confirm.isShowing());
        assertTrue(a.exists() && c.exists());

        tool(DELETE);
        // A second press opens a fresh dialog, not the one dismissed before.
        assertTrue(ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_delete_btn).performClick();
        settle();
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        // After the delete, the grid reloads with only b.
        assertEquals(1, grid().getChildCount());
        assertEquals("b.mp3", ((TextView) cell(0).findViewById(R.id.thumb_textview)).getText().toString());
        assertSelectionBars(false);

        // Deleting the last one leaves only the empty text.
        select(0);
        deleteSelection();
        assertFalse(b.exists());
        assertOnlyEmptyText();
    }

    @Test
    public void deletingEveryImageOrVideoLeavesOnlyTheEmptyText() throws Exception {
        File a = file("DCIM/a.jpg", 1), b = file("DCIM/b.jpg", 0), clip = file("Movies/clip.mp4", 0);
        open(R.id.card_images, 0);
        select(0, 1);
        deleteSelection();
        assertFalse(a.exists() || b.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertOnlyEmptyText();

        showCategory(2);
        select(0);
        // Clears the earlier toast, so the assertion below can only see a toast from the video
        // delete.
        ShadowToast.reset();
        deleteSelection();
        assertFalse(clip.exists());
        assertEquals("Delete Sucessfully", ShadowToast.getTextOfLatestToast());
        assertOnlyEmptyText();
    }

    @Test
    public void infoShowsFileOrFolderDialog() throws Exception {
        file("Movies/a.mp4", 0); // no duration metadata: the dialog still opens
        file("Movies/b.mp4", 0);
        open(R.id.card_video, 2);
        select(0);
        // With one item selected, info opens a FileInfoDialog; with two selected, it opens a
        // FolderInfoDialog under the same tag.
        tool(INFO);
        Fragment info = menu.getSupportFragmentManager().findFragmentByTag("info Dialog");
        assertTrue(info instanceof FileInfoDialog);
        ((FileInfoDialog) info).dismiss();
        cell(1).performClick();  // the selection stays, so a tap adds to it
        tool(INFO);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("info Dialog") instanceof FolderInfoDialog);
    }

    @Test
    public void infoOnOneImageThenOnTwo() throws Exception {
        file("DCIM/a.jpg", 1);
        file("DCIM/b.jpg", 0);
        open(R.id.card_images, 0);
        // Same check for images: one selected gives file info, and after the dialog is dismissed
        // and the second cell tapped, two selected give folder info.
        select(0);
        tool(INFO);
        ((FileInfoDialog) menu.getSupportFragmentManager().findFragmentByTag("info Dialog")).dismiss();
        cell(1).performClick();
        tool(INFO);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("info Dialog") instanceof FolderInfoDialog);
    }
}
