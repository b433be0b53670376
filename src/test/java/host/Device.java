package host;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The host's part of a phone that Robolectric lacks: shared storage, StatFs figures and a MediaStore. */
public final class Device {
    public static final File STORAGE = new File("/storage/emulated/0");

    private Device() {
    }

    public static void prepare() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        registerStats(Environment.getDataDirectory(), new File("/"));
        registerStats(STORAGE, STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void registerStats(File path, File disk) {
        long block = 4096;
        ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / block),
                (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
    }
}
