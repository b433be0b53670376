/*
 * Shows APK files found through MediaStore in a three-column drag-select grid and runs share,
 * move, copy, delete and info actions on the selected items. A CursorLoader with id 5 queries all
 * external files, and loadApks filters that cursor into apkList and builds a new ApkAdapter. The
 * adapter's selection callbacks swap the shared MainMenu bars and update the count text. A tap
 * either launches an already installed package or opens the installer. Tab bar actions read
 * adapter.getSelectedPositions(), which are indexes into apkList. Deletion runs in DeleteFilesTask
 * behind a ProgressDeleteDialog, whose result step restores the bars and clears the selection.
 */
package com.example.project.filemanager.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.adapter.ApkAdapter;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.dialog.FolderInfoDialog;
import com.example.project.filemanager.model.FileItem;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Registered in four listener roles: loader callbacks for the file cursor, click listener for
 * MainMenu's two selection icons, ApkAdapter's selection listener, and listener for the horizontal
 * tab bar.
 */
public class ApkListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        ApkAdapter.ApkSelectionListener,
        NavigationTabBar.OnTabBarSelectedIndexListener {
    DragSelectRecyclerView recyclerView;
    /**
     * Items currently shown. Each load rebuilds this list, and adapter positions index into it.
     */
    ArrayList<FileItem> apkList = new ArrayList<>();
    /**
     * Stays null until a load finds at least one APK, so the calls below that use it without a
     * check expect a list to have been shown.
     */
    ApkAdapter adapter;
    NavigationTabBar tabBar;
    public ApkListFragment() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the same loader id 5 that onActivityCreated starts. The loader lives on the
        // activity's LoaderManager, so it would otherwise keep delivering cursors after this
        // fragment is gone.
        getActivity().getLoaderManager().destroyLoader(5);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // MainMenu's icons are static views shared with the host. This fragment takes over their
        // clicks each time its view is made, and onClick tells them apart by id.
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);
        tabBar = MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        tabBar.setOnTabBarSelectedIndexListener(this);
        return v;
    }

    @Override
    public void onItemClick(int position) {
        // While any item is selected, a tap only toggles that item, so selection mode wins over
        // opening the file.
        if (adapter.getSelectedPositions().size() > 0 ){
            adapter.toggleSelection(position);
            return;
        }
        getActivity().getPackageManager().getInstalledPackages(0);
        final PackageManager pm = getContext().getPackageManager();
        // getPackageArchiveInfo reads the package name from the APK file itself. A non-null launch
        // intent means that package is already installed with a launcher entry, so the app is
        // started instead of reinstalled.
        if (pm.getLaunchIntentForPackage(pm.getPackageArchiveInfo(apkList.get(position).getPath(), 0).packageName) != null){
            startActivity(pm.getLaunchIntentForPackage(pm.getPackageArchiveInfo(apkList.get(position).getPath(), 0).packageName));
            return;
        }
        Intent intent;
        // From Android O, installing needs the per-app unknown-sources permission. Without it, the
        // user is sent to that settings screen for this app, with request code 1 and the tapped
        // position as the "index" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                settingsIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                settingsIntent.putExtra("index", position);
                startActivityForResult(settingsIntent, 1);
                return;

            } else {
                final Uri uri;
                intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(apkList.get(position).getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(apkList.get(position).getPath()));
                }
                Toast.makeText(getContext(), "" + new File(apkList.get(position).getPath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
                // The APK MIME type is what routes this view intent to a package installer.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);

            }
        }
        else {
            // Below Android O no install permission is checked, and the same Uri and intent steps
            // as above run.
            final Uri uri;
            intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(apkList.get(position).getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(apkList.get(position).getPath()));
            }
            Toast.makeText(getContext(), "" + new File(apkList.get(position).getPath()).getAbsolutePath(), Toast.LENGTH_SHORT).show();
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);

        }


    }
    /**
     * Rebuilds apkList from the MediaStore cursor: it clears the list, walks every row, keeps the
     * rows that pass the filters, then toggles MainMenu.emptyText and installs a fresh adapter.
     * The loader argument is not read.
     */
    public void loadApks(Loader<Cursor> loader, Cursor data) {
        apkList.clear();
        // An empty load sets no new adapter, so the one showing the cleared list is told of it.
        if (adapter != null) adapter.notifyDataSetChanged();
        Cursor c;
        try{
            PackageManager pm = getContext().getPackageManager();

        c = data;
        if (c != null) {
            // The loop is a do-while after moveToFirst. On an empty cursor, the first read throws
            // into the inner catch, and moveToNext then returns false, so no rows are added.
            c.moveToFirst();
            // keep readable .apk files that are not inside hidden folders
            do {
                try {
                    // Each row is read inside its own try, so a row that throws, for example one
                    // whose DATA value is null, is dropped and the loop goes on.
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    // Skips files whose parent folder name starts with a dot, e.g.
                    // /storage/emulated/0/.cache/a.apk. Inside a do-while, continue jumps to the
                    // moveToNext test, not past it.
                    if (new File(path).getParentFile().getName().charAt(0) == '.')
                        continue;
                    if (!path.endsWith(".apk"))
                        continue;
                    // Only files that parse as a package are kept; getPackageArchiveInfo returns
                    // null for unreadable or broken archives. The item takes the row's _ID, TITLE,
                    // DATA, DATE_ADDED and DISPLAY_NAME columns.
                    if (pm.getPackageArchiveInfo(c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)), PackageManager.GET_META_DATA) != null)
                        apkList.add(new FileItem(c.getLong(c
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)), c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                            c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                            c.getString(c.getColumnIndexOrThrow(
                                    MediaStore.Files.FileColumns.DATE_ADDED)), c
                            .getString(c.getColumnIndexOrThrow(
                                    MediaStore.Files.FileColumns.DISPLAY_NAME)), false));

                } catch (Exception e){
                }
            }
            while (c.moveToNext());
        }}
        catch (Exception e){

        }
        // With no matches, the grid keeps whatever adapter it had, now over the cleared list, and
        // the empty text is shown instead.
        if(apkList.size() == 0){
            MainMenu.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        else {
            MainMenu.emptyText.setVisibility(View.GONE);
        }
        // Each non-empty load builds a new adapter and passes this fragment as its selection
        // listener.
        adapter = new ApkAdapter(this, apkList);
        recyclerView.setAdapter(adapter);

    }

    // tab positions: 0 share, 1 move, 2 copy, 3 delete, 4 info
    @Override
    public void onStartTabSelected(NavigationTabBar.Model tab, int pos) {
        // Every branch reads the adapter's current selection, and each position is looked up in
        // apkList.
        Intent intent;
        // Share sends all selected APKs in one ACTION_SEND_MULTIPLE intent with a wildcard type,
        // as FileProvider content Uris. The selection is cleared right after the activity starts.
        if (pos == 0){
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files...");
            intent.setType("*/*");
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            ArrayList<Uri> files = new ArrayList<>();
            for (int i=0; i<selectedPositions.size(); i++){
                files.add(FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider",
                        new File(apkList.get(selectedPositions.get(i)).getPath())));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
            adapter.clearSelection();
            return;
        }
        // Move and copy only fill the shared MainActivity clipboard and do not touch any file
        // here. Mode 1 goes with the "Apk Move" toast and mode 2 with "Apk Copy".
        if (pos == 1){
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (int i=0; i<selectedPositions.size(); i++){
                // The shared static list is replaced by the selected paths.
                MainActivity.clipboardPaths.add(apkList.get(selectedPositions.get(i)).getPath());
            }
            MainActivity.clipboardMode = 1;
            adapter.clearSelection();
            Toast.makeText(getContext() , "Apk Move" ,Toast.LENGTH_SHORT).show();
            return;
        }
        if (pos == 2){
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (int i=0; i<selectedPositions.size(); i++){
                MainActivity.clipboardPaths.add(apkList.get(selectedPositions.get(i)).getPath());
            }
            MainActivity.clipboardMode = 2;
            adapter.clearSelection();
            Toast.makeText(getContext() , "Apk Copy" ,Toast.LENGTH_SHORT).show();
            return;
        }
        if (pos == 3){
            // Delete asks first through ProgressDeleteDialog. Cancel only un-highlights the tab.
            // Confirm collects the selected paths and starts DeleteFilesTask with that dialog's
            // message and progress views.
            ProgressDeleteDialog dialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                @Override
                public void onCancel(View view, Dialog dialog, TextView message) {
                    tabBar.deselect();

                }

                @Override
                public void onDelete(View view, Dialog dialog,TextView message,  MaterialProgressBar progressBar) {
                    List<Integer> selectedPositions = adapter.getSelectedPositions();
                    ArrayList<String> filePaths = new ArrayList<>();
                    for (int i=0; i<selectedPositions.size(); i++){
                        filePaths.add(apkList.get(selectedPositions.get(i)).getPath());
                    }
                    new DeleteFilesTask(getActivity(), filePaths, dialog, message, progressBar).execute(new String[0]);
                }
            });
            // Back presses and outside taps cannot close the dialog while a delete may be running.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "");
            return;
        }
        else if(pos==4){

            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // Exactly one selected item opens FileInfoDialog with its path. Any other count,
            // including zero, opens FolderInfoDialog with the full path list. Both dialogs get id
            // 5 in their arguments.
            if(selectedPositions.size()==1) {
                FileInfoDialog fileInfoDialog = new FileInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 5);
                bundle.putString("path", apkList.get(selectedPositions.get(0)).getPath());
                fileInfoDialog.setArguments(bundle);
                try {
                    // Errors thrown by show are dropped, and in that case no dialog appears.
                    fileInfoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {
                }
            }
            else {
                ArrayList<String> paths = new ArrayList<>();
                for (int i=0; i<selectedPositions.size(); i++){
                    paths.add(apkList.get(selectedPositions.get(i)).getPath());
                }
                FolderInfoDialog folderInfoDialog = new FolderInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pathlist", paths);
                bundle.putInt("id", 5);
                folderInfoDialog.setArguments(bundle);
                try {
                    folderInfoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {
                }
            }
            // Deselected so the same tool can be tapped again while the selection stays.
            tabBar.deselect();

        }
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press turns on the recycler's drag-select mode, anchored at the pressed position.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model tab, int pos) {

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onSelectionChanged(int count) {
        // A count above zero swaps the vertical tab bar for the horizontal action bar and shows
        // the selection toolbar. The horizontal bar is deselected as it appears, so no tab stays
        // highlighted from an earlier use.
        if (count > 0){
            if (MainMenu.verticalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.verticalTabBar.setVisibility(View.GONE);
            if (MainMenu.horizontalTabBar.getVisibility() == View.GONE){
                MainMenu.horizontalTabBar.deselect();
                MainMenu.horizontalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.GONE)
                MainMenu.toolbarLayout.setVisibility(View.VISIBLE);
        }
        // At zero the normal layout returns and the whole grid is redrawn.
        if (count == 0){
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        MainMenu.selectedCountText.setText("Selected  " + count);
        // A count of 1 also redraws every cell, as 0 does above. Counts of 2 and up only change
        // the text and the icon.
        if (count == 1)
            adapter.notifyDataSetChanged();
        // The select-all icon shows when every item is selected, e.g. 12 of 12. An empty list with
        // a count of 0 also matches this test.
        if (count == apkList.size())
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);
        else
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loader 5 on the activity's LoaderManager, or reconnects to it if it already
        // exists, and results arrive in onLoadFinished. If this throws, the error is dropped and
        // the grid stays empty.
        try{
        getActivity().getLoaderManager().initLoader(5, null, this);}
        catch (Exception e){
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the shared select-all and clear-selection icons. Both cases expect the adapter
        // to exist.
        switch (view.getId()){
            case R.id.multi_selection:
                adapter.selectAll();
                break;
            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // Only id 5 is served, and any other id gets null. It queries every row of MediaStore's
        // external files table with no projection, filter or sort, so all filtering happens in
        // loadApks.
        if (id == 5) {
                uri = MediaStore.Files.getContentUri("external");
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers an Object, which is cast here to the Cursor that
        // the CursorLoader returns.
        loadApks(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
    /**
     * Deletes a list of paths off the main thread while the dialog and activity windows ignore
     * touches, then reports the outcome and resets the UI. As an inner class it also reaches the
     * fragment's tabBar, adapter and context.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteFilesTask extends AsyncTask {
        Activity activity;
        ArrayList<String> paths;
        Dialog progressDialog;
        MaterialProgressBar progressBar;
        /**
         * Becomes true once any file is removed, so a partly failed batch still reports success.
         */
        Boolean deleted = false;
        TextView message = null;

        DeleteFilesTask(Activity activity, ArrayList<String> paths, Dialog progressDialog, TextView message, MaterialProgressBar progressBar) {
            this.activity = activity;
            this.paths = paths;
            this.progressDialog = progressDialog;
            this.message = message;
            this.progressBar = progressBar;
        }

        /**
         * Called from doInBackground. It works from the paths field, ignores params and always
         * returns null.
         */
        protected String deleteFiles(String... params) {
            for( int p=0; p<paths.size(); p++) {
                final File file = new File(paths.get(p));
                // internal storage is deleted directly, other volumes through the SD card helper
                if (file.getAbsolutePath().contains("/storage/emulated/0")) {
                    // After a successful delete, a media scan is requested for the path. If the
                    // scan yields a Uri, that MediaStore row is deleted and observers are notified
                    // of the change.
                    if (file.delete()) {
                        deleted = true;
                        MediaScannerConnection.scanFile(getContext(), new String[]{
                                paths.get(p)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    getActivity().getContentResolver().delete(uri, null, null);
                                    getContext().getContentResolver().notifyChange(uri,null);
                                }
                            }
                        });
                    }
                }
                else {
                    // Paths outside internal storage go through SdCardFiles.deleteFile with the
                    // activity, and a true result gets the same scan-and-remove step.
                    if (SdCardFiles.deleteFile(activity, file)) {
                        deleted = true;
                        MediaScannerConnection.scanFile(getContext(), new String[]{
                                paths.get(p)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    getActivity().getContentResolver().delete(uri, null, null);
                                    getContext().getContentResolver().notifyChange(uri,null);
                                }
                            }
                        });
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. Both windows take touches again and the
         * normal bar layout returns. If the activity is still alive, the dialog closes,
         * clipboardMode resets to 0, a toast reports the outcome, and the tab and selection clear.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }catch (Exception e){}
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            // When the activity is finishing, the dialog, toast, tab and selection are left as
            // they are.
            if (!activity.isFinishing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                MainActivity.clipboardMode = 0;
                if (deleted) {
                    Toast.makeText(activity, "Delete Sucessfully",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Can't Delete",
                            Toast.LENGTH_SHORT).show();
                }
                tabBar.deselect();
                adapter.clearSelection();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute(new String[0]) on the raw task passes that String[] itself as the params
            // array, which is why this cast succeeds.
            return deleteFiles((String [])objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResult((String)object);
        }

        @Override
        protected void onPreExecute() {
            // Before the work starts, the dialog window, its container and the activity window are
            // made not touchable, so nothing else can be tapped during the delete. The message is
            // hidden and the progress bar shown.
            try{if (progressDialog.getWindow().getContainer() != null) progressDialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );}catch (Exception e){}
            progressDialog.setCancelable(false);
            message.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
