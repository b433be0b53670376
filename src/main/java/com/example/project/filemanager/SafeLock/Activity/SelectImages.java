/*
 * onCreate fills the path list from one media store query; a second list holds the ticked paths,
 * and both the grid adapter and the HIDE label read it. HIDE runs hideSelected. The media uri,
 * folder, layouts and record hook are the points SelectVideos changes.
 */
package com.example.project.filemanager.SafeLock.Activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images from the media store in a grid, lets the user tick some, and moves the
 * ticked files into the hidden Photos folder, recording each origin through MediaDatabaseHelper.
 * SelectVideos reuses it for videos.
 */
public class SelectImages extends AppCompatActivity {
    /**
     * Not final, so a subclass's instance initializer can replace these before onCreate reads
     * them.
     */
    Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String folderName = ".Photos/";
    int layoutId = R.layout.safe_images_fragment;
    int itemLayoutId = R.layout.safe_item_grid_image;
    /**
     * Candidate paths in query order, newest modification first; grid positions index this list.
     */
    final ArrayList<String> paths = new ArrayList<>();
    /**
     * Ticked paths in tick order; a path appears at most once because a second click removes it.
     */
    final ArrayList<String> selected = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView hideTextView;

    /**
     * Hook for the database write: images go through addImage, and SelectVideos overrides it to
     * use addVideo.
     */
    void record(MediaDatabaseHelper database, String hiddenName, String originalPath) {
        database.addImage(hiddenName, originalPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        Cursor cursor = getContentResolver().query(mediaUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // Missing files and files already inside hidden folders are left out.
                if (file.exists() && !file.getParentFile().getName().startsWith(".")) {
                    paths.add(file.getPath());
                }
            }
            cursor.close();
        }
        adapter = new ArrayAdapter<String>(this, itemLayoutId, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : getLayoutInflater().inflate(itemLayoutId, parent, false);
                // A failed thumbnail load is swallowed so one bad file doesn't break the grid.
                try {
                    Glide.with(SelectImages.this).load(paths.get(position)).into((ImageView) view.findViewById(R.id.thumb_image));
                } catch (Exception ignored) {
                }
                // Set to null for unticked cells, because a recycled cell may still carry an
                // earlier tick.
                view.findViewById(R.id.view_alpha).setBackground(selected.contains(paths.get(position)) ? MainActivity.iconDrawable : null);
                return view;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns false when the path wasn't ticked, and only then is it added, so
                // one click toggles. The label then shows the count, e.g. "HIDE (3)", or plain
                // "HIDE" at zero.
                if (!selected.remove(paths.get(position))) {
                    selected.add(paths.get(position));
                }
                hideTextView.setText(selected.isEmpty() ? "HIDE" : "HIDE (" + selected.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.addImageButton).setVisibility(View.GONE);
        // Assigned after the grid listener that uses it; clicks arrive only after onCreate
        // returns.
        hideTextView = (TextView) findViewById(R.id.tv_hidden_unhidden);
        hideTextView.setText("HIDE");
        hideTextView.setVisibility(View.VISIBLE);
        hideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(SelectImages.this, "Select at least one file", Toast.LENGTH_LONG).show();
                } else {
                    hideSelected();
                }
            }
        });
    }

    /**
     * Moves each ticked file into the hidden folder under a free name (a rename on the same volume,
     * otherwise copy and delete), records hidden name and original path, and drops the original's
     * media store row.
     */
    void hideSelected() {
        // Built from the external storage root, the app's hidden folder and folderName; mkdirs
        // does nothing when the folder already exists.
        File hiddenDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/" + folderName);
        hiddenDir.mkdirs();
        MediaDatabaseHelper database = new MediaDatabaseHelper(this);
        database.open();
        for (String path : selected) {
            File file = new File(path);
            // The name recorded below is target's, chosen before either move attempt.
            File target = SdCardFiles.resolveTargetFile(file, hiddenDir);
            // Short-circuit order: the copy runs only when the rename fails, and the delete only
            // when the copy succeeded. A file that fails all of them is neither recorded nor
            // removed from the store.
            if (file.renameTo(target) || (SdCardFiles.copyFile(this, file, hiddenDir) && SdCardFiles.deleteFile(this, file))) {
                record(database, target.getName(), path);
                try {
                    // Removes the original path's media store row so the file no longer appears in
                    // the media listing; errors from the provider are ignored.
                    getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                } catch (Exception ignored) {
                }
            }
        }
        database.close();
        setResult(RESULT_OK);
        finish();
        Toast.makeText(this, "Files Successfully Hidden", Toast.LENGTH_SHORT).show();
    }
}
