/*
 * Browses a folder tree from the path in the "storage" intent extra, lists its non-hidden entries
 * by name in a drag-select list, and opens, renames, deletes, copies, moves or describes them.
 * Selection callbacks from DirectoryAdapter swap the title bar for a toolbar and tab bar. Those
 * tabs, like the per-item actions, start AsyncTask subclasses that work off the UI thread and
 * reload the listing when done. Clipboard state and the media-store path lists are static fields
 * on MainActivity, cleared by each task before it fills them. Work under "/storage/emulated/0"
 * mostly uses java.io and commons-io; other locations go through SdCardFiles.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.balram.locker.view.LockActivity;
import com.example.project.filemanager.AdsEnabler;
import com.example.project.filemanager.AdPrefs;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.PasswordState;
import com.example.project.filemanager.StorageUnit;
import com.example.project.filemanager.adapter.DirectoryAdapter;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
import com.example.project.filemanager.dialogs.NewFolderDialog;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.dialogs.RenameDialogFragment;
import com.example.project.filemanager.model.FileItem2;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Every button and drawer row is routed through onClick. DirectoryAdapter is built in
 * loadDirectory with this activity as its listeners and calls back into the selection and
 * file-action methods. The inner task classes are non-static, so they reach files, currentPath,
 * adapter and the views directly.
 */
public class Directory extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, DirectoryAdapter.SelectionListener, DirectoryAdapter.FileActionListener {
    /*
     *-----------------------------------------------------
     * Initializing Variables
     *-----------------------------------------------------
     */

    // Icons Buttons
    ImageView selectAllButton, clearSelectedButton, newFolderButton, moveButton, copyButton, mainMenuButton, closeMenuButton, passwordStatusIcon;
    // ProgressBars
    CircleProgressbar internalStorageProgress, externalStorageProgress;
    // TextViews
    TextView selectedCountText, noFileText, internalStorageText, externalStorageText;
    // File
    List<FileItem2> files;
    /**
     * rootPath is the folder the screen opened on, and back navigation finishes when it gets
     * there. currentPath is the folder on screen and the destination for paste and new-folder
     * actions. externalPath stays null when updateExternalStorage finds no SD card path.
     */
    String rootPath, currentPath, externalPath = null;
    Boolean hasExternalStorage = false;
    /**
     * Counters filled by InfoTask.accumulate and shown in its dialog. InfoTask.onPreExecute resets
     * both to zero, so they describe only the most recent info request.
     */
    int folderCount = 0, fileCount = 0;
    // Layout s
    LinearLayout internalStorageMenu, externalStorageMenu, themeMenu, passwordMenu, changePasswordMenu, rateAppMenu;
    RelativeLayout titleLayout, toolbarLayout, navigationTitleLayout;
    // DrawerLayout
    private DrawerLayout drawerLayout;
    // Recycler View & Adapter
    DragSelectRecyclerView recyclerView;
    /**
     * Replaced by a new DirectoryAdapter on every loadDirectory call, so selection calls reach the
     * adapter of the listing on screen.
     */
    DirectoryAdapter adapter;
    // Navigation Tab
    NavigationTabBar tabBar;

    /*
     *-----------------------------------------------------
     * On Create Method
     *-----------------------------------------------------
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_container);

        // A pending reset is consumed here. AdPrefs.reset runs once and all four PasswordState
        // flags are cleared, so the next onCreate skips this block unless resetPending is set
        // again.
        if (PasswordState.resetPending) {
            AdPrefs.reset(getApplicationContext());
            PasswordState.resetPending = false;
            PasswordState.changed = false;
            PasswordState.verified = false;
            PasswordState.unlocked = false;
        }
        // A requested toggle flips the ad state. Enabled becomes disabled through AdPrefs.disable,
        // disabled becomes enabled through AdsEnabler.enable, and MainActivity records the new
        // value. Any exception is swallowed so the view setup below still runs.
        try{

            if (MainActivity.isAdsEnabled(getApplicationContext())) {
                if (AdPrefs.isToggleRequested(getApplicationContext())) {
                    AdPrefs.disable(getApplicationContext());
                    MainActivity.setAdsEnabled(getApplicationContext(), false);
                }
            } else {
                if (AdPrefs.isToggleRequested(getApplicationContext())) {
                    AdsEnabler.enable(getApplicationContext());
                    MainActivity.setAdsEnabled(getApplicationContext(), true);
                }
            }
        }catch (Exception e){ }



          /*
         *-----------------------------------------------------
         * initialize layouts and Views
         *-----------------------------------------------------
         */

        titleLayout = findViewById(R.id.titlebar_layout);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        recyclerView = findViewById(R.id.listview);
        files = new ArrayList<>();
        noFileText = findViewById(R.id.none_file_text);
        selectedCountText = findViewById(R.id.count_selected_item);
        selectAllButton = findViewById(R.id.select_all);
        clearSelectedButton = findViewById(R.id.clear_selected);
        moveButton = findViewById(R.id.iv_move);
        copyButton = findViewById(R.id.iv_copy);
        newFolderButton = findViewById(R.id.iv_new_folder);
        drawerLayout = findViewById(R.id.nv_drawar_layout);
        internalStorageText = findViewById(R.id.nv_internal_storage);
        externalStorageText = findViewById(R.id.nv_external_storage);
        internalStorageProgress = findViewById(R.id.pb_internal_storage);
        externalStorageProgress = findViewById(R.id.pb_external_Storage);
        internalStorageMenu = findViewById(R.id.na_menu_internal_storage);
        externalStorageMenu = findViewById(R.id.na_menu_external_storage);
        closeMenuButton = findViewById(R.id.na_menu_close);
        mainMenuButton = findViewById(R.id.main_menu);
        themeMenu = findViewById(R.id.na_menu_theme);
        passwordMenu = findViewById(R.id.na_menu_password);
        changePasswordMenu = findViewById(R.id.na_menu_change_password);
        rateAppMenu = findViewById(R.id.na_menu_rate_as);
        passwordStatusIcon = findViewById(R.id.iv_password_status);
        navigationTitleLayout = findViewById(R.id.navigation_title);
        // The same accent color goes on the title bar, the action toolbar and the drawer header;
        // tabBar gets it later, once setupTabBar has created it.
        toolbarLayout.setBackgroundColor(MainActivity.accentColor);
        titleLayout.setBackgroundColor(MainActivity.accentColor);
        navigationTitleLayout.setBackgroundColor(MainActivity.accentColor);

       /*
         *-----------------------------------------------------
         * update Internal Storage
         *-----------------------------------------------------
         */


        updateInternalStorage();

           /*
         *-----------------------------------------------------
         * update External Storage
         *-----------------------------------------------------
         */


        updateExternalStorage();

        // Called on every create, on any API level, before the starting path is read.
        // requestStorageAccess instead picks the request by API level.
        SdCardFiles.requestSdCardAccess(this);
        // With no "storage" extra, rootPath is null. loadDirectory then gets an empty list because
        // new File(null) throws inside the try in listItems, and back press takes the currentPath
        // == null branch.
        rootPath = getIntent().getStringExtra("storage");
        currentPath = rootPath;

        // Must run before the tabBar calls below, because it is where the tabBar field is
        // assigned.
        setupTabBar();
        // A span count of 1 lays the grid out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        loadDirectory(rootPath);
        selectAllButton.setOnClickListener(this);
        clearSelectedButton.setOnClickListener(this);
        newFolderButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        mainMenuButton.setOnClickListener(this);
        closeMenuButton.setOnClickListener(this);
        tabBar.setBgColor(MainActivity.accentColor);
        // Tab indexes follow the order the models are added in setupTabBar: 0 cut, 1 copy, 2
        // delete, 3 info. Each tab acts on the adapter's selected positions.
        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

