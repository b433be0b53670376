/*
 * Shows the files kept in a hidden audio folder on external storage as a grid, and lets the user
 * play, unhide or delete them. onResume starts LoadAudioTask, which lists the folder off the UI
 * thread and, when it finds files, builds a new AudioGridAdapter over their paths; onPause cancels
 * that task if it has not finished. A long press turns on selectionMode, in which taps toggle each
 * item's check state and show the unhide/delete bar; a plain tap opens a playback dialog instead.
 * Unhiding runs UnhideAudioTask, which looks up each file's original location in
 * MediaDatabaseHelper, moves or copies it back and rescans media paths. The delete handler and
 * that task share the newPaths and hiddenPaths lists.
 */
package com.example.project.filemanager.SafeLock.audio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SafeLock.Activity.SelectAudios;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import media.player.control.MediaPlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SafeAudioFragment extends android.support.v4.app.Fragment {

    /**
     * Paths found by LoadAudioTask. doInBackground appends to this list, so it has to be replaced
     * before every execute.
     */
    ArrayList<String> audioPaths;
    GridView gridView;
    AudioGridAdapter adapter;
    LinearLayout actionLayout;
    TextView unhideText;
    TextView deleteText;
    ImageButton addButton;
    /**
     * Created in UnhideAudioTask.onPreExecute and null before the first unhide, which is why its
     * uses are wrapped in try blocks.
     */
    ProgressDialog progressDialog = null;
    /**
     * Set to true by a long press and back to false when the selected count drops to zero; item
     * clicks read it to choose between toggling a selection and playing the file.
     */
    public boolean selectionMode = false;
    /**
     * Filled per unhide run with restore destinations, which are scanned afterwards so the media
     * store indexes them.
     */
    final List<String> newPaths = new ArrayList<>();
    /**
     * Hidden-folder paths whose media-store entries are removed after a delete or unhide; cleared
     * at the start of each.
     */
    final List<String> hiddenPaths = new ArrayList<>();
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    @Override
    public void onResume() {
        super.onResume();
        // The list is filled by appending, so every reload gets a new one; the shown adapter
        // keeps its own.
        audioPaths = new ArrayList<>();
        // A new task is made each time because an AsyncTask can run only once. An exception while
        // starting it is swallowed, which leaves the grid as it was.
        try {
            loadTask = new LoadAudioTask();
            loadTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Initialised here so onPause always has a task to check, even if onResume never ran or its execute threw.
     */
    LoadAudioTask loadTask = new LoadAudioTask();

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) does not stop the listing loop, which never checks isCancelled, but
        // AsyncTask then skips onPostExecute, so a cancelled load never replaces the adapter.
        try {
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills audioPaths in the background and binds it on the UI thread. It is an inner class
     * because it writes the fragment's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // listFiles returns null when the folder is missing or cannot be read; the list then
            // stays empty and the grid is hidden. No entry is filtered out, so subfolders are
            // listed too.
            File directory = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/.Audios/");
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    audioPaths.add(file.getPath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With three files found, the grid is shown with a new adapter, and because that
            // adapter has fresh check states, any earlier selection is dropped.
            if (audioPaths.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                adapter = new AudioGridAdapter(getActivity(), R.layout.gridview_items_audios, audioPaths);
                gridView.setAdapter(adapter);
            } else {
                gridView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The action bar and both action texts start hidden, and selectionMode is reset because
        // the view can be rebuilt while the fragment object lives on.
        View rootView = inflater.inflate(R.layout.safe_audio_fragment, container, false);
        actionLayout = rootView.findViewById(R.id.tv_layout);
        actionLayout.setVisibility(View.GONE);
        selectionMode = false;
        deleteText = rootView.findViewById(R.id.tv_hidden_delete);
        deleteText.setVisibility(View.GONE);
        unhideText = rootView.findViewById(R.id.tv_hidden_unhidden);
        unhideText.setVisibility(View.GONE);
        unhideText.setText("UNHIDE");
        addButton = rootView.findViewById(R.id.addImageButton);
        gridView = rootView.findViewById(R.id.grid);
        // onResume replaces this list before each load.
        audioPaths = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // SelectAudios is where files get added; returning from it triggers onResume, which
        // reloads the grid.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectAudios.class));
            }
        });

        // The adapter is null until a load has found at least one file, and in that case a tap
        // does nothing.
        unhideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        new UnhideAudioTask(getActivity(), selectedPaths).execute();
                    } else {
                        Toast.makeText(getContext(), "Select at least one Audio File", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first because UnhideAudioTask fills the same list.
                hiddenPaths.clear();
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                    if (selectedPaths.size() > 0) {
                        // Every selected path is recorded whether or not delete succeeded. The
                        // scan then reports a content uri for each path the media store knows, and
                        // that entry is deleted; failures such as a detached activity are ignored.
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            File file = new File(selectedPaths.get(i));
                            file.delete();
                            hiddenPaths.add(file.getAbsolutePath());
                        }
                        final String[] files = hiddenPaths.toArray(new String[hiddenPaths.size()]);
                        MediaScannerConnection.scanFile(getActivity(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                try {
                                    if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {

                                }
                            }
                        });

                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        // The adapter's path list is not edited here. Safe.viewPager is given
                        // Safe.pagerAdapter again, the same step UnhideAudioTask.onPostExecute
                        // takes.
                        adapter.notifyDataSetChanged();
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
     * Moves selected hidden files back to where they came from while a modal progress dialog
     * blocks input. The stored context is used only for SdCardFiles.copyFile; the other calls use
     * the fragment's getContext.
     */
    @SuppressLint("StaticFieldLeak")
    public class UnhideAudioTask extends AsyncTask<Void, String, Void> {

        Context context;
        ArrayList<String> paths;

        UnhideAudioTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Used only in the progress text: after two of five files the message reads "2/5
            // UnHiding Audio Files... ".
            int total = paths.size();
            MediaDatabaseHelper mediaDatabaseHelper = new MediaDatabaseHelper(getContext());
            mediaDatabaseHelper.open();
            int processed = 0;
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // The lookup is keyed by the hidden file's name and yields its original full path,
                // or null or empty when nothing is stored.
                String originalPath = mediaDatabaseHelper.getAudioPath(file.getName());
                // newPaths and hiddenPaths are fragment fields shared with the delete handler,
                // and onPreExecute clears both before each run.
                newPaths.add(originalPath);
                hiddenPaths.add(file.getAbsolutePath());
                String dir;
                // isEmpty is true for both null and "". With originalPath
                // "/storage/emulated/0/Music/a.mp3", dir becomes "/storage/emulated/0/Music" and
                // restoredFile is originalPath itself.
                if (TextUtils.isEmpty(originalPath)) {
                    dir = Environment.getExternalStorageDirectory().getPath();
                } else {
                    dir = new File(originalPath).getParent();
                }
                createDirectory(dir);
                File restoredFile = new File(TextUtils.isEmpty(originalPath) ? dir + "/" + file.getName() : originalPath);
                // A null originalPath is not equal to "", so it takes this branch with dir set to the
                // storage root. Only an empty string goes to the app's public Audios folder below.
                if (!Objects.equals(originalPath, "")) {
                    // On primary storage a rename is enough. A dir that is exactly
                    // "/storage/emulated/0" with no trailing slash, as the null case can give,
                    // does not match and goes to the copy branch. When the rename fails, the path
                    // leaves hiddenPaths and its database entry is kept, so the file stays hidden.
                    if (dir.startsWith("/storage/emulated/0/")) {
                        if (!file.renameTo(restoredFile)) { hiddenPaths.remove(file.getAbsolutePath()); continue; }
                        processed++;
                        publishProgress(processed + "/" + total);
                        mediaDatabaseHelper.removeAudio(file.getName());
                    } else {
                        File dirFile = new File(dir);
                        // Other volumes, such as a removable card, go through
                        // SdCardFiles.copyFile; only after it reports success are the database
                        // entry and the hidden copy removed.
                        if (SdCardFiles.copyFile(context, file, dirFile)) {
                            processed++;
                            publishProgress(processed + "/" + total);
                            mediaDatabaseHelper.removeAudio(file.getName());
                            file.delete();
                        } else {
                            // Original location can't be written; restore into the app's public Audios folder
                            createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Audios/");
                            // This fallback path is added to newPaths after originalPath was already
                            // added, so newPaths can hold two entries for one file. This branch
                            // publishes no progress, so the final count can stay below total.
                            restoredFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Audios/" + file.getName());
                            newPaths.add(restoredFile.getAbsolutePath());
                            if (!file.renameTo(restoredFile)) hiddenPaths.remove(file.getAbsolutePath());
                        }
                    }
                } else {
                    // Files with an empty stored path always go to the public Audios folder. No
                    // progress is published here and the database entry is left in place.
                    createDirectory("/storage/emulated/0/com.infinite.android.filemanagerapp/Audios/");
                    restoredFile = new File("/storage/emulated/0/com.infinite.android.filemanagerapp/Audios/" + file.getName());
                    newPaths.add(restoredFile.getAbsolutePath());
                    if (!file.renameTo(restoredFile)) hiddenPaths.remove(file.getAbsolutePath());
                }
            }
            // Closed before the scans, which need only the two path lists.
            mediaDatabaseHelper.close();
            // By this point hiddenPaths holds only the entries not removed after a failed rename,
            // so media records are deleted for those old locations alone.
            final String[] hiddenPathArray = hiddenPaths.toArray(new String[hiddenPaths.size()]);
            MediaScannerConnection.scanFile(getContext(), hiddenPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                    }
                }
            });

            // The callback is empty: this scan only makes the restored files visible to media
            // apps.
            final String[] newPathArray = newPaths.toArray(new String[newPaths.size()]);
            MediaScannerConnection.scanFile(getContext(), newPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Each step is wrapped because the fragment may be detached by now and getActivity
            // would be null. Clearing FLAG_NOT_TOUCHABLE undoes what onPreExecute set on the
            // activity window.
            super.onPostExecute(aVoid);
            try {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
            Safe.viewPager.setAdapter(Safe.pagerAdapter);
            // The pager adapter is reset and then page 1 is selected.
            Safe.viewPager.setCurrentItem(1);
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "processed/total" string, so the message reads, for example, "3/4
            // UnHiding Audio Files... ".
            progressDialog.setMessage(values[0] + " UnHiding Audio Files... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared so paths left by an earlier delete or unhide are not rescanned in this run.
            hiddenPaths.clear();
            newPaths.clear();

            try {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Audio Files... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }
            try {
                // Both the dialog and the activity window stop taking touches, and the dialog
                // cannot be cancelled, so the grid cannot change while files are moving.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds hidden-file paths to grid cells. checkedStates is keyed by position, so a selection
     * lasts only as long as this adapter.
     */
    private class AudioGridAdapter extends ArrayAdapter<String> {
        ArrayList<String> paths = new ArrayList<>();
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray checkedStates;

        AudioGridAdapter(Context context, int resource, ArrayList<String> paths) {
            super(context, resource, paths);
            this.context = context;
            this.paths = paths;
            inflater = LayoutInflater.from(this.context);
            checkedStates = new SparseBooleanArray();
        }

        /**
         * Walks the positions in order: with three items and positions 0 and 2 checked, it returns
         * the first and third paths.
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedPaths.add(paths.get(i));
                }
            }
            return selectedPaths;
        }

        int getSelectedCount() {
            int count = 0;
            for (int i = 0; i < paths.size(); i++) {
                //Check if selected
                if (checkedStates.get(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts the same thing as getSelectedCount, but boxed; the click handler uses both.
         */
        Integer getSelectedCountObject() {
            Integer count = 0;
            for (int i = 0; i < paths.size(); i++) {
                //Check if selected
                if (checkedStates.get(i)) {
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
            // The position is used as the id.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.safe_item_grid_audio, null);
                holder = new ViewHolder();
                holder.thumbImage = view.findViewById(R.id.thumb_image);
                holder.alphaView = view.findViewById(R.id.view_alpha);
                holder.thumbText = view.findViewById(R.id.thumb_textview);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            try {
                // When a file has no embedded art, getEmbeddedPicture returns null and art.length
                // throws; that error, like a failed setDataSource, lands in the catch, which shows
                // the default audio thumbnail.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(paths.get(position));
                byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                com.bumptech.glide.Glide.with(getContext()).load(bitmap).into(holder.thumbImage);
            } catch (Exception e) {
                com.bumptech.glide.Glide.with(getContext()).load(R.drawable.thumb_audio).into(holder.thumbImage);
            }

            holder.thumbText.setText("" + new File(paths.get(position)).getName());

            // Recycled cells carry the overlay of their last position, so it is set or cleared on
            // every bind.
            if (checkedStates.get(position)) {
                holder.alphaView.setBackgroundDrawable(MainActivity.iconDrawable);
            } else {
                holder.alphaView.setBackgroundResource(0);
            }

            // The listener is replaced on every bind so it captures the current position.
            view.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Tapping the first item selects it: the count becomes 1, the bar appears and
                    // the label reads "UNHIDE (1)". Tapping it again makes the count 0, which ends
                    // selection mode and brings back the add button.
                    if (selectionMode) {
                        boolean isChecked = checkedStates.get(position);
                        View alphaView = v.findViewById(R.id.view_alpha);
                        if (isChecked) {
                            alphaView.setBackgroundResource(0);
                        }
                        if (!isChecked) {
                            alphaView.setBackgroundDrawable(MainActivity.iconDrawable);
                        }
                        checkedStates.put(position, !isChecked);
                        if (getSelectedCountObject() > 0) {
                            actionLayout.setVisibility(View.VISIBLE);
                            unhideText.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            unhideText.setText("UNHIDE (" + String.valueOf(getSelectedCount() + ")"));

                        } else {
                            selectionMode = false;
                            unhideText.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                            unhideText.setText("UNHIDE");
                        }
                    } else {
                        // Outside selection mode a tap plays the file. MediaPlayerController is a
                        // single shared instance, set up here for this file and released when the
                        // dialog is dismissed.
                        final View audioPlayer = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_audio, null);
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setView(audioPlayer);
                        final File file = new File(paths.get(position));
                        ((TextView) audioPlayer.findViewById(R.id.song_name)).setText(file.getName());
                        ImageView playBtn = audioPlayer.findViewById(R.id.play_btn);
                        ImageView pauseBtn = audioPlayer.findViewById(R.id.pause_btn);
                        SeekBar positionBar = audioPlayer.findViewById(R.id.seekbar);
                        final MediaPlayerController mediaPlayerController = MediaPlayerController.getInstance();
                        mediaPlayerController.init(getContext(), Uri.fromFile(file))
                                .setPlayView(playBtn)
                                .setPauseView(pauseBtn)
                                .setSeekBar(positionBar)
                                .prepare();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mediaPlayerController.release();
                            }
                        });
                        dialog.show();
                    }
                }
            });

            // The long press turns on selectionMode before performClick, so the same press selects
            // the item through the click path above; returning true stops a plain click from also
            // firing.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    v.performClick();
                    return true;
                }
            });

            return view;
        }
    }

    /**
     * Does nothing if a directory already exists at the path, and otherwise calls mkdirs. The
     * result is only printed and no caller checks it, so later moves into a missing folder just
     * fail.
     */
    public void createDirectory(String path) {


        File directory = new File(path);
        try {
            if (directory.exists() && directory.isDirectory()) {

            } else {
                if (directory.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the three views of a grid cell so that a recycled view does not have to look them up
     * again.
     */
    public class ViewHolder {
        TextView thumbText;
        RoundedImageView thumbImage;
        View alphaView;
    }
}
