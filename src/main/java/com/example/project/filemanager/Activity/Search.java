/*
 * Browses the folders under /storage in a list and searches them by name, with a menu on each row
 * for rename, info, delete, copy and cut. displayPath fills the shared items list from
 * listDirectory and installs a new FileAdapter. A submitted query goes through FileAdapter.filter
 * to SearchTask, which walks the tree off the UI thread and swaps its result map into searchs and
 * items. Rename, DeleteTask and DirectoryInfoTask act on the tapped FileItem2 and share
 * MainActivity's static scanPaths, removedPaths, clipboardPaths and clipboardMode. After a change,
 * the touched paths go to MediaScannerConnection and the list is redrawn from currentPath.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.StorageUnit;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.dialogs.RenameDialogFragment;
import com.example.project.filemanager.model.FileItem2;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Serves as the click listener for the search, copy and move icons, which onClick tells apart by
 * view id.
 */
public class Search extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Shows either a folder's children or the search hits. Its adapter is replaced on every
     * displayPath and every finished search.
     */
    ListView search_data;
    MaterialSearchView search_view;
    FileAdapter adapter;
    /**
     * Rows currently shown. onItemClick indexes this list by list position, so it must stay in
     * step with the adapter's rows.
     */
    List<FileItem2> items = new ArrayList<FileItem2>();
    @SuppressLint("UseSparseArrays")
    Map<Integer, FileItem2> searchs = new HashMap<>();
    /**
     * Folder opened by the last tap or back press. It stays null until a folder is tapped, so
     * redraws fall back to rootPath.
     */
    String currentPath;
    LinearLayout layout;
    RelativeLayout toolbar;
    ImageView ic_copy;
    ImageView ic_move;
    ImageView iv_search;
    /**
     * The volumes folder, where browsing and search start. It is absolute, so listing does not
     * depend on the working directory.
     */
    String rootPath = "/storage";
    TextView none_text;
    /**
     * Written by DirectoryInfoTask while it walks a folder. They are activity fields, so that task
     * resets them before each run.
     */
    int foldercount = 0, filecount = 0;

    /**
     * Rebuilds the list from listDirectory and shows none_text when the folder gives no rows. An
     * exception from the view calls is swallowed: items is already refilled, but the shown adapter
     * may not be replaced.
     */
    private void displayPath(String path) {
        // After a rename or delete on the first list or in search results there is no open folder;
        // the list is then rebuilt from the root.
        if (path == null) {
            path = rootPath;
        }
        // Cleared and refilled in place, not replaced, because a FileAdapter built from this list
        // holds the same list object.
        items.clear();
        items.addAll(listDirectory(path));
        try {
            // A list-backed adapter has no search map, so a later empty query leaves the shown
            // folder alone in FileAdapter.filter.
            adapter = new FileAdapter(Search.this, items);
            search_data.setAdapter(adapter);
            // Hides the search box and brings back the toolbar row that iv_search had hidden.
            search_view.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            if (items.size() == 0) {
                none_text.setVisibility(View.VISIBLE);
            } else
                none_text.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Accepts only a tree URI from the external storage provider that points at a volume root and
     * is not the primary volume. A tree id of "primary:" fails the third check. A non-primary id
     * that continues after the colon, such as one ending in ":DCIM", fails the second check.
     */
    private boolean isSdCardRootUri(Uri uri) {
        return isExternalStorageUri(uri) && isTreeRootUri(uri) && !isPrimaryStorageUri(uri);
    }

    private boolean isTreeRootUri(Uri uri) {
        // A tree document id has the form volume, colon, path. An empty path after the colon means
        // the root of the volume.
        String docId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? DocumentsContract.getTreeDocumentId(uri) : null;
        return docId.endsWith(":");
    }

    /**
     * Builds a FileItem2 from the file's name, path and last-modified time. The time is formatted
     * as day, full month name and year in the default locale.
     */
    public FileItem2 toFileItem(File file) {
        FileItem2 fileItem = null;
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        String name = file.getName();
        String path = file.getPath();
        String date = format.format(file.lastModified());
        Date date1 = null;
        try {
            // Parsing the formatted text back gives a Date at the start of that day, so the time
            // of day is dropped. If parsing fails, date1 stays null.
            date1 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Both flags are stored separately. A path that no longer exists has both set to false.
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();

        // A relative path's children would come back as e.g.
        // "storage/emulated". The leading slash turns that into "/storage/emulated", which back
        // navigation and the "/storage" checks rely on.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        fileItem = new FileItem2(name, path, date, isFile, isDirectory, false, 0, date1);
        return fileItem;
    }

    /**
     * Returns the non-hidden children of a folder as FileItem2 rows, or a one-element list when
     * the path is a file. Asking for "/storage/emulated" lists "/storage/emulated/0" instead.
     */
    public ArrayList<FileItem2> listDirectory(String path) {

        ArrayList<FileItem2> fileList = new ArrayList<FileItem2>();
        try {
            File file = new File(path);
            if (file.getAbsolutePath().equalsIgnoreCase("/storage/emulated")) {
                file = new File("/storage/emulated/" + 0);
            }
            if (file.isFile()) {
                fileList.add(toFileItem(file));
                return fileList;
            }
            // An unreadable or missing folder gives null here. The loop then throws, the catch
            // below logs it, and the empty list goes back to displayPath, which shows none_text.
            File[] listOfFiles = file.listFiles();
            for (File currentFile : listOfFiles) {
                // File.isHidden on Android means the name starts with a dot, so dot-files and
                // dot-folders never appear.
                if (!currentFile.isHidden()) {
                    fileList.add(toFileItem(currentFile));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Uses SdCardFiles' volume request on N and above and its SD card request on Lollipop to M,
     * and asks nothing below Lollipop. The user's pick comes back through onActivityResult.
     */
    public void requestStorageAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SdCardFiles.requestStorageVolumeAccess(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SdCardFiles.requestSdCardAccess(activity);
        }
    }

    /**
     * Files are renamed inside their own folder with their extension kept. The dialog shows the
     * name without it, and onRename appends ext. For a folder, every path inside it is collected
     * before the dialog opens, because the old paths can no longer be listed after the rename.
     */
    public void showRenameDialog(final FileItem2 item, final String ext) {
        final File file = new File(item.getPath());
        if (file.isFile()) {
            RenameDialogFragment renameDialogFragment = new RenameDialogFragment(new RenameDialogFragment.RenameCallback() {
                @Override
                public void onRename(View view, Dialog dialog, String fileName) {
                    int i;
                    // scanPaths gets the old path. The new path is added only if the rename
                    // succeeded or the SD card helper renames the document. Both are scanned so
                    // the media store follows the rename.
                    MainActivity.scanPaths.clear();
                    // scanPaths is cleared first, so only this rename's old and new paths are
                    // scanned.
                    MainActivity.scanPaths.add(file.getAbsolutePath());
                    String oldFilePath = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
                    File newName = new File(fileName + ext);
                    File renamedFile = new File(file.getParent() + "/" + fileName + ext);
                    // Tries a plain File.renameTo first and falls back to SdCardFiles' document
                    // rename, for example on an SD card. For "song.mp3" with typed name "track"
                    // and ext ".mp3", the target is "track.mp3" in the same parent.
                    if (file.renameTo(renamedFile) || SdCardFiles.renameImageDocument(Search.this, file, fileName + ext)) {
                        MainActivity.scanPaths.add(renamedFile.getAbsolutePath());
                    }
                    // A renamed source makes a pending copy or cut point at a path that no longer
                    // exists, so the whole clipboard is dropped. After the clear the size is 0, so
                    // the loop ends.
                    for (i = 0; i < MainActivity.clipboardPaths.size(); i++) {
                        if (MainActivity.clipboardPaths.get(i).equals(file.getAbsolutePath())) {
                            MainActivity.clipboardPaths.clear();
                            MainActivity.clipboardMode = 0;
                            try {
                                ic_copy.setVisibility(View.GONE);
                                ic_move.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Rescans the paths so the media store reflects the rename, then redraws the
                    // open folder, or the root when currentPath is null.
                    scanMediaFiles(MainActivity.scanPaths);
                    displayPath(currentPath);
                }
            });
            String filename;
            // Strips text from the last dot, so "a.b.txt" shows as "a.b". A name without a dot
            // makes lastIndexOf return -1, substring throws, and the whole name is shown.
            try {
                filename = item.getName().substring(0, item.getName().lastIndexOf("."));
            } catch (Exception e) {
                filename = item.getName();
            }
            Bundle bundle = new Bundle();
            bundle.putString("DirectoryName", filename);
            renameDialogFragment.setArguments(bundle);
            renameDialogFragment.show(Search.this.getSupportFragmentManager(), "");
        } else {
            // removedPaths is rebuilt with every path under the old folder so their media rows can
            // be purged once the folder has moved.
            MainActivity.removedPaths.clear();
            collectDeletePaths(file);
            MainActivity.scanPaths.add(file.getAbsolutePath());
            RenameDialogFragment renameDialogFragment2 = new RenameDialogFragment(new RenameDialogFragment.RenameCallback() {
                @Override
                public void onRename(View view, Dialog dialog, String fileName) {
                    String separator = "/";
                    int i;
                    // A folder name is used exactly as typed, with no extension appended.
                    File renamedFile = new File(file.getParent() + separator + fileName);
                    if (file.renameTo(new File(file.getParent() + separator + fileName)) || SdCardFiles.renameDocument(Search.this, file, fileName)) {
                        MainActivity.scanPaths.add(renamedFile.getAbsolutePath());
                    } else {
                        // The folder keeps its name, so its files keep their media rows.
                        MainActivity.removedPaths.clear();
                    }
                    for (i = 0; i < MainActivity.clipboardPaths.size(); i++) {
                        if (MainActivity.clipboardPaths.get(i).equals(file.getAbsolutePath())) {
                            MainActivity.clipboardPaths.clear();
                            MainActivity.clipboardMode = 0;
                            try {
                                ic_copy.setVisibility(View.GONE);
                                ic_move.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Order matters: rows under the old paths are deleted first, then every path
                    // under the new name is collected and scanned. After a failed rename
                    // removedPaths is empty, and collectSelectedPaths walks the unchanged folder
                    // under its old name, since renamedFile does not exist.
                    scanAndRemoveMedia(MainActivity.removedPaths);
                    collectSelectedPaths(renamedFile);
                    scanMediaFiles(MainActivity.scanPaths);
                    displayPath(currentPath);

                }
            });
            Bundle bundle2 = new Bundle();
            bundle2.putString("DirectoryName", item.getName());
            renameDialogFragment2.setArguments(bundle2);
            renameDialogFragment2.show(Search.this.getSupportFragmentManager(), "");

        }
    }

    /**
     * Depth-first walk that adds every file and folder whose lowercased name contains query. A
     * folder is tested after its contents, so it gets a higher key than the hits inside it. Query
     * "doc" matches both "MyDocs" and "docs.txt".
     */
    void searchRecursive(String query, File directory, Map<Integer, FileItem2> searchs) {
        // listFiles gives null for files and unreadable folders, and then nothing is added.
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Replaces "/storage/emulated" in the array by user 0's folder, so the walk
                // descends into "/storage/emulated/0" only.
                if (files[i].getAbsolutePath().equalsIgnoreCase("/storage/emulated")) {
                    files[i] = new File("/storage/emulated/" + 0);
                }
            }
        }

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    searchRecursive(query, file, searchs);
                    if (file.getName().toLowerCase().contains(query)) {
                        // The map's size gives each hit a fresh key, so two files with the same name
                        // never overwrite each other in the map.
                        searchs.put(searchs.size(), toFileItem(file));
                    }
                } else {
                    if (file.getName().toLowerCase().contains(query)) {
                        searchs.put(searchs.size(), toFileItem(file));
                    }
                }
            }
        }
    }

    /**
     * Raw AsyncTask: filter calls execute with an empty String array, and doInBackground casts it
     * back to String[].
     */
    public class SearchTask extends AsyncTask {
        String query = ""; File root = null;
        // Each search fills its own map, so a newer search can't change it while it runs.
        Map<Integer, FileItem2> found = new HashMap<>();

        SearchTask(String query, File root) {
            this.query = query;
            this.root = root;

        }

        /**
         * Runs the whole walk from root into found. The return value is always null and is not
         * used.
         */
        protected String searchString(String... params) {
            searchRecursive(query, root, found);
            return null;
        }

        /**
         * Runs on the UI thread. It makes found the activity's map, fills items from its values,
         * and installs a map-backed adapter. That adapter copies the same values into its own
         * list, so both lists come from one map.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            searchs = found;
            items.clear();
            items.addAll(searchs.values());
            adapter = new FileAdapter(Search.this, searchs);
            search_data.setAdapter(adapter);
            search_view.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            // An empty search shows none_text instead of a blank list.
            if (searchs.size() == 0) {
                none_text.setVisibility(View.VISIBLE);
            } else {
                none_text.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return searchString((String[]) objects);

        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background search, so the last results are emptied;
            // each search starts from key 0 in its own map.
            searchs.clear();
            items.clear();
        }
    }

    /**
     * Runs the media scanner on each path. For every path the scanner reports with a content URI,
     * that media row is deleted, so removed or renamed paths stop showing in media apps.
     */
    public void scanAndRemoveMedia(List<String> pathList) {
        String[] strArray = new String[pathList.size()];
        // toArray fills the pre-sized array and returns it, so the sizes always match.
        String[] paths = pathList.toArray(strArray);
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    getContentResolver().delete(uri, null, null);
                }
            }
        });
    }

    public boolean isPrimaryStorageUri(Uri uri) {
        // Below Lollipop this returns false before any tree id is read. On newer versions, any
        // tree id containing "primary" counts as the built-in volume.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Adds every path under selectedFile to scanPaths, depth-first. Folder paths end up listed
     * more than once, which only causes repeat scans. For folder A with file b the list gains A/b,
     * A/b, A, A.
     */
    public void collectSelectedPaths(File selectedFile) {
        if (selectedFile.isDirectory()) {
            for (File child : selectedFile.listFiles()) {
                MainActivity.scanPaths.add(child.getAbsolutePath());
                collectSelectedPaths(child);
            }
            MainActivity.scanPaths.add(selectedFile.getAbsolutePath());
        }
        MainActivity.scanPaths.add(selectedFile.getAbsolutePath());
    }

    /**
     * Scans each path with no MIME types given, so the scanner infers types itself. The empty
     * callback means nothing waits for the scan to finish.
     */
    public void scanMediaFiles(List<String> pathList) {
        String[] strArray = new String[pathList.size()];
        String[] paths = pathList.toArray(strArray);
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    public boolean isExternalStorageUri(Uri uri) {
        // Only the system external storage documents provider counts. Trees from other providers
        // are rejected here.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Runs in one of two modes. Built from a list, it shares the caller's list and searchs stays
     * null. Built from a search map, it copies the map's values into a new list and keeps the map
     * so filter can restore it.
     */
    public class FileAdapter extends BaseAdapter {
        Context context;
        List<FileItem2> items;
        Map<Integer, FileItem2> searchs;

        FileAdapter(Context c, List<FileItem2> items) {
            this.context = c;
            this.items = items;
        }

        FileAdapter(Search activity, Map<Integer, FileItem2> searchs) {
            this.context = activity;
            this.items = new ArrayList(searchs.values());
            this.searchs = searchs;
        }

        public FileItem2 getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Called only when a query is submitted. An empty query in map mode restores all current
         * hits. Any other query clears the rows and starts a new SearchTask from rootPath,
         * whatever folder is open. SearchTask.showResult then installs a new adapter.
         */
        void filter(String query) {

            query = query.toLowerCase(Locale.getDefault());
            // A browsed list has no search results to restore, so an empty query keeps it as it is.
            if (searchs == null && query.length() == 0) {
                return;
            }
            // In list mode this is the activity's items list, so the rows stay empty until the
            // search finishes.
            items.clear();
            if (query.length() == 0) {
                items.addAll(searchs.values());
                notifyDataSetChanged();
                return;
            }


            File root = new File(rootPath);
            new SearchTask(query, root).execute(new String[0]);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared holder that getView overwrites on each call. Each row's own holder lives in its
         * view tag.
         */
        ViewHolder holder;

        /**
         * Reuses recycled row views through the tag set on first inflation. Each call sets the
         * background, the icon by type, the name, the path text and a new menu listener for this
         * row's item.
         */
        @Override
        public View getView(int position, View view, final ViewGroup viewGroup) {
            holder = new Search.FileAdapter.ViewHolder();
            String ext = "";
            RequestBuilder<Drawable> request;
            final FileItem2 fileitem;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.directory_content, viewGroup, false);
                holder.icon = view.findViewById(R.id.img_folder);
                holder.name = view.findViewById(R.id.txt_name_folder);
                holder.date = view.findViewById(R.id.txt_date);
                holder.panel = view.findViewById(R.id.fl_view);
                holder.option = view.findViewById(R.id.option_menu);
                view.setTag(holder);
            } else {
                holder = (Search.FileAdapter.ViewHolder) view.getTag();
            }
            fileitem = getItemAt(position);

            // Selected items get a darker background. Resetting to white is needed because a
            // recycled view may come from a selected row.
            if (fileitem.selected) {
                view.setBackgroundResource(R.color.black_20);
            } else {
                view.setBackgroundResource(R.color.white);
            }
            // A name with no dot has no extension, so ext is emptied after the try. That matches
            // no case below, so such a file gets the default icon.
            ext = fileitem.getPath();
            // For path "/x/report.PDF" this gives ".PDF", which the lowercased switch below
            // matches as ".pdf". For path "/storage/a.b/file" it gives ".b/file", which the name
            // check then empties.
            try {
                ext = ext.substring(ext.lastIndexOf("."));
            } catch (Exception e) {
            }
            // Else ext would hold (part of) the path, which the rename appends to the typed name.
            if (!fileitem.getName().contains(".")) {
                ext = "";
            }

            // Folders always get the folder icon, loaded through Glide.
            if (fileitem.isDirectory()) {
                try {

                    request = Glide.with(context).load(R.drawable.ic_folder);
                    request.into(holder.icon);
                } catch (Exception e) {

                }
            }
            if (fileitem.isFile()) {
                try {

                    // Picks the thumbnail by lowercased extension. Any exception is swallowed, so
                    // a failure just leaves whatever image the view already had.
                    switch (ext.toLowerCase()) {
                        // ".mp3" falls through to ".wav". Both try the file's embedded cover art.
                        case ".mp3":

                        case ".wav":
                            MediaMetadataRetriever metaData = new MediaMetadataRetriever();
                            try {
                                metaData.setDataSource(fileitem.getPath());
                                byte[] art = metaData.getEmbeddedPicture();
                                // Without embedded art, getEmbeddedPicture gives null and
                                // art.length throws, so the catch shows the audio placeholder
                                // instead.
                                Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                                Glide.with(getApplicationContext()).load(songImage).into(holder.icon);
                            } catch (Exception e) {
                                Glide.with(getApplicationContext()).load(R.drawable.thumb_audio).into(holder.icon);
                            }
                            // Released on both paths, since the catch above does not exit the
                            // case.
                            metaData.release();
                            break;
                        case ".txt":
                            holder.icon.setImageResource(R.drawable.ic_txt);
                            break;
                        case ".pdf":
                            holder.icon.setImageResource(R.drawable.ic_pdf);
                            break;
                        case ".doc":
                        case ".docx":
                            holder.icon.setImageResource(R.drawable.ic_doc);
                            break;
                        case ".xls":
                        case ".xlsx":
                            holder.icon.setImageResource(R.drawable.ic_xls);
                            break;
                        case ".ppt":
                        case ".pptx":
                            holder.icon.setImageResource(R.drawable.ic_ppt);
                            break;
                        case ".html":
                            holder.icon.setImageResource(R.drawable.ic_html);
                            break;
                        case ".css":
                            holder.icon.setImageResource(R.drawable.ic_css);
                            break;
                        case ".xml":
                            holder.icon.setImageResource(R.drawable.ic_xml);
                            break;
                        case ".psd":
                            holder.icon.setImageResource(R.drawable.ic_psd);
                            break;
                        case ".svg":
                            holder.icon.setImageResource(R.drawable.ic_svg);
                            break;
                        case ".zip":
                            holder.icon.setImageResource(R.drawable.ic_zip);
                            break;
                        case ".rar":
                            holder.icon.setImageResource(R.drawable.ic_rar);
                            break;
                        case ".mp4":
                        case ".mkv":
                        case ".avi":
                        case ".flv":
                        case ".wmv":
                        case ".mov":
                        case ".3gp":
                        case ".divx":
                            // Glide is given the file path and renders a video thumbnail from it.
                            request = Glide.with(getApplicationContext()).load(fileitem.getPath());
                            request.into(holder.icon);
                            break;
                        case ".png":
                        case ".jpeg":
                        case ".gif":
                        case ".img":
                        case ".tiff":
                        case ".bmp":
                        case ".jpg":
                            request = Glide.with(getApplicationContext()).load(fileitem.getPath());
                            request.into(holder.icon);
                            break;
                        case ".apk":
                            try {
                                PackageManager packageManager = view.getContext().getPackageManager();
                                // Reads the package name from the archive. If that package is
                                // installed, its installed icon is shown; if not, ic_installnow.
                                // An unreadable archive, where packageInfo is null, falls to
                                // ic_application.
                                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fileitem.getPath(), PackageManager.GET_META_DATA);
                                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                                try {
                                    Drawable ico = context.getPackageManager().getApplicationIcon(packageInfo.packageName);
                                    holder.icon.setImageDrawable(ico);
                                } catch (PackageManager.NameNotFoundException e) {
                                    Glide.with(context).load(R.drawable.ic_installnow).into(holder.icon);
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                holder.icon.setImageResource(R.drawable.ic_application);
                            }
                            break;
                        case ".vcf":
                            holder.icon.setImageResource(R.drawable.ic_vcf);
                            break;
                        default:
                            holder.icon.setImageResource(R.drawable.ic_none);
                            break;

                    }
                } catch (Exception e) {

                }
            }
            holder.name.setText(fileitem.getName());
            // The second line of the row shows the full path, not the modified date.
            holder.date.setText(fileitem.getPath());
            // Captured for the menu listener, so the rename keeps this row's extension.
            final String finalExt = ext;
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu is built on each tap and acts on the fileitem captured for this
                    // row.
                    final PopupMenu popupMenu = new PopupMenu(Search.this, v);
                    popupMenu.inflate(R.menu.popup_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.rename:
                                    showRenameDialog(fileitem, finalExt);
                                    return true;
                                case R.id.info:
                                    // Computes the size in the background and shows the info
                                    // dialog when done.
                                    new DirectoryInfoTask(context, fileitem).execute(new String[0]);
                                    return true;
                                case R.id.delete:
                                    // Opens a confirmation dialog. Only onDelete starts the work,
                                    // passing the dialog's title text and progress bar to
                                    // DeleteTask. Cancelling does nothing here.
                                    ProgressDeleteDialog progressDeleteDialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                                        public void onDelete(View view, Dialog dialog, TextView progressText, MaterialProgressBar progressBar) {
                                            new DeleteTask(context, fileitem, dialog, progressText, progressBar).execute(new String[0]);
                                        }

                                        public void onCancel(View view, Dialog dialog, TextView titleText) {

                                        }
                                    });
                                    try {
                                        // A fragment dialog is not shown on a finishing activity.
                                        // Any show failure is swallowed.
                                        if (!isFinishing()) {
                                            progressDeleteDialog.show(Search.this.getSupportFragmentManager(), "");
                                        }
                                    } catch (Exception e) {

                                    }
                                    return true;
                                case R.id.copy:
                                    // clipboardMode is 1 for cut and 2 for copy, with 0
                                    // meaning nothing pending. Only one paste icon is shown at a
                                    // time, and clipboardPaths holds the single source path.
                                    if (MainActivity.clipboardMode == 1) {
                                        ic_move.setVisibility(View.GONE);
                                    }
                                    MainActivity.clipboardPaths.clear();
                                    MainActivity.clipboardPaths.add(fileitem.getPath());
                                    MainActivity.clipboardMode = 2;
                                    ic_copy.setVisibility(View.VISIBLE);
                                    return true;
                                // Same as copy but with mode 1 and the move icon. The other icon
                                // is hidden so only one paste action is offered.
                                case R.id.cut:
                                    if (MainActivity.clipboardMode == 2) {
                                        ic_copy.setVisibility(View.GONE);
                                    }
                                    MainActivity.clipboardPaths.clear();
                                    MainActivity.clipboardPaths.add(fileitem.getPath());
                                    MainActivity.clipboardMode = 1;
                                    ic_move.setVisibility(View.VISIBLE);
                                    return true;

                            }

                            return false;
                        }
                    });


                    // Force the popup menu to show its item icons
                    try {
                        // Reads PopupMenu's private mPopup field and calls its setForceShowIcon.
                        // If either lookup fails, the catch shows the menu without icons. Either
                        // way it is shown exactly once.
                        Field field = PopupMenu.class.getDeclaredField("mPopup");
                        field.setAccessible(true);
                        Object menu = field.get(popupMenu);
                        menu.getClass()
                                .getDeclaredMethod("setForceShowIcon", boolean.class)
                                .invoke(menu, true);
                    } catch (Exception e) {
                        popupMenu.show();
                        return;
                    }
                    popupMenu.show();

                }
            });


            return view;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            FrameLayout panel;
            ImageView icon;
            TextView name, date;
            ImageView option;
        }
    }

    /**
     * onPreExecute builds the dialog with name and date and resets the counters. doInBackground
     * sums the size, and showResult fills size and counts and shows the dialog. The steps run in
     * that order, so the dialog always exists before showResult touches it.
     */
    public class DirectoryInfoTask extends AsyncTask {
        FileItem2 item;


        TextView nameText;
        TextView dateText;
        TextView sizeText;
        TextView contentText;
        AlertDialog dialog;
        Long totalSize = 0L;


        Context context;

        DirectoryInfoTask(Context context, FileItem2 item) {
            this.context = context;
            this.item = item;
        }

        /**
         * Picks the largest unit whose whole count in the unit below exceeds 1024, using integer
         * division that truncates. A total of 0 shows "0KB". A total of exactly 1024 KB stays in
         * KB because the test is strict.
         */
        @SuppressLint("SetTextI18n")
        protected String computeSize(String... params) {
            StorageUnit kb = StorageUnit.KB;
            StorageUnit mb = StorageUnit.MB;
            StorageUnit gb = StorageUnit.GB;
            File file = new File(item.getPath());
            if (file.isDirectory()) {
                accumulateSize(file);

            } else {
                // A single file adds its length directly without counting, so its info shows zero
                // files and folders.
                totalSize = totalSize + file.length();
            }
            if ((int) (totalSize / kb.getBytes()) > 1024) {
                if ((int) (totalSize / mb.getBytes()) > 1024) {
                    return (int) (totalSize / gb.getBytes()) + "GB";
                } else {
                    return (int) (totalSize / mb.getBytes()) + "MB";
                }
            } else {
                return (int) (totalSize / kb.getBytes()) + "KB";
            }
        }

        /**
         * Adds the length of every file below file and counts files and folders. Folder lengths
         * are added too, although File.length is unspecified for a directory.
         */
        void accumulateSize(File file) {

            // The null check skips unreadable folders, which add nothing and are not entered.
            if (file.isDirectory() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isFile()) {
                        totalSize = totalSize + child.length();
                        filecount++;
                    } else {
                        foldercount++;
                        totalSize = totalSize + child.length();
                        accumulateSize(child);
                    }
                }
            } else if (file.isFile()) {
                totalSize = totalSize + file.length();
                filecount++;

            }
        }

        @Override

        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Runs on the UI thread after computeSize. It writes the size text and the folder and file
         * counts, then shows the dialog built in onPreExecute.
         */
        @SuppressLint("SetTextI18n")
        protected void showResult(String result) {
            super.onPostExecute(result);
            sizeText.setText(result);
            contentText.setText("Folder is (" + foldercount + ") ," + "file is (" + filecount + ")");
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });

        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void onPreExecute() {
            // Inflated with no parent, because the AlertDialog supplies the container through
            // setView.
            View view = LayoutInflater.from(context).inflate(R.layout.directory_info_dialog, null);
            dialog = new AlertDialog.Builder(Search.this).create();
            dialog.setView(view);
            nameText = view.findViewById(R.id.name_text);
            dateText = view.findViewById(R.id.date_text);
            sizeText = view.findViewById(R.id.size_text);
            contentText = view.findViewById(R.id.content_text);
            nameText.setText(item.getName());
            dateText.setText(item.getDate());
            // The counters are activity fields shared by every info task, so they are zeroed here
            // before the background walk.
            foldercount = 0;
            filecount = 0;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return computeSize((String[]) objects);
        }
    }

    public class DeleteTask extends AsyncTask {
        Context context;
        FileItem2 item;
        Dialog dialog;
        TextView textView = null;
        /**
         * Chooses the success or failure toast in showDeleteResult.
         */
        Boolean deleted = false;
        Boolean check = false;
        MaterialProgressBar progressBar;

        DeleteTask(Context context, FileItem2 item, Dialog deleteDialog, TextView titleText, MaterialProgressBar progress) {
            this.item = item;
            this.context = context;
            this.dialog = deleteDialog;
            textView = titleText;
            progressBar = progress;
        }

        /**
         * Paths under "/storage/emulated/0" are deleted with java.io. Other paths, such as an SD
         * card, go through SdCardFiles' document calls. For a folder, deleted is set without
         * checking the outcome. For a file it is set only when the delete call returns true.
         */
        protected String deleteItem(String... params) {
            if (item.getPath().contains("/storage" + "/emulated" + "/" + 0)) {
                if (!item.isFile()) {
                    File file = new File(item.getPath());
                    deleteRecursively(file);
                    deleted = true;
                } else {
                    final File file = new File(item.getPath());
                    if (file.delete()) {
                        MainActivity.removedPaths.add(file.getAbsolutePath());
                        deleted = true;
                    }

                }
            } else {
                if (!item.isFile()) {
                    File file = new File(item.getPath());
                    deleteRecursively(file);
                    // On other volumes the java.io walk runs first, then SdCardFiles' recursive
                    // delete handles what is left.
                    SdCardFiles.deleteRecursively(Search.this, file);
                    deleted = true;
                } else {
                    final File file = new File(item.getPath());
                    if (SdCardFiles.deleteFile(Search.this, file)) {
                        MainActivity.removedPaths.add(file.getAbsolutePath());
                        deleted = true;
                    }
                }
            }
            // removedPaths was cleared in onPreExecute, so only this delete's paths have their
            // media rows purged.
            scanAndRemoveMedia(MainActivity.removedPaths);
            return null;
        }

        /**
         * The early child.delete() only succeeds on files and empty folders. A non-empty folder is
         * removed by the recursive call, which deletes its contents first and then the folder
         * itself. Every visited path is recorded in removedPaths whether or not its delete
         * succeeded.
         */
        void deleteRecursively(File file) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    child.delete();
                    MainActivity.removedPaths.add(child.getAbsolutePath());
                    deleteRecursively(child);
                }
            }
            file.delete();
            MainActivity.removedPaths.add(file.getAbsolutePath());
        }

        /**
         * Runs on the UI thread. It clears the touch block first, so the screen responds again
         * even if the redraw or dismiss fails. It then redraws the list, closes the dialog and
         * reports the result.
         */
        protected void showDeleteResult(String result) {
            super.onPostExecute(result);
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Search.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            if (check) {
                ic_copy.setVisibility(View.GONE);
                ic_move.setVisibility(View.GONE);
            }
            // After a delete from search results there is no open folder, so this shows the folder
            // listing or the root instead of the hits.
            displayPath(currentPath);
            // Dismissing a dialog or showing a toast on a finishing activity is skipped.
            if (!isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                if (deleted) {
                    Toast.makeText(context, "Delete Sucessfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Can't Delete", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteItem((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDeleteResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Blocks touches on the dialog and the activity while the background delete runs.
            // showDeleteResult clears the same flags.
            try {
                dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Search.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            // The dialog cannot be dismissed mid-delete, and its title text is swapped for the
            // progress bar.
            dialog.setCancelable(false);
            MainActivity.removedPaths.clear();
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);


        }

    }

    /**
     * Same walk as collectSelectedPaths but into removedPaths, which the media purge reads.
     */
    public void collectDeletePaths(File selectedFile) {
        if (selectedFile.isDirectory()) {
            for (File child : selectedFile.listFiles()) {
                MainActivity.removedPaths.add(child.getAbsolutePath());
                collectDeletePaths(child);
            }
            MainActivity.removedPaths.add(selectedFile.getAbsolutePath());
        }
        MainActivity.removedPaths.add(selectedFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, the picked tree is kept only when isSdCardRootUri accepts it. It is
        // then saved through SdCardFiles, and its read and write grant is made persistable so it
        // lasts across restarts. Any other folder shows a toast and asks again. A cancelled pick
        // leaves data null, and the resulting exception is swallowed.
        switch (requestCode) {
            case 1001:
                try {

                    Uri pickedUri = data.getData();
                    if (isSdCardRootUri(data.getData())) {
                        SdCardFiles.saveSdCardUri(getApplicationContext(), pickedUri);
                        getContentResolver().takePersistableUriPermission(pickedUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                        requestStorageAccess(Search.this);
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes up one folder, for example from "/storage/emulated/0/DCIM" to
        // "/storage/emulated/0". At user 0's root, the external storage path, "/storage" or a path
        // whose parent is empty, or with no folder open, the activity finishes instead.
        if (currentPath != null) {
            int slash_index = currentPath.lastIndexOf("/");
            String parent = currentPath.substring(0, slash_index);
            if (!currentPath.equalsIgnoreCase("/storage" + "/emulated" + "/" + 0) && !currentPath.equals(MainActivity.externalStoragePath) && !currentPath.equalsIgnoreCase("/storage") && !Objects.equals(parent, "")) {
                items.clear();
                displayPath(parent);
                currentPath = parent;
                return;
            }
        }
        Search.this.finish();
    }

    @Override
    public void onClick(View v) {
        // The copy and move icons only show a toast here. The search icon swaps the toolbar row
        // for the search box.
        switch (v.getId()) {
            case R.id.ic_move:
                Toast.makeText(getApplicationContext(), "Following Ditectory to Move Data", Toast.LENGTH_SHORT).show();

                break;
            case R.id.ic_copy:
                Toast.makeText(getApplicationContext(), "Following Ditectory to Paste Data", Toast.LENGTH_SHORT).show();

                break;
            case R.id.iv_search:
                search_view.setVisibility(View.VISIBLE);
                search_view.showSearch();
                layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Finds the views before displayPath(rootPath), since displayPath uses search_data,
     * search_view, layout and none_text. It then wires the listeners, restores the paste icon from
     * MainActivity.clipboardMode and asks for storage access on every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(R.id.toolbar);
        layout = findViewById(R.id.tools);
        search_view = findViewById(R.id.search_view);
        ic_copy = findViewById(R.id.ic_copy);
        ic_move = findViewById(R.id.ic_move);
        iv_search = findViewById(R.id.iv_search);
        none_text = findViewById(R.id.none_file_text);
        none_text.setVisibility(View.GONE);
        rootPath = "/storage";
        search_data = findViewById(R.id.listview);
        displayPath(rootPath);
        iv_search.setOnClickListener(this);
        ic_copy.setOnClickListener(this);
        ic_move.setOnClickListener(this);

        toolbar.setBackgroundColor(MainActivity.accentColor);

        // Only submitting runs a search; text changes are ignored. adapter.filter does the work on
        // whichever adapter displayPath or the last search installed.
        search_view.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (TextUtils.isEmpty(query)) {
                    search_data.clearTextFilter();
                } else {
                    search_data.setFilterText(query);
                }
                adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
        // Files open by extension and folders are navigated into. The row comes from the
        // activity's items list by position.
        search_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = items.get(position).getPath();
                Intent intent;
                final File file = new File(path);
                if (items.get(position).isFile()) {
                    // Files that cannot be read are ignored with no message.
                    if (file.canRead()) {
                        try {
                            // Takes text from the last dot of the path. A path with no dot throws
                            // and the catch ignores the tap. "/a.b/file" gives ".b/file" and goes
                            // to the default branch.
                            String ext = path.substring(path.lastIndexOf("."));

                            switch (ext.toLowerCase()) {
                                case ".png":
                                case ".jpeg":
                                case ".gif":
                                case ".img":
                                case ".tiff":
                                case ".bmp":
                                case ".jpg":
                                    intent = new Intent(getApplicationContext(), ImageViwer.class);
                                    intent.putExtra("imagePath", file.getAbsolutePath());
                                    startActivity(intent);
                                    break;
                                case ".mp3":

                                case ".wav":
                                    AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", items.get(position).getPath());
                                    bundle.putString("name", items.get(position).getName());
                                    audioPlayerDialog.setArguments(bundle);
                                    try {
                                        if (!isFinishing()) {
                                            audioPlayerDialog.show(Search.this.getSupportFragmentManager(), "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case ".apk":
                                    // On O and above, without install permission, this opens the
                                    // unknown-sources setting for this app. onActivityResult does
                                    // not handle that request, so the user taps the file again
                                    // after granting.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (!getPackageManager().canRequestPackageInstalls()) {
                                            intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            intent.putExtra("index", position);
                                            startActivityForResult(intent, 1);
                                        } else {
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            // On N and above, files are shared with other apps as
                                            // FileProvider content URIs plus a read grant, since
                                            // file URIs are rejected there.
                                            Uri uri = FileProvider.getUriForFile(Search.this,
                                                    getApplicationContext().getPackageName() + ".provider", file);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Toast.makeText(Search.this, "" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        }
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(Search.this,
                                                    getApplicationContext().getPackageName() + ".provider", file);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        } else {
                                            // Below N a plain file URI is passed.
                                            uri = Uri.fromFile(new File(file.getAbsolutePath()));
                                        }
                                        Toast.makeText(Search.this, "" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        startActivity(intent);
                                    }
                                    break;
                                default:

                                    // The MIME type comes from the extension without its dot. An
                                    // unknown extension gives a null type, and the intent is still
                                    // sent.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                                        String type = mime.getMimeTypeFromExtension(ext.substring(1));
                                        Uri fileuri = FileProvider.getUriForFile(Search.this, Search.this.getPackageName() + ".provider", new File(items.get(position).getPath()));
                                        Intent viewIntent = new Intent();
                                        viewIntent.setDataAndType(fileuri, type);
                                        viewIntent.setAction(Intent.ACTION_VIEW);
                                        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        Search.this.startActivity(viewIntent);
                                    } else {
                                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                                        String type = mime.getMimeTypeFromExtension(ext.substring(1));
                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                        viewIntent.setDataAndType(Uri.fromFile(new File(items.get(position).getPath())), type);
                                        startActivity(viewIntent);
                                    }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // currentPath is set first, so back navigation and later redraws start from
                    // this folder.
                    currentPath = items.get(position).getPath();
                    displayPath(currentPath);
                }
            }
        });
        // Mode 1 shows the move icon and mode 2 the copy icon, matching a cut or copy made on
        // another screen.
        if (MainActivity.clipboardMode == 1) {
            ic_move.setVisibility(View.VISIBLE);
        } else if (MainActivity.clipboardMode == 2) {
            ic_copy.setVisibility(View.VISIBLE);
        } else {
            ic_move.setVisibility(View.GONE);
            ic_copy.setVisibility(View.GONE);
        }
        requestStorageAccess(this);
    }
}
