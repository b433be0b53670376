/*
 * Lists the device's audio files in a selectable grid and moves the chosen ones into a hidden
 * folder on external storage. onCreate sets hiddenDir, fills the parallel audioPaths and audioIds
 * lists through loadAudios, and hands both lists to AudioAdapter, which shows album art and keeps
 * each row's selection by position. Pressing the hide label collects the selected paths, ensures
 * the folder exists and starts HideTask. The task clears the shared originalPaths and hiddenPaths
 * lists on the UI thread, moves files in the background, records each successful move through
 * MediaDatabaseHelper and scans both path lists. It then finishes the activity with RESULT_OK.
 */
package com.example.project.filemanager.SafeLock.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.MainActivity;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectAudios extends android.support.v7.app.AppCompatActivity {
    GridView gridView;
    /**
     * audioPaths and audioIds are parallel: index i of each describes the same media store row,
     * because loadAudios always adds to both together. The adapter reads an id at the same
     * position as its path.
     */
    ArrayList<String> audioPaths;
    ArrayList<Integer> audioIds;
    AudioAdapter audioAdapter;
    ImageButton addButton;
    TextView hideTextView;
    ImageLoader imageLoader;
    /**
     * Set in onCreate with a trailing slash, so hideFiles and uniqueTarget can append a file name
     * by plain string concatenation.
     */
    public String hiddenDir = null;
    ProgressDialog progressDialog = null;
    /**
     * Only ever incremented, by every uniqueTarget call, so suffixes grow longer across the whole
     * run rather than per file.
     */
    int renameCount = 0;
    /**
     * Written by HideTask on its background thread, cleared in onPreExecute, and turned into
     * arrays for the two media scans after the loop.
     */
    final List<String> hiddenPaths = new ArrayList<String>();
    final List<String> originalPaths = new ArrayList<String>();

    /**
     * Holds the row's child views so getView looks them up only when a row is first inflated, not
     * on every reuse.
     */
    public class ViewHolder {
        View alphaView;
        RoundedImageView thumbImage;
        TextView thumbText;
    }

    /**
     * Selection lives in checkedStates keyed by grid position, so it stays correct only while
     * paths keeps its order. The adapter holds the activity's own list objects, not copies.
     */
    private class AudioAdapter extends ArrayAdapter<String> {
        Context context;
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        LayoutInflater inflater;
        /**
         * Positions never set read as false, so a fresh adapter starts with nothing selected.
         */
        SparseBooleanArray checkedStates;
        private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions displayOptions;

        AudioAdapter(Context context, int resourceId, ArrayList<String> paths,ArrayList<Integer> ids) {
            super(context, resourceId, paths);
            // The audio placeholder is shown while loading, for an empty URI and on failure, which
            // covers tracks with no album art.
            this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.thumb_audio).showImageForEmptyUri(R.drawable.thumb_audio).showImageOnFail(R.drawable.thumb_audio).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            this.context = context;
            this.paths = paths;
            this.ids= ids;
            this.inflater = LayoutInflater.from(this.context);
            this.checkedStates = new SparseBooleanArray();
        }

        /**
         * Walks every position in order, so the result keeps grid order. For example, with
         * positions 0 and 2 checked out of three, it returns [paths[0], paths[2]].
         */
        ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < this.paths.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedPaths.add(this.paths.get(i));
                }
            }
            return selectedPaths;
        }

        int getSelectedCount() {
            Integer selectedCount = 0;
            for (int i = 0; i < this.paths.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        /**
         * Gives the same count as getSelectedCount. The click handler uses this one for its test
         * and the other for the label text.
         */
        Integer countSelected() {
            Integer selectedCount = 0;
            for (int i = 0; i < this.paths.size(); i++) {
                if (checkedStates.get(i)) {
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

        @SuppressLint( {"SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectAudios.ViewHolder viewHolder;
            String albumArtUri;
                // convertView is null only for a newly created row. Recycled rows reuse the holder
                // stored in their tag.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.safe_item_grid_audio, null);
                    viewHolder = new SelectAudios.ViewHolder();
                    viewHolder.thumbImage = convertView.findViewById(R.id.thumb_image);
                    viewHolder.alphaView = convertView.findViewById(R.id.view_alpha);
                    viewHolder.thumbText = convertView.findViewById(R.id.thumb_textview);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SelectAudios.ViewHolder) convertView.getTag();
                }

            // Builds the media store album-art URI from the row id, for example id 42 gives
            // EXTERNAL_CONTENT_URI + "/42/albumart". It relies on ids being parallel to paths.
            albumArtUri = audioUri.toString() + "/" + String.valueOf(ids.get(position))+ "/albumart";
                // Both branches swallow display errors, so a failed lookup leaves the placeholder
                // in place rather than breaking the grid.
                if (imageLoader.isInited()) {
                    try {
                        imageLoader.displayImage(albumArtUri, viewHolder.thumbImage, this.displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Initialize the image loader before its first use
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(SelectAudios.this));
                    try {
                        imageLoader.displayImage(albumArtUri, viewHolder.thumbImage, this.displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // Only the file name is shown, without its directory.
            viewHolder.thumbText.setText(""+new File(this.paths.get(position)).getName());
            // The background is set in both cases because a recycled row may still carry the
            // highlight of the row it last showed.
            if (this.checkedStates.get(position)) {
                viewHolder.alphaView.setBackground(MainActivity.iconDrawable);
            } else {
                viewHolder.alphaView.setBackgroundResource(0);
            }

            // A fresh listener is attached on each bind and captures this position. A click
            // therefore toggles that position's state and repaints the row directly, without
            // notifying the adapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint( {"SetTextI18n"})
                public void onClick(View view) {
                    boolean isChecked = AudioAdapter.this.checkedStates.get(position);
                    View alphaView = view.findViewById(R.id.view_alpha);
                    if (isChecked) {
                        alphaView.setBackgroundResource(0);
                    }
                    if (!isChecked) {
                        alphaView.setBackground(MainActivity.iconDrawable);
                    }
                    // The flipped state is stored before the label is recomputed, so the count
                    // includes this click: with two rows checked, the label reads "HIDE (2)".
                    AudioAdapter.this.checkedStates.put(position, !isChecked);
                    if (AudioAdapter.this.countSelected() > 0) {
                        SelectAudios.this.hideTextView.setText("HIDE (" + AudioAdapter.this.getSelectedCount() + ")");
                    } else {
                        SelectAudios.this.hideTextView.setText("HIDE");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Queries external audio for path, modified date and id, newest first. A row is kept only if
     * its file still exists on disk. A row that throws is skipped, and since both adds come after
     * both reads, the two lists stay aligned.
     */
    public void loadAudios() {
        Uri uri;
        Cursor cursor;
        String[] projection = {"_data", "date_modified" , MediaStore.Audio.Media._ID};
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        cursor = managedQuery(uri, projection, null, null, "date_modified DESC");
            if (cursor != null) {
                // Rows are visited by absolute position, so each iteration reads row i regardless
                // of where the cursor was before.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    try
                    {
                        String path =cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        int id=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        if (new File(path).exists())
                        {
                            this.audioPaths.add(path);
                            this.audioIds.add(id);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
    }


    /**
     * Returns at once if the folder already exists. Otherwise mkdirs also creates any missing
     * parent folders.
     */
    public void ensureHiddenDir() {

        try {
            File dirFile = new File(this.hiddenDir);
            if (dirFile.exists() && dirFile.isDirectory()) {
                return;
            }
            try {
                dirFile.mkdirs();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } catch (Exception e) {
        }
    }


    /**
     * The raw AsyncTask overrides forward to typed helpers: doInBackground to hideFiles,
     * onProgressUpdate to showProgress and onPostExecute to showResult. onPreExecute runs first on
     * the UI thread.
     */
    @SuppressLint( {"StaticFieldLeak"})
    public class HideTask extends AsyncTask {
        Context context;
        ArrayList<String> paths;

        HideTask(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }


        // Appends more underscores to the name until no file of that name exists in the hidden folder
        private File uniqueTarget(File target) {
            // Example: with renameCount at 0 and song.mp3 present, the count becomes 1 and the
            // suffix "__" gives song__.mp3. If that exists too, the count becomes 2, the base is
            // now "song__" and the suffix "___" gives song_____.mp3.
            SelectAudios.this.renameCount ++;
            if (target.exists()) {
                String ext= target.getName().substring(target.getName().lastIndexOf(".")+1);
                String targetName = target.getName();
                if (target.getName().lastIndexOf(".") >= 0) {
                targetName = target.getName().substring(0, target.getName().lastIndexOf("."));
                }
                String suffix= "_";
                for (int i=0;i< SelectAudios.this.renameCount;i++)
                    suffix = suffix + "_";
                return uniqueTarget(new File(SelectAudios.this.hiddenDir+targetName+suffix+"."+ext));
            }
            return target;
        }



        // Each path is checked against the primary storage prefix to choose plain rename or
        // rename-with-copy-fallback. Progress is published only from the primary storage branch.
        protected Void hideFiles(Void... params) {
            int size = this.paths.size();
            int current = 0;
            // One helper is opened for the whole loop and closed before the scans start.
            com.example.project.filemanager.database.MediaDatabaseHelper dbHelper=new com.example.project.filemanager.database.MediaDatabaseHelper(SelectAudios.this);
            dbHelper.open();
            for (int i = 0; i < this.paths.size(); i++) {
                // An exception for one file is swallowed and the loop moves on. Entries already
                // added to both lists for that file stay in them.
                try {
                    File target = null;
                    File origFile = new File(this.paths.get(i));
                    // This list records the name before any collision renaming. It is filled for
                    // every selected file; an original that is still there after the move is
                    // dropped from originalPaths below, so its media store row is kept.
                    target = new File(SelectAudios.this.hiddenDir+origFile.getName());
                    SelectAudios.this.originalPaths.add(origFile.getAbsolutePath());
                    SelectAudios.this.hiddenPaths.add(target.getAbsolutePath());
                    // On primary storage only renameTo is tried. If it fails, the file stays where
                    // it is, with no database entry and no progress update.
                    if (origFile.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        target = uniqueTarget(target);
                        if (origFile.renameTo(target)) {
                            try {
                                // Stores the hidden file name together with the path it came from.
                                dbHelper.addAudio(target.getName(), origFile.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            current++;
                            publishProgress(new String[]{current + "/" + size});
                        }
                    } else {
                        target = uniqueTarget(target);
                        // Elsewhere a rename may fail across volumes, so the file is copied and
                        // then deleted. The database entry is written only if the copy and the
                        // delete succeed.
                        if (!origFile.renameTo(target)) {
                            // The copy is written into hiddenDir under the collision-free name
                            // chosen by uniqueTarget.
                            boolean copied = copyPath(origFile.getAbsolutePath(), SelectAudios.this.hiddenDir, target.getName());
                            if (copied && com.example.project.filemanager.storage.SdCardFiles.deleteRecursively(this.context, origFile)) {
                                dbHelper.addAudio(target.getName(), origFile.getAbsolutePath());
                            }
                        } else {
                            dbHelper.addAudio(target.getName(), origFile.getAbsolutePath());
                        }
                    }
                    if (origFile.exists()) SelectAudios.this.originalPaths.remove(origFile.getAbsolutePath());
                } catch (Exception e) {
                }
            }
            // The helper is closed here, before the scans, and scanFile returns without waiting
            // for them. The callbacks arrive later, possibly after the task has finished.
            dbHelper.close();
            // The scans run after the loop, so they cover the whole run.
            String[] originalPathArray = SelectAudios.this.originalPaths.toArray(new String[SelectAudios.this.originalPaths.size()]);

            // Remove the original locations from the media store
            MediaScannerConnection.scanFile(SelectAudios.this.getApplicationContext(), originalPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        // Only a URI the scanner returned is deleted from the content resolver.
                        // Any error there is dropped.
                        if (uri != null)
                            getContentResolver().delete(uri,null, null);
                    }
                    catch (Exception e) {
                    }
                }
            });
            String[] hiddenPathArray = SelectAudios.this.hiddenPaths.toArray(new String[SelectAudios.this.hiddenPaths.size()]);

            // Scans the hidden paths. Its callback does nothing with the result.
            MediaScannerConnection.scanFile(SelectAudios.this.getApplicationContext(), hiddenPathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw Object array is cast to Void[] so the typed hideFiles can be called.
            return hideFiles((Void[]) params);
        }

        boolean copyFile(File sourceFile, File destFile) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // A missing source is turned into an IOException so it leaves through the same
                // catch, and the same false result, as a read or write error.
                if (!sourceFile.exists()) {
                    System.out.println(sourceFile + " doesnot exist");
                    throw new IOException(sourceFile + " doesnot exist");
                }
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(destFile);
                // Copies in 1024-byte chunks until read returns -1 at end of stream. Any exception
                // closes the streams and returns false, so the caller keeps the original.
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len > 0) {
                        out.write(buf, 0, len);
                    } else {
                        in.close();
                        out.close();
                        return true;
                    }
                }
            } catch (Exception e) {
                try {
                    in.close();
                    out.close();
                } catch (Exception ignored) {
                }
                return false;
            }
        }

        boolean copyPath(String inPath, String outDir, String outName) {
            try {
                File sourceFile = new File(inPath);
                String destPath = new File(outDir, outName).toString();
                File destFile = new File(destPath);
                // A directory source only gets an empty destination folder and always returns
                // false. hideFiles then skips the delete and the database entry, so the original
                // stays in place.
                if (sourceFile.isDirectory()) {
                    if (!destFile.exists()) {
                        destFile.mkdir();
                    }
                    int length = sourceFile.list().length;
                    return false;
                }
                return copyFile(sourceFile, destFile);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Runs on the UI thread. Each step has its own try, so a null or already closed dialog
        // cannot stop the activity from finishing.
        protected void showResult(Void result) {
            super.onPostExecute(result);
            try {
                SelectAudios.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
            try {
                if (SelectAudios.this.progressDialog.isShowing()) {
                    SelectAudios.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The caller sees success even if some files were not moved.
            SelectAudios.this.setResult(RESULT_OK);
            SelectAudios.this.finish();
            Toast.makeText(SelectAudios.this, "Audio files Successfully Hidden ", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Void) result);
        }

        protected void showProgress(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "current/size" text from hideFiles, for example "3/10  Hiding audio
            // files... ".
            SelectAudios.this.progressDialog.setMessage(values[0] + "  Hiding audio files... ");
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The cast holds because hideFiles publishes a String array.
            showProgress((String[])values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            originalPaths.clear();
            hiddenPaths.clear();
            try {
                SelectAudios.this.progressDialog = new ProgressDialog(SelectAudios.this);
                SelectAudios.this.progressDialog.setMessage("Hiding audio files... ");
                SelectAudios.this.progressDialog.setCancelable(false);
                SelectAudios.this.progressDialog.show();
            } catch (Exception e) {
            }
            try {
                // Block touches while files are being moved
                SelectAudios.this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Blocking touches on the activity window stops selection changes while files
                // move. showResult clears this flag.
                SelectAudios.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_audio_fragment);
        // The result is the external storage root followed by two dot-prefixed folders, ending in
        // a slash.
        this.hiddenDir = "" + Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/.Audios/";
        this.imageLoader = ImageLoader.getInstance();
        // Initialising here means getView normally takes its isInited branch.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        this.audioPaths = new ArrayList<String>();
        this.audioIds = new ArrayList<Integer>();
        loadAudios();
        this.audioAdapter = new SelectAudios.AudioAdapter(this, R.layout.gridview_items_audios, this.audioPaths,this.audioIds);
        this.gridView = findViewById(R.id.grid);
        this.gridView.setAdapter(this.audioAdapter);
        this.addButton = findViewById(R.id.addImageButton);
        this.addButton.setVisibility(View.GONE);
        this.hideTextView = findViewById(R.id.tv_hidden_unhidden);
        this.hideTextView.setText("HIDE");
        this.hideTextView.setVisibility(View.VISIBLE);
        hideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioAdapter != null) {
                    ArrayList<String> hideList = audioAdapter.getSelectedPaths();
                    // With nothing selected, only a toast is shown and no task starts.
                    if (hideList.size() <=0) {
                        Toast.makeText(SelectAudios.this, "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                    else {
                        ensureHiddenDir();
                        // Each click starts a new task over the current selection. The application
                        // context is the one later passed to SdCardFiles.deleteRecursively.
                        new HideTask(getApplicationContext(), hideList).execute(new Void[0]);
                    }
                }
            }
        });
    }
}
