/*
 * Shows the images the media store reports in a three-column grid and lets the user select several
 * to share, queue for move or copy, delete, or inspect. A CursorLoader over external images hands
 * its cursor to loadImages, which refills the images list and builds a new adapter over it; the
 * positions the adapter reports are used as indexes into that same list. Selection count changes
 * switch the static bars and toolbar held by MainMenu, and taps on the horizontal tab bar arrive
 * in onStartTabSelected. Deletion runs in DeleteFilesTask, which blocks touch input while it works
 * and afterwards restores the bars and clears the selection.
 */
package com.example.project.filemanager.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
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
import com.example.project.filemanager.Activity.ImageViwer;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.adapter.ImageAdapter;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.dialog.FolderInfoDialog;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.model.FileItem;
import com.example.project.filemanager.storage.SdCardFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.infinite.android.filemanagerapp.R;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Acts as its own loader callback, click listener, adapter selection listener and tab bar
 * listener, so all user input for the grid is routed back into this one object.
 */
public class ImageListFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, ImageAdapter.ImageSelectionListener, NavigationTabBar.OnTabBarSelectedIndexListener {

    /**
     * Filled by loadImages in cursor order; every selection position from the adapter is looked up
     * here to get a file path.
     */
    public ArrayList<FileItem> images = new ArrayList<>();
    DragSelectRecyclerView recyclerView;
    ImageAdapter adapter;
    NavigationTabBar tabBar;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader was started on the activity's LoaderManager rather than the fragment's, so it
        // has to be destroyed explicitly here or it would keep delivering cursors after the
        // fragment is gone.
        this.getActivity().getLoaderManager().destroyLoader(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // These icons and the tab bar are static views owned by MainMenu, so setting the listener
        // replaces any earlier one and clicks go to the fragment whose onCreateView ran most
        // recently.
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);
        tabBar = MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        tabBar.setOnTabBarSelectedIndexListener(this);
        return view;
    }

    @Override
    public void onItemClicked(int currentPosition) {
        // While any item is selected a tap only toggles that item, so selecting from the adapter's
        // point of view takes priority over opening the viewer.
        if (adapter.getSelectedPositions().size() > 0) {
            adapter.toggleSelection(currentPosition);
        } else {

            Intent intent = new Intent(getContext(), ImageViwer.class);

            Bundle bundle = new Bundle();

            // The viewer receives both the tapped index and the whole list, e.g. tapping the fifth
            // tile with nothing selected sends position 4 plus every image so the viewer can page
            // through them.
            intent.putExtra("position", currentPosition);

            Gson gson = new Gson();
            Type type = new TypeToken<List<FileItem>>() {
            }.getType();

            // The list is serialized to JSON with an explicit List<FileItem> type so the receiving
            // side can read it back with the same TypeToken.
            String data = gson.toJson(images, type);
            bundle.putString("JSonParrsing", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void loadImages(android.content.Loader<Cursor> loader, Cursor cursor) {
        images.clear();
        if (cursor != null) {
            try {
                // On an empty cursor the first read fails and the inner catch skips it, then
                // moveToNext returns false, so the list simply stays empty.
                cursor.moveToFirst();
                do {
                    try {

                        // Each row becomes one FileItem built from id, title, file path, date
                        // added and bucket name, with the last flag starting as false; a row whose
                        // columns cannot be read is dropped by the inner catch without stopping
                        // the loop.
                        images.add(new FileItem(
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                                false)
                        );
                    } catch (Exception e) {

                    }

                } while (cursor.moveToNext());
            } catch (Exception e) {

            }

        }

        // With no images the placeholder text is shown and only an existing adapter is refreshed,
        // whereas any non-empty result replaces the adapter entirely and resets the grid.
        if (images.size() == 0) {
            MainMenu.emptyText.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            MainMenu.emptyText.setVisibility(View.GONE);
            adapter = new ImageAdapter(this, images);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public void onStartTabSelected(NavigationTabBar.Model model, int index) {

        // Tab indexes map to tools: 0 share, 1 move, 2 copy, 3 delete, 4 info.
        switch (index) {
            case 0:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                share.setType("image/*");

                List<Integer> imageSelectionPositions = adapter.getSelectedPositions();
                ArrayList<Uri> files = new ArrayList<>();

                for (int i = 0; i < imageSelectionPositions.size(); i++) {
                    Uri imageUri = null;
                    // From API 24 on, plain file URIs cannot be handed to other apps, so a
                    // FileProvider URI is built with the authority package name plus ".provider";
                    // older releases use the file URI directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider",
                                new File(images.get(imageSelectionPositions.get(i)).getPath()));
                    } else {
                        imageUri = Uri.fromFile(new File(images.get(imageSelectionPositions.get(i)).getPath()));
                    }
                    files.add(imageUri);
                }
                // All selected images go out in one ACTION_SEND_MULTIPLE intent, and the selection
                // is cleared right after starting it.
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(share);
                adapter.clearSelection();
                break;

            // Moves and copies only queue the selected paths in MainActivity.clipboardPaths. State
            // 1 marks a pending move, 2 a pending copy, and showResult resets it to 0.
            case 1:
                List<Integer> selectionPositions = adapter.getSelectedPositions();
                MainActivity.clipboardPaths.clear();
                for (int i = 0; i < selectionPositions.size(); i++) {
                    MainActivity.clipboardPaths.add(images.get(selectionPositions.get(i)).getPath());
                }
                MainActivity.clipboardMode = 1;
                adapter.clearSelection();
                Toast.makeText(getContext(), "Images Move", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                selectionPositions = adapter.getSelectedPositions();
                MainActivity.clipboardPaths.clear();
                for (int i = 0; i < selectionPositions.size(); i++) {
                    MainActivity.clipboardPaths.add(images.get(selectionPositions.get(i)).getPath());
                }
                MainActivity.clipboardMode = 2;
                adapter.clearSelection();
                Toast.makeText(getContext(), "Images Copy", Toast.LENGTH_SHORT).show();
                break;

            case 3:

                ProgressDeleteDialog dialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                    @Override
                    public void onDelete(View view, Dialog dialog, TextView statusText, MaterialProgressBar progressBar) {

                        // Positions are read when the user confirms in the dialog, not when the
                        // tab was tapped, and are mapped to paths before the task starts so the
                        // background work never touches the adapter.
                        List<Integer> imageSelectionPositions = adapter.getSelectedPositions();

                        ArrayList<String> pathSelectionList = new ArrayList<>();
                        for (int i = 0; i < imageSelectionPositions.size(); i++) {
                            pathSelectionList.add(images.get(imageSelectionPositions.get(i)).getPath());
                        }
                        ImageListFragment.DeleteFilesTask task = new ImageListFragment.DeleteFilesTask(getActivity(), pathSelectionList, imageSelectionPositions, dialog, statusText, progressBar);
                        // The task receives its paths through the constructor, so the empty
                        // argument array passed to execute carries nothing.
                        task.execute(new String[0]);
                    }

                    @Override
                    public void onCancel(View view, Dialog dialog, TextView statusText) {
                        // Cancelling leaves the selection as it was and only releases the delete
                        // tab so it can be tapped again.
                        tabBar.deselect();

                    }
                });

                // The dialog cannot be dismissed by back or outside taps; it closes only through
                // onCancel or through the task's showResult.
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "");

                break;

            case 4:

                selectionPositions = adapter.getSelectedPositions();

                // Exactly one selection opens the single-file info dialog with that path; any
                // other count, including zero, passes the whole path list to the folder info
                // dialog.
                if (selectionPositions.size() == 1) {
                    FileInfoDialog fileInfoDialog = new FileInfoDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 0);
                    bundle.putString("path", images.get((selectionPositions.get(0))).getPath());
                    fileInfoDialog.setArguments(bundle);
                    try {
                        fileInfoDialog.show(getFragmentManager(), "info Dialog");
                    } catch (Exception e) {

                    }

                } else {
                    ArrayList<String> pathList = new ArrayList<>();
                    for (int i = 0; i < selectionPositions.size(); i++) {
                        pathList.add(images.get(selectionPositions.get(i)).getPath());
                    }
                    FolderInfoDialog folderInfoDialog = new FolderInfoDialog();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pathlist", pathList);
                    bundle.putInt("id", 0);
                    folderInfoDialog.setArguments(bundle);
                    try {
                        folderInfoDialog.show(getFragmentManager(), "info Dialog");
                    } catch (Exception e) {

                    }
                }
                // Deselected so the same tool can be tapped again while the selection stays.
                tabBar.deselect();
                break;
        }
    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model model, int index) {

    }

    @Override
    public void onItemLongClicked(int currentPosition) {
        // A long press starts drag selection anchored at the pressed tile, so dragging across the
        // grid extends the selection from there.
        recyclerView.setDragSelectActive(true, currentPosition);
    }

    @Override
    public void onSelectionCountChanged(int count) {

        // The first selection swaps the vertical tab bar for the horizontal tool bar and the
        // selection toolbar; the horizontal bar is deselected before it appears so no tool shows
        // as active.
        if (count > 0) {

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
        // Dropping back to zero selections restores the normal bars and redraws every row.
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
        // Reaching exactly one selection also redraws every row, so moving from zero to one
        // refreshes the whole grid.
        if (count == 1) {
            adapter.notifyDataSetChanged();
        }

        // The icon shows the all-selected state when the count equals the list size, e.g. 5 of 5
        // images selected; with an empty list a count of 0 also matches.
        if (count == images.size()) {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);

        } else {
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only one onCreateLoader builds; initLoader reuses an existing loader
        // with that id if one is still alive.
        this.getActivity().getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The select-all icon always selects every item, even when all are already selected,
            // and the remove icon clears the selection; the resulting count changes come back
            // through onSelectionCountChanged.
            case R.id.multi_selection:
                adapter.selectAll();
                break;

            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;
        }
    }

    @Override
    public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection asks for every column, so loadImages can read the columns it needs
            // by name; rows come back ordered by modification date in the default ascending order.
            return new CursorLoader(getActivity(),
                    uri,
                    null,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED); // sort order

        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(android.content.Loader loader, Object data) {
        // Each finished load, including reloads after the media store changes, rebuilds the list
        // from scratch.
        loadImages(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(android.content.Loader loader) {
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteFilesTask extends AsyncTask {

        ArrayList<String> pathList;
        Activity activity;
        List<Integer> selectionPositions;
        /**
         * Set to true as soon as any one file is deleted, so the result toast reports success when
         * at least one of the selected files went away.
         */
        Boolean isDeleted = false;
        Dialog dialog;
        TextView statusText = null;

        MaterialProgressBar progressBar;

        DeleteFilesTask(Activity _activity, ArrayList<String> list, List<Integer> _selectionPositions, Dialog _dialog, TextView _statusText, MaterialProgressBar _progressBar) {
            activity = _activity;
            pathList = list;
            selectionPositions = _selectionPositions;
            dialog = _dialog;
            statusText = _statusText;
            progressBar = _progressBar;

        }


        protected String deleteFiles(String... param) {

            for (int i = 0; i < pathList.size(); i++) {
                File file = new File(pathList.get(i));
                // Internal storage is deleted directly, anything else goes through the SD card helper
                if (file.getAbsolutePath().contains("/storage/emulated/0")) {

                    if (file.delete()) {
                        isDeleted = true;
                        // After a file is removed, the scan yields the media store URI still
                        // pointing at it; deleting that row and sending a change notification lets
                        // the loader requery, so the grid drops the image.
                        MediaScannerConnection.scanFile(getContext(), new String[]{pathList.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    getActivity().getContentResolver().delete(uri, null, null);
                                    getContext().getContentResolver().notifyChange(uri, null);
                                }
                            }
                        });
                    }

                } else if (SdCardFiles.deleteFile(activity, file)) {
                    isDeleted = true;
                    MediaScannerConnection.scanFile(getContext(), new String[]{pathList.get(i)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                getActivity().getContentResolver().delete(uri, null, null);
                                getContext().getContentResolver().notifyChange(uri, null);
                            }
                        }
                    });
                }

            }
            // No result text is produced; showResult relies only on isDeleted.
            return null;
        }

        protected void showResult(String result) {
            // The window flags set in onPreExecute are cleared first so the screen accepts touches
            // again even if a later step throws.
            super.onPostExecute(result);
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } catch (Exception e) {

            }

            // The bars are reset to the no-selection layout before the selection is cleared below,
            // which would trigger the same switch through onSelectionCountChanged.
            if (MainMenu.verticalTabBar.getVisibility() == View.GONE) {
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);
            }

            if (MainMenu.horizontalTabBar.getVisibility() == View.VISIBLE) {
                MainMenu.horizontalTabBar.setVisibility(View.GONE);
            }
            if (MainMenu.toolbarLayout.getVisibility() == View.VISIBLE) {
                MainMenu.toolbarLayout.setVisibility(View.GONE);
            }

            // The dialog, toast and selection reset are skipped when the activity is already
            // finishing, so no UI is touched on a closing screen.
            if (!activity.isFinishing()) {
                try {
                    dialog.dismiss();

                } catch (Exception e) {

                }
                MainActivity.clipboardMode = 0;


                if (isDeleted) {
                    Toast.makeText(activity, "Delete Sucessfully", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity, "Can't Delete", Toast.LENGTH_SHORT).show();
                }
                tabBar.deselect();
                adapter.clearSelection();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs deleteFiles on a background thread; the casts only adapt the raw AsyncTask
            // types.
            return deleteFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the main thread, the raw result is cast and handed to showResult.
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Both the dialog window and the activity window are made not touchable so no taps
                // are possible until showResult clears the flags; failures here are ignored and
                // the progress display is still shown.
                if (dialog.getWindow().getContainer() != null) dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } catch (Exception e) {

            }
            dialog.setCancelable(false);
            // The status message is replaced by the progress bar for the length of the deletion.
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);


        }


    }
}
