// MediaStore stand-in, written for this project (the host's part, not the app's): a ContentProvider
// for the authority "media" that answers the app's queries on Images, Audio, Video and Files
// (external) with the columns the app reads, built from the files under the storage root
// (Environment.getExternalStorageDirectory()). Each query walks the files into an in-memory SQLite
// table and runs the caller's projection, selection, arguments and sort order on it. Files lists
// every file and folder; Images/Audio/Video list the files of their kind (by extension) outside
// hidden folders and folders holding ".nomedia", as the platform scanner does. A path keeps its
// _id for the provider's lifetime. As the rows are the files on disk, delete removes a row by
// deleting its file (as the platform's MediaStore does), then notifies observers; insert and update
// change nothing. Album art (.../albumart) is never found. Register it in a test with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "media";
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, "
            + "_size INTEGER, mime_type TEXT, media_type INTEGER, date_added INTEGER, date_modified INTEGER, "
            + "date_taken INTEGER, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER, "
            + "resolution TEXT, duration INTEGER, album_id INTEGER, album TEXT, artist TEXT";

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic",
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
                "aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "mid", "audio/midi",
                "wma", "audio/x-ms-wma", "opus", "audio/ogg",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "mov", "video/quicktime", "flv", "video/x-flv", "wmv", "video/x-ms-wmv",
                "m4v", "video/mp4", "mpg", "video/mpeg", "mpeg", "video/mpeg", "ts", "video/mp2ts",
                "txt", "text/plain", "html", "text/html", "xml", "text/xml", "pdf", "application/pdf",
                "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "zip", "application/zip", "rar", "application/x-rar-compressed",
                "apk", "application/vnd.android.package-archive",
        };
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    // Even codes name one row: the URI ends in its _id.
    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int AUDIO = 3;
    private static final int AUDIO_ID = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;
    private static final int FILES = 7;
    private static final int FILES_ID = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGES_ID);
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "external/file", FILES);
        MATCHER.addURI("media", "external/file/#", FILES_ID);
    }

    private static final Uri NOTIFY_URI = Uri.parse("content://media/external");

    private final Map<String, Long> ids = new HashMap<>();

    /** The uri of the row that stands (or stood) for this path, as the media scanner reports it. */
    public Uri uriFor(String path) {
        synchronized (ids) {
            Long id = ids.get(path);
            if (id == null) {
                id = (long) ids.size() + 1;
                ids.put(path, id);
            }
            return Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), String.valueOf(id));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteDatabase db = buildTable();
        try {
            String where = where(uri, match, selection);
            String[] args = whereArgs(uri, match, selectionArgs);
            Cursor rows = db.query(TABLE, projection, where, args, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] values = new Object[rows.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    switch (rows.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values[i] = rows.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values[i] = rows.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values[i] = rows.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values[i] = rows.getString(i);
                            break;
                        default:
                            values[i] = null;
                            break;
                    }
                }
                result.addRow(values);
            }
            rows.close();
            result.setNotificationUri(getContext().getContentResolver(), NOTIFY_URI);
            return result;
        } finally {
            db.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = buildTable();
        try {
            Cursor rows = db.query(TABLE, new String[]{"_data"}, where(uri, match, selection),
                    whereArgs(uri, match, selectionArgs), null, null, null);
            while (rows.moveToNext()) {
                if (new File(rows.getString(0)).delete()) {
                    count++;
                }
            }
            rows.close();
        } finally {
            db.close();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * In this stub insert stores nothing and always returns null, while the platform's MediaStore
     * adds a row for the given values and returns the new row's uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No media file for " + uri);
    }

    // The kind filter of the table the URI names, and the row id when it ends in one.
    private static String where(Uri uri, int match, String selection) {
        String where = selection;
        if (match % 2 == 0) {
            where = DatabaseUtils.concatenateWhere("_id = ?", where);
        }
        if (match == IMAGES || match == IMAGES_ID) {
            where = DatabaseUtils.concatenateWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, where);
        } else if (match == AUDIO || match == AUDIO_ID) {
            where = DatabaseUtils.concatenateWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, where);
        } else if (match == VIDEO || match == VIDEO_ID) {
            where = DatabaseUtils.concatenateWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, where);
        }
        return where;
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match % 2 == 0 && selectionArgs != null) {
            return DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
        }
        return match % 2 == 0 ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    // One row per file and folder under the storage root.
    private SQLiteDatabase buildTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMNS + ")");
        List<ContentValues> rows = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        synchronized (ids) {
            walk(root, new File(root, ".nomedia").exists(), rows);
        }
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                db.insert(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return db;
    }

    private void walk(File dir, boolean noMedia, List<ContentValues> rows) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File file : children) {
            boolean hidden = noMedia || file.getName().startsWith(".");
            rows.add(row(file, hidden));
            if (file.isDirectory()) {
                walk(file, hidden || new File(file, ".nomedia").exists(), rows);
            }
        }
    }

    private ContentValues row(File file, boolean noMedia) {
        String path = file.getAbsolutePath();
        long id = Long.parseLong(uriFor(path).getLastPathSegment());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (file.isFile() && dot > 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            mimeType = MIME_TYPES.get(extension);
            if (mimeType == null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (!noMedia && mimeType != null) {
            if (mimeType.startsWith("image/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mimeType.startsWith("audio/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            } else if (mimeType.startsWith("video/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            }
        }
        File parent = file.getParentFile();
        // width, height, resolution, duration, album_id, album and artist are never put here, so
        // they read as null, while the platform's MediaStore fills them from the file's metadata.
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("_size", file.isFile() ? file.length() : 0);
        row.put("mime_type", mimeType);
        row.put("media_type", mediaType);
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        // date_taken is the file's last-modified time in milliseconds here, while the platform's
        // MediaStore takes it from the file's own metadata where it has it.
        row.put("date_taken", file.lastModified());
        row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", parent.getName());
        return row;
    }
}