                if (index == 0) {
                    List<Integer> selected = adapter.getSelectedPositions();
                    // Mode 1 makes the clipboard a cut (clipboardMode 1) and mode 2 below makes it
                    // a copy (clipboardMode 2). SelectionTask fills clipboardPaths and then clears
                    // the selection.
                    new SelectionTask(selected, 1).execute(new String[0]);

                } else if (index == 1) {
                    List<Integer> selected = adapter.getSelectedPositions();
                    new SelectionTask(selected, 2).execute(new String[0]);

                } else if (index == 2) {
                    // Storage access is requested before the confirmation dialog appears, since
                    // deletion outside primary storage goes through SdCardFiles.
                    requestStorageAccess(Directory.this);
                    new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                        @Override
                        public void onCancel(View view, Dialog dialog, TextView messageText) {
                            // Cancelling only removes the tab highlight; the selected items stay
                            // selected.
                            tabBar.deselect();
                        }

                        @Override
                        public void onDelete(View view,
                                             Dialog dialog,
                                             TextView messageText,
                                             MaterialProgressBar progressBar) {


                            // Positions are read again when the user confirms and are mapped
                            // through files, so they index the listing currently shown.
                            List<Integer> selected = adapter.getSelectedPositions();
                            ArrayList<FileItem2> selectedItems = new ArrayList<>();
                            for (int i = 0; i < selected.size(); i++)
                                selectedItems.add(files.get(selected.get(i)));

                            new DeleteTask(Directory.this,
                                    selectedItems,
                                    dialog,
                                    messageText,
                                    progressBar).execute(new String[0]);
                        }
                    }).show(getSupportFragmentManager(), "");

                } else if (index == 3) {

                    // Uses the same position-to-item mapping as delete. The info dialog takes its
                    // name and date from the first item and its size from all of them.
                    List<Integer> selected = adapter.getSelectedPositions();
                    ArrayList<FileItem2> selectedItems = new ArrayList<>();
                    for (int i = 0; i < selected.size(); i++)
                        selectedItems.add(files.get(selected.get(i)));

                    new InfoTask(Directory.this,
                            selectedItems).execute(new String[0]);
                }
            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {

            }
        });


           /*
         *-----------------------------------------------------
         *Click Listeners
         *-----------------------------------------------------
         */

        internalStorageMenu.setOnClickListener(this);
        externalStorageMenu.setOnClickListener(this);
        themeMenu.setOnClickListener(this);
        passwordMenu.setOnClickListener(this);
        changePasswordMenu.setOnClickListener(this);
        rateAppMenu.setOnClickListener(this);

    }

      /*
     *-----------------------------------------------------
     * load Directory
     *-----------------------------------------------------
     */

    // this function load directory
    private void loadDirectory(String path) {

        // files is cleared and refilled in place rather than replaced. path is not stored here, so
        // callers set currentPath themselves.
        files.clear();
        files.addAll(listItems(path));
        // Sorts by name ignoring case, with folders and files mixed. For example "b.txt", "Apple",
        // "alpha" become "alpha", "Apple", "b.txt", because 'l' sorts before 'p'.
        Collections.sort(files, new Comparator<FileItem2>() {
            public int compareItems(FileItem2 a, FileItem2 b) {
                return a.getName().compareToIgnoreCase(b.getName());

            }

            public int compare(FileItem2 a, FileItem2 b) {
                return compareItems(a, b);
            }
        });
        try {
            // An unreadable or missing folder yields an empty list from listItems, so it shows the
            // empty-state text just like an empty folder.
            if (files.size() == 0)
                noFileText.setVisibility(View.VISIBLE);
            else
                noFileText.setVisibility(View.GONE);
            // A fresh adapter is built for every listing, with this activity passed for all three
            // leading arguments. An exception here is swallowed.
            adapter = new DirectoryAdapter(this, this, this, files);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * A tree document id has the form volume:path, so one ending in ':' names a volume root. For
     * example "primary:" is a root and "primary:Download" is not. The id is only read from
     * Lollipop on.
     */
    private boolean isTreeDocumentRoot(Uri uri) {
        String documentId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            documentId = DocumentsContract.getTreeDocumentId(uri);


        return documentId.endsWith(":");

    }

    /**
     * True only for a tree URI from the external storage provider that points at a volume root
     * other than primary storage. onActivityResult uses it to check the folder picked for SD card
     * access.
     */
    private boolean isSdCardRoot(Uri uri) {
        return isExternalStorageAuthority(uri)
                && isTreeDocumentRoot(uri)
                && !isPrimaryStorage(uri);
    }

    /**
     * Below Lollipop this is false without reading the URI. Otherwise primary storage is
     * recognised by "primary" appearing in the tree document id.
     */
    public boolean isPrimaryStorage(Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && isExternalStorageAuthority(uri)
                && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Calling equals on the constant means a URI with a null authority gives false instead of an
     * exception.
     */
    public boolean isExternalStorageAuthority(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * The date is formatted as "dd MMMM yyyy" and parsed back, so lastModified is cut to midnight
     * of that day in the default time zone. It stays null if parsing fails.
     */
    public FileItem2 createItem(File file) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

        String name = file.getName();
        String path = file.getPath();
        // The long from lastModified is formatted as milliseconds since the epoch, giving text
        // such as a day, full month name and year.
        String lastModDate = formatter.format(file.lastModified());
        Date lastModified = null;
        try {
            lastModified = formatter.parse(lastModDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean isHidden = file.isHidden();
        // A folder's size is the sum of its direct child files only; subfolders add nothing. A
        // folder holding files of 10 and 20 bytes plus one subfolder gets 30. If listFiles returns
        // null, the loop throws, the exception is logged and size stays 0.
        long size = 0;
        try {
            long size_file = 0;
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    if (child.isFile()) size_file += child.length();
                    else size_file += 0;
                }

                size = size_file;
            } else if (file.isFile()) {
                size_file = file.length();
                size = size_file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new FileItem2(
                name,
                path,
                lastModDate,
                isFile,
                isDirectory,
                false,
                size,
                lastModified
        );
    }

    /**
     * A path naming a file gives a one-item list of that file, even when it is hidden. A folder
     * gives its non-hidden children. When listFiles returns null, as for a missing or unreadable
     * folder, the loop throws, the exception is logged and an empty list comes back.
     */
    public ArrayList<FileItem2> listItems(String path) {
        ArrayList<FileItem2> items = new ArrayList<>();
        try {
            File directory = new File(path);
            if (directory.isFile()) {
                items.add(createItem(directory));
                return items;
            } else {
                File[] files = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isHidden())
                        items.add(createItem(files[i]));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * From N on, requestStorageVolumeAccess is used, and from Lollipop to M, requestSdCardAccess. Older
     * versions request nothing.
     */
    public void requestStorageAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SdCardFiles.requestStorageVolumeAccess(activity);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SdCardFiles.requestSdCardAccess(activity);
    }

     /*
     *-----------------------------------------------------
     *Callback Methods
     *-----------------------------------------------------
     */

    @Override
    public void onItemLongClicked(int position) {
        // A long press enters select mode, redraws every row so they show it, and starts drag
        // selection anchored at the pressed row.
        adapter.setSelectAllMode(true);
        adapter.notifyDataSetChanged();
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onSelectionCountChanged(int count) {

        // Any count above zero swaps the title bar for the action toolbar and tab bar. The try
        // keeps a failed view change from stopping the icon and count updates below.
        if (count > 0) {
            try {
                titleLayout.setVisibility(View.GONE);
                tabBar.setVisibility(View.VISIBLE);

                toolbarLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Zero restores the title bar, clears the tab highlight, and leaves select mode, redrawing
        // every row.
        if (count == 0) {
            tabBar.deselect();
            tabBar.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);

            titleLayout.setVisibility(View.VISIBLE);

            adapter.setSelectAllMode(false);
            adapter.notifyDataSetChanged();
        }
        // The icon shows whether every row is selected: 5 of 5 shows ic_select_all, 3 of 5 shows
        // ic_select_files. An empty listing with a count of 0 also matches and shows
        // ic_select_all.
        selectAllButton.setImageResource(count == adapter.getItemCount() ? R.drawable.ic_select_all : R.drawable.ic_select_files);
        selectedCountText.setText("Selected  " + count);
    }

    @Override
    public void onItemClicked(int position) {

        // While anything is selected, a tap only toggles that row, so nothing opens during
        // selection.
        if (adapter.getSelectedPositions().size() > 0)
            adapter.toggleSelection(position);
        else {

            // Directories are opened in place; readable files are opened according to their extension

            String path = files.get(position).getPath();
            File f = new File(path);

            // Anything not marked as a file is treated as a folder. It becomes currentPath and its
            // listing replaces the current one.
            if (!files.get(position).isFile()) {

                currentPath = files.get(position).getPath();

                loadDirectory(currentPath);

                return;
            } else {
                // Unreadable files are ignored without a message.
                if (f.canRead()) {


                    try {


                        // The extension keeps its dot and starts at the last '.' in the whole
                        // path. A path with no dot makes lastIndexOf return -1, substring throws,
                        // and the catch below drops the tap silently.
                        String ext = path.substring(path.lastIndexOf("."));

                        // Lower-casing lets ".JPG" and ".jpg" take the same branch.
                        switch (ext.toLowerCase()) {
                            case ".jpg":
                            case ".png":
                            case ".jpeg":
                            case ".bmp":
                            case ".gif":
                            case ".tiff":
                            case ".img":
                                // Images open in ImageViwer, which receives the absolute path
                                // under the "imagePath" extra.
                                Intent intent = new Intent(getApplicationContext(), ImageViwer.class);
                                intent.putExtra("imagePath", f.getAbsolutePath());
                                startActivity(intent);
                                break;


                            case ".mp3":
                            case ".wav":
                                // Audio plays in a dialog fragment given the path and display
                                // name. It is shown only while the activity is not finishing, and
                                // a failed show is logged.
                                AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog();
                                Bundle args = new Bundle();
                                args.putString("path", files.get(position).getPath());
                                args.putString("name", files.get(position).getName());
                                audioPlayerDialog.setArguments(args);
                                try{
                                if (!isFinishing()) {
                                    audioPlayerDialog.show(getSupportFragmentManager(), "");

                                }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;

                            case ".apk": {

                                // From Oreo on, installing needs the unknown-sources permission.
                                // With it, the APK goes out as a FileProvider content URI with a
                                // read grant. Without it, the settings page for this package opens
                                // with request code 1, which onActivityResult handles by tinting
                                // the password icon red and hiding the change-password row.
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    if (getPackageManager().canRequestPackageInstalls()) {
                                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
                                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        Toast.makeText(this, "" + f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                        startActivity(installIntent);
                                    } else {
                                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                        settingsIntent.putExtra("index", position);
                                        startActivityForResult(settingsIntent, 1);
                                    }
                                } else {
                                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                    Uri contentUri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
                                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else
                                        contentUri = Uri.fromFile(new File(f.getAbsolutePath()));
                                    Toast.makeText(this, "" + f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                    startActivity(installIntent);
                                }


                                break;
                            }


                            default:
                                // Other files open in whichever app handles their MIME type,
                                // looked up from the extension without its dot: ".pdf" gives "pdf"
                                // and then "application/pdf". An unknown extension gives a null
                                // type. The FileProvider authority is the package name plus
                                // ".provider", as for APKs.
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
                                    Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(files.get(position).getPath()));
                                    Intent viewIntent = new Intent();
                                    viewIntent.setDataAndType(contentUri, mimeType);
                                    viewIntent.setAction(Intent.ACTION_VIEW);
                                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(viewIntent);

                                } else {
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(Uri.fromFile(new File(files.get(position).getPath())), mimeType);
                                    startActivity(viewIntent);
                                }

                        }


                    } catch (Exception e) {

                    }
                }
            }
        }

    }

    /**
     * For files, the dialog is prefilled with the name minus its extension, and the typed name is
     * joined with suffix. For folders, the full name is shown.
     */
    @Override
    public void rename(Context context, FileItem2 item, String suffix) {

        File file = new File(item.getPath());

        if (file.isFile()) {
            RenameDialogFragment renameDialogFragment = new RenameDialogFragment(new RenameDialogFragment.RenameCallback() {
                @Override
                public void onRename(View view, Dialog dialog, String name) {
                    // scanPaths is reset to this rename alone and starts with the old path, so the
                    // media scanner revisits the name that disappears.
                    MainActivity.scanPaths.clear();
                    MainActivity.scanPaths.add(file.getAbsolutePath());


                    // renamedFile is the new location recorded for scanning. Renaming
                    // /sdcard/x/a.txt to "b" with suffix ".txt" records /sdcard/x/b.txt.
                    String parentPath = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
                    File newNameFile = new File(name + suffix);
                    File renamedFile = new File(file.getParent() + "/" + name + suffix);

                    // the SD card rename is only tried when the plain rename fails
                    if (file.renameTo(new File(parentPath + newNameFile.getAbsolutePath()))
                            || SdCardFiles.renameFile(Directory.this,
                            file,
                            name + suffix)) {
                        // The new path is scanned only when either rename reported success.
                        MainActivity.scanPaths.add(renamedFile.getAbsolutePath());
                    }

                    // If the renamed file is on the clipboard, the whole clipboard is emptied and
                    // the paste buttons hidden, since the stored path no longer exists. After
                    // clear() the size is 0, so the loop ends on its next check.
                    for (int i = 0; i < MainActivity.clipboardPaths.size(); i++) {
                        if (MainActivity.clipboardPaths.get(i).equals(file.getAbsolutePath())) {
                            MainActivity.clipboardPaths.clear();
                            MainActivity.clipboardMode = 0;
                            try {

                                copyButton.setVisibility(View.GONE);
                                moveButton.setVisibility(View.GONE);

                            } catch (Exception e) {
                            }
                        }
                    }
                    // The old and new paths are scanned before the listing reloads with the new
                    // name.
                    scanFiles(MainActivity.scanPaths);
                    loadDirectory(currentPath);
                }
            });


            // Only the last extension is cut: "notes.tar.gz" is offered as "notes.tar". With no
            // dot, substring(0, -1) throws and the full name is offered.
            String fileName = null;
            try {
                fileName = item.getName().substring(0, item.getName().lastIndexOf("."));
            } catch (Exception e) {
                fileName = item.getName();
            }


            Bundle args = new Bundle();
            args.putString("DirectoryName", fileName);
            renameDialogFragment.setArguments(args);
            renameDialogFragment.show(getSupportFragmentManager(), "");


        } else {


            // For folders the removal list is built before the dialog, while the old tree still
            // exists and can be walked; after a rename those paths can no longer be listed. In
            // this branch scanPaths is appended to, not cleared.
            MainActivity.removedPaths.clear();

            collectRefreshPaths(file);
            MainActivity.scanPaths.add(file.getAbsolutePath());


            RenameDialogFragment renameDialogFragment = new RenameDialogFragment(new RenameDialogFragment.RenameCallback() {
                @Override
                public void onRename(View view, Dialog dialog, String name) {
                    File renamedFolder = new File(file.getParent() + "/" + name);

                    // the SD card rename is only tried when the plain rename fails
                    if (file.renameTo(new File(file.getParent() + "/" + name))
                            || SdCardFiles.renameDirectory(Directory.this,
                            file,
                            name)) {
                        // On success the renamed folder's path is queued for scanning alongside
                        // the old one.
                        MainActivity.scanPaths.add(renamedFolder.getAbsolutePath());
                    } else {
                        // The folder keeps its name, so its files keep their media rows.
                        MainActivity.removedPaths.clear();
                    }

                    // This is the same clipboard check as for files: a folder that sits on the
                    // clipboard empties it and hides both paste buttons.
                    for (int i = 0; i < MainActivity.clipboardPaths.size(); i++) {
                        if (MainActivity.clipboardPaths.get(i).equals(file.getAbsolutePath())) {
                            MainActivity.clipboardPaths.clear();
                            MainActivity.clipboardMode = 0;
                            try {
                                copyButton.setVisibility(View.GONE);
                                moveButton.setVisibility(View.GONE);

                            } catch (Exception e) {
                            }


                        }

                    }
                    // Order matters here. Old paths are scanned and their media rows deleted, then
                    // the renamed tree is walked into scanPaths and scanned, and only after that
                    // does the listing reload.
                    removeFromMediaStore(MainActivity.removedPaths);
                    collectScanPaths(renamedFolder);
                    scanFiles(MainActivity.scanPaths);
                    loadDirectory(currentPath);
                }
            });


            Bundle args = new Bundle();
            args.putString("DirectoryName", item.getName());
            renameDialogFragment.setArguments(args);
            renameDialogFragment.show(getSupportFragmentManager(), "");


        }
    }


    @Override
    public void delete(Context context, FileItem2 item) {
        // A single item goes through the same confirmation dialog and DeleteTask as a
        // multi-selection, wrapped in a one-element list. Cancelling leaves everything as it was.
        new ProgressDeleteDialog(
                new ProgressDeleteDialog.ProgressDeleteListener() {
                    @Override
                    public void onCancel(View view,
                                         Dialog dialog,
                                         TextView messageText) {
                    }

                    @Override
                    public void onDelete(View view,
                                         Dialog dialog,
                                         TextView messageText,
                                         MaterialProgressBar progressBar) {
                        ArrayList<FileItem2> items = new ArrayList<>();
                        items.add(item);
                        new DeleteTask(Directory.this,
                                items,
                                dialog,
                                messageText,
                                progressBar).execute(new String[0]);

                    }
                }).show(getSupportFragmentManager(), "");
    }


    @Override
    public void cut(Context context, FileItem2 item) {
        // clipboardMode uses 0 for empty, 1 for cut and 2 for copy, as onResume reads it.
        // Switching from copy to cut hides the copy button, and the clipboard is replaced by this
        // one path.
        if (MainActivity.clipboardMode == 2)
            copyButton.setVisibility(View.GONE);
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardPaths.add(item.getPath());
        MainActivity.clipboardMode = 1;
        moveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void copy(Context context, FileItem2 item) {
        // Mirror of cut: switching from cut to copy hides the move button, and the clipboard holds
        // only this path.
        if (MainActivity.clipboardMode == 1)
            moveButton.setVisibility(View.GONE);
        MainActivity.clipboardPaths.clear();
        MainActivity.clipboardPaths.add(item.getPath());
        MainActivity.clipboardMode = 2;
        copyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInfo(Context context, FileItem2 item) {
        // The caller's context is used to inflate the info view, while the dialog itself is built
        // on this activity.
        ArrayList<FileItem2> items = new ArrayList<>();
        items.add(item);
        new InfoTask(context, items).execute(new String[0]);
    }

    // update UI
    public void updateInternalStorage() {
        // Usage is read for the data partition in GB, with total taken as used plus available. The
        // int cast truncates the percentage: 45.5 of 64 GB gives 71 and keeps the accent colors,
        // while 52 of 64 gives 81 and turns red. A total of 0 makes 0/0 NaN, which the cast turns
        // into 0.
        File dataDir = Environment.getDataDirectory();

        internalTotal = MainActivity.getUsedSpace(dataDir.getPath(), StorageUnit.GB) + MainActivity.getAvailableSpace(dataDir.getPath(), StorageUnit.GB);
        internalUsed = MainActivity.getUsedSpace(dataDir.getPath(), StorageUnit.GB);
        internalStorageText.setText(MainActivity.roundToTwoDecimals(internalUsed) + "GB" + "/" + MainActivity.roundToTwoDecimals(internalTotal) + "GB");
        int progress_int = (int) ((internalUsed * 100) / (internalTotal));
        if (progress_int < 80) {
            // translucent variant of the theme color
            int c = 0x3a000000 | (MainActivity.accentColor & 0xffffff);
            internalStorageProgress.setBackgroundProgressColor(c);
            internalStorageProgress.setForegroundProgressColor(MainActivity.accentColor);
        } else {
            internalStorageProgress.setBackgroundProgressColor(getResources().getColor(R.color.red_transprant));
            internalStorageProgress.setForegroundProgressColor(Color.RED);
        }
        internalStorageProgress.setProgress(progress_int);
    }

    // update UI
    public void updateExternalStorage() {
        // A null path hides the drawer row and leaves the external fields at 0. Otherwise the same
        // percentage and 80 threshold as internal storage apply.
        externalPath = MainActivity.getExternalSdCardPath(this);
        hasExternalStorage = externalPath != null;
        if (hasExternalStorage) {
            externalTotal = MainActivity.getUsedSpace(externalPath, StorageUnit.GB) + MainActivity.getAvailableSpace(externalPath, StorageUnit.GB);
            externalUsed = MainActivity.getUsedSpace(externalPath, StorageUnit.GB);
            externalStorageText.setText(MainActivity.roundToTwoDecimals(externalUsed) + "GB" + "/" + MainActivity.roundToTwoDecimals(externalTotal) + "GB");
            int external_progress_int = (int) ((externalUsed * 100) / (externalTotal));
            if (external_progress_int < 80) {
                // translucent variant of the theme color
                int c = 0x3a000000 | (MainActivity.accentColor & 0xffffff);
                externalStorageProgress.setBackgroundProgressColor(c);
                externalStorageProgress.setForegroundProgressColor(MainActivity.accentColor);
            } else {
                externalStorageProgress.setBackgroundProgressColor(getResources().getColor(R.color.red_transprant));
                externalStorageProgress.setForegroundProgressColor(Color.RED);
            }
            externalStorageProgress.setProgress(external_progress_int);
        } else externalStorageMenu.setVisibility(View.GONE);
    }


    /**
     * Last computed sizes in GB, written and read only inside the two update methods.
     */
    float internalTotal;
    float externalTotal;

    float internalUsed;
    float externalUsed;

    /**
     * Walks depth-first and appends to MainActivity.removedPaths, with repeats. For folder A
     * holding file b, the list gets A/b twice (once in the loop, once from the recursive call) and
     * then A twice. A plain file is added once.
     */
    public void collectRefreshPaths(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                MainActivity.removedPaths.add(child.getAbsolutePath());
                collectRefreshPaths(child);
            }

            MainActivity.removedPaths.add(f.getAbsolutePath());
        }
        MainActivity.removedPaths.add(f.getAbsolutePath());
    }


    /**
     * Same walk as collectRefreshPaths, appending to MainActivity.scanPaths with the same repeats.
     */
    public void collectScanPaths(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                MainActivity.scanPaths.add(child.getAbsolutePath());
                collectScanPaths(child);
            }

            MainActivity.scanPaths.add(f.getAbsolutePath());
        }
        MainActivity.scanPaths.add(f.getAbsolutePath());
    }

    /**
     * The list is copied into an array, so later changes to it do not affect this scan. Scanning
     * is asynchronous: for each path whose scan reports a content URI, that row is deleted later
     * in the callback, and a null URI is skipped.
     */
    public void removeFromMediaStore(List<String> list) {
        String[] paths = new String[list.size()];
        paths = list.toArray(paths);
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            getContentResolver().delete(uri, null, null);
                        }
                    }
                });
    }

    /**
     * Same array snapshot and asynchronous scan as removeFromMediaStore, but results are only
     * logged, so scanned rows are added or refreshed and never deleted.
     */
    public void scanFiles(List<String> list) {
        String[] paths = new String[list.size()];
        paths = list.toArray(paths);
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        Log.d("path -->>", "" + path);
                    }
                });
    }


    /**
     * Ignoring case: the destination is the source's own folder, or the source itself or a folder
     * inside it. Pasting there would copy files onto themselves or a folder into itself.
     */
    boolean isSameLocation(String source, String destination) {
        String src = new File(source).getAbsolutePath().toLowerCase();
        String dest = new File(destination).getAbsolutePath().toLowerCase();
        // With src /a/b, dest /a matches as its parent, and dest /a/b/c passes the prefix test
        // because "/a/b/c/" starts with "/a/b/". Appending "/" to both keeps a sibling such as
        // /a/bc from matching.
        return dest.equals(new File(src).getParent()) || (dest + "/").startsWith(src + "/");
    }

    /**
     * doInBackground casts its raw Object[] to String[]. execute(new String[0]) hands over a
     * String[] as the varargs array, so the cast holds.
     */
    @SuppressLint("StaticFieldLeak")
    public class CopyTask extends AsyncTask {


        ArrayList<String> sources;
        String destination;
        Context context;
        ProgressDialog progressDialog;
        Boolean copied = false;

        CopyTask(Context context, ArrayList<String> sources, String destination) {
            this.sources = sources;
            this.destination = destination;
            this.context = context;
        }


        /**
         * Each source is handled on its own, so a skipped one does not stop the rest. Files are
         * placed at destination/name and folders are recreated inside the destination. After each
         * folder, the whole destination folder, not only the copy, is walked into scanPaths.
         * Scanning starts once all sources are done.
         */
        protected String runInBackground(String... args) {
            File destFolder = new File(destination);

            for (int i = 0; i < sources.size(); i++) {
                // A destination that is the source's own folder, the source or inside it counts as
                // the same location. The toast is posted to the UI thread because this runs in the
                // background.
                if (isSameLocation(sources.get(i), destination)) {
                    // toasts have to be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Same Location ", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    File sourceFile = new File(sources.get(i));
                    if (sourceFile.isFile()) {
                        File finalPath = new File(destFolder.getAbsolutePath() + "/" + sourceFile.getName());
                        // The destination path is queued for scanning before the copy, whether or
                        // not the copy then succeeds.
                        MainActivity.scanPaths.add(finalPath.getAbsolutePath());

                        // A destination on primary storage uses plain file calls. Any other
                        // destination goes through SdCardFiles with this activity as
                        // context.
                        if (destFolder.getAbsolutePath().contains("/storage/emulated/0")) {
                            boolean source_emulated = sourceFile.getAbsolutePath().contains("/storage/emulated/0");
                            try {
                                if (source_emulated) {
                                    // copyFileToDirectory from commons-io keeps the source name
                                    // inside destFolder and overwrites a file already there. An
                                    // IOException is logged and the loop moves on.
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(sourceFile, destFolder);
                                    copied = true;
                                } else {
                                    org.apache.commons.io.FileUtils.copyFileToDirectory(sourceFile, destFolder);
                                    copied = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (sourceFile.getAbsolutePath().contains("/storage/emulated/0")) {
                                if (SdCardFiles.copyFile(Directory.this, sourceFile, destFolder))
                                    copied = true;
                            } else {
                                if (SdCardFiles.copyFile(Directory.this, sourceFile, destFolder))
                                    copied = true;
                            }

                        }

                    } else {
                        if (destFolder.getAbsolutePath().contains("/storage/emulated/0")) {
                            boolean source_emulated = sourceFile.getAbsolutePath().contains("/storage/emulated/0");
                            if (source_emulated) {
                                // Folder copies into primary storage go through copyRecursive,
                                // which logs its own failures, so copied is set either way.
                                copyRecursive(sourceFile.getAbsolutePath(), destFolder.getAbsolutePath());
                                copied = true;
                            } else {
                                copyRecursive(sourceFile.getAbsolutePath(), destFolder.getAbsolutePath());
                                copied = true;
                            }
                        } else {
                            if (sourceFile.getAbsolutePath().contains("/storage/emulated/0")) {
                                if (SdCardFiles.copyDirectory(Directory.this, sourceFile, destFolder))
                                    copied = true;
                            } else {
                                if (SdCardFiles.copyDirectory(Directory.this, sourceFile, destFolder))
                                    copied = true;
                            }

                        }
                        collectScanPaths(destFolder);
                    }
                }
            }

            scanFiles(MainActivity.scanPaths);
            return null;
        }

        /**
         * Streams the file in 16 KB chunks and overwrites destFile. A missing source raises an
         * IOException that the outer catch swallows along with any other failure, so nothing is
         * returned or logged. try-with-resources closes both streams.
         */
        void copyStream(File sourceFile, File destFile) {
            try {
                if (!sourceFile.exists()) {
                    System.out.println(sourceFile + " doesnot exist");
                    throw new IOException(sourceFile + " doesnot exist");
                }

                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = new FileOutputStream(destFile)) {

                    // Transfer bytes from in to out
                    byte[] buf = new byte[16 * 1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            } catch (Exception e) {
            }
        }


        /**
         * Runs on the UI thread after the background step. It reloads the folder, makes the window
         * touchable again, empties the clipboard even when sources were skipped, and closes the
         * progress dialog.
         */
        protected void finishCopy(String result) {
            super.onPostExecute(result);


            loadDirectory(currentPath);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            MainActivity.clipboardPaths.clear();
            MainActivity.clipboardMode = 0;
            copyButton.setVisibility(View.GONE);
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishCopy((String) result);
        }


        /**
         * Recreates the source folder by name inside toDirectory, so copying /x/Photos into /y
         * yields /y/Photos and its contents. An existing folder of that name is reused and the
         * contents merge. A failure is logged at its own level and ends only that branch.
         */
        void copyRecursive(String fromFilename, String toDirectory) {
            try {

                File inputFile = new File(fromFilename);
                File outputFile = new File(toDirectory,
                        inputFile.getName());
                if (!inputFile.isDirectory()) {
                    copyStream(inputFile, outputFile);
                    return;
                }
                if (!outputFile.exists()) {
                    outputFile.mkdir();
                }
                String children[] = inputFile.list();
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    File f = new File(inputFile, children[i]);
                    copyRecursive(f.toString(), outputFile.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Before the background step this shows a non-cancelable dialog and clears scanPaths so
         * that only this paste is scanned. It also makes the window untouchable until finishCopy
         * restores it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Paste Some Files...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            MainActivity.scanPaths.clear();
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MoveTask extends AsyncTask {

        ArrayList<String> sources;
        String destination;
        Context context;
        ProgressDialog progressDialog;
        Boolean moved = false;

        MoveTask(Context context, ArrayList<String> sources, String destination) {
            this.sources = sources;
            this.destination = destination;
            this.context = context;
        }


        /**
         * A source already at the destination is skipped silently. For single files, the old path
         * goes to removedPaths and the new path to scanPaths before the move, so the media store
         * drops one and indexes the other.
         */
        protected String runInBackground(String... args) {

            File destFolder = new File(destination);
            for (int i = 0; i < sources.size(); i++) {
                File sourceFile = new File(sources.get(i));
                if (isSameLocation(sources.get(i), destination)) {

                } else {
                    if (sourceFile.isFile()) {
                        File finalPath = new File(destFolder.getAbsolutePath() + "/" + sourceFile.getName());
                        MainActivity.removedPaths.add(sourceFile.getAbsolutePath());
                        MainActivity.scanPaths.add(finalPath.getAbsolutePath());
                        // Into primary storage, a primary source is moved with renameTo and counts
                        // as moved only on success. Another source is copied with copyChannel and
                        // then deleted through SdCardFiles, and a copy failure skips the delete.
                        if (destFolder.getAbsolutePath().contains("/storage/emulated/0")) {
                            boolean source_emulated = sourceFile.getAbsolutePath().contains("/storage/emulated/0");
                            if (source_emulated) {

                                if (sourceFile.renameTo(finalPath)) {
                                    moved = true;
                                }


                            } else {

                                try {
                                    copyChannel(sourceFile, destFolder);
                                    SdCardFiles.deleteFile(Directory.this, sourceFile);
                                    moved = true;
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }


                            }

                        } else {
                            // Into any other location, both branches hand the file to
                            // SdCardFiles.moveFile.
                            if (sourceFile.getAbsolutePath().contains("/storage/emulated/0")) {

                                if (SdCardFiles.moveFile(Directory.this, sourceFile, destFolder)) {
                                    moved = true;
                                }

                            } else {

                                if (SdCardFiles.moveFile(Directory.this, sourceFile, destFolder)) {
                                    moved = true;
                                }
                            }

                        }
                    } else {
                        // The folder's old tree is recorded before it moves, so its media rows can
                        // be dropped afterwards.
                        collectRefreshPaths(sourceFile);
                        if (destFolder.getAbsolutePath().contains("/storage/emulated/0")) {
                            boolean source_emulated = sourceFile.getAbsolutePath().contains("/storage/emulated/0");
                            if (source_emulated) {

                                // The source is deleted only when every file was copied.
                                try {
                                    if (copyRecursive(sourceFile.getAbsolutePath(), destFolder.getAbsolutePath()))
                                        org.apache.commons.io.FileUtils.forceDelete(sourceFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // A non-primary source folder is deleted through SdCardFiles, and
                                // again only after a complete copy.
                                if (copyRecursive(sourceFile.getAbsolutePath(), destFolder.getAbsolutePath()))
                                    SdCardFiles.deleteRecursively(Directory.this, sourceFile);
                            }

                        } else {
                            if (sourceFile.getAbsolutePath().contains("/storage/emulated/0")) {

                                // Folder moves into other locations go through
                                // SdCardFiles.moveDirectory.
                                if (SdCardFiles.moveDirectory(Directory.this, sourceFile, destFolder)) {
                                    moved = true;
                                }

                            } else {

                                if (SdCardFiles.moveDirectory(Directory.this, sourceFile, destFolder)) {
                                    moved = true;
                                }
                            }
                        }
                        // As in CopyTask, the whole destination folder is walked into scanPaths.
                        collectScanPaths(destFolder);
                    }

                }

            }

            // A source path still there was not moved; deleting its media row would delete it.
            for (int i = MainActivity.removedPaths.size() - 1; i >= 0; i--)
                if (new File(MainActivity.removedPaths.get(i)).exists()) MainActivity.removedPaths.remove(i);
            // Both calls snapshot the lists into arrays, so later clears in another task's
            // onPreExecute do not shrink these scans.
            removeFromMediaStore(MainActivity.removedPaths);
            scanFiles(MainActivity.scanPaths);
            return null;
        }

        /**
         * Same behavior as CopyTask.copyStream: a missing source ends quietly in the catch, and
         * false tells the move that the file was not copied.
         */
        boolean copyStream(File sourceFile, File destFile) {
            try {
                if (!sourceFile.exists()) {
                    System.out.println(sourceFile + " doesnot exist");
                    throw new IOException(sourceFile + " doesnot exist");
                }
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = new FileOutputStream(destFile)) {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[16 * 1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }


        /**
         * Same UI-thread cleanup as finishCopy, but it hides the move button instead.
         */
        protected void finishMove(String result) {
            super.onPostExecute(result);

            loadDirectory(currentPath);
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            MainActivity.clipboardPaths.clear();
            MainActivity.clipboardMode = 0;
            moveButton.setVisibility(View.GONE);
            progressDialog.dismiss();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishMove((String) result);
        }


        /**
         * Same layout as CopyTask.copyRecursive: the source folder is recreated inside toDirectory
         * and filled child by child. False as soon as a file fails to copy.
         */
        boolean copyRecursive(String fromFilename, String toDirectory) {

            try {

                File inputFile = new File(fromFilename);
                File outputFile = new File(toDirectory,
                        inputFile.getName());

                if (!inputFile.isDirectory()) {
                    return copyStream(inputFile, outputFile);
                }
                if (!outputFile.exists()) {
                    outputFile.mkdir();
                }
                String children[] = inputFile.list();
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    File f = new File(inputFile, children[i]);
                    // Stops at the first failing child and passes false up the chain. Children
                    // already copied stay at the destination, and the caller keeps the source.
                    if (!copyRecursive(f.toString(), outputFile.toString()))
                        return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Copies sourceFile into destDir under its own name with a single transferTo call covering
         * the whole source size, overwriting any existing file. Both channels are closed in the
         * finally block, and an IOException reaches the caller, which then skips deleting the
         * source.
         */
        private void copyChannel(File sourceFile, File destDir) throws IOException {
            File destFile = new File(destDir, sourceFile.getName());
            FileChannel source = null;
            FileChannel destination = null;
            try {
                destination = new FileOutputStream(destFile).getChannel();
                source = new FileInputStream(sourceFile).getChannel();
                source.transferTo(0, source.size(), destination);
                source.close();
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }

        }


        /**
         * Both media lists are cleared before the background step, so removal and scanning cover
         * only this move.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Move Some Files...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            MainActivity.removedPaths.clear();
            MainActivity.scanPaths.clear();

            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask {

        ArrayList<FileItem2> items;
        Context context;
        Dialog progressDialog;
        MaterialProgressBar progressBar;
        TextView messageText = null;
        /**
         * deleted becomes true once any item reaches the end of the loop. Every folder item does,
         * while a file item does only when its delete succeeded.
         */
        Boolean deleted = false,
                hideActions = false;


        DeleteTask(Context context,
                   ArrayList<FileItem2> items,
                   Dialog progressDialog,
                   TextView messageText,
                   MaterialProgressBar progressBar) {
            this.context = context;
            this.items = items;
            this.progressDialog = progressDialog;
            this.messageText = messageText;
            this.progressBar = progressBar;
        }


        protected String runInBackground(String... args) {


            for (int i = 0; i < items.size(); i++) {

                // The deletion method is chosen by the folder being viewed, not by each item's
                // path. Under primary storage java.io deletes directly, and elsewhere SdCardFiles
                // is used. A file that fails to delete is skipped and not listed for media
                // removal.
                if (currentPath.contains("/storage/emulated/0")) {
                    if (!items.get(i).isFile()) {
                        deleteRecursive(new File(items.get(i).getPath()));
                    } else {
                        File file = new File(items.get(i).getPath());
                        if (!file.delete())
                            continue;
                        MainActivity.removedPaths.add(file.getAbsolutePath());
                    }
                } else {

                    if (!items.get(i).isFile()) {

                        // Folders outside primary storage get a java.io pass first, then
                        // SdCardFiles.deleteRecursively on the same folder.
                        File folder = new File(items.get(i).getPath());
                        deleteRecursive(folder);
                        SdCardFiles.deleteRecursively(Directory.this, folder);
                    } else {
                        File file = new File(items.get(i).getPath());
                        if (!SdCardFiles.deleteFile(Directory.this, file))
                            continue;
                        MainActivity.removedPaths.add(file.getAbsolutePath());
                    }
                }

                deleted = true;

            }

            // Media rows are removed from the background thread, and the scan callbacks arrive
            // after this returns.
            removeFromMediaStore(MainActivity.removedPaths);


            return null;
        }

        /**
         * Each child is deleted, recorded, then recursed into. A child folder still holding files
         * fails its first delete, is emptied by the recursive call, and is removed at the end of
         * that call. Every path is recorded whether or not its delete succeeded, often more than
         * once.
         */
        void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {

                for (File child : fileOrDirectory.listFiles()) {
                    child.delete();
                    MainActivity.removedPaths.add(child.getAbsolutePath());
                    deleteRecursive(child);

                }
            }


            fileOrDirectory.delete();
            MainActivity.removedPaths.add(fileOrDirectory.getAbsolutePath());
        }


        /**
         * The confirmation dialog's window and the activity's window both stop taking touches, and
         * the dialog can no longer be cancelled. removedPaths is cleared so that only this delete
         * is removed from the media store, and the dialog swaps its message for the progress bar.
         */
        @Override
        protected void onPreExecute() {

            try {
                progressDialog.getWindow().getContainer().addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            progressDialog.setCancelable(false);
            MainActivity.removedPaths.clear();
            messageText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Touch is restored and the selection cleared before the reload. The dialog is dismissed
         * and the result toast shown only while the activity is not finishing.
         */
        protected void finishDelete(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            if (hideActions) {
                copyButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }

            adapter.clearSelection();
            loadDirectory(currentPath);


            if (!isFinishing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(context, (deleted) ? "Delete Sucessfully" : "Can't Delete", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishDelete((String) result);
        }


    }

    @SuppressLint("StaticFieldLeak")
    public class SelectionTask extends AsyncTask {
        /**
         * 1 makes the clipboard a cut and 2 a copy. Any other value only fills clipboardPaths and
         * clears the selection.
         */
        int mode = 0;
        List<Integer> selected;

        SelectionTask(List<Integer> selected, int mode) {

            this.selected = selected;
            this.mode = mode;

        }


        /**
         * Replaces the clipboard with the paths at the selected positions, which index files as
         * currently listed. It runs off the UI thread but only reads files and writes the static
         * list.
         */
        protected String runInBackground(String... args) {
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < selected.size(); i++)
                MainActivity.clipboardPaths.add(files.get(selected.get(i)).getPath());
            return null;
        }

        protected void finishSelection(String result) {
            super.onPostExecute(result);

            // Entering a mode hides the other mode's paste button and shows this mode's button.
            if (mode == 1) {
                if (MainActivity.clipboardMode == 2)
                    copyButton.setVisibility(View.GONE);
                MainActivity.clipboardMode = 1;
                moveButton.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                if (MainActivity.clipboardMode == 1)
                    moveButton.setVisibility(View.GONE);
                MainActivity.clipboardMode = 2;
                copyButton.setVisibility(View.VISIBLE);
            }
            adapter.clearSelection();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSelection((String) result);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class InfoTask extends AsyncTask {
        Context context;
        ArrayList<FileItem2> items;
        AlertDialog infoDialog;
        TextView nameText, dateText, sizeText, contentText;
        Long totalSize = 0L;
        String sizeLabel;

        InfoTask(Context context, ArrayList<FileItem2> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Selected files add their own length, and selected folders are walked by accumulate. The
         * label uses whole units from integer division, with no decimals: a total above 1024
         * KB-units is shown in MB, and one above 1024 MB-units in GB.
         */
        protected String runInBackground(String... args) {
            StorageUnit kiloByte = StorageUnit.KB;
            StorageUnit megaByte = StorageUnit.MB;
            StorageUnit gigaByte = StorageUnit.GB;

            for (int i = 0; i < items.size(); i++) {
                File file = new File(items.get(i).getPath());
                if (file.isDirectory())
                    accumulate(file);
                else
                    totalSize += file.length();
            }

            if ((int) (totalSize / kiloByte.getBytes()) > 1024) {
                if ((int) (totalSize / megaByte.getBytes()) > 1024) {
                    sizeLabel = (int) (totalSize / gigaByte.getBytes()) + "GB";
                } else {
                    sizeLabel = (int) (totalSize / megaByte.getBytes()) + "MB";
                }
            } else {
                sizeLabel = (int) (totalSize / kiloByte.getBytes()) + "KB";
            }


            return null;
        }

        /**
         * Counts every file and subfolder below f and adds their lengths, including each
         * subfolder's own length(). The selected items themselves are not counted. Selecting
         * folder A, which holds files x and y and subfolder B with file z, gives 3 files and 1
         * folder. A null listFiles skips that folder.
         */
        void accumulate(File f) {
            if (f.isDirectory() && f.listFiles() != null) {
                for (File file : f.listFiles()) {
                    if (file.isFile()) {
                        totalSize += file.length();
                        fileCount++;
                    } else {
                        folderCount++;
                        totalSize += file.length();
                        accumulate(file);
                    }
                }
            } else if (f.isFile()) {
                totalSize += f.length();
                fileCount++;
            }
        }

        /**
         * Fills in the size and counts only after the background step, then shows the dialog.
         * Dismissing it clears the adapter's selection.
         */
        protected void finishInfo(String result) {
            super.onPostExecute(result);
            sizeText.setText(sizeLabel);
            contentText.setText("Folder is (" + folderCount + ") ,file is (" + fileCount + ")");
            infoDialog.show();
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.clearSelection();
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishInfo((String) result);
        }


        /**
         * The views are inflated here on the UI thread, before runInBackground computes the size.
         */
        @Override
        protected void onPreExecute() {
            View infoView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.directory_info_dialog, null);
            infoDialog = new AlertDialog
                    .Builder(Directory.this)
                    .create();
            infoDialog.setView(infoView);
            nameText = infoView.findViewById(R.id.name_text);
            dateText = infoView.findViewById(R.id.date_text);
            sizeText = infoView.findViewById(R.id.size_text);
            contentText = infoView.findViewById(R.id.content_text);
            // Name and date come from the first item only. The shared counters are reset here,
            // before the background walk starts.
            nameText.setText(items.get(0).getName());
            dateText.setText(items.get(0).getDate());
            folderCount = 0;
            fileCount = 0;
        }
    }


    /**
     * Storage access is requested each time the dialog opens. Under primary storage the folder is
     * made with mkdir, which fails without a message if the name exists or the parent is missing;
     * elsewhere SdCardFiles.createDirectory is used. The listing reloads and a toast shows the
     * path only on success.
     */
    public void showNewFolderDialog(String path) {
        requestStorageAccess(this);
        if (new File(path).getAbsolutePath().contains("/storage/emulated/0")) {
            NewFolderDialog newFolderDialog = new NewFolderDialog(new NewFolderDialog.NewFolderListener() {
                @Override
                public void onNameEntered(View view, Dialog dialog, String name) {
                    File folder = new File(path, name);
                    if (folder.mkdir()) {
                        loadDirectory(path);
                        Toast.makeText(Directory.this, folder.getPath(), Toast.LENGTH_SHORT).show();
                    }
                }

            });

            try {

                newFolderDialog.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
            }
        } else {

            NewFolderDialog newFolderDialog = new NewFolderDialog(
                    new NewFolderDialog.NewFolderListener() {
                        @Override
                        public void onNameEntered(View view, Dialog dialog, String name) {
                            File folder = new File(path + "/" + name);
                            if (SdCardFiles.createDirectory(Directory.this, folder)) {
                                loadDirectory(currentPath);
                                Toast.makeText(Directory.this, path + "/" + name, Toast.LENGTH_SHORT).show();
                            }
                        }


                    });

            try {
                newFolderDialog.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request codes 0 and 1 come from the password row, which uses the lock type as its
        // request code. 1 was started with a passcode set and tints the icon red; 0 was started
        // without one and tints it green. onResume then re-reads the passcode state.
        switch (requestCode) {
            case 1:
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.red_flag)));
                changePasswordMenu.setVisibility(View.GONE);
                break;
            case 0:
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.green_flag)));
                changePasswordMenu.setVisibility(View.VISIBLE);
                break;


        }
        // Request code 1001 is expected to return a tree URI. Only the root of a non-primary
        // volume is accepted: its URI is saved and a persistable read and write grant is taken, so
        // access lasts across restarts. Any other folder shows a toast and asks again. A null
        // resultData, as from a cancelled picker, throws and is swallowed.
        if (requestCode == 1001) {
            try {
                Uri treeUri = resultData.getData();
                if (isSdCardRoot(resultData.getData())) {
                    SdCardFiles.saveSdCardUri(getApplicationContext(), treeUri);
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                    requestStorageAccess(this);
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onBackPressed() {
        // With a selection, back only clears it. Otherwise the parent is the text before the last
        // '/'. From /storage/emulated/0/Download, back loads /storage/emulated/0, and the next
        // back matches a root form below and finishes.
        if (adapter.getSelectedPositions().size() == 0) {

            if (currentPath != null) {
                try {

                    int lastIndex = currentPath.lastIndexOf("/");
                    String parentPath = currentPath.substring(0, lastIndex);
                    String sdRootPath = "";

                    try {

                        // Drops the last character of the SD card path, so a trailing-'/' form
                        // also matches. If the path is null or empty, the exception leaves
                        // sdRootPath empty.
                        sdRootPath = MainActivity.externalStoragePath.substring(0, MainActivity.externalStoragePath.length() - 1);
                    } catch (Exception e) {
                    }

                    // Any of these root forms, with or without a trailing '/', finishes the
                    // activity instead of loading a parent.
                    if (
                            currentPath.equalsIgnoreCase("/storage/emulated/0/") ||
                                    currentPath.equalsIgnoreCase("/storage/emulated/0") ||
                                    currentPath.equalsIgnoreCase(MainActivity.externalStoragePath) ||
                                    currentPath.equalsIgnoreCase(rootPath) ||
                                    (currentPath + "/").equalsIgnoreCase(rootPath) ||
                                    currentPath.equalsIgnoreCase(sdRootPath)
                    ) {
                        finish();
                        return;
                    }

                    // An exception anywhere in this block, such as a currentPath with no '/'
                    // making substring(0, -1) throw, falls through to finish().
                    files.clear();
                    loadDirectory(parentPath);
                    currentPath = parentPath;
                    return;
                } catch (Exception e) {
                }


            } else {
                super.onBackPressed();
            }

            finish();
        } else {
            adapter.clearSelection();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The internal storage row loads the primary root with a trailing '/', and the drawer
            // closes whether or not the folder changed.
            case R.id.na_menu_internal_storage:
                if (!Objects.equals(currentPath, "/storage/emulated/0")) {
                    loadDirectory("/storage/emulated/0/");
                    currentPath = "/storage/emulated/0/";
                }
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.na_menu_external_storage: {
                // externalPath comes from updateExternalStorage, and this row is hidden when that
                // path is null.
                if (!Objects.equals(currentPath, externalPath)) {
                    loadDirectory(externalPath);
                    currentPath = externalPath;
                }
                drawerLayout.closeDrawer(Gravity.START);
                break;
            }
            case R.id.na_menu_theme: {
                startActivity(new Intent(Directory.this, Theme_Activity.class));
                break;
            }
            case R.id.na_menu_password: {

                // The lock type doubles as the request code: 1 when a passcode exists and 0 when
                // none, so onActivityResult can tell which flow returned.
                int type;
                if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet())
                    type = 1;
                else
                    type = 0;

                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, type);

                break;
            }

            case R.id.na_menu_change_password: {

                // Type and request code 2 start the change-passcode flow. onActivityResult has no
                // case for 2, and onResume refreshes the icon afterwards.
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.na_menu_rate_as: {
                // When the rate offer is active, AdPrefs.removeAds runs and all four offer flags
                // are cleared before the store page opens, so the offer is used once.
                if (PasswordState.rateOffer) {
                    AdPrefs.removeAds(getApplicationContext());
                    PasswordState.rateOffer = false;
                    PasswordState.introOffer = false;
                    PasswordState.passwordOffer = false;
                    PasswordState.extraOffer = false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }

            case R.id.na_menu_close:
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.main_menu:

                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.select_all: {
                adapter.selectAll();
                break;
            }
            case R.id.clear_selected: {
                adapter.clearSelection();
                break;
            }
            case R.id.iv_move: {
                // The static clipboard list itself is handed to the task rather than a copy, and
                // finishMove clears it after the move. The button hides at once.
                new MoveTask(Directory.this, MainActivity.clipboardPaths, currentPath).execute(new String[0]);
                moveButton.setVisibility(View.GONE);
                break;
            }
            case R.id.iv_copy: {
                // Same as move: the task reads the shared clipboard list, and finishCopy clears
                // it.
                Toast.makeText(getApplicationContext(), "" + currentPath, Toast.LENGTH_SHORT).show();
                new CopyTask(Directory.this, MainActivity.clipboardPaths, currentPath).execute(new String[0]);
                copyButton.setVisibility(View.GONE);
                break;
            }
            case R.id.iv_new_folder: {

                showNewFolderDialog(currentPath);
                break;
            }

            default:
                break;
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not return from onResume, so the refresh below still runs on a finishing
        // activity.
        if (MainActivity.restartRequested)
            finish();
        try {
            // The passcode state sets the icon tint and whether the change-password row is shown.
            // A failure leaves both unchanged.
            if (com.balram.locker.view.AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.green_flag)));
                changePasswordMenu.setVisibility(View.VISIBLE);
            } else {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.red_flag)));
                changePasswordMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }


        // On return, the folder reloads and the screen goes back to the non-selection layout with
        // select mode off.
        if (currentPath != null) {
            loadDirectory(currentPath);
            tabBar.setVisibility(View.GONE);

            toolbarLayout.setVisibility(View.GONE);


            titleLayout.setVisibility(View.VISIBLE);

            adapter.setSelectAllMode(false);
            adapter.notifyDataSetChanged();
        }

        // The paste buttons follow clipboardMode, so a cut or copy made before leaving this screen
        // still shows here, and only the button for the current mode is visible.
        if (MainActivity.clipboardMode == 1) {
            copyButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.VISIBLE);
        } else if (MainActivity.clipboardMode == 2) {
            moveButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.VISIBLE);
        } else {
            moveButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        }


    }


    /**
     * Assigns the tabBar field. The order of the four models fixes the indexes used by the
     * listener in onCreate: move, copy, delete in red, then info.
     */
    public void setupTabBar() {
        tabBar = findViewById(R.id.horizontal_navingation_tab);
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_move_images_tool),
                        Color.WHITE

                )
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_copy_images_tool),
                        Color.WHITE
                )
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_delete_images_tool),
                        Color.RED
                )
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_info_images_tool),
                        Color.WHITE
                )
                        .build()
        );


        tabBar.setTitleMode(NavigationTabBar.TitleMode.ACTIVE);
        tabBar.setTitleSize(10);
        tabBar.setBadgeTitleColor(Color.BLACK);
        tabBar.setModels(models);
        tabBar.setBadgeTitleColor(Color.BLACK);

    }// end of setup tab bar
}
