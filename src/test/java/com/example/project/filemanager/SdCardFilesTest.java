/*
 * Robolectric tests call SdCardFiles' static copy, rename, move and delete helpers on files under
 * Device.STORAGE with no SD card present, then read the results back from disk. file() and read()
 * both work relative to root, which is taken from Device.STORAGE after each reset. One test saves
 * a tree Uri, checks that the helpers report failure, then clears the Uri with null so no saved
 * Uri is left behind.
 */
package com.example.project.filemanager;

import android.content.Context;
import android.net.Uri;

import com.example.project.filemanager.storage.SdCardFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SdCardFiles' fallbacks as the vault and Directory call them, on primary storage (no SD card, no SAF tree). */
@RunWith(RobolectricTestRunner.class)
public class SdCardFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp after Device.reset(), so it always points at a freshly reset storage root.
     */
    private File root;

    @Before
    public void setUp() {
        Device.reset();
        root = Device.STORAGE;
    }

    /**
     * Writes text to path under root, creating parent folders, and returns the file.
     */
    private File file(String path, String text) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
        return f;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    // Rename keeps the parent folder; a move puts the file or folder inside the target folder; a copy
    // into the file's own folder gets a timestamp suffix, after the whole name, and keeps the original.
    @Test
    public void renameMoveAndCopyOnPrimaryStorage() throws IOException {
        File a = file("Docs/a.txt", "A");
        file("Docs/sub/s.txt", "S");
        File target = new File(root, "Target");
        target.mkdir();
        assertTrue(SdCardFiles.copyFile(context, a, a.getParentFile()));
        // The copy's name is a_ plus digits plus .txt. Exactly one such file is expected next to
        // a.txt, which stays in place.
        String[] copies = new File(root, "Docs").list((dir, name) -> name.matches("a_\\d+\\.txt"));
        assertEquals("A", read("Docs/" + copies[0]));
        File dated = file("Docs/day_1_trip.txt", "D");
        assertTrue(SdCardFiles.copyFile(context, dated, dated.getParentFile()));
        // The suffix follows the whole base name, so day_1_trip.txt becomes
        // day_1_trip_<digits>.txt rather than a change to the existing _1.
        assertEquals(1, new File(root, "Docs").list((dir, name) -> name.matches("day_1_trip_\\d+\\.txt")).length);
        assertTrue(SdCardFiles.renameFile(context, a, "b.txt"));
        assertEquals("A", read("Docs/b.txt"));
        assertTrue(SdCardFiles.renameDirectory(context, new File(root, "Docs/sub"), "inner"));
        assertEquals("S", read("Docs/inner/s.txt"));
        assertTrue(SdCardFiles.moveFile(context, new File(root, "Docs/b.txt"), target));
        assertEquals("A", read("Target/b.txt"));
        // Moving a folder nests it inside the target, so Docs/inner/s.txt ends up at
        // Target/Docs/inner/s.txt and Docs is gone.
        assertTrue(SdCardFiles.moveDirectory(context, new File(root, "Docs"), target));
        assertEquals("S", read("Target/Docs/inner/s.txt"));
        assertFalse(new File(root, "Docs").exists());
    }

    // A tree Uri saved while an SD card was in, the card now gone: the SAF fallbacks answer failure.
    @Test
    public void savedTreeUriWithoutSdCard() {
        // A tree Uri for a volume that is not present, so the SAF path has no tree to resolve
        // against.
        SdCardFiles.saveSdCardUri(context, Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A"));
        File gone = new File(root, "gone.txt");
        assertFalse(SdCardFiles.renameFile(context, gone, "b.txt"));
        assertFalse(SdCardFiles.deleteFile(context, gone));
        // Cleared so the saved Uri does not reach other tests.
        SdCardFiles.saveSdCardUri(context, null);
    }
}
