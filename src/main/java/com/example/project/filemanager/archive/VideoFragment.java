/*
 * Lists the device's videos from the media store in a three-column drag-select grid and acts on
 * the current selection through toolbar views held as static fields on MainMenu. A loader with id
 * 2 queries the external video content URI, and onLoadFinished hands the cursor to loadVideos,
 * which rebuilds the list and installs a new adapter. Taps open a video in a viewer app, long
 * presses start drag selection, and selection changes swap the vertical tab bar for the horizontal
 * one and back. Horizontal tab indexes 0 to 4 share, mark for move, mark for copy, delete through
 * DeleteTask, or show info. The loader starts in onActivityCreated, after onCreateView has set up
 * the grid, and is destroyed in onDestroy.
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
import com.example.project.filemanager.adapter.VideoAdapter;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.dialog.FolderInfoDialog;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.model.FileItem;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Registers as click listener for the shared selection icons, selection listener for the adapter,
 * tab listener for the horizontal bar, and loader callback for the video query.
 */
public class VideoFragment extends Fragment  implements
        View.OnClickListener,
        VideoAdapter.SelectionListener,
        NavigationTabBar.OnTabBarSelectedIndexListener,
        LoaderManager.LoaderCallbacks {

    /**
     * Stays null until the first non-empty load. onItemClick, onSelectionChanged, onClick and
     * onStartTabSelected all dereference it, so they depend on at least one video having been
     * loaded.
     */
    VideoAdapter adapter;
    /**
     * Selected positions from the adapter are used as indexes into this list, so it must keep the
     * same order as the grid. loadVideos clears and refills this same list object.
     */
    ArrayList<FileItem> videos =new ArrayList<>();
    DragSelectRecyclerView recyclerView;
    /**
     * Found inside MainMenu.horizontalTabBar. Deselecting it after an action lets the same tool be
     * tapped again.
     */
    NavigationTabBar tabBar;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 2 must match the id passed to initLoader and the id checked in onCreateLoader.
        getActivity().getLoaderManager().destroyLoader(2);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView = view.findViewById(R.id.list);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Both shared icons send clicks to onClick, which tells them apart by view id.
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);
        tabBar=MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        tabBar.setOnTabBarSelectedIndexListener(this);
        return view;
    }


    /**
     * Copies each cursor row into a FileItem, reading the date added and size as strings. A row
     * that fails to read is skipped by the inner catch. The do-while reads before it checks, so on
     * an empty cursor the first read fails inside the inner catch, moveToNext returns false, and
     * the list stays empty.
     */
    public void loadVideos(Loader<Cursor> loader, Cursor data) {
        videos.clear();
        if (data != null) {
            try {

                data.moveToFirst();
                do {
                    try {
                        long id = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        String title = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                        String path = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        String dateCreated = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                        String size = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        videos.add(new FileItem(id, title, path, dateCreated, size, false));

                    } catch (Exception e) {

                    }
                } while (data.moveToNext());
            } catch (Exception e) {

            }
        }
        // With no videos, the shared empty text is shown. An existing adapter is only notified,
        // not replaced. The method returns before a new adapter is set.
        if (videos.size() == 0) {
            MainMenu.emptyText.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        else
        {
            MainMenu.emptyText.setVisibility(View.GONE);
        }
        // Each non-empty load builds a fresh adapter over the rebuilt list and sets it on the
        // grid.
        adapter = new VideoAdapter(getActivity(), this, videos);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(int index) {

        // While a selection is active, a click toggles the item instead of opening it
        if (adapter.getSelectedPositions().size() > 0){
            adapter.toggleSelection(index);
            return;
        }


        // From Android N, sending a file URI in an intent throws, so a FileProvider content URI
        // with the authority packageName + ".provider" is used and read permission is granted.
        // Older versions pass a plain file URI.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
            try {
                Intent myIntent = new Intent();
                myIntent.setDataAndType(FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider",
                        new File(videos.get(index).getPath())), "video/*");
                myIntent.setAction(Intent.ACTION_VIEW);
                myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no app can play the video, or the path is outside the provider's roots, the
                // exception is only printed.
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {

                Intent myIntent = new Intent("android.intent.action.VIEW");
                myIntent.setDataAndType(Uri.fromFile(new File(videos.get(index).getPath())), "video/*");
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Holding an item turns on drag selection, starting at that index.
     */
    @Override
    public void onItemLongClick(int index) {
        // Start drag selection from the pressed item
        recyclerView.setDragSelectActive(true, index);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSelectionChanged(int count) {

        if(count>0) {

            if (MainMenu.verticalTabBar.getVisibility() == View.VISIBLE) {
                MainMenu.verticalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.horizontalTabBar.getVisibility() ==View.GONE) {
               // Clears any highlighted tool before the bar appears, so no earlier action looks
               // active.
               MainMenu.horizontalTabBar.deselect();
                MainMenu.horizontalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.GONE) {
                MainMenu.toolbarLayout.setVisibility(View.VISIBLE);
            }
        }
        if(count==0){
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE) {
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE) {
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE) {
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        // The count is refreshed on every change, including zero.
        MainMenu.selectedCountText.setText("Selected  " + count);
        if(count==1){
            adapter.notifyDataSetChanged();
        }
        if (count == videos.size()) {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);
        } else {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
        }
    }
    // Deletes the given files in the background and removes them from the media store
    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask {
        Activity activity;
        ArrayList<String> paths;
        /**
         * Becomes true when at least one file is deleted, and picks which toast onDeleteFinished
         * shows.
         */
        Boolean deleted = false;
        Dialog dialog;
        TextView statusText = null;
        MaterialProgressBar progressBar;

        DeleteTask(Activity activity, ArrayList<String> paths, Dialog dialog, TextView statusText, MaterialProgressBar progressBar) {
            this.activity = activity;
            this.paths = paths;
            this.dialog = dialog;
            this.statusText = statusText;
            this.progressBar = progressBar;
        }

        /**
         * Ignores its arguments and works from paths. A path containing "/storage/emulated/0"
         * anywhere is deleted with File.delete; any other path goes to SdCardFiles.deleteFile with
         * the activity. After each successful delete the path is scanned, so its media store row
         * can be removed.
         */
        protected String deleteFiles(String... params) {
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // This is a substring test, not a prefix test, so any path that contains this
                // segment takes the File.delete branch.
                if (file.getAbsolutePath().contains("/storage/emulated/0")) {
                    boolean deleteSuccessful = file.delete();

                    if (deleteSuccessful) {
                        deleted = true;
                        String[] scanPaths = new String[1];
                        scanPaths[0] = paths.get(i);

                        // The scan callback runs once the scan finishes, which can be after
                        // deleteFiles has returned. A non-null URI means the media store still has
                        // a row for the deleted path, so that row is deleted and observers of the
                        // URI are notified.
                        MediaScannerConnection.scanFile(getContext(), scanPaths, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            getActivity().getContentResolver().delete(uri, null, null);
                                            getContext().getContentResolver().notifyChange(uri, null);
                                        }
                                    }
                                });
                    }

                } else {
                    // Same handling as the branch above, except that the delete goes through
                    // SdCardFiles.deleteFile.
                    boolean deleteSuccessful = SdCardFiles.deleteFile(activity, file);
                    if (deleteSuccessful) {
                        deleted = true;
                        String[] scanPaths = new String[1];
                        scanPaths[0] = paths.get(i);

                        MediaScannerConnection.scanFile(getContext(), scanPaths, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            getActivity().getContentResolver().delete(uri, null, null);
                                            getContext().getContentResolver().notifyChange(uri, null);
                                        }
                                    }
                                });
                    }
                }


            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                if (dialog.getWindow().getContainer() != null) dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            dialog.setCancelable(false);
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Called from onPostExecute on the UI thread. It restores touch input and puts the bars
         * back the way a zero count leaves them. The dialog, toast, clipboard reset and selection
         * clearing happen only while the activity is not finishing.
         */
        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {

            }
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE) {
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.horizontalTabBar.getVisibility() ==View.VISIBLE) {
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE) {
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            }
            if (!activity.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }

                // Clears any pending move or copy mode set by tab indexes 1 and 2.
                MainActivity.clipboardMode = 0;
                if (deleted) {
                    Toast.makeText(activity, "Delete Sucessfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Can't Delete", Toast.LENGTH_SHORT).show();
                }
                tabBar.deselect();
                adapter.clearSelections();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteFinished((String) result);
        }
    }



            @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Started here, not in onCreateView, so the grid view exists by the time loadVideos
            // sets the adapter. A failure to start the loader is ignored.
            getActivity().getLoaderManager().initLoader(2, null, this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // The remove icon clears the selection and the selection icon selects every item.
        switch (v.getId()) {
            case R.id.multi_selected_remove:
                adapter.clearSelections();
                break;
            case R.id.multi_selection:

                adapter.selectAll();
                break;
        }
    }

    @Override
    public void onStartTabSelected(NavigationTabBar.Model model, int index) {
        // Index 0 shares all selected videos at once with ACTION_SEND_MULTIPLE, building each URI
        // under the same Android N rule as onItemClick.
        if(index==0){

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT, "Here are some files.");
            shareIntent.setType("video/*");
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i <selectedPositions.size();i++)
            {

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(getContext(),
                            getActivity().getPackageName() + ".provider",
                            new File(videos.get(selectedPositions.get(i)).getPath())));
                }
                else
                {
                    uris.add(Uri.fromFile(new File(videos.get(selectedPositions.get(i)).getPath())));
                }

            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(shareIntent);
            // The selection is cleared as soon as the share chooser is launched.
            adapter.clearSelections();
        }
        else if(index==1){
            // Index 1 stores the selected paths with clipboard mode 1; index 2 does the same with
            // mode 2. Any earlier clipboard contents are replaced.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < selectedPositions.size(); i++) {
                // The clipboard holds only the current selection.
                MainActivity.clipboardPaths.add(videos.get(selectedPositions.get(i)).getPath());
            }
            MainActivity.clipboardMode = 1;
            adapter.clearSelections();
            Toast.makeText(getContext(), "Videos Move", Toast.LENGTH_SHORT).show();

        }
        else if(index==2){
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < selectedPositions.size(); i++) {
                MainActivity.clipboardPaths.add(videos.get(selectedPositions.get(i)).getPath());
            }
            MainActivity.clipboardMode = 2;
            adapter.clearSelections();
            Toast.makeText(getContext(), "Videos Copy", Toast.LENGTH_SHORT).show();

        }
        else if(index==3){
            // Index 3 asks for confirmation first. Paths are collected when the user confirms, not
            // when the tab is tapped, and the task reuses the dialog's own views for progress.
            // Cancelling only deselects the tab and keeps the selection.
            ProgressDeleteDialog dialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {

                @Override
                public void onCancel(View view, Dialog dialog, TextView textView) {
                    tabBar.deselect();
                }

                @Override
                public void onDelete(View view, Dialog dialog, TextView statusText, MaterialProgressBar progressBar) {
                    List<Integer> selectedPositions = adapter.getSelectedPositions();
                    ArrayList<String> pathlist = new ArrayList<>();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        pathlist.add(videos.get(selectedPositions.get(i)).getPath());
                    }
                    DeleteTask deleteTask = new DeleteTask(getActivity(), pathlist, dialog, statusText, progressBar);
                    // Passing an empty String array keeps the String[] cast in doInBackground
                    // valid.
                    deleteTask.execute(new String[0]);
                }
            });
            // The confirmation dialog cannot be dismissed by back or outside taps; only its own
            // buttons close it.
            dialog.setCancelable(false);

            dialog.show(getFragmentManager(), "");
        }
        else if(index==4){
            // Exactly one selection opens the file info dialog with a single path. Any other
            // count, including zero, opens the folder info dialog with a path list, for example
            // two selections give a list of two. Both dialogs get an id of 2.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            if (selectedPositions.size() == 1) {
                FileInfoDialog fragment = new FileInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 2);
                bundle.putString("path", videos.get(selectedPositions.get(0)).getPath());
                fragment.setArguments(bundle);
                try {
                    fragment.show(getFragmentManager(),
                            "info Dialog");
                } catch (Exception e) {
                }
            } else {
                ArrayList<String> pathlist = new ArrayList<>();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    pathlist.add(videos.get(selectedPositions.get(i)).getPath());
                }
                FolderInfoDialog fragment = new FolderInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pathlist", pathlist);
                bundle.putInt("id", 2);
                fragment.setArguments(bundle);
                try {
                    fragment.show(getFragmentManager(),
                            "info Dialog");
                } catch (Exception e) {
                }

            }
            // Deselected so the same tool can be tapped again while the selection stays.
            tabBar.deselect();
        }

    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model model, int index) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 2) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw, so the cursor arrives as Object and is cast here.
        loadVideos(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


}
