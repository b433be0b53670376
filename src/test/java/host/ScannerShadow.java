package host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media scanner of the host: answers each scanned path with its MediaStore row's uri. */
@Implements(MediaScannerConnection.class)
public class ScannerShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) callback.onScanCompleted(path, Device.mediaStore.uriFor(path));
        }
    }
}
