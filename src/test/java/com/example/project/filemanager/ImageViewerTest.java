/*
 * Opens ImageViwer the two ways the app does, through the home Images card and MainMenu's grid or
 * through Directory's list, and checks paging, bar toggling, share, set-as, move, crop, delete and
 * info on real image files. image writes real PNG or JPEG files, each stamped a minute after the
 * previous one, so the grid's oldest-first order matches creation order. Navigation helpers build
 * each started activity from the intent its parent issued, then settle background work and the
 * main looper; swipe and the crop test drive gestures with synthetic MotionEvents. Pages are
 * compared by their drawable's aspect ratio times ten, and the static clipboard and menu link
 * steps across activities.
 */
package com.example.project.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.commons.CropAreaView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.ImageViwer;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.ImageViewerLib.ImageCropActivity;
import com.example.project.filemanager.dialog.BottomListDialog;
import com.example.project.filemanager.dialog.FileInfoDialog;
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
import java.time.Duration;
import java.util.Arrays;

import host.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer (ImageViwer), opened from the Images grid or from Directory. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * FileProvider base; the expected URI is this plus the file's path relative to Device.STORAGE,
     * for example DCIM/b.jpg.
     */
    private static final String PROVIDER = "content://com.infinite.android.filemanagerapp.provider/external/";

    @Before
    public void setUp() {
        Device.reset();
        // Both grants keep MainActivity from starting a permission request, so the first started
        // intent is the one a click causes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The clipboard is static on MainActivity, so an earlier test's paths and mode 1 would
        // otherwise leak into the move test.
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardMode = 0;
    }

    /**
     * An instance field, so each test's timestamps start from the same value; JUnit makes a new
     * instance per test.
     */
    private long clock = 1_600_000_000_000L;

    /** A real image file of this size, newer than the ones before (the grid lists older files first). */
    private File image(String path, int width, int height) throws IOException {
        // Paths are relative to Device.STORAGE, so DCIM/a.png lands in the folder the viewer names
        // as DCIM.
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the encoder so the bytes match the name; quality 90 affects only
            // JPEG.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Advanced before use by 60 s per file: the first image gets start + 60 s, the second
        // start + 120 s, so creation order is grid order.
        file.setLastModified(clock += 60_000);
        return file;
    }

    /** Shapes (width / height * 10): a 13, b 25, c 3. */
    private File[] threeImages() throws IOException {
        // Created a, b, c, so grid positions are 0, 1, 2 and shapes are 13, 25, 3 (40/30 = 1.33,
        // 50/20 = 2.5, 20/60 = 0.33, times ten and rounded).
        return new File[]{image("DCIM/a.png", 40, 30), image("DCIM/b.jpg", 50, 20), image("DCIM/c.png", 20, 60)};
    }

    private static void settle() {
        Device.settle();
        // After background work, 50 ms of main-looper time applies posted UI updates such as image
        // loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Builds the activity that `from` started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the parent's next started intent, so calls must follow the order in which
        // activities were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return started;
    }

    /**
     * Static so the delete test can inspect the grid after the viewer changes files; each fromGrid
     * call replaces it.
     */
    private static MainMenu menu;

    /** Home -> Images card -> MainMenu (id 0, kept in menu) -> tap the grid's cell -> the viewer it starts. */
    private static ImageViwer fromGrid(int position) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card_images).performClick();
        menu = next(home, MainMenu.class);
        assertEquals(0, menu.getIntent().getIntExtra("id", -1));
        ((RecyclerView) menu.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        ImageViwer viewer = next(menu, ImageViwer.class);
        // The viewer receives the tapped grid position as its position extra.
        assertEquals(position, viewer.getIntent().getIntExtra("position", -1));
        return viewer;
    }

    /** Home -> drawer "internal storage" -> Directory. */
    private static Directory directory() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.na_menu_internal_storage).performClick();
        return next(home, Directory.class);
    }

    /** Directory -> into the folder -> tap the image -> the viewer it starts. */
    private static ImageViwer fromDirectory(String folder, String name) {
        Directory directory = directory();
        // The folder row opens the folder in place, then the file row starts the viewer.
        tap(directory, folder);
        tap(directory, name);
        return next(directory, ImageViwer.class);
    }

    private static void tap(Directory d, String name) {
        RecyclerView list = d.findViewById(R.id.listview);
        // A RecyclerView makes child rows only during layout, so the list is measured and laid out
        // at 1080 by 4000 first; only rows that fit in that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_name_folder)).getText().toString().equals(name)) {
                // The click goes to the row's fl_view, not to the row itself.
                row.findViewById(R.id.fl_view).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The page in view. */
    private static GestureImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one in view; other
            // attached pages sit a page width to either side.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (GestureImageView) pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** The shown picture's width to height, times ten (Glide scales it to the view). */
    private static int shape(ImageView view) {
        // A 50 by 20 drawable gives round(10 * 50 / 20) = 25; scaling keeps the ratio, so the
        // result names the file shown.
        return Math.round(10f * view.getDrawable().getIntrinsicWidth() / view.getDrawable().getIntrinsicHeight());
    }

    /** A finger drag across the pager: direction -1 pulls the next page in, +1 the previous. */
    private static void swipe(View pager, int direction) {
        // Starts 20 px in from the side the page is pulled from: the right edge for -1, the left
        // for +1.
        float y = pager.getHeight() / 2f, from = direction < 0 ? pager.getWidth() - 20 : 20;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 25 px, 10 ms apart, cover 250 px in 100 ms, far and fast enough for the
            // pager to change page.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + direction * i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + direction * 250, y, 0));
        // One second of looper time runs the callbacks of the pager's settling animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frames that run the settling scroll
        pager.computeScroll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the delete tool, then the dialog's button. */
    private static void delete(ImageViwer v, int button) {
        // The button id chooses the outcome: delete_dialog_delete_btn confirms and
        // delete_dialog_no_btn cancels; each settle lets the deletion and pager update finish.
        v.findViewById(R.id.btn_delete).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: fills outWidth and outHeight without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    // Job 1 (grid entry): the tapped image in the pager with "n/total" and its folder; a swipe shows
    // the next one, a tap on the image hides the bars.
    @Test
    public void viewAndSwipeFromTheImagesGrid() throws Exception {
        threeImages();
        // Position 1 is b, so the label reads 2/3 and the page shape is 25.
        ImageViwer v = fromGrid(1);
        ViewPager pager = v.findViewById(R.id.pager);
        assertEquals("2/3", text(v, R.id.tv_current_status));
        assertEquals("DCIM", text(v, R.id.tv_folder_name));
        assertEquals(25, shape(page(pager)));
        // Pulling the next page in moves to c: 3/3, shape 3.
        swipe(pager, -1);
        assertEquals("3/3", text(v, R.id.tv_current_status));
        assertEquals(3, shape(page(pager)));
        // A tap on the page hides both bars; the second tap shows them again.
        page(pager).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bottom_layout).getVisibility());
        page(pager).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_layout).getVisibility());
    }

    // Job 1 (Directory entry): the one tapped image, zoomable, "1/1" and its folder; a tap hides the bars.
    @Test
    public void viewFromDirectory() throws Exception {
        image("Pictures/a.png", 40, 30);
        image("Pictures/b.jpg", 50, 20);
        // Only b is passed, so the viewer shows one zoomable image_viewer and counts 1/1 though
        // a.png shares the folder.
        ImageViwer v = fromDirectory("Pictures", "b.jpg");
        GestureImageView image = v.findViewById(R.id.image_viewer);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(25, shape(image));
        assertEquals("1/1", text(v, R.id.tv_current_status));
        assertEquals("Pictures", text(v, R.id.tv_folder_name));
        image.performClick();
        assertEquals(View.GONE, v.findViewById(R.id.top_layout).getVisibility());
    }

    // Job 2: share sends the shown image through the FileProvider.
    @Test
    public void shareSendsTheShownImage() throws Exception {
        image("DCIM/b.jpg", 50, 20);
        ImageViwer v = fromGrid(0);
        v.findViewById(R.id.btn_sent).performClick();
        Intent send = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content URI rather than a file path, and the read grant lets the
        // receiving app open it.
        assertEquals(Uri.parse(PROVIDER + "DCIM/b.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // Job 3: "set as" offers the image to ACTION_ATTACH_DATA handlers in a chooser.
    @Test
    public void setAsOffersTheImageToAttach() throws Exception {
        image("DCIM/a.png", 40, 30);
        ImageViwer v = fromGrid(0);
        v.findViewById(R.id.btn_set_as).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse(PROVIDER + "DCIM/a.png"), attach.getData());
        assertEquals("image/png", attach.getType());
        assertTrue(attach.hasCategory(Intent.CATEGORY_DEFAULT));
    }

    // Job 4: Copy then Move in the bottom list leaves just this image marked for moving; Directory
    // then pastes it into another folder.
    @Test
    public void markForMoveThenPasteInDirectory() throws Exception {
        File b = image("Pictures/b.jpg", 50, 20);
        new File(Device.STORAGE, "Target").mkdirs();
        ImageViwer v = fromDirectory("Pictures", "b.jpg");
        // Copy first, then Move: the later choice leaves mode 1 with b listed once, not twice.
        for (String item : new String[]{"Copy", "Move"}) {
            v.findViewById(R.id.btn_more).performClick();
            settle();
            // The bottom list is a fragment tagged dialog, looked up afresh each round because
            // each choice dismisses it.
            BottomListDialog list = (BottomListDialog) v.getSupportFragmentManager().findFragmentByTag("dialog");
            shadowOf((ListView) list.getDialog().findViewById(R.id.bottom_lib_listView)).clickFirstItemContainingText(item);
            // Gives the toast and the dismissal time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Move", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(b.getPath()), MainActivity.clipboardPaths);
        assertEquals(1, MainActivity.clipboardMode);
        assertNull(v.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A new Directory reads the static clipboard, so it offers the paste tool once inside
        // Target.
        Directory d = directory();
        tap(d, "Target");
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_move).getVisibility());
        d.findViewById(R.id.iv_move).performClick();
        settle();
        // Mode 1 moves: the source is gone and the file sits in Target under the same name.
        assertFalse(b.exists());
        assertTrue(new File(Device.STORAGE, "Target/b.jpg").exists());
    }

    // Job 5: crop opens on the image under a crop area; after zooming in (double tap) and confirming,
    // the area is saved as a new image next to the original.
    @Test
    public void cropSavesTheAreaAsANewImage() throws Exception {
        // Its 400 by 300 size is checked again at the end to show the crop wrote a new file, not
        // over this one.
        File b = image("DCIM/b.jpg", 400, 300);
        ImageViwer v = fromGrid(0);
        v.findViewById(R.id.btn_crop).performClick();
        ImageCropActivity crop = next(v, ImageCropActivity.class);
        assertEquals(b.getPath(), crop.getIntent().getStringExtra("path"));
        // The crop screen's views are found by position: image at 0, CropAreaView at 1, the
        // confirm button at 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        GestureImageView image = (GestureImageView) root.getChildAt(0);
        assertTrue(root.getChildAt(1) instanceof CropAreaView);

        long t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // Two DOWN/UP pairs 100 ms apart at the centre form a double tap, which must zoom in, as
        // the assertion below requires.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, x, y, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zoom and movement area are read before confirming, because the expected saved size is
        // derived from them.
        float zoom = image.getController().getState().getZoom();
        Settings area = image.getController().getSettings();
        assertTrue(zoom > 1);

        root.getChildAt(2).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Crop", ((TextView) confirm.findViewById(R.id.delete_tv)).getText().toString());
        confirm.findViewById(R.id.delete_dialog_delete_btn).performClick();
        settle();
        // Saved next to the original as b_, digits and .jpg; exactly one match means one save.
        File[] saved = b.getParentFile().listFiles((dir, name) -> name.matches("b_\\d+\\.jpg"));
        assertEquals(1, saved.length);
        assertEquals("Saved " + saved[0].getName(), ShadowToast.getTextOfLatestToast());
        // The saved size is the area divided by zoom, rounded: an area 400 wide at zoom 2 would
        // give 200 pixels wide.
        assertArrayEquals(new int[]{Math.round(area.getMovementAreaW() / zoom), Math.round(area.getMovementAreaH() / zoom)},
                size(saved[0]));
        assertArrayEquals(new int[]{400, 300}, size(b));
        // The crop screen finishes after saving.
        assertTrue(crop.isFinishing());
    }

    // Job 6: delete through ProgressDeleteDialog (Cancel keeps the image); the next image takes the place.
    @Test
    public void deleteShowsTheNextImage() throws Exception {
        // b is the middle image, grid position 1.
        File b = threeImages()[1];
        ImageViwer v = fromGrid(1);
        // Cancel first, so the file must survive.
        delete(v, R.id.delete_dialog_no_btn);
        assertTrue(b.exists());
        delete(v, R.id.delete_dialog_delete_btn);
        assertFalse(b.exists());
        // With b gone c takes position 1, so the label reads 2/2 and the page shape is 3.
        assertEquals("2/2", text(v, R.id.tv_current_status));
        assertEquals(3, shape(page((ViewPager) v.findViewById(R.id.pager))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The grid behind the viewer drops the deleted cell.
        assertEquals(2, ((RecyclerView) menu.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    // Job 7: info shows the image's name, path and resolution.
    @Test
    public void infoShowsTheImageDetails() throws Exception {
        File a = image("Pictures/a.png", 40, 30);
        ImageViwer v = fromDirectory("Pictures", "a.png");
        v.findViewById(R.id.btn_info).performClick();
        settle();
        // FileInfoDialog is the fragment tagged jojo; its view holds the text fields.
        View info = ((FileInfoDialog) v.getSupportFragmentManager().findFragmentByTag("jojo")).getView();
        assertEquals("a.png", ((TextView) info.findViewById(R.id.name_text)).getText().toString());
        assertEquals(a.getPath(), ((TextView) info.findViewById(R.id.path_text)).getText().toString());
        // The resolution is written width*height from the file's pixels.
        assertEquals("40*30", ((TextView) info.findViewById(R.id.resolution_text)).getText().toString());
    }

    // Rule: deleting the last image steps back one, deleting the first keeps index 0, and the label
    // follows both; deleting the only image left closes the viewer. No media row is deleted by a null uri.
    @Test
    public void deletingLastFirstAndOnlyImage() throws Exception {
        File[] abc = threeImages();
        // Starts on c, the last of three.
        ImageViwer v = fromGrid(2);
        ViewPager pager = v.findViewById(R.id.pager);
        delete(v, R.id.delete_dialog_delete_btn);
        assertFalse(abc[2].exists());
        assertEquals("2/2", text(v, R.id.tv_current_status));
        // Deleting the last image steps back to b: 2/2, shape 25.
        assertEquals(25, shape(page(pager)));

        // Pulling the previous page in shows a at 1/2.
        swipe(pager, 1);
        assertEquals("1/2", text(v, R.id.tv_current_status));
        delete(v, R.id.delete_dialog_delete_btn);
        assertFalse(abc[0].exists());
        assertEquals("1/1", text(v, R.id.tv_current_status));
        // Deleting the first image keeps index 0, now b, at 1/1.
        assertEquals(25, shape(page(pager)));

        delete(v, R.id.delete_dialog_delete_btn);
        assertFalse(abc[1].exists());
        // Deleting the only image left finishes the viewer instead of leaving an empty pager.
        assertTrue(v.isFinishing());
        // The scanner answers no uri for a deleted path; a phone's resolver throws on a null uri.
        assertFalse(shadowOf(v.getContentResolver()).getDeletedUris().contains(null));
    }
}
