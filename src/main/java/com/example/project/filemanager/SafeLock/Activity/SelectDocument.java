/*
 * Lists document-type files found through the media store in a grid, lets the user tick some and
 * moves the ticked ones into a dot-named folder on external storage. onCreate fills documentPaths
 * through loadDocumentFiles and hands that same list to DocumentAdapter, whose cell clicks toggle
 * checkedItems and update the hide button label. The hide button creates the folder and runs
 * HideDocumentsTask, which shows a blocking progress dialog, moves each file, records it through
 * MediaDatabaseHelper, asks the media scanner to rescan old and new paths, then finishes the
 * activity with RESULT_OK. The task shares the activity's hiddenDirectory, renameCounter, path
 * lists and progressDialog, so onCreate must have set hiddenDirectory before any task runs.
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
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectDocument extends AppCompatActivity
{
    /**
     * Built in onCreate; the hide button reads the ticked files from it, so it must exist before
     * the first click.
     */
    DocumentAdapter adapter;
    GridView gridView;
    ImageButton addButton;
    TextView hideButton;
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions ;
    /**
     * The adapter keeps this very list rather than a copy, so a grid position is also an index
     * here and a key in checkedItems.
     */
    ArrayList<String> documentPaths;
    /**
     * Created in onPreExecute and read in updateProgress and finishHiding; it stays null until the
     * first task starts.
     */
    ProgressDialog progressDialog = null;
    /**
     * Raised on every uniqueFile call and never reset, so underscore suffixes grow longer over the
     * activity's life. Example: on the first call, if "notes.txt" already exists in the hidden
     * folder, the counter becomes 1 and the next candidate is "notes__.txt".
     */
    int renameCounter = 0;
    /**
     * Set in onCreate with a trailing slash, because the task builds target paths by plain string
     * concatenation with a file name.
     */
    public String hiddenDirectory = null;
    /**
     * Both lists are cleared in onPreExecute and filled in hideDocuments, then handed to the media
     * scanner once the loop ends.
     */
    final List<String> hiddenPaths = new ArrayList();
    final List<String> originalPaths = new ArrayList();


    /**
     * Queries every external file row, newest modification first, and appends to documentPaths,
     * which must already be created. A row is kept only if its path is outside the Android folder,
     * its parent folder name does not start with a dot, and it ends with one of fifteen
     * extensions. The check is case-sensitive, so "report.PDF" is not listed.
     */
    public void loadDocumentFiles()
    {
        String[] projection = {MediaStore.Files.FileColumns.DATA};

        String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        // A null cursor leaves documentPaths unchanged and the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, orderBy);
        if (cursor != null)
        {

            for (int i=0; i<cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);

                try {

                    // A null path or a parent with an empty name makes the checks below throw; the
                    // catch then skips just that row.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    if (!path.contains("storage/emulated/0/Android/")) {
                        File parent = new File(path).getParentFile();
                        // skip files inside hidden folders
                        if (parent.getName().charAt(0) != '.') {

                            if (path.endsWith(".txt") ||
                                    path.endsWith(".pdf") ||
                                    path.endsWith(".doc") ||
                                    path.endsWith(".docx") ||
                                    path.endsWith(".xls") ||
                                    path.endsWith(".xlsx") ||
                                    path.endsWith(".ppt") ||
                                    path.endsWith(".pptx") ||
                                    path.endsWith(".html") ||
                                    path.endsWith(".xml") ||
                                    path.endsWith(".css") ||
                                    path.endsWith(".psd") ||
                                    path.endsWith(".svg") ||
                                    path.endsWith(".zip") ||
                                    path.endsWith(".rar") )
                                documentPaths.add(path);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failure affects only the current row; the loop goes on with the next
                    // position.
                    ex.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * Creates hiddenDirectory and any missing parents only when it is not already a directory; the
     * boolean from mkdirs is not checked.
     */
    public void createHiddenDirectory() {
        try {
            File directory = new File(hiddenDirectory);
            if (!(directory.exists() && directory.isDirectory())) {
                try {
                    directory.mkdirs();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_document_fragment);
        // Must be set before the task runs, since uniqueFile, hideDocuments and copyToDirectory
        // all build paths from it.
        hiddenDirectory = Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/.Documents/";

        imageLoader = ImageLoader.getInstance();
        // Configures the shared ImageLoader singleton with default settings for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        documentPaths = new ArrayList<String>();
        // Filling the list before the adapter is built means the grid shows every match on its
        // first layout.
        loadDocumentFiles();
        adapter = new DocumentAdapter(this, R.layout.gridview_items_documents, documentPaths);

        gridView = findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        addButton = findViewById(R.id.addImageButton);
        // This screen only hides files, so the add button is removed from the layout.
        addButton.setVisibility(View.GONE);

        hideButton = findViewById(R.id.tv_hidden_unhidden);
        hideButton.setText("HIDE");
        hideButton.setVisibility(View.VISIBLE);

        hideButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (adapter != null)
                {
                    // A snapshot of the ticked paths in grid order; later taps on cells do not
                    // change what this task processes.
                    ArrayList<String> selectedFiles = adapter.getSelectedDocuments();
                    if (selectedFiles.size() > 0)
                    {
                        // Runs on the UI thread before the task so that renames and copies have a
                        // folder to land in.
                        createHiddenDirectory();
                        // The application context is the one later passed to
                        // SdCardFiles.deleteFile for files outside primary storage.
                        new HideDocumentsTask(getApplicationContext(), selectedFiles).execute();
                    }
                    else
                    {
                        // With nothing ticked no folder is created and no task starts.
                        Toast.makeText(getApplicationContext(), "Select at least one Document File", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Caches a cell's three child views in the view tag, so recycled cells skip findViewById.
     */
    public class ViewHolder
    {
        View alphaView;
        ImageView thumbnail;
        TextView titleView;
    }

    /**
     * Tick state lives in checkedItems keyed by position; since documents is not changed after
     * construction, those keys keep pointing at the same files.
     */
    private class DocumentAdapter extends ArrayAdapter<String>
    {
        SparseBooleanArray checkedItems;
        Context context;
        ArrayList<String> documents;
        LayoutInflater inflater;

        DocumentAdapter(Context context, int resource, ArrayList<String> documents)
        {
            super(context, resource, documents);
            // Replaced two lines later by the shared list, so the adapter reads the activity's
            // documentPaths.
            this.documents = new ArrayList();
            this.context = context;
            this.documents = documents;
            this.inflater = LayoutInflater.from(this.context);
            this.checkedItems = new SparseBooleanArray();
        }

        /**
         * Walks positions in order and returns paths whose key is true; keys never set read as
         * false, so an untouched grid yields an empty list.
         */
        ArrayList<String> getSelectedDocuments()
        {
            ArrayList<String> selectedItems = new ArrayList<>();
            for (int i = 0; i < this.documents.size(); i++)
            {
                if (this.checkedItems.get(Integer.valueOf(i)))
                {
                    selectedItems.add(this.documents.get(i));
                }
            }
            return selectedItems;
        }

        /**
         * Counts true entries in checkedItems over the list's positions, for example 3 after three
         * distinct cells were tapped once each.
         */
        int getSelectedCount() {
            Integer selectedCount = 0;
            for (int i = 0; i < this.documents.size(); i++) {
                if (this.checkedItems.get(i)) {
                    selectedCount = selectedCount + 1;
                }
            }
            return selectedCount;
        }

        /**
         * Same count as getSelectedCount, returned as an Integer.
         */
        Integer getSelectedCountObject() {
            Integer selectedCount = 0;
            for (int i = 0; i < this.documents.size(); i++) {
                if (this.checkedItems.get(i)) {
                    selectedCount = selectedCount + 1;
                }
            }
            return selectedCount;
        }

        @Override
        public int getCount()
        {
            return documents.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses a recycled cell when one is given, then resets title, icon and overlay for the
         * new position. The icon comes from the first name test that matches in this order, so
         * "a.docx" gets the doc icon through ".doc", and "x.txt.pdf" gets the text icon.
         */
        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.safe_item_grid_document, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = convertView.findViewById(R.id.thumb_image);
                viewHolder.alphaView  = convertView.findViewById(R.id.view_alpha);
                viewHolder.titleView = convertView.findViewById(R.id.thumb_textview);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText("" + new File(documents.get(position)).getName());
            File toShow = new File(documents.get(position));
            if (toShow.getName().contains(".txt"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_txt);
            else if (toShow.getName().contains(".pdf"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_pdf);
            else if (toShow.getName().contains(".doc") || toShow.getName().contains(".docx"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_doc);
            else if (toShow.getName().contains(".xls") || toShow.getName().contains(".xlsx"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_xls);
            else if (toShow.getName().contains(".ppt") || toShow.getName().contains(".pptx"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_ppt);
            else if (toShow.getName().contains(".html"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_html);
            else if (toShow.getName().contains(".xml"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_xml);
            else if (toShow.getName().contains(".css"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_css);
            else if (toShow.getName().contains(".psd"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_psd);
            else if (toShow.getName().contains(".svg"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_svg);
            else if (toShow.getName().contains(".zip"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_zip);
            else if (toShow.getName().contains(".rar"))
                viewHolder.thumbnail.setImageResource(R.drawable.ic_rar);

            // Both branches are needed because a recycled cell may still show the overlay of the
            // item it showed before.
            if (this.checkedItems.get(position))
                viewHolder.alphaView.setBackground(MainActivity.iconDrawable);
            else
                viewHolder.alphaView.setBackgroundResource(0 );

            // A new listener is attached on every bind so that it captures this cell's current
            // position.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @SuppressLint("SetTextI18n")
                public void onClick(View clickedView)
                {
                    // The tick state is read from checkedItems, not from the view, so it survives
                    // cell recycling.
                    boolean isSelected = checkedItems.get(position);
                    View alphaView = clickedView.findViewById(R.id.view_alpha);
                    if (isSelected)
                        alphaView.setBackgroundResource(0);
                    if (!isSelected)
                        alphaView.setBackground(MainActivity.iconDrawable);
                    // The flipped state is stored before counting, so the label includes this tap.
                    // Example: ticking three files shows "HIDE (3)"; unticking all of them shows
                    // "HIDE" again.
                    checkedItems.put(Integer.valueOf(position), !isSelected);
                    if (getSelectedCountObject().intValue() > 0)
                        hideButton.setText("HIDE (" + String.valueOf(getSelectedCount()) + ")");
                    else
                        hideButton.setText("HIDE");
                }
            });
            return convertView;
        }
    }

    /**
     * Hides files in the background: onPreExecute clears the path lists and shows the dialog,
     * doInBackground calls hideDocuments, onProgressUpdate calls updateProgress and onPostExecute
     * calls finishHiding.
     */
    @SuppressLint("StaticFieldLeak")
    public class HideDocumentsTask extends AsyncTask<Void, String, Void>
    {
        Context context;
        ArrayList<String> documents;

        HideDocumentsTask(Context context, ArrayList<String> documents)
        {
            this.context = context;
            this.documents = documents;
        }

        // appends underscores to the name until no file with that name exists
        private File uniqueFile(File file)
        {
            // Raised before the existence check, so even a call that returns its argument
            // unchanged lengthens later suffixes.
            renameCounter++;
            if (file.exists())
            {
                String ext = file.getName().substring(file.getName().lastIndexOf(".")+1);
                String fileName = file.getName();
                if(file.getName().lastIndexOf(".")>=0)
                    fileName= file.getName().substring(0, file.getName().lastIndexOf("."));
                String suffix = "_";
                for(int i=0;i< renameCounter;i++)
                    suffix += "_";
                // The new candidate is always placed in hiddenDirectory, whatever folder the input
                // file was in.
                return uniqueFile(new File(hiddenDirectory+fileName+suffix+"."+ext));
            }
            return file;
        }

        /**
         * For each path outside the Android folder, moves it into hiddenDirectory and records the
         * new name with the old path. Only moves in the primary storage branch raise totalHidden
         * and publish progress, so with 5 files the message may read "2/5" even after all five
         * have been handled.
         */
        protected Void hideDocuments(Void... params){
            int size = this.documents.size();
            int totalHidden = 0;

            // One database connection serves the whole loop and is closed once after it.
            MediaDatabaseHelper mediaDatabaseHelper = new MediaDatabaseHelper(getApplicationContext());
            mediaDatabaseHelper.open();

            for (int i = 0; i < this.documents.size(); i++)
            {
                try
                {
                    File oldFile = new File(this.documents.get(i));
                    if (!oldFile.getAbsolutePath().contains("storage/emulated/0/Android/"))
                    {

                        File target = new File(hiddenDirectory + oldFile.getName());
                        String origPath = oldFile.getAbsolutePath();
                        // Both lists are filled before any move is tried; an original that is still
                        // there afterwards is dropped from originalPaths below, so its media store
                        // row is kept. The hidden list holds the target name without any underscore
                        // suffix.
                        originalPaths.add(origPath);
                        hiddenPaths.add(target.getAbsolutePath());
                        // Files on primary storage are moved by rename under a unique name.
                        // Anything else first tries a plain rename to a unique name too, and
                        // only falls back to copy and delete if that fails.
                        if (origPath.startsWith("/storage/emulated/0"))
                        {
                            // The unique name is decided before the rename, so an existing hidden
                            // file is never overwritten by this branch.
                            File newFile = uniqueFile(target);

                            // renameTo reports false rather than throwing, and then nothing is
                            // recorded or counted for that file.
                            if (oldFile.renameTo(newFile))
                            {

                                try
                                {
                                    // A failed database write is only logged; the file stays moved
                                    // and is still counted.
                                    mediaDatabaseHelper.addDocument(newFile.getName(), oldFile.getPath());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                totalHidden++;
                                // Sent to onProgressUpdate on the UI thread as "hidden/total", for
                                // example "1/4".
                                publishProgress(totalHidden+"/"+size);
                            }
                        }
                        else
                        {

                            // files on other storage cannot be moved directly: copy, then delete the original
                            target = uniqueFile(target);
                            if (!oldFile.renameTo(target))
                            {

                                // Asks uniqueFile again for the copy's name, which also raises
                                // renameCounter once more.
                                File newFile = uniqueFile(target);
                                boolean copied = copyToDirectory(oldFile.getAbsolutePath(), hiddenDirectory, newFile.getName());
                                // The && means deletion is tried only after copyToDirectory
                                // returned true.
                                if (copied && SdCardFiles.deleteFile(context, oldFile))
                                {
                                    // A database entry is written only after the original is
                                    // deleted, and the original only after a successful copy.
                                    mediaDatabaseHelper.addDocument(newFile.getName(), oldFile.getPath());

                                }
                            }
                            else
                            {
                                // The rename succeeded, so the name chosen by uniqueFile above is
                                // the one recorded.
                                mediaDatabaseHelper.addDocument(target.getName(), oldFile.getPath());
                            }
                        }
                        if (oldFile.exists())
                            originalPaths.remove(origPath);
                    }
                }
                catch (Exception e)
                {
                }
            }
            // Closed before the scans start; the scan callbacks below do not use the database.
            mediaDatabaseHelper.close();
            String[] originalPathsInArray = originalPaths.toArray(new String[originalPaths.size()]);
            // Scanning the old paths, which no longer exist, drops the moved files out of media
            // listings; a uri the scan still returns is deleted. Any exception here is ignored.
            MediaScannerConnection.scanFile(getApplicationContext(), originalPathsInArray, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                // Runs once per scanned path; a non-null uri is deleted through the content
                // resolver.
                public void onScanCompleted(String path, Uri uri)
                {
                    try
                    {
                        if (uri != null)
                            getContentResolver().delete(uri, null, null);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // The hidden paths are scanned as well; the empty listener below means the scan result
            // is not used here.
            String[] hiddenPathsinArray = hiddenPaths.toArray(new String[hiddenPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), hiddenPathsinArray, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                public void onScanCompleted(String path, Uri uri)
                {
                }
            });
            return null;
        }

        /**
         * Copies src to dst through a 1 KB buffer until read returns -1. Example: a 2500-byte file
         * is written in chunks of 1024, 1024 and 452 bytes. A missing source throws IOException,
         * which the catch turns into false; an existing dst is truncated and overwritten.
         */
        boolean copyFile(File src, File dst)
        {
            InputStream in = null;
            OutputStream out = null;
            try
            {
                if (!src.exists())
                {
                    System.out.println(src + " doesnot exist");
                    throw new IOException(src + " doesnot exist");
                }
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                for (int len = in.read(buf); len > 0; len = in.read(buf))
                    out.write(buf, 0, len);
                in.close();
                out.close();
                return true;
            }
            catch (Exception e)
            {
                // The streams are closed on failure too, and false keeps the original.
                try
                {
                    // If a stream was never opened it is null here, and the resulting exception is
                    // absorbed by the inner catch.
                    in.close();
                    out.close();
                }
                catch (Exception ignored)
                {
                }
                return false;
            }
        }

        // copies a file into the directory under the new name and tells whether it did; for a directory only creates the target
        boolean copyToDirectory(String srcPath, String dstDir, String newFileName) {
            try {
                File src = new File(srcPath);
                // new File drops the trailing slash of hiddenDirectory, so exactly one separator
                // sits between the folder and the name.
                File dst = new File(new File(dstDir).toString() + "/" + newFileName);
                if (!src.isDirectory()) {
                    return copyFile(src, dst);
                } else if (!dst.exists()) {
                    dst.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on any exception and after the directory branch, so a directory source is
            // never reported as copied.
            return false;

        }

        /**
         * Runs on the UI thread after hideDocuments: restores touches, dismisses the dialog,
         * returns RESULT_OK and closes the activity. The result and message do not depend on how
         * many files were moved.
         */
        protected void finishHiding(Void result)
        {
            super.onPostExecute(result);
            try
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            catch (Exception e)
            {
            }
            try
            {
                // A null dialog, left when creating it failed in onPreExecute, throws here and is
                // ignored.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception e)
            {
            }
            setResult(RESULT_OK);
            finish();

            Toast.makeText(SelectDocument.this, "Document files Successfully Hidden ",Toast.LENGTH_SHORT).show();
        }

        /**
         * values[0] is the "hidden/total" string from publishProgress, giving for example "2/5
         * Hiding Document files... ".
         */
        protected void updateProgress(String... values)
        {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + "  Hiding Document files... ");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread; all file moves and database writes happen inside
            // hideDocuments.
            return hideDocuments(params);
        }

        @Override
        protected void onPostExecute(Void result) {

            // Delegated so that finishing work is kept in finishHiding.
            finishHiding(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Delegated so that the dialog text is built in updateProgress.
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here stops paths from an earlier run of the task from being scanned again.
            originalPaths.clear();
            hiddenPaths.clear();
            try
            {
                progressDialog = new ProgressDialog(SelectDocument.this);
                progressDialog.setMessage("Hiding Document files... ");
                // Not cancelable, so the dialog stays up until finishHiding dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e)
            {
            }
            try
            {
                // block touches while files are being moved
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The activity window is blocked too; finishHiding clears this flag again before
                // finishing.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                return;
            }
            catch (Exception e)
            {
            }

        }
    }
}
