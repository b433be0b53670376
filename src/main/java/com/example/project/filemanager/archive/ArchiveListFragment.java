/*
 * Lists the device's .zip and .rar files in a three-column grid and runs actions on a
 * drag-selected subset of them. A CursorLoader with id 4 queries the MediaStore files table.
 * loadArchives filters its rows into the shared files list and hands that list to a
 * DocumentAdapter. The adapter reports taps, long presses and selection counts back here, and the
 * count decides which MainMenu bars are shown. Taps on the horizontal tab bar share, stage for
 * move or copy, delete, or show info for the selected entries, each one looked up in files by its
 * selected position. Deletion runs in DeleteTask, which locks the windows while it works and
 * resets the bars and the selection afterwards.
 */
package com.example.project.filemanager.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.adapter.DocumentAdapter;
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
 * Serves as loader callback, click listener for MainMenu's select-all and clear icons, the
 * adapter's selection listener and the tab bar listener at once, so all of these report to the
 * single files list and adapter below.
 */
public class ArchiveListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DocumentAdapter.DocumentSelectionListener, NavigationTabBar.OnTabBarSelectedIndexListener
{
    /**
     * Cleared and refilled on every load; positions reported by the adapter are used as indices
     * into this list, so it must match what the grid shows.
     */
    ArrayList<FileItem> files = new ArrayList<>();
    /**
     * Created only when a load finds at least one archive; until then it stays null.
     */
    DocumentAdapter adapter;
    DragSelectRecyclerView recyclerView;
    /**
     * Looked up inside MainMenu.horizontalTabBar and deselected after most actions so the same tab
     * can fire again.
     */
    NavigationTabBar tabBar;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The id must match the one in initLoader and onCreateLoader; the loader belongs to the
        // activity's LoaderManager, so it is not destroyed along with the fragment unless this
        // call removes it.
        getActivity().getLoaderManager().destroyLoader(4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // These icons and the tab bar are static views held by MainMenu, so MainMenu must have set
        // them before this view is created; setting a listener here replaces any earlier one on
        // the same view.
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);
        tabBar = MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        tabBar.setOnTabBarSelectedIndexListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // If the activity's manager already holds a loader with id 4, initLoader reuses it instead
        // of creating a new one, and a cursor it has already loaded is delivered to onLoadFinished
        // again.
        getActivity().getLoaderManager().initLoader(4, null, this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.multi_selection:
                adapter.selectAll();
                break;

            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;
        }
    }

   @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Only id 4 is served; any other id gets null.
        if (id == 4)
        {
            // The external volume of MediaStore.Files covers every indexed file, not only media;
            // the null projection, selection and sort order fetch all columns and rows, and
            // loadArchives does the filtering.
            Uri uri = MediaStore.Files.getContentUri("external");
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Runs for each new or changed cursor, so the list is rebuilt from scratch every time.
        loadArchives(loader, data);
    }

    /**
     * Nothing to release: each entry's values are copied out of the cursor into a FileItem, so
     * files holds no reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    @Override
    public void onItemClick(int position)
    {

        // While any item is selected a tap toggles that item instead of opening it, so selection
        // mode lasts until the count drops to 0.
        if (adapter.getSelectedPositions().size() > 0)
        {
            adapter.toggleSelection(position);
        } else
        {
            int apiLevel = Build.VERSION.SDK_INT;
            try
            {
                if (apiLevel >= Build.VERSION_CODES.N)
                {
                    String type;
                    type = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(files.get(position).getExtension().substring(1));
                    Uri contentUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getPackageName() + ".provider",
                            new File(files.get(position).getPath()));
                    Intent intent = new Intent();
                    intent.setDataAndType(contentUri, type);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else
                {

                    // Below API 24 a plain file URI is passed and no permission grant is added.
                    String type = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(files.get(position).getExtension().substring(1));
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.fromFile(new File(files.get(position).getPath())), type);
                    startActivity(intent);
                }
            } catch (Exception e)
            {
                // Any failure here, including no app able to open the type, is only logged and the
                // tap has no visible effect.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onItemLongClick(int position)
    {
        // A long press starts the recycler's drag selection from this position.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onSelectionChanged(int count)
    {
        // The first selection hides the vertical bar and shows the horizontal action bar and the
        // toolbar; each change is guarded by a visibility check, and deselect runs before the bar
        // is shown so no tab stays highlighted from an earlier action.
        if (count > 0) {
            if (MainMenu.verticalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.verticalTabBar.setVisibility(View.GONE);

            if (MainMenu.horizontalTabBar.getVisibility() == View.GONE) {
                MainMenu.horizontalTabBar.deselect();
                MainMenu.horizontalTabBar.setVisibility(View.VISIBLE);
            }

            if (MainMenu.toolbarLayout.getVisibility() == View.GONE)
                MainMenu.toolbarLayout.setVisibility(View.VISIBLE);
        }
        // Dropping back to zero restores the normal bars and rebinds every cell.
        if (count == 0) {
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);

            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);

            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }
        MainMenu.selectedCountText.setText("Selected  " + count);
        // A count of 1 also rebinds every cell, which covers entering selection mode from none.
        if (count == 1)
            adapter.notifyDataSetChanged();
        // Example: with 5 archives listed, 5 selected shows ic_select_all and 4 falls back to
        // ic_select_files; with an empty list a count of 0 also equals the size.
        if (count == files.size()) {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);
        } else
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
    }

    public void loadArchives(Loader<Cursor> loader, Cursor data)
    {
        files.clear();
        // An empty load sets no new adapter, so the one showing the cleared list is told of it.
        if (adapter != null) adapter.notifyDataSetChanged();
        String extension = "";

        if (data != null) {
            try {
                // The cursor starts before its first row, so it is moved there before the do-while
                // reads; the loop ends when moveToNext reports no further row.
                data.moveToFirst();
                do {
                    // Any failure reading a row, such as a null path or a parent folder with an
                    // empty name, is swallowed and the loop goes on with the next row.
                    try {
                        String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);
                        // skip files inside hidden folders
                        if ((file.getParentFile().getName().charAt(0) == '.')) {
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // next row is still read.
                            continue;
                        }

                        // The match is case-sensitive on the suffix: "/x/a.zip" is kept, while
                        // "/x/a.ZIP" and "/x/a.7z" are not.
                        if (path.endsWith(".zip") || path.endsWith(".rar")) {
                            // lastIndexOf keeps the dot, so "/sdcard/b.rar" gives ".rar".
                            extension = path.substring(path.lastIndexOf("."));

                            // The id, title, path and date added are copied from their MediaStore
                            // columns.
                            files.add(new FileItem(data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                    data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)),
                                    path,
                                    data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)),
                                    extension,
                                    false));
                        }
                    } catch (Exception e) {

                    }
                } while (data.moveToNext());
            } catch (Exception e) {

            }
        }
        if (files.size() == 0) {
            MainMenu.emptyText.setVisibility(View.VISIBLE);
        } else {
            MainMenu.emptyText.setVisibility(View.GONE);
            // Every non-empty load builds a fresh adapter over files and sets it on the grid,
            // replacing the previous one.
            adapter = new DocumentAdapter(this, files);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model tab, int index)
    {

    }

    @Override
    public void onStartTabSelected(NavigationTabBar.Model tab, int index)
    {
        // Indices 0 to 4 map to share, move, copy, delete and info; each block tests its own
        // index, so only one runs per tap.
        if (index == 0)  //ShareAll
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            // The wildcard type lets any app that accepts several streams receive them.
            intent.setType("*/*");

            List<Integer> selectedPositions = adapter.getSelectedPositions();

            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (int i = 0; i < selectedPositions.size(); i++) {

                // Each selected position indexes into files, and the URIs come from the same
                // provider authority used when opening a file.
                uris.add(FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider",
                        new File(files.get(selectedPositions.get(i)).getPath())));

            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
            adapter.clearSelection();
        }

        if (index == 1) //Move
        {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // Earlier clipboard contents are discarded before the selected paths are added.
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < selectedPositions.size(); i++) {
                // No file is moved here. This branch only replaces MainActivity.clipboardPaths
                // with the selected paths, and sets the mode value 1.
                MainActivity.clipboardPaths.add(files.get(selectedPositions.get(i)).getPath());

            }

            MainActivity.clipboardMode = 1;
            adapter.clearSelection();
            Toast.makeText(getContext(), "Archive Move", Toast.LENGTH_SHORT).show();
        }


        // Same as the move branch except for the mode value 2, which is the only thing that tells
        // a copy from a move in the shared clipboard state.
        if (index == 2) //Copy
        {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < selectedPositions.size(); i++) {
                MainActivity.clipboardPaths.add(files.get(selectedPositions.get(i)).getPath());

            }

            MainActivity.clipboardMode = 2;
            adapter.clearSelection();
            Toast.makeText(getContext(), "Archive Copy", Toast.LENGTH_SHORT).show();
        }

        if (index == 3) //Delete
        {
            // The dialog only asks; nothing is deleted until its listener's onDelete runs, and
            // cancelling just deselects the tab, leaving the selection in place.
            ProgressDeleteDialog dialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener()
            {

                @Override
                public void onCancel(View view, Dialog dialog, TextView status)
                {
                    tabBar.deselect();

                }

                @Override
                public void onDelete(View view, Dialog dialog, TextView status, MaterialProgressBar progressBar)
                {
                    // Positions are read when the user confirms and turned into paths before the
                    // task starts, so doInBackground works only on that path list and never reads
                    // files or the adapter.
                    List<Integer> selectedPositions = adapter.getSelectedPositions();

                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        paths.add(files.get(selectedPositions.get(i)).getPath());
                    }
                    DeleteTask taskDelete = new DeleteTask(getActivity(),
                            paths,
                            dialog,
                            status,
                            progressBar);
                    taskDelete.execute();
                }
            });
            // A back press or an outside tap does not close it; DeleteTask dismisses it when it
            // finishes.
            dialog.setCancelable(false);
            dialog.show((getFragmentManager()), "");

        }

        if (index == 4) {
            FileInfoDialog fileInfoDialog;
            FolderInfoDialog folderInfoDialog;

            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // One selected entry gets FileInfoDialog with its single path; zero or several get
            // FolderInfoDialog with the whole list. Both receive the id 4, the same value as the
            // loader id.
            if (selectedPositions.size() == 1) {
                fileInfoDialog = new FileInfoDialog();
                Bundle arg = new Bundle();
                arg.putInt("id", 4);
                arg.putString("path", files.get(selectedPositions.get(0)).getPath());
                fileInfoDialog.setArguments(arg);
                try {
                    fileInfoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {

                }
            } else {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    paths.add(files.get(selectedPositions.get(i)).getPath());
                }
                folderInfoDialog = new FolderInfoDialog();
                Bundle arg = new Bundle();
                arg.putStringArrayList("pathlist", paths);
                arg.putInt("id", 4);
                folderInfoDialog.setArguments(arg);
                try {
                    folderInfoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {

                }
            }
            // Deselected so the same tool can be tapped again while the selection stays.
            tabBar.deselect();
        }

    }


    /**
     * Deletes the given paths off the main thread while the dialog shows a progress bar in place
     * of its status text. As an inner class it calls the fragment's getContext, getActivity,
     * adapter and tabBar directly, and the lint warning about the reference it holds is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask<String, String, String> {
        Activity activity;
        ArrayList<String> paths;
        Dialog dialog;
        TextView statusText = null;
        /**
         * Set to true as soon as any one path is deleted, so the final message reports success
         * even when others failed; with 3 paths and only 1 removed, the toast still says success.
         */
        Boolean deleted = false;
        MaterialProgressBar progressBar;


        DeleteTask(Activity activity, ArrayList<String> paths, Dialog dialog, TextView status, MaterialProgressBar progressBar) {
            this.activity = activity;
            this.paths = paths;
            this.dialog = dialog;
            this.statusText = status;
            this.progressBar = progressBar;

        }

        @Override
        protected void onPreExecute() {
            try {
                // FLAG_NOT_TOUCHABLE on the dialog window, its container when present, and the
                // activity window stops taps while files are removed; errors here are ignored, and
                // onPostExecute clears the flags again.
                if (dialog.getWindow().getContainer() != null) dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } catch (Exception e) {

            }
            dialog.setCancelable(false);
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Paths are handled in order and independently; a failed delete only leaves deleted as
            // it was.
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // internal storage is deleted directly, anything else through the SD card helper
                if (file.getAbsolutePath().contains("/storage/emulated/0")) {
                    if (file.delete()) {
                        deleted = true;
                        // After a delete the path is scanned, and when the scanner returns a
                        // MediaStore URI for it that row is deleted and observers are notified, so
                        // queries on the files table such as the loader here can refresh.
                        MediaScannerConnection.scanFile(getContext(),
                                new String[]{paths.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            getActivity().getContentResolver()
                                                    .delete(uri, null, null);
                                            getContext()
                                                    .getContentResolver()
                                                    .notifyChange(uri, null);
                                        }
                                    }
                                });
                    }
                } else {
                    // Outside internal storage the removal goes through SdCardFiles.deleteFile
                    // with the activity, and its boolean result is handled the same way.
                    if (SdCardFiles.deleteFile(activity, file)) {
                        deleted = true;
                        MediaScannerConnection.scanFile(getContext(),
                                new String[]{paths.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            getActivity().getContentResolver()
                                                    .delete(uri, null, null);
                                            getContext()
                                                    .getContentResolver()
                                                    .notifyChange(uri, null);
                                        }
                                    }
                                });
                    }
                }


            }

            // The result is not used; onPostExecute reads only deleted.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            // The normal bars are restored whether or not anything was deleted.
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            // When the activity is finishing, the dismiss, toast, clipboard reset and selection
            // reset are all skipped.
            if (!activity.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                // The clipboard mode returns to 0 after a delete, while clipboardPaths itself is
                // left as it is.
                MainActivity.clipboardMode = 0;
                Toast.makeText(activity, deleted ? "Delete Sucessfully" : "Can't Delete", Toast.LENGTH_SHORT).show();
                tabBar.deselect();
                adapter.clearSelection();
            }
        }
    }
}
