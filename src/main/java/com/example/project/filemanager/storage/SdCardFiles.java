package com.example.project.filemanager.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import com.example.project.filemanager.MainActivity;
import com.orhanobut.hawk.Hawk;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Objects;

public class SdCardFiles {

    static ArrayList<String> paths = new ArrayList<String>();

    /**
     * Get a file Uri in the MediaStore for the given path, used on 4.4 devices
     *
     * @param path The path
     * @return The file Uri in MediaStore
     */
    public static Uri getMediaUri(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        // Only rows whose DATA column equals the path exactly are matched. Newest DATE_ADDED comes
        // first, so with duplicate rows the most recently added one wins.
        Cursor cur = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path}, MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        if (cur == null) {
            return null;
        }
        cur.moveToFirst();
        // An empty cursor means the path has no row yet. A row is inserted with only DATA set, and
        // the insert result is returned, which may be null.
        if (cur.isAfterLast()) {
            cur.close();
            // Not known yet - insert the file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, path);
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        }
        else {
            int fileId = cur.getInt(cur.getColumnIndex(MediaStore.Files.FileColumns._ID));
            // The row id is appended to the external files Uri, so id 42 gives
            // .../external/file/42.
            Uri uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(fileId)).build();
            cur.close();
            return uri;
        }
    }


    /**
     * Returns the target file with the same name in targetFolder
     * Suffix added if the target folder is the source folder or the file exists
     *
     * @param sourceFile the source File.
     * @param targetFolder path of destination folder
     * @return the target File
     */
    public static File resolveTargetFile(File sourceFile, File targetFolder) {

        File targetFile = new File(targetFolder, sourceFile.getName());
        try {

            // getParentFile() is null for a name without a parent. The NullPointerException is
            // swallowed and the unsuffixed target is returned. The suffixed name is not checked
            // for existence again.
            if (sourceFile.getParentFile().equals(targetFolder) || targetFile.exists()) {
                // If target folder is the same as source folder - use timestamp suffix.
                // if the dest file already exists, use timestamp suffix
                String fileName = sourceFile.getName();
                fileName = TimestampNamer.addTimestampSuffix(fileName);

                targetFile = new File(targetFolder, fileName);
            }
        }
        catch (Exception ignored) {
        }
        return targetFile;

    }

    /**
     * Delete all files in a directory
     *
     * @param folder The directory
     * @return true for a file, otherwise the result for the last child
     */
    private static Boolean deleteDocumentTree(DocumentFile folder) {
        // When isFile() is true, true is returned whatever delete() returned. For a directory the result is
        // that of the last child only, false when it has none. The directory itself is not passed
        // to delete() here.
        if (folder.isFile()) { // If a file and not a directory - does not have a descendence
            folder.delete();
            return true;
        }
        DocumentFile[] files = folder.listFiles();
        Boolean result = false;
        for (int i = 0; i < files.length; i++) {
            result = deleteDocumentTree(files[i]);
        }
        return result;
    }

    /**
     * Retrieves the path of the external SD card for this device
     */
    public static String getSdCardPath(Context context) {
        // Entry 0 is the primary volume, the one getExternalFilesDir returns, so it is skipped.
        // Entries are null for volumes that are currently unavailable.
        File[] dirs = context.getExternalFilesDirs("external");
        for (File dir : dirs) {
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                // Cutting at "/Android/data" leaves the volume root.
                // ".../Android/data/<package>/files/external" on a card at /storage/ABCD-1234
                // gives "/storage/ABCD-1234". The first secondary volume found wins; the result is
                // null when there is none.
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    // /storage/B4DA-932A
                    return new File(dir.getAbsolutePath().substring(0, index)).getPath();
                }
            }
        }
        return null;
    }

    /**
     * Requests that the user select the root of their external SD card.
     */
    public static void requestSdCardAccess(Activity activity) {

        // Nothing happens below Lollipop or when no SD card is found, so callers cannot rely on a
        // result arriving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String sdCard = getSdCardPath(activity);
            if (sdCard != null) {
                Intent intent = null;

                // Get the previously selected Uri
                Uri oldExtSdRootUri = getSavedSdCardUri(activity);
                if (oldExtSdRootUri != null) {
                    // If this Uri contains the SD card root path, it is valid.
                    // If the user switched this SD card with another, it will not be valid

                    // oldExtSdRootUri --> /tree/4C7E-08F9:
                    // sdCard --> /storage/4C7E-08F9
                    String name = new File(sdCard).getName();

                    // Check if the Uri is valid
                    if (oldExtSdRootUri.toString().contains(name)) {
                        // If it is valid, we can instantly grant access to the Uri
                        try {
                            // This succeeds only if a grant for this Uri was offered earlier.
                            // Otherwise it throws, and the catch asks the user again.
                            activity.getContentResolver().takePersistableUriPermission(
                                    oldExtSdRootUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            return;
                        }
                        catch (Exception ignored) {
                            // Fall back to the N-specific API if available
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                requestStorageVolumeAccess(activity);
                                return;
                            }
                            else {
                                // Requesting access will work for Lollipop
                                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            }
                        }

                    }
                    else {
                        // This Uri does not match the current SD card.
                        Hawk.init(activity).build();

                        Hawk.deleteAll();
                        Hawk.destroy();

                        // Check if this Uri is valid
                        Uri uri = DocumentsContract.buildRootsUri(getSdCardPath(activity));
                        if (uri != null) {
                            // The Uri is valid. Request permission with the Uri.
                            try {
                                activity.getContentResolver().takePersistableUriPermission(uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                return;
                            }
                            catch (Exception ignored) {
                                // Check for N-specific API to fall back to
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    requestStorageVolumeAccess(activity);
                                    return;
                                }
                                else {
                                    // Fall back to Lollipop API
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                }
                            }

                        }
                        else {
                            // Ok. This Uri is invalid. Request the default Uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // If we're on N, do that
                                requestStorageVolumeAccess(activity);
                                return;
                            }
                            else {
                                // If we aren't, fall back to Lollipop API
                                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            }
                        }
                    }

                }
                else {
                    // No Uri has been saved. Request the default root volume
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // If we're on N, do that
                        requestStorageVolumeAccess(activity);
                        return;
                    }
                    else {
                        // If we aren't, fall back to Lollipop API
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    }
                }

                // Every branch that reaches here has assigned intent; the other branches return.
                // Request code 1001 is the same one requestStorageVolumeAccess uses, so both
                // results come back under one code.
                activity.startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Builds Hawk, the store that keeps the SD card Uri
     */
    public static void init(Context context) {
        Hawk.init(context).build();
    }

    /**
     * Saves the given SD card to preferences
     */
    public static void saveSdCardUri(Context context, Uri sdCardUri) {
        // Hawk is destroyed when the SD card changes, so it is built again before use.
        if (!Hawk.isBuilt()) init(context);
        // A null Uri is passed on as null instead of the string "null". The key must match the one
        // read in getSavedSdCardUri.
        Hawk.put(context.getString(R.string.preference_internal_uri_extsdcard_photos),
                sdCardUri == null ? null : sdCardUri.toString());
        Hawk.put("sd_card_path", getSdCardPath(context));
    }

    /**
     * Creates a directory on the SD card
     */
    public static boolean createDirectory(Context context, File file) {
        // An existing path counts as success even when it is a plain file. mkdir creates only the
        // last level, so a missing parent makes it fail and falls through to SAF.
        boolean result = file.exists();
        if (!result) {
            result = file.mkdir();
        }

        if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile documentFile = getDocumentFile(context, file);

            result = documentFile != null && documentFile.exists();
        }

        return result;
    }

    /**
     * Copies a file to the target folder.
     *
     * @param sourceFile File to copy
     * @param targetFolder Folder where the file should be copied
     * @return boolean that indicates, whether the file was copied successfully
     */
    public static boolean copyFile(Context context, File sourceFile, File targetFolder) {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        File targetFile = resolveTargetFile(sourceFile, targetFolder);

        try {

            inputStream = new FileInputStream(sourceFile);
            // isWritable may create and then delete the target while probing.
            if (isWritable(targetFile)) {
                // Fast copy - file channels
                FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
                FileChannel outChannel = new FileOutputStream(targetFile).getChannel();
                // The channel transfer is used only when the target can be opened directly. The
                // finally block still closes inputStream; outputStream is null there, so its close
                // throws and is ignored.
                inChannel.transferTo(0, inChannel.size(), outChannel);

                try {
                    inChannel.close();
                }
                catch (Exception ignored) {
                }
                try {
                    outChannel.close();
                }
                catch (Exception ignored) {
                }

                return true;
            }

            // Below KitKat nothing opens outputStream, so the copy returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // MediaStore
                    Uri targetUri = getMediaUri(context, targetFile.getAbsolutePath());
                    if (targetUri != null) {
                        outputStream = context.getContentResolver().openOutputStream(targetUri);
                    }
                }
            }
            else {
                // Storage Access Framework
                DocumentFile targetDocument = getImageDocumentFile(context, sourceFile);
                if (targetDocument != null) {
                    inputStream.close();
                    inputStream = context.getContentResolver().openInputStream(targetDocument.getUri());
                }

                targetDocument = getImageDocumentFile(context, targetFile);
                if (targetDocument != null) {
                    outputStream = context.getContentResolver().openOutputStream(targetDocument.getUri());
                }
            }

            if (outputStream != null) {

                // Both for SAF and for Kitkat, write to output stream.
                byte[] buffer = new byte[16384];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            else {
                return false;
            }

        }
        catch (Exception e) {
            // A missing or unreadable source fails at the FileInputStream and also lands here.
            return false;
        }
        finally {

            try {
                inputStream.close();
            }
            catch (Exception ignored) {
            }
            try {
                outputStream.close();
            }
            catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * Calls renameTo(filename) on the SAF document of file on the SD card.
     * Always false below Lollipop.
     */
    public static boolean renameDocument(Context context, File file, String filename) {

        boolean result = false;

        // The result is false below Lollipop, without a saved tree, or for a missing file.
        if (file.exists() || file.isDirectory()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Storage access framework
                DocumentFile document = getDocumentFile(context, file);
                if (document != null) {
                    result = document.renameTo(filename);
                }
                else {
                    result = false;
                }
            }

        }
        else {

            result = false;

        }

        return result;

    }

    /**
     * Returns whether a file can be written to.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();

        try {
            // Append mode leaves existing content intact. It does create the file when missing,
            // which is why existed was recorded first.
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                output.close();
            }
            catch (IOException e) {
            }
        }
        catch (FileNotFoundException e) {
            return false;
        }

        boolean result = file.canWrite();

        // Ensure that file is not created during this process.
        if (!existed) {
            // This removes the empty file the probe created, so checking a new target leaves
            // nothing behind.
            file.delete();
        }

        return result;
    }

    /**
     * Retrieves the saved SD card Uri in preferences
     */
    public static Uri getSavedSdCardUri(Context context) {
        // This is the same key saveSdCardUri writes. The result is null when nothing was ever
        // saved.
        if (!Hawk.isBuilt()) init(context);
        String extSdRootUriString = Hawk.get(context.getString(R.string.preference_internal_uri_extsdcard_photos), null);
        if (extSdRootUriString == null) {
            return null;
        }
        else {
            return Uri.parse(extSdRootUriString);
        }
    }

    /**
     *  Requests access to the SD card volume through StorageVolume (Android N and later)
     */
    public static void requestStorageVolumeAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);

                // Any failure here, such as no volume for the path, is swallowed and no request is
                // started.
                StorageVolume volume = sm.getStorageVolume(new File(MainActivity.getExternalSdCardPath(activity)));

                // A null directory asks for access to the whole volume.
                Intent intent = volume.createAccessIntent(null);
                activity.startActivityForResult(intent, 1001);
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks if this file is a child of the current extsdcard plugged into the device
     */
    public static boolean isOnSdCard(Context context, File file) {
        String path = getSdCardPath(context);
        // This is a string prefix test on the raw path. It returns false when no card is found.
        return path != null && file.getPath().startsWith(path);
    }

    /**
     * Returns a boolean of whether this file was moved successfully
     */
    public static boolean moveFile(Context context, File sourceFile, File targetFolder) {
        // first try a rename approach
        boolean result = sourceFile.renameTo(new File(targetFolder, sourceFile.getName()));
        if (!result) {
            // not use rename function
            result = SdCardFiles.copyFile(context, sourceFile, targetFolder);
            // The source is deleted only after a successful copy, and the result then reflects the
            // deletion.
            if (result) {
                result = deleteFile(context, sourceFile);
            }
        }
        return result;
    }

    /**
     * Copies a folder into the target folder, recreating the folder there with all its content.
     */
    public static boolean copyDirectory(Context context, File sourceDir, File targetFolder) {
        File targetDir = new File(targetFolder, sourceDir.getName());
        boolean result = createDirectory(context, targetDir);
        for (File child : sourceDir.listFiles()) {
            if (child.isDirectory())
                result &= copyDirectory(context, child, targetDir);
            else
                result &= copyFile(context, child, targetDir);
        }
        return result;
    }

    /**
     * Moves a folder into the target folder: its content is moved, then the emptied folder deleted.
     */
    public static boolean moveDirectory(Context context, File sourceDir, File targetFolder) {
        File targetDir = new File(targetFolder, sourceDir.getName());
        boolean result = createDirectory(context, targetDir);
        for (File child : sourceDir.listFiles()) {
            if (child.isDirectory())
                result &= moveDirectory(context, child, targetDir);
            else
                result &= moveFile(context, child, targetDir);
        }
        return result && deleteRecursively(context, sourceDir);
    }

    /**
     * Calls renameTo(filename) on the SAF image document of file on the SD card.
     * Always false below Lollipop.
     */
    public static boolean renameImageDocument(Context context, File file, String filename) {

        boolean result = false;

        if (file.exists() || file.isDirectory()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Storage Access Framework
                DocumentFile document = getImageDocumentFile(context, file);
                if (document != null) {
                    result = document.renameTo(filename);
                }
                else {
                    result = false;
                }
            }

        }
        else {

            result = false;

        }

        return result;

    }

    /**
     * Deletes a file
     *
     * @return boolean that indicates, whether the file has been deleted successfully
     */
    public static boolean deleteFile(Context context, File file) {
        // First try the normal deletion.
        boolean result = file.delete();

        // The order is plain delete, then SAF from Lollipop, then the media content resolver on
        // KitKat only.
        if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Try with Storage Access Framework.
            DocumentFile document = getImageDocumentFile(context, file);
            result = document != null && document.delete();
        }

        if (!result && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Fall back to the content resolver
            ContentResolver contentResolver = context.getContentResolver();
            try {
                Uri uri = Uri.fromFile(file);
                contentResolver.delete(uri, null, null);
                // On KitKat, success is judged by the file being gone, not by the delete count.
                return !file.exists();
            }
            catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Renames a file.
     *
     * @return boolean that indicates, whether the file has been renamed successfully
     */
    public static boolean renameFile(Context context, File source, String name) {
        // Try first with the simple rename approach.
        boolean result = source.renameTo(new File(source.getParentFile(), name));

        // Then rename the document through the Storage Access Framework.
        if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile document = getDocumentFile(context, source);
            result = document != null && document.renameTo(name);
        }

        return result;
    }

    /**
     * Renames a folder; renameFile handles folders the same way.
     */
    public static boolean renameDirectory(Context context, File source, String name) {
        return renameFile(context, source, name);
    }

    /**
     * Copies a file to the target folder and deletes the source file.
     *
     * @param sourceFile file to copy
     * @param targetFolder Folder where file should be copied
     * @return the SAF document of the source file, or null
     */
    public static DocumentFile copyDocumentFile(Context context, File sourceFile, File targetFolder) {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        File targetFile = resolveTargetFile(sourceFile, targetFolder);
        // documentFile stays null below Lollipop and when the source has no document. A copy that
        // succeeded on KitKat therefore still returns null.
        DocumentFile documentFile = null;

        try {

            inputStream = new FileInputStream(sourceFile);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // MediaStore
                    Uri uri = getMediaUri(context, targetFile.getAbsolutePath());
                    if (uri != null) {
                        outputStream = context.getContentResolver().openOutputStream(uri);
                    }
                }
            }
            else {
                // Storage Access Framework
                documentFile = getImageDocumentFile(context, sourceFile);
                if (documentFile != null) {
                    inputStream.close();
                    inputStream = context.getContentResolver().openInputStream(documentFile.getUri());
                }

                DocumentFile targetDocument = getImageDocumentFile(context, targetFile);
                if (targetDocument != null) {
                    outputStream = context.getContentResolver().openOutputStream(targetDocument.getUri());
                }
            }

            if (outputStream != null) {

                // Both for SAF and for Kitkat, write to output stream.
                byte[] buffer = new byte[16384];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                // The source is deleted only after every byte was written, and only if it still
                // exists.
                if (sourceFile.exists()) {
                    sourceFile.delete();
                }

            }
            else {
                // Null also covers devices below KitKat, where no output stream is ever opened.
                return null;
            }

        }
        catch (Exception e) {
            return null;
        }
        finally {

            try {
                inputStream.close();
            }
            catch (Exception ignored) {
            }
            try {
                outputStream.close();
            }
            catch (Exception ignored) {
            }
        }
        return documentFile;
    }


    /**
     * Delete a directory and its contents
     */
    public static boolean deleteRecursively(Context context, File file) {

        boolean result = false;

        // A missing path returns false.
        if (file.exists() || file.isDirectory()) {

            // File.delete removes only files and empty directories. A non-empty directory falls
            // through to SAF.
            result = file.delete();

            if (result) {
                // Delete was a success!
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Storage Access Framework

                DocumentFile document = getDocumentFile(context, file);
                result = false;
                if (document != null) {
                    if (document.isFile()) {
                        // This document is a file
                        result = document.delete();
                    }
                    else {
                        // This is a directory - get the children and delete them recursively
                        DocumentFile[] files = document.listFiles();

                        // Children for which isDirectory() is true go through deleteDocumentTree; the rest
                        // get delete(). The directory's own delete() comes last, after its children.
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                deleteDocumentTree(files[i]);
                            }
                            else {
                                // Not a directory - delete it directly
                                files[i].delete();
                            }
                        }

                        if (document != null) {
                            result = document.delete();
                        }
                    }

                }

            }
            else {

                // Below Lollipop: success if the file is gone now
                result = !file.exists();

            }

        }
        else {

            result = false;

        }

        return result;

    }

    /**
     * Retrieve the Document File, creating a missing directory
     */
    public static DocumentFile getDocumentFile(Context context, File file) {
        // Retrieve the Uri
        Uri uri = getSavedSdCardUri(context);
        // Without a saved tree Uri there is no SAF root to walk. Every SAF fallback in this class
        // then gets null and reports failure.
        if (uri == null) {
            return null;
        }

        // The file has to lie under the SD card path (/storage/0AA9-1FF5)
        if (getSdCardPath(context) == null || !file.getAbsolutePath().contains(getSdCardPath(context))) {
            return null;
        }

        // Document for the saved SD card root Uri
        DocumentFile sdCardDocument = DocumentFile.fromTreeUri(context, uri);

        // Remove the SD card root from the path - it should just begin with DCIM/Pictures/etc.
        String sdCardPath = new File(getSdCardPath(context)).getAbsolutePath() + "/";

        // With a card root of "/storage/ABCD-1234" the prefix is "/storage/ABCD-1234/". The file
        // "/storage/ABCD-1234/DCIM/a.jpg" then gives "DCIM/a.jpg" and the parts ["DCIM", "a.jpg"].
        String relativePath = file.getAbsolutePath().substring(sdCardPath.length());

        String[] parts = relativePath.split("/");
        // Each part is looked up among the children from listFiles() by their getName(). At the first part
        // without a match, createDirectory(parts[i]) on the deepest matched document is returned, so later parts
        // are not walked.
        for (int i = 0; i < parts.length; i++) {
            DocumentFile[] documents = sdCardDocument.listFiles();
            for (int j = 0; j < documents.length; j++) {
                if (Objects.equals(documents[j].getName(), parts[i])) {
                    sdCardDocument = documents[j];
                    break;
                }
            }

            // The name is checked again after the search, because the inner loop leaves the
            // document unchanged when no child matched.
            boolean found = Objects.equals(sdCardDocument.getName(), parts[i]);

            if (!found) {
                return sdCardDocument.createDirectory(parts[i]);
            }
        }
        return sdCardDocument;
    }

    /**
     * Retrieve the Document File, creating a missing "image" file
     */
    public static DocumentFile getImageDocumentFile(Context context, File file) {
        // Retrieve the Uri
        Uri uri = getSavedSdCardUri(context);
        if (uri == null) {
            return null;
        }

        // The file has to lie under the SD card path (/storage/0AA9-1FF5)
        if (getSdCardPath(context) == null || !file.getAbsolutePath().contains(getSdCardPath(context))) {
            return null;
        }

        // Document for the saved SD card root Uri
        DocumentFile sdCardDocument = DocumentFile.fromTreeUri(context, uri);

        // Remove the SD card root from the path - it should just begin with DCIM/Pictures/etc.
        String sdCardPath = new File(getSdCardPath(context)).getAbsolutePath() + "/";

        String relativePath = file.getAbsolutePath().substring(sdCardPath.length());

        DocumentFile document = sdCardDocument;
        String[] parts = relativePath.split("/");
        // This is the same walk as getDocumentFile, but on a separate variable. A missing part is
        // passed to createFile("image", parts[i]) instead.
        for (int i = 0; i < parts.length; i++) {
            DocumentFile[] documents = document.listFiles();
            for (int j = 0; j < documents.length; j++) {
                if (Objects.equals(documents[j].getName(), parts[i])) {
                    document = documents[j];
                    break;
                }
            }

            boolean found = Objects.equals(document.getName(), parts[i]);

            if (!found) {
                return document.createFile("image", parts[i]);
            }
        }
        return document;
    }
}
