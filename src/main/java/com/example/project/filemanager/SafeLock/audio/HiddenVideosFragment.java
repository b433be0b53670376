/*
 * Shows the videos kept in a hidden folder on external storage as a thumbnail grid, and lets the
 * user select some to move back out or to delete. On each resume, LoadVideosTask lists the folder
 * in the background into videoPaths and then binds a new VideoGridAdapter to the grid; onPause
 * cancels the task if it is still pending or running. A long press turns on selectMode, after
 * which taps toggle selection and show or hide the action bar; outside selectMode a tap opens the
 * video through a FileProvider URI. UNHIDE runs UnhideVideosTask, which looks up each file's
 * stored original path in MediaDatabaseHelper, moves the file there or to a fallback folder, and
 * passes the old and new paths to the media scanner.
 */
package com.example.project.filemanager.SafeLock.audio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SafeLock.Activity.SelectVideos;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HiddenVideosFragment extends Fragment {
    /**
     * Stays null until a load finds at least one file; while it is null the UNHIDE and delete
     * handlers do nothing.
     */
    VideoGridAdapter adapter;
    GridView gridView;
    ImageButton addButton;
    LinearLayout actionLayout;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    TextView unhideText, deleteText;
    /**
     * Filled by LoadVideosTask on a background thread and then handed to the adapter, so the
     * adapter shows this same list instance.
     */
    ArrayList<String> videoPaths;
    ProgressDialog progressDialog = null;
    /**
     * Set by a long press and cleared when the last selection is removed; it decides whether a tap
     * toggles selection or opens the video.
     */
    public boolean selectMode = false;
    final List<String> restoredPaths = new ArrayList<>();
    /**
     * Shared by the delete handler and UnhideVideosTask, and each clears it before use; it holds
     * source paths whose media store entries are removed after the scan.
     */
    final List<String> deletedPaths = new ArrayList<>();
    /**
     * Created up front so the status check in onPause() never meets null, even if onResume() has not run yet.
     */
    LoadVideosTask loadTask = new LoadVideosTask();

    @Override
    public void onResume() {
        super.onResume();
        // LoadVideosTask appends to this list, so each reload gets a new one; the adapter shown
        // meanwhile keeps displaying its own.
        videoPaths = new ArrayList<>();

        // A fresh task is built on every resume because an AsyncTask can only be executed once;
        // any other exception from starting it is swallowed.
        try {
            loadTask = new LoadVideosTask();
            loadTask.execute();
        }

        catch (Exception ignored) {
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        try {
            // A cancelled task skips onPostExecute, so the grid keeps whatever adapter it already
            // had.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING
                    || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safe_video_fragment, container, false);

        actionLayout = view.findViewById(R.id.tv_layout);
        // The view starts with the action bar hidden and selectMode off, because no selection
        // survives a new view.
        actionLayout.setVisibility(View.GONE);
        selectMode = false;
        deleteText =  view.findViewById(R.id.tv_hidden_delete);
        deleteText.setVisibility(View.GONE);
        unhideText = view.findViewById(R.id.tv_hidden_unhidden);
        unhideText.setVisibility(View.GONE);
        unhideText.setText("UNHIDE");
        addButton = view.findViewById(R.id.addImageButton);
        gridView = view.findViewById(R.id.grid);

        videoPaths = new ArrayList<>();

        // The shared ImageLoader is initialised with defaults each time the view is built; tiles
        // show black while loading or for an empty URI, are decoded as RGB_565 (2 bytes per pixel)
        // and are cached in memory and on disc.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.color.md_black_1000).showImageForEmptyUri(R.color.md_black_1000)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the picker returns, onResume runs again and reloads the grid.
                Intent selectIntent = new Intent(getActivity(), SelectVideos.class);
                HiddenVideosFragment.this.startActivity(selectIntent);
            }
        });

        unhideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        new UnhideVideosTask(getActivity(), selectedPaths).execute();
                    } else {
                        Toast.makeText(getActivity(), "Select at least one video", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletedPaths.clear();
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            // The result of delete() is ignored, so every selected path goes into
                            // deletedPaths whether or not removal succeeded.
                            File file = new File(selectedPaths.get(i));
                            file.delete();
                            deletedPaths.add(file.getAbsolutePath());
                        }
                        String[] fileList = deletedPaths.toArray(new String[deletedPaths.size()]);
                        // For each path the scanner reports back; when it returns a media store
                        // URI, that row is deleted so other apps stop listing the file. Failures,
                        // such as the fragment being detached, are swallowed.
                        MediaScannerConnection.scanFile(getActivity(),
                                fileList, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        try {
                                            if (uri != null) getActivity().getContentResolver().delete(uri, null, null);

                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted",
                                Toast.LENGTH_SHORT).show();
                        // Setting the Safe pager's adapter again resets its pages after the
                        // deletion.
                        adapter.notifyDataSetChanged();
                        Safe.viewPager.setAdapter(Safe.pagerAdapter);

                    } else {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Collects the paths of all videos in the hidden videos folder
    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The hidden folder sits under the external storage root. listFiles() returns null
            // when the folder is missing or unreadable, which leaves the list empty. Every entry
            // is added, in the order the file system returns them.
            File videosFile = new File(Environment.getExternalStorageDirectory()
                    + "/.com.infinite.android.filemanagerapp/.Videos/");
            File[] files = videosFile.listFiles();

            if (files != null) {
                for (File file : files) {
                    videoPaths.add(file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With no files found, no adapter is set and the grid is left as it was.
            if (videoPaths.size() >0) {
                adapter = new VideoGridAdapter(getActivity(), R.layout.gridview_items_videos, videoPaths);
                gridView.setAdapter(adapter);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class UnhideVideosTask extends AsyncTask<Void, String, Void> {

        /**
         * context is only passed to SdCardFiles.moveFile; paths is the selection taken when UNHIDE
         * was tapped.
         */
        Context context;
        ArrayList<String> paths;

        UnhideVideosTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both shared lists are emptied here on the UI thread before doInBackground refills
            // them.
            deletedPaths.clear();
            restoredPaths.clear();

            try {
                // The dialog cannot be cancelled, and FLAG_NOT_TOUCHABLE on the dialog and
                // activity windows blocks touches until onPostExecute clears the activity flag;
                // errors, e.g. with no activity attached, are swallowed.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("UnHiding Videos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }

            try {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // size is the denominator of the "done/size" progress text.
            int size = paths.size();

            //Open the media database
            MediaDatabaseHelper mediaDatabaseHelper = new MediaDatabaseHelper(getActivity());
            mediaDatabaseHelper.open();

            int done = 0;
            for (int i = 0; i < paths.size(); i++) {

                File file = new File(paths.get(i));
                // The hidden file's name is the key used to look up its original path.
                String videoPath = mediaDatabaseHelper.getVideoPath(file.getName());

                // The source path is recorded up front and removed again when a move fails;
                // restoredPaths receives the looked-up value even when it is empty.
                deletedPaths.add(file.getAbsolutePath());
                restoredPaths.add(videoPath);

                String parent;

                // With no stored path, the storage root becomes the parent, so the destination at
                // the next step is root + "/" + name.
                if (TextUtils.isEmpty(videoPath)) {
                    parent = Environment.getExternalStorageDirectory().getPath();
                } else {
                    parent = new File(videoPath).getParent();
                }

                createDirectory(parent);

                File moveToFile = new File(TextUtils.isEmpty(videoPath) ? parent + "/" + file.getName() : videoPath);

                // A null lookup result also enters this branch, because only an exact "" fails the
                // test; its parent is then the storage root.
                if (!Objects.equals(videoPath, "")) {

                    // Parents under the primary emulated storage prefix use a plain rename. Other
                    // parents, such as a removable card, go through SdCardFiles.moveFile, since
                    // File.renameTo cannot move across file systems.
                    if (parent.startsWith("/storage/emulated/0/")) {
                        // On failure the file stays hidden, keeps its database record and is
                        // dropped from deletedPaths, so its media entry is left alone.
                        if (!file.renameTo(moveToFile)) { deletedPaths.remove(file.getAbsolutePath()); continue; }
                        ++done;
                        // For example, the third successful move out of five publishes "3/5".
                        publishProgress(done + "/" + size);

                        //Remove record from media database
                        mediaDatabaseHelper.removeVideo(file.getName());
                        continue;

                    } else {

                        File destinationDir = new File(parent);
                        if (SdCardFiles.moveFile(context, file, destinationDir)) {
                            ++done;
                            publishProgress(done + "/" + size);

                            //Remove record from media database
                            mediaDatabaseHelper.removeVideo(file.getName());
                            // The source is deleted after moveFile in case a copy left it in
                            // place.
                            file.delete();
                            continue;
                        }
                    }

                    // Reached only when the SD move failed; the file then goes to a fixed folder
                    // in primary storage instead of its original location.
                    createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Videos/");
                    moveToFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Videos/" +
                            file.getName());
                } else {
                    // An exactly empty stored path goes straight to the same fallback folder.
                    createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Videos/");
                    moveToFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Videos/" +
                            file.getName());
                }

                // Fallback moves add their real destination to restoredPaths. Their database
                // record is not removed, and a failed rename keeps the file hidden and out of
                // deletedPaths.
                restoredPaths.add(moveToFile.getAbsolutePath());
                if (!file.renameTo(moveToFile)) deletedPaths.remove(file.getAbsolutePath());
            }
            // The database is closed before the scans start.
            mediaDatabaseHelper.close();

            String[] fileList = deletedPaths.toArray(new String[deletedPaths.size()]);
            // Scanning the old locations returns their media store URIs, and those rows are
            // deleted, as in the delete handler.
            MediaScannerConnection.scanFile(getContext(),
                    fileList, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                if (uri != null) getActivity().getContentResolver().delete(uri, null, null);

                            } catch (Exception ignored) {
                            }
                        }
                    });

            //Scan unhidden files
            String[] restoredFileList = restoredPaths.toArray(new String[restoredPaths.size()]);
            // Scanning the new locations adds them to the media library; nothing is done with the
            // result.
            MediaScannerConnection.scanFile(getContext(),
                    restoredFileList, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // values[0] is the "done/size" text published in doInBackground.
            progressDialog.setMessage(values[0] + " UnHiding Videos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Clearing the flag on the activity window gives touch input back after the dialog
                // goes away.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }

            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            // The pager is reset, then moved to page index 2.
            Safe.viewPager.setAdapter(Safe.pagerAdapter);
            Safe.viewPager.setCurrentItem(2);
            Toast.makeText(getActivity(), "Videos Successfully UnHidden",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mkdirs() also creates missing parent folders. It returns false when the path already exists
     * as a file, and the outcome is only printed, so callers go on regardless.
     */
    public void createDirectory(String path) {

        File directory = new File(path);

        if (!directory.exists() || !directory.isDirectory()) {
            try {

                if (directory.mkdirs())
                    System.out.println("Directory created");
                else
                    System.out.println("Directory is not created");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Caches a tile's three views on the tile itself through setTag, so recycled tiles skip
     * findViewById.
     */
    public class ViewHolder {
         RoundedImageView thumbImage;
         View alphaView;
         TextView thumbText;
    }

    private class VideoGridAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        /**
         * Keyed by grid position rather than path, so a position's index in paths decides which
         * file is selected.
         */
        SparseBooleanArray selected;
        /**
         * Replaced in the constructor by the caller's list, which is the fragment's videoPaths.
         */
        ArrayList<String> paths = new ArrayList<>();

        VideoGridAdapter(Context context, int resource, ArrayList<String> paths) {
            super(context, resource, paths);
            this.context = context;
            this.paths = paths;
            this.inflater = LayoutInflater.from(this.context);
            this.selected = new SparseBooleanArray();
        }

        /**
         * Counts positions from 0 to size-1 marked true; keys beyond the list are ignored.
         */
        private int countSelected() {
            int count = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns the selected paths in grid order; the list is empty when nothing is selected.
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (selected.get(i)) {
                    selectedPaths.add(paths.get(i));
                }
            }

            return selectedPaths;
        }

        Integer getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }

            return count;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The highlight is set or cleared on every bind, so a recycled tile never keeps a previous
         * tile's selection look.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.safe_item_grid_video, null);
                holder = new ViewHolder();

                holder.thumbImage = view.findViewById(R.id.thumb_image);
                holder.alphaView =  view.findViewById(R.id.view_alpha);
                holder.thumbText= view.findViewById(R.id.thumb_textview);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Update UI based on selection state
            if (selected.get(position)) {
                 holder.alphaView.setBackground(MainActivity.iconDrawable);
            } else {
                holder.alphaView.setBackgroundResource(0); // clear background
            }

            // Bind data
            String name = new File(paths.get(position)).getName();
            holder.thumbText.setText(name + "");
            String uri = "file://" + paths.get(position);
            imageLoader.displayImage(uri, holder.thumbImage, imageOptions);

            // Set click listeners
            view.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // The tapped tile's highlight is flipped directly, without
                        // notifyDataSetChanged, and the new state is then stored.
                        boolean isSelected = selected.get(position);
                        View alphaViewInClick = v.findViewById(R.id.view_alpha);
                        if (isSelected) {
                            alphaViewInClick.setBackgroundResource(0);
                        }
                        if (!isSelected) {
                            alphaViewInClick.setBackground(MainActivity.iconDrawable);
                        }
                        selected.put(position, !isSelected);

                        // With at least one selection, the add button is hidden and the label
                        // shows the count, e.g. "UNHIDE (2)".
                        if (getSelectedCount() > 0) {
                            actionLayout.setVisibility(View.VISIBLE);
                            unhideText.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideText.setText("UNHIDE (" + countSelected() + ")");
                        } else {
                            // selectMode ends once nothing is selected, so the next tap opens a
                            // video again.
                            if (getSelectedCount() == 0) {
                                selectMode = false;
                            }
                            unhideText.setText("UNHIDE");
                            deleteText.setVisibility(View.GONE);
                            unhideText.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        try {
                            // The authority is the package name plus ".provider", and the read
                            // grant lets the viewer open the content URI. If no app handles it or
                            // the provider rejects the file, a toast is shown instead.
                            Uri uri = FileProvider.getUriForFile(context,
                                    getContext().getPackageName() + ".provider",
                                    new File(paths.get(position)));
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            videoIntent.setDataAndType(uri, "video/*");
                            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            HiddenVideosFragment.this.startActivity(videoIntent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Can Install Video Player", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Turning selectMode on first means performClick toggles this tile, so a long
                    // press also makes it the first selection.
                    selectMode = true;
                    v.performClick();
                    return true;
                }
            });

            return view;
        }
    }
}
