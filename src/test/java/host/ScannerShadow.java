/*
 * Replaces MediaScannerConnection.scanFile for tests. Each path is answered synchronously through
 * the callback, before scanFile returns, with the uri that Device.mediaStore gives for it. When
 * the file no longer exists, the MediaStore's observers are notified on that uri and the callback
 * gets null.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** The media scanner of the host: answers each scanned path with its MediaStore row's uri. As a phone's scanner
 * drops the row of a path that no longer exists, it then notifies the MediaStore's observers and answers no uri. */
@Implements(MediaScannerConnection.class)
public class ScannerShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            // The uri is looked up before the existence check because the change notification for
            // a missing file needs it.
            Uri uri = Device.mediaStore.uriFor(path);
            if (!new File(path).exists()) {
                context.getContentResolver().notifyChange(uri, null);
                uri = null;
            }
            // A null callback is allowed; the notification still happens.
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
