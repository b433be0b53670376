/*
 * Builds the parts of a phone that the tests and the launcher need. A directory serves as shared
 * storage and is reported as mounted, and StatFs figures are taken from the host's disks. A
 * MediaStoreProvider is registered under the authority "media", kept in a static field that
 * ScannerShadow reads. reset wipes storage and library state, then calls prepare. Launcher calls
 * prepare alone.
 */
package host;

import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of a phone that Robolectric lacks: shared storage, StatFs figures, a MediaStore and its scanner
 * (ScannerShadow, named in robolectric.properties). */
public final class Device {
    public static final File STORAGE = new File("/storage/emulated/0");
    public static MediaStoreProvider mediaStore;

    private Device() {
    }

    /** A phone with empty shared storage, for tests. */
    public static void reset() {
        // Removes the storage directory itself too; prepare creates it again.
        delete(STORAGE);
        // Each test is a new process: drop what Robolectric keeps between tests.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        Glide.tearDown();
        prepare();
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion. A
        // failed delete is ignored.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public static void prepare() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs on the data directory answers with the host root's figures.
        registerStats(Environment.getDataDirectory(), new File("/"));
        registerStats(STORAGE, STORAGE);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void registerStats(File path, File disk) {
        long block = 4096;
        // Bytes are turned into 4096-byte blocks and cast to int. A 500 GB disk gives about 122
        // million blocks, well inside the int range.
        ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / block),
                (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
    }

    /** Runs posted work until background loads (loaders, tasks) have delivered. */
    public static void settle() {
        // Twenty rounds of 50 ms give background threads about a second of real time to post their
        // results. The last idle runs whatever they posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
