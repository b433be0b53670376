/*
 * Lists every audio file from the media store in a three-column grid and runs share, move, copy,
 * delete and info actions on the items the user selects. A cursor loader on the external audio
 * table fills the item list, and each load builds a new adapter from that list; adapter positions,
 * including the selected positions, index straight into the same list. Selection events from the
 * adapter swap the activity's vertical tab bar for the horizontal tool bar and back, and a tap on
 * a tool reads the current selection. Deletion runs in an inner background task that locks
 * touches, deletes each file and then removes its media store row.
 */
package com.example.project.filemanager.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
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
import com.example.project.filemanager.adapter.AudioAdapter;
import com.example.project.filemanager.dialogs.AudioPlayerDialog;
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

public class AudioListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        AudioAdapter.AudioSelectionListener,
        NavigationTabBar.OnTabBarSelectedIndexListener {
    DragSelectRecyclerView recyclerView;
    AudioAdapter adapter;
    NavigationTabBar tabBar;
    /**
     * Rebuilt on every load and read by position in every action, so it must stay in the same
     * order as the adapter it was passed to.
     */
    ArrayList<FileItem> items = new ArrayList<FileItem>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is registered on the activity's loader manager rather than the fragment's, so
        // it would outlive this fragment and keep calling back into it unless it is destroyed
        // here.
        getActivity().getSupportLoaderManager().destroyLoader(1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 1 is created; it queries all columns of all rows with no filter or sort order,
        // so the list comes in the provider's default order.
        if (id == 1) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView = v.findViewById(R.id.list);
        // Registers this fragment as the click and tab listener on static views owned by the menu
        // activity; each call replaces the previous listener, so the fragment that last created
        // its view receives those events.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        tabBar = MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        tabBar.setOnTabBarSelectedIndexListener(this);
        return v;
    }

    @Override
    public void onItemClick(int position) {
        // Once any item is selected, taps extend or shrink the selection instead of playing, so a
        // single tap cannot start playback in the middle of a multi-select.
        if (adapter.getSelectedPositions().size() > 0) {
            adapter.toggleSelection(position);
        } else {
            AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog();
            Bundle bundle = new Bundle();
            bundle.putString("path", items.get(position).getPath());
            bundle.putString("name", items.get(position).getName());
            audioPlayerDialog.setArguments(bundle);
            audioPlayerDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clears first so a reload, for example after a delete changes the audio table, replaces
        // the list rather than appending to it.
        items.clear();
        if (data != null) {
            try {
                if (data.moveToFirst()) {
                    do {
                        // Each row is guarded on its own, so a row whose column is missing or
                        // unreadable is skipped and the rest still load; the outer guard stops the
                        // whole pass on a cursor failure.
                        try {
                            items.add(new FileItem(data.getLong(data.getColumnIndex("_id")), data.getString(data.getColumnIndex("_display_name")), data.getString(data.getColumnIndex("_data")), data.getString(data.getColumnIndex("date_added")), data.getString(data.getColumnIndex("_size")), false));
                        } catch (Exception e) {
                        }
                    } while (data.moveToNext());
                }
            } catch (Exception e) {
            }
        }
        // With no rows the old adapter, if any, is only notified and left in place, and the
        // empty-state text is shown.
        if (items.size() == 0) {
            MainMenu.emptyText.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        MainMenu.emptyText.setVisibility(View.GONE);
        // A fresh adapter is made for every non-empty load rather than swapping data into the
        // existing one.
        adapter = new AudioAdapter(getActivity(), this, items);
        recyclerView.setAdapter(adapter);
    }

    // Tabs: 0 share, 1 move, 2 copy, 3 delete, 4 info
    @Override
    public void onStartTabSelected(NavigationTabBar.Model model, int index) {
        int i;
        if (index == 0) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            share.setType("audio/*");
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (i = 0; i < selectedPositions.size(); i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    files.add(FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", new File(items.get(selectedPositions.get(i)).getPath())));
                } else {
                    files.add(Uri.fromFile(new File(items.get(selectedPositions.get(i)).getPath())));
                }
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(share);
            // Selection is cleared right after the chooser is launched, which sends the bars back
            // to their idle state.
            adapter.clearSelection();
        } else if (index == 1) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (i = 0; i < selectedPositions.size(); i++) {
                // The clipboard is replaced by the selection. clipboardMode 1 marks
                // a move.
                MainActivity.clipboardPaths.add(items.get(selectedPositions.get(i)).getPath());
            }
            MainActivity.clipboardMode = 1;
            adapter.clearSelection();
            Toast.makeText(getContext(), "Audios Move", Toast.LENGTH_SHORT).show();
        } else if (index == 2) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            MainActivity.clipboardPaths.clear();
            for (i = 0; i < selectedPositions.size(); i++) {
                MainActivity.clipboardPaths.add(items.get(selectedPositions.get(i)).getPath());
            }
            // clipboardMode 2 marks a copy of the same clipboard paths.
            MainActivity.clipboardMode = 2;
            adapter.clearSelection();
            Toast.makeText(getContext(), "Audios Copy", Toast.LENGTH_SHORT).show();
        } else if (index == 3) {
            ProgressDeleteDialog progressDeleteDialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                @Override
                public void onDelete(View v, Dialog dialog, TextView statusText, MaterialProgressBar progressBar) {
                    // Paths are read when the user confirms in the dialog, not when the tab is
                    // tapped.
                    List<Integer> selectedPositions = adapter.getSelectedPositions();
                    ArrayList<String> deleteFiles = new ArrayList<String>();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        deleteFiles.add(items.get(selectedPositions.get(i)).getPath());
                    }
                    // The dialog itself is handed to the task so it can stay on screen with its
                    // progress bar until deletion ends.
                    new DeleteFilesTask(getActivity(), deleteFiles, dialog, statusText, progressBar).execute(new String[0]);
                }

                @Override
                public void onCancel(View v, Dialog dialog, TextView statusText) {
                    // Cancelling only releases the highlighted tab; the selection is kept.
                    tabBar.deselect();
                }
            });
            // Not cancelable, so the dialog can only be closed through its own buttons or by the
            // finished task.
            progressDeleteDialog.setCancelable(false);
            progressDeleteDialog.show(getFragmentManager(), "");
        } else if (index == 4) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // Exactly one item opens the single-file info dialog; any other count, including zero,
            // goes to the multi-path dialog with the whole path list.
            if (selectedPositions.size() == 1) {
                FileInfoDialog fileInfoDialog = new FileInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                bundle.putString("path", items.get(selectedPositions.get(0)).getPath());
                fileInfoDialog.setArguments(bundle);
                try {
                    fileInfoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {
                }
            } else {
                ArrayList<String> paths = new ArrayList<String>();
                for (i = 0; i < selectedPositions.size(); i++) {
                    paths.add(items.get(selectedPositions.get(i)).getPath());
                }
                FolderInfoDialog folderInfoDialog = new FolderInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pathlist", paths);
                bundle.putInt("id", 1);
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
        // A long press starts drag selection from that cell, which then reports changes back
        // through onSelectionChanged.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model model, int i) {

    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            // For any non-zero count the horizontal tool bar and toolbar replace the vertical tab
            // bar; deselecting as it becomes visible keeps no tool highlighted from an earlier
            // use.
            if (MainMenu.verticalTabBar.getVisibility() == View.VISIBLE) {
                MainMenu.verticalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.horizontalTabBar.getVisibility() == View.GONE) {
                MainMenu.horizontalTabBar.deselect();
                MainMenu.horizontalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.GONE) {
                MainMenu.toolbarLayout.setVisibility(View.VISIBLE);
            }
        }
        // Dropping to zero restores the vertical bar, hides the tools and redraws every cell.
        if (count == 0) {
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
        MainMenu.selectedCountText.setText("Selected  " + count);
        // Reaching exactly one selected item, whether by the first pick or by removing down to
        // one, also redraws every cell.
        if (count == 1) {
            adapter.notifyDataSetChanged();
        }

        // Picks the select-all icon when everything is selected, for example 12 of 12 items; with
        // no items and no selection 0 equals 0, so that icon also shows.
        if (count == items.size()) {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);
        } else {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 1 if one is alive, so after a configuration
        // change the cached cursor is delivered again rather than queried anew.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;
            case R.id.multi_selection:
                // Both buttons are shared menu views; their ids decide whether the adapter clears
                // or selects everything.
                adapter.selectAll();
                break;
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public class DeleteFilesTask extends AsyncTask {
        Activity activity;
        Dialog dialog;
        MaterialProgressBar progressBar;
        ArrayList<String> paths;
        TextView statusText = null;
        // Set when at least one file is removed, so with 3 paths and 1 success the final message
        // still reports success.
        Boolean deleted = false;

        DeleteFilesTask(Activity activity, ArrayList<String> paths, Dialog dialog, TextView statusText, MaterialProgressBar progressBar) {
            this.activity = activity;
            this.paths = paths;
            this.dialog = dialog;
            this.statusText = statusText;
            this.progressBar = progressBar;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the worker thread; deleteFiles works from the paths field and does not use
            // the passed array.
            return deleteFiles((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after deleteFiles returns, which always returns null, so
            // result carries no information.
            finishDelete((String) result);
        }

        @Override
        protected void onPreExecute() {

            // Touches are blocked on the dialog, its container and the activity window while files
            // are deleted; any failure here, such as a missing window, is ignored and the task
            // goes on.
            try {
                if (dialog.getWindow().getContainer() != null) dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
            dialog.setCancelable(false);
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String deleteFiles(String... params) {
            File file;
            for (int i = 0; i < paths.size(); i++) {
                file = new File(paths.get(i));
                // Paths under the primary emulated storage are deleted directly with File.delete;
                // anything else is passed to the SdCardFiles helper together with the activity.
                if (file.getAbsolutePath().contains("/storage/emulated/0")) {
                    if (file.delete()) {
                        deleted = true;
                        // After a successful delete the path is scanned; when the scanner returns
                        // a media URI, that row is deleted and a change is sent, which lets the
                        // cursor loader observing the audio table reload the list.
                        MediaScannerConnection.scanFile(getContext(), new String[]{paths.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    AudioListFragment.this.getActivity().getContentResolver().delete(uri, null, null);
                                    AudioListFragment.this.getContext().getContentResolver().notifyChange(uri, null);
                                }
                            }
                        });
                    }
                } else if (SdCardFiles.deleteFile(activity, file)) {
                    deleted = true;
                    MediaScannerConnection.scanFile(getContext(), new String[]{paths.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                AudioListFragment.this.getActivity().getContentResolver().delete(uri, null, null);
                                AudioListFragment.this.getContext().getContentResolver().notifyChange(uri, null);
                            }
                        }
                    });
                }
            }
            // A failed delete of a single file is silent; only the shared deleted flag records
            // whether any file succeeded.
            return null;
        }

        protected void finishDelete(String result) {
            super.onPostExecute(result);
            try {
                // Clears the touch-blocking flags set in onPreExecute, so the screen accepts input
                // again even if the activity is finishing.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
            // Puts the bars back into the same no-selection state that onSelectionChanged sets for
            // a count of zero.
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE) {
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            }
            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE) {
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE) {
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            }
            // Dialog, toast and selection are only touched while the activity is still alive.
            if (!activity.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                // Resets the clipboard mode, so a pending move or copy from before the delete no
                // longer applies.
                MainActivity.clipboardMode = 0;
                Toast.makeText(activity, deleted ? "Delete Sucessfully" : "Can't Delete", Toast.LENGTH_SHORT).show();
                tabBar.deselect();
                adapter.clearSelection();
            }
        }
    }
}
