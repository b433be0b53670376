/*
 * Shows the files of a hidden photo folder in a grid and lets the user restore or delete a
 * selection of them. Each resume starts a LoadImagesTask that lists the folder in the background
 * and then builds an ImageAdapter over that list. The adapter records checked positions, and a
 * long press turns on selection mode, which shows the UNHIDE and DELETE actions. UNHIDE runs
 * UnhideImagesTask, which finds each file's recorded path in MediaDatabaseHelper, moves the file
 * there and then scans the old and new paths with the media scanner. Both actions end by resetting
 * Safe's shared pager adapter, and they share the hiddenPaths list, selectionMode and
 * progressDialog fields.
 */
package com.example.project.filemanager.SafeLock.audio;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SafeLock.Activity.ImageViewr;
import com.example.project.filemanager.SafeLock.Activity.SelectImages;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HiddenImagesFragment extends Fragment {
    /**
     * Set to true by a long press and back to false when the last checked item is unchecked; while
     * it is true, a tap toggles an item instead of opening the viewer.
     */
    public boolean selectionMode = false;
    /**
     * Created in UnhideImagesTask.onPreExecute, updated in onProgressUpdate and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog = null;
    /**
     * Destination paths from the latest unhide run, which are passed to the media scanner once the
     * moves are done.
     */
    final List<String> newPaths = new ArrayList<>();
    /**
     * Source paths from the latest delete or unhide run; a media entry that the scanner reports
     * for one of them is deleted from the content resolver.
     */
    final List<String> hiddenPaths = new ArrayList<>();
    /**
     * Assigned here so that onPause can read its status even if onResume never started a task.
     */
    LoadImagesTask loadTask = new LoadImagesTask();

    LinearLayout actionLayout;
    TextView unhideLabel;
    TextView deleteLabel;
    GridView gridView;
    ImageAdapter adapter;
    ArrayList<String> imagePaths;
    ImageButton addButton;
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onResume() {
        super.onResume();
        // A new list for the task to fill; the shown adapter keeps reading its own.
        imagePaths = new ArrayList<>();
        try {
            loadTask = new LoadImagesTask();
            // An AsyncTask instance can run only once, so each resume builds a new one; any
            // failure to start is swallowed.
            loadTask.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a pending or running task is cancelled, and cancel(true) also interrupts the
            // worker; AsyncTask skips onPostExecute for a cancelled task, so the grid is not
            // rebuilt after a pause.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.safe_images_fragment, container, false);

        actionLayout = rootView.findViewById(R.id.tv_layout);
        // The action bar stays hidden until the first item is checked in the adapter's click
        // handler.
        actionLayout.setVisibility(View.GONE);
        selectionMode = false;

        deleteLabel = rootView.findViewById(R.id.tv_hidden_delete);
        deleteLabel.setVisibility(View.GONE);

        unhideLabel = rootView.findViewById(R.id.tv_hidden_unhidden);
        unhideLabel.setVisibility(View.GONE);
        unhideLabel.setText("UNHIDE");

        addButton = rootView.findViewById(R.id.addImageButton);

        gridView = rootView.findViewById(R.id.grid);

        imagePaths = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, and it is given a default configuration each
        // time the view is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user comes back from SelectImages, onResume runs and reloads the
                // folder.
                startActivity(new Intent(getActivity(), SelectImages.class));
            }
        });

        unhideLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The result holds the checked paths in grid order, taken from the adapter's
                    // position-keyed state.
                    ArrayList<String> selectedImages = adapter.getSelectedPaths();

                    if (selectedImages.size() > 0) {
                        // The task keeps this list and reads it on its background thread.
                        new UnhideImagesTask(getActivity(), selectedImages).execute();
                    } else {
                        Toast.makeText(getContext(), "Select at least one photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deleteLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hiddenPaths is shared with UnhideImagesTask, which also clears it before use.
                hiddenPaths.clear();
                if (adapter != null) {
                    ArrayList<String> selectedImages = adapter.getSelectedPaths();

                    if (selectedImages.size() > 0) {
                        // Each selected file is deleted and its absolute path is recorded, whether
                        // or not the delete succeeded.
                        for (int i = 0; i < selectedImages.size(); i++) {
                            File file = new File(selectedImages.get(i));
                            file.delete();

                            hiddenPaths.add(file.getAbsolutePath());
                        }

                        final String[] hiddenPathArray = hiddenPaths.toArray(new String[hiddenPaths.size()]);
                        // The callback runs off the UI thread; if getActivity() is null by then,
                        // the resulting exception is caught and ignored.
                        MediaScannerConnection.scanFile(getActivity(), hiddenPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                try {
                                    if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        // The adapter's path list is not changed here; the pager is instead given
                        // Safe's shared adapter again.
                        Safe.viewPager.setAdapter(Safe.pagerAdapter);
                    } else {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Grid adapter over file paths, in which checkedItems maps a position to its selected state;
     * selection therefore follows positions, not paths.
     */
    private class ImageAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checkedItems;

        ImageAdapter(Context context, int textViewResourceId, ArrayList<String> paths) {
            super(context, textViewResourceId, paths);
            this.context = context;
            // This is the same list given to super, which is the imagePaths list filled by
            // LoadImagesTask.
            this.paths = paths;
            this.inflater = LayoutInflater.from(this.context);
            checkedItems = new SparseBooleanArray();
        }

        /**
         * SparseBooleanArray.get returns false for positions never toggled, so with paths [a, b,
         * c] and positions 0 and 2 checked the result is [a, c].
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (checkedItems.get(i)) {
                    selectedPaths.add(paths.get(i));
                }
            }
            return selectedPaths;
        }

        /**
         * A position toggled off stays in checkedItems as false, so it is not counted; the method
         * returns the same number as getSelectedCountObject.
         */
        int getSelectedCount() {
            Integer selectedCount = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (checkedItems.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        Integer getSelectedCountObject() {
            Integer selectedCount = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (checkedItems.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        @Override
        public int getCount() {
            return this.paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if (view == null) {
                // The cell is inflated without a parent, so the root layout params of the item
                // layout are not applied.
                view = inflater.inflate(R.layout.safe_item_grid_image, null);
                holder = new ViewHolder();
                holder.thumbnail = view.findViewById(R.id.thumb_image);
                holder.alphaOverlay = view.findViewById(R.id.view_alpha);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A recycled cell may still show the overlay of another position, so the overlay is
            // set from the stored state on every bind.
            if (checkedItems.get(position)) {
                holder.alphaOverlay.setBackground(MainActivity.iconDrawable);
            } else {
                holder.alphaOverlay.setBackgroundColor(Color.TRANSPARENT);
            }

            try {
                // Glide loads the file path into the thumbnail; if the call throws, the cell keeps
                // whatever it showed before.
                com.bumptech.glide.Glide.with(getActivity()).load(paths.get(position)).into(holder.thumbnail);
            } catch (Exception ignored) {
            }

            // New listeners are attached on every bind, so each one captures the cell's current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        // A tap flips the stored state and the overlay, so a checked item goes
                        // back to transparent and an unchecked one gets MainActivity.iconDrawable.
                        boolean currentCheckedStatus = checkedItems.get(position);
                        View alphaView = view.findViewById(R.id.view_alpha);

                        if (currentCheckedStatus) {
                            alphaView.setBackgroundResource(0);
                        }

                        if (!currentCheckedStatus) {
                            alphaView.setBackground(MainActivity.iconDrawable);
                        }

                        checkedItems.put(position, !currentCheckedStatus);

                        // With one item checked the label reads "UNHIDE (1)"; unchecking the last
                        // item leaves selection mode and brings back the add button.
                        if (getSelectedCountObject() > 0) {
                            actionLayout.setVisibility(View.VISIBLE);
                            unhideLabel.setVisibility(View.VISIBLE);
                            deleteLabel.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideLabel.setText("UNHIDE (" + String.valueOf(getSelectedCount() + ")"));
                        } else if (getSelectedCountObject() == 0) {
                            selectionMode = false;
                            unhideLabel.setText("UNHIDE");
                            unhideLabel.setVisibility(View.GONE);
                            deleteLabel.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ImageViewr.class);
                        // The viewer gets the whole path list and the tapped index, so it can
                        // start at that image.
                        intent.putStringArrayListExtra("HideImages", paths);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    // Selection mode is switched on first, so the forwarded click checks the
                    // pressed item rather than opening the viewer.
                    v.performClick();
                    return true;
                }
            });

            return view;
        }
    }

    /**
     * Cached on each cell through setTag, so a recycled cell skips the findViewById lookups.
     */
    public class ViewHolder {
        ImageView thumbnail;
        View alphaOverlay;
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the list is emptied before the background scan adds to it.
            imagePaths.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/.Photos/");
            // listFiles returns null when the folder is missing or is not a directory, and the
            // grid is then hidden; every child is added without any filter by type.
            File[] allFiles = file.listFiles();
            if (allFiles != null) {
                for (File child : allFiles) {
                    imagePaths.add(child.getPath());
                }
            }
            return null;
        }

        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            // An empty folder hides the grid and leaves the previous adapter in place.
            if (imagePaths.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                adapter = new ImageAdapter(getContext(), R.layout.gridview_items_images, imagePaths);
                gridView.setAdapter(adapter);
            } else {
                gridView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class UnhideImagesTask extends AsyncTask<Void, String, Void> {

        Context context;
        ArrayList<String> paths;

        UnhideImagesTask(Context context, ArrayList<String> paths) {
            this.paths = paths;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both shared lists are cleared on the UI thread before doInBackground adds to them.
            hiddenPaths.clear();
            newPaths.clear();
            try {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Photos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }
            try {
                // Making the dialog and activity windows non-touchable blocks input during the
                // move; onPostExecute clears the activity flag again.
                progressDialog.getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... none) {
            int processedFiles = 0;
            // Used in the progress text, so the second of five files publishes "2/5".
            int totalFileCount = paths.size();

            MediaDatabaseHelper database = new MediaDatabaseHelper(getContext());
            database.open();

            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // The hidden file's name is the lookup key, and the result decides where the file
                // is restored to.
                String originalPath = database.getImagePath(file.getName());
                hiddenPaths.add(file.getAbsolutePath());
                // newPaths gets the looked-up path even when it is null or empty. The fallback
                // branches add a second entry, so newPaths can grow longer than hiddenPaths.
                newPaths.add(originalPath);

                String targetFolder;
                if (TextUtils.isEmpty(originalPath)) {
                    targetFolder = Environment.getExternalStorageDirectory().getPath();
                } else {
                    targetFolder = new File(originalPath).getParent();
                }

                createDirectory(targetFolder);

                // The restored file goes back to the recorded path itself (without a record, the
                // hidden name under the storage root), so a suffixed hidden name is undone. For
                // example, original "/storage/emulated/0/DCIM/a.jpg" and hidden
                // ".../.Photos/a.jpg" give targetFolder "/storage/emulated/0/DCIM" and newFile
                // "/storage/emulated/0/DCIM/a.jpg".
                File newFile = new File(TextUtils.isEmpty(originalPath) ? targetFolder + "/" + file.getName() : originalPath);

                // A null lookup is not equal to "", so it takes this branch with targetFolder set to the
                // storage root. Only an empty string goes to the fallback folder below.
                if (!Objects.equals(originalPath, "")) {
                    // internal storage: a plain rename is enough
                    if (targetFolder.startsWith("/storage/emulated/0/")) {
                        // A failed rename removes the path from hiddenPaths so its media entry is
                        // left alone, and it keeps the database record, then skips to the next
                        // file.
                        if (!file.renameTo(newFile)) { hiddenPaths.remove(file.getAbsolutePath()); continue; }
                        processedFiles++;
                        publishProgress(processedFiles + "/" + totalFileCount);
                        // The database record is removed only after the file has been renamed.
                        database.removeImage(file.getName());
                    } else {
                        File destinationDir = new File(targetFolder);
                        // A target outside "/storage/emulated/0/" is handled by
                        // SdCardFiles.moveFile; on success the record is removed and the hidden
                        // copy is deleted.
                        if (SdCardFiles.moveFile(context, file, destinationDir)) {
                            processedFiles++;
                            publishProgress(processedFiles + "/" + totalFileCount);
                            database.removeImage(file.getName());
                            file.delete();
                        } else {
                            // When the move fails, the file goes to the app's Photos folder in
                            // internal storage and its database record is kept.
                            createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Photos/");
                            File fallbackFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Photos/" + file.getName());
                            newPaths.add(fallbackFile.getAbsolutePath());
                            if (!file.renameTo(fallbackFile)) { hiddenPaths.remove(file.getAbsolutePath()); continue; }
                        }
                    }
                } else {
                    // An empty recorded path sends the file to the same fallback Photos folder.
                    createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Photos/");
                    File fallbackFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Photos/" + file.getName());
                    newPaths.add(fallbackFile.getAbsolutePath());
                    if (!file.renameTo(fallbackFile)) { hiddenPaths.remove(file.getAbsolutePath()); continue; }
                }
                // Reached after each successful rename or move, since every failure branch skips
                // it with continue.
                file.delete();
            }
            // The database is closed before the scans start, because the loop is its only user in
            // this method.
            database.close();

            final String[] hiddenPathArray = hiddenPaths.toArray(new String[hiddenPaths.size()]);
            // Hidden paths whose rename failed were removed from the list above, so only moved
            // files are scanned; for each reported uri, that entry is deleted from the content
            // resolver.
            MediaScannerConnection.scanFile(getContext(), hiddenPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                    } catch (Exception ex) {
                    }
                }
            });

            final String[] newPathArray = newPaths.toArray(new String[newPaths.size()]);
            // The new locations are scanned so the media store indexes them; nothing is done in
            // this callback.
            MediaScannerConnection.scanFile(getContext(), newPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return null;
        }

        /**
         * An existing directory is left alone; otherwise mkdirs runs and its result is only
         * printed, so a failure here does not stop the loop and the later rename or move decides
         * the outcome.
         */
        void createDirectory(String path) {
            File file = new File(path);

            if (file.exists() && file.isDirectory()) {

            } else {
                try {
                    if (file.mkdirs()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progressMessage) {
            super.onProgressUpdate(progressMessage);
            // The first argument is the "processed/total" text from doInBackground, for example
            // "3/4 UnHiding Photos... ".
            progressDialog.setMessage(progressMessage[0] + " UnHiding Photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Clears the activity flag set in onPreExecute; the dialog's flag goes away when
                // the dialog is dismissed.
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            Toast.makeText(getContext(), "Photos Successfully UnHidden", Toast.LENGTH_SHORT).show();
            // As in the delete handler, the shared pager adapter is set again once the run is
            // over.
            Safe.viewPager.setAdapter(Safe.pagerAdapter);
        }
    }
}
