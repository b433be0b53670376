/*
 * Shows the files kept in a hidden documents folder on external storage as a grid, and lets the
 * user pick several with a long press and then restore them to their recorded locations or delete
 * them. onResume starts a LoadDocumentsTask that lists the folder off the main thread and installs
 * a DocumentAdapter, and onPause cancels it. The adapter's selection flags control the action bar
 * and feed both UnhideTask and the delete handler. Those two share deletedPaths and unhiddenPaths,
 * which they pass to the media scanner, and afterwards they reset the host activity's pager
 * adapter so the pages are rebuilt.
 */
package com.example.project.filemanager.SafeLock.audio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SafeLock.Activity.SelectDocument;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SafeDocumentFragment extends Fragment
{
    /**
     * Set to true by a long press. While it is true, a tap toggles an item's selection instead of
     * opening it. It goes back to false when the last item is deselected and whenever the view is
     * recreated.
     */
    public boolean selectionMode = false;
    TextView deleteText;
    TextView unhideText;
    ArrayList<String> documentPaths;
    GridView gridView;
    ImageButton addButton;
    LinearLayout actionLayout;
    DocumentAdapter adapter;
    ProgressDialog progressDialog = null;
    ImageLoader imageLoader;
    /**
     * Destination paths of restored files. The second media scan registers them, and UnhideTask
     * clears this list before each run.
     */
    final List<String> unhiddenPaths = new ArrayList<String>();
    /**
     * Vault paths whose media-store rows are removed after a scan. UnhideTask and the delete
     * handler both fill it, and each clears it before it starts.
     */
    final List<String> deletedPaths = new ArrayList<String>();
    /**
     * Replaced in onResume on every reload, because an AsyncTask instance can be executed only
     * once.
     */
    LoadDocumentsTask loadTask = new LoadDocumentsTask();

    @Override
    public void onResume()
    {
        super.onResume();
        // A new list each reload, so the paths are not appended again and the adapter shown
        // meanwhile keeps its own list.
        documentPaths = new ArrayList<>();
        try
        {
            loadTask = new LoadDocumentsTask();
            // Any failure to start the task is swallowed, and the grid then keeps its previous
            // adapter.
            loadTask.execute();
        }catch (Exception e)
        {
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Only a pending or running task is cancelled. cancel(true) may interrupt the
            // background thread, and a cancelled AsyncTask skips onPostExecute, so no adapter is
            // installed for that run.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING)
                loadTask.cancel(true);
        }catch (Exception e)
        {
            // Do Nothing..
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.safe_document_fragment, container, false);
        actionLayout = view.findViewById(R.id.tv_layout);
        // The action bar and both action labels stay hidden until the first item is selected.
        actionLayout.setVisibility(View.GONE);
        selectionMode = false;
        deleteText = view.findViewById(R.id.tv_hidden_delete);
        deleteText.setVisibility(View.GONE);
        unhideText = view.findViewById(R.id.tv_hidden_unhidden);
        unhideText.setVisibility(View.GONE);
        unhideText.setText("UNHIDE");
        addButton = view.findViewById(R.id.addImageButton);
        gridView = view.findViewById(R.id.grid);
        documentPaths = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with its default configuration, taken from
        // the host activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens SelectDocument to add files. When the user comes back, onResume reloads
                // the grid from the folder.
                Intent addIntent = new Intent(getActivity(), SelectDocument.class);
                startActivity(addIntent);
            }
        });
        unhideText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (adapter != null)
                {
                    // The selected paths come back in grid order. An empty selection only shows a
                    // toast, and no task is started.
                    ArrayList<String> selectedList = adapter.getSelectedItems();
                    if (selectedList.size() > 0)
                        new UnhideTask(selectedList).execute();
                    else
                    {
                        Toast.makeText(getActivity(), "Select at least one Document File", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Cleared first so paths from an earlier delete or unhide are not scanned again.
                deletedPaths.clear();
                if (adapter != null)
                {
                    ArrayList<String> selectedList = adapter.getSelectedItems();
                    if (selectedList.size() > 0)
                    {
                        for (int i = 0; i < selectedList.size(); i++)
                        {
                            File file = new File(selectedList.get(i));
                            // The path is added for scanning whether or not delete() succeeds.
                            file.delete();
                            deletedPaths.add(file.getAbsolutePath());
                        }

                        // Same scan pattern as the unhide task: each scanned uri is deleted from
                        // the media store, and a null uri is skipped.
                        MediaScannerConnection.scanFile(getActivity(), deletedPaths.toArray(new String[deletedPaths.size()]), null, new MediaScannerConnection.OnScanCompletedListener()
                        {
                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                try
                                {
                                    if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                                } catch (Exception e)
                                {
                                }
                            }
                        });
                        Toast.makeText(getActivity(), "Photos Successfully Deleted", Toast.LENGTH_SHORT).show();
                        // The adapter's list still holds the deleted paths. The next line sets the
                        // host's shared pager adapter again so its pages are rebuilt.
                        adapter.notifyDataSetChanged();
                        Safe.viewPager.setAdapter(Safe.pagerAdapter);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Select at least one Photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes the text after the last dot of the absolute path and looks up its MIME type. For
     * example, "/x/report.pdf" gives "pdf" and then the platform's type for pdf. It returns ""
     * when there is no dot or the extension is unknown. A dot in a directory name with none in the
     * file name gives an extension such as "b/file", which finds no type.
     */
    public String getMimeType(String path)
    {
        String type = null;
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        if (absolutePath.lastIndexOf(".") < 0)
            return "";
        String extension = absolutePath.substring(absolutePath.lastIndexOf("."));
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension.substring(1));
        if (type != null)
            return type;
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the directory and any missing parents unless it already exists as a directory. If a
     * plain file sits at that path, mkdirs fails and only a message is printed. Exceptions are
     * printed, not thrown.
     */
    public void createDirectory(String path)
    {
        try
        {
            File directory = new File(path);
            if (directory.exists() && directory.isDirectory())
            {
            }
            else
            {
                if(directory.mkdirs())
                    System.out.println("Directory created");
                else
                    System.out.println("Directory is not created");
            }
        }
        catch (Exception e)
        {
            //  Block of code to handle errors
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class UnhideTask extends AsyncTask<Void, String, Void>
    {
        ArrayList<String> sourcePaths;

        UnhideTask(ArrayList<String> paths)
        {
            sourcePaths = paths;
        }

        /**
         * For each vault file, this looks up the original path recorded in MediaDatabaseHelper and
         * moves the file back there, either by renaming it or through SdCardFiles for the
         * removable-storage path. If the file has no record, or the SdCardFiles move fails, it is
         * moved into a fixed fallback folder. It then starts two asynchronous media scans.
         * Progress counts successful moves only.
         */
        protected Void unhideFiles(Void... params)
        {
            int totalFiles = sourcePaths.size();
            int movedFiles = 0;
            MediaDatabaseHelper mediaDatabaseHelper = new MediaDatabaseHelper(getContext());
            mediaDatabaseHelper.open();
            for (int i = 0; i < sourcePaths.size(); i++)
            {
                File file = new File(sourcePaths.get(i));
                // The lookup key is the file's name alone, not its vault path.
                String originalPath = mediaDatabaseHelper.getDocumentPath(file.getName());
                // Every vault path is added before the move and removed again if its rename fails,
                // so the vault entry of an unmoved file is normally kept in the media store.
                deletedPaths.add(file.getAbsolutePath());
                unhiddenPaths.add(originalPath);
                String path;
                // With no recorded path, the target directory is the external storage root.
                if (TextUtils.isEmpty(originalPath))
                    path = Environment.getExternalStorageDirectory().getPath();
                else
                    path = new File(originalPath).getParent();
                createDirectory(path);
                // The target is the recorded path itself, or the root plus the file name. For
                // example, a recorded "/storage/emulated/0/Download/a.pdf" gives the parent
                // "/storage/emulated/0/Download" and the destination
                // "/storage/emulated/0/Download/a.pdf".
                File destFile = new File(TextUtils.isEmpty(originalPath) ? path + "/" + file.getName() : originalPath);
                if (!Objects.equals(originalPath, ""))
                {
                    // Paths under MainActivity.externalStoragePath are moved into the parent
                    // directory with SdCardFiles.moveFile. On success the database row is removed
                    // and progress is published.
                    if (MainActivity.externalStoragePath != null && originalPath.startsWith(MainActivity.externalStoragePath))
                    {
                        if (SdCardFiles.moveFile(getContext(), file, new File(path)))
                        {
                            movedFiles += 1;
                            publishProgress(movedFiles + "/" + String.valueOf(totalFiles));
                            mediaDatabaseHelper.removeDocument(file.getName());
                        }
                        else
                        {
                            // Fall back to the app's public documents folder
                            createDirectory("/storage/emulated/0/example.docvault/Documents/");
                            File destinationFile = new File("/storage/emulated/0/example.docvault/Documents/" + file.getName());
                            if (!file.renameTo(destinationFile)) deletedPaths.remove(file.getAbsolutePath());
                            unhiddenPaths.add(destinationFile.getAbsolutePath());
                        }
                    }
                    // This is a separate check, not an else. A recorded path under the primary
                    // storage prefix is restored with renameTo to its exact original path.
                    if (originalPath.startsWith("/storage/emulated/0/"))
                    {
                        if (file.renameTo(destFile))
                        {
                            movedFiles += 1;
                            // Publishes "moved/total". With three files and the second one moved,
                            // it shows "2/3".
                            publishProgress(movedFiles + "/" + String.valueOf(totalFiles));
                            mediaDatabaseHelper.removeDocument(file.getName());
                        }
                        else deletedPaths.remove(file.getAbsolutePath());
                    }
                }
                else
                {
                    // The no-record branch uses the fallback folder and leaves the database
                    // untouched.
                    createDirectory("/storage/emulated/0/example.docvault/Documents/");
                    File destinationFile = new File("/storage/emulated/0/example.docvault/Documents/" + file.getName());
                    unhiddenPaths.add(destinationFile.getAbsolutePath());
                    if (!file.renameTo(destinationFile)) deletedPaths.remove(file.getAbsolutePath());
                }
            }
            // Closed before the scans start. The scans are asynchronous and do not use the
            // database, and their callbacks can arrive after doInBackground has returned.
            mediaDatabaseHelper.close();

            // The first scan is over the old vault paths. The callback deletes each row the
            // scanner still returns, and a null uri, for a file already gone, is skipped.
            MediaScannerConnection.scanFile(getContext(), deletedPaths.toArray(new String[deletedPaths.size()]), null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    try
                    {
                        if (uri != null) getActivity().getContentResolver().delete(uri, null, null);
                    } catch (Exception e)
                    {
                    }
                }
            });
            // The second scan registers the restored files at their new paths. Its callback needs
            // no work, so it is empty.
            MediaScannerConnection.scanFile(getContext(), unhiddenPaths.toArray(new String[unhiddenPaths.size()]), null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String s, Uri uri)
                {
                }
            });
            return null;
        }

        /**
         * Runs on the main thread. It undoes the touch block from onPreExecute, dismisses the
         * dialog, rebuilds the pager and moves it to index 3. Each step on the activity or dialog
         * sits in its own try block, so a detached fragment or a missing dialog does not stop the
         * rest.
         */
        protected void onUnhideFinished(Void unused)
        {
            super.onPostExecute(unused);
            try
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e)
            {
            }

            try
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception ignored)
            {
            }
            Safe.viewPager.setAdapter(Safe.pagerAdapter);
            Safe.viewPager.setCurrentItem(3);
            Toast.makeText(getContext(), "Document Files Successfully UnHidden", Toast.LENGTH_SHORT).show();
            // Shows the add button again after the action bar state from the selection.
            addButton.setVisibility(View.VISIBLE);
        }
        /**
         * strings[0] is the "moved/total" text from publishProgress, so the dialog reads, for
         * example, "2/3 UnHiding Document Files... ".
         */
        protected void showProgress(String... strings)
        {
            super.onProgressUpdate(strings);
            progressDialog.setMessage(strings[0] + " UnHiding Document Files... ");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return unhideFiles(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Both shared lists are cleared on the main thread before the background work starts
            // appending to them.
            deletedPaths.clear();
            unhiddenPaths.clear();
            try
            {
                // If getContext() is null, creating the dialog throws and is swallowed, and
                // progressDialog keeps its earlier value.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("UnHiding Document Files... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e)
            {
            }
            try
            {
                // Block touches while the files are being moved
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The activity window is also made not touchable, so the grid cannot be tapped
                // while files move. Only onUnhideFinished clears this flag.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e)
            {
            }
        }

        @Override
        protected void onProgressUpdate(String[] values)
        {
            showProgress(values);
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            onUnhideFinished(unused);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadDocumentsTask extends AsyncTask<Void, Void, Void>
    {
        protected Void loadFiles(Void... params)
        {
            // Built from the external storage root on each run. listFiles returns null when the
            // folder is missing or is not a directory, and that leaves the list empty.
            String secureFolder = Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/.Documents/";
            File directory = new File(secureFolder);
            File[] files = directory.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    // Appends to the fragment's field. onResume gives the field a fresh list
                    // before each run, so entries do not pile up. The order is whatever listFiles
                    // returns.
                    documentPaths.add(file.getPath());
                }
            }
            return null;
        }

        protected void showFiles(Void unused)
        {
            super.onPostExecute(unused);
            // An empty folder installs no adapter, so the grid keeps the adapter from the previous
            // load, if any.
            if (documentPaths.size() > 0)
            {
                // A new adapter on each load also resets all selection flags.
                adapter = new DocumentAdapter(getActivity(), R.layout.gridview_items_documents, documentPaths);
                gridView.setAdapter(adapter);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return loadFiles(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            showFiles(unused);
        }
    }

    /**
     * Wraps the fragment's path list by reference. It keeps the selection in a SparseBooleanArray
     * keyed by grid position, where a position that was never set reads as false.
     */
    public class DocumentAdapter extends ArrayAdapter<String>
    {
        ArrayList<String> items = new ArrayList<String>();

        Context context;
        LayoutInflater inflater;
        SparseBooleanArray selection;

        DocumentAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.items = objects;
            inflater = LayoutInflater.from(this.context);
            selection = new SparseBooleanArray();
        }

        /**
         * Collects the flagged paths in position order. The result is empty when nothing is
         * selected.
         */
        ArrayList<String> getSelectedItems()
        {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++)
            {
                if (selection.get(i))
                {
                    list.add(items.get(i));
                }
            }
            return list;
        }

        /**
         * Walks every position and counts the flags set to true. The Integer total is unboxed to
         * the int return value.
         */
        int getSelectedCount()
        {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++)
            {
                if (selection.get(i))
                {
                    count += 1;
                }
            }
            return count;
        }

        /**
         * Same count as getSelectedCount, but returned as an Integer. The click listener uses it
         * to decide whether the action bar stays open.
         */
        Integer countSelected()
        {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++)
            {
                if (selection.get(i))
                {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, so ids are only stable until the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Uses a ViewHolder stored as the row's tag, so a recycled row skips the findViewById
            // lookups.
            ViewHolder holder = null;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.safe_item_grid_document, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.thumb_image);
                holder.alphaOverlay = convertView.findViewById(R.id.view_alpha);
                holder.nameLabel = convertView.findViewById(R.id.thumb_textview);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches are needed: a recycled row keeps the overlay of the position it showed
            // before.
            if (this.selection.get(position))
            {
                holder.alphaOverlay.setBackground(MainActivity.iconDrawable);
            }
            else
            {
                holder.alphaOverlay.setBackgroundResource(0);
            }
            final String path = items.get(position);

            try
            {
                final File file = new File(path);
                // The icon is chosen by a substring match anywhere in the name, and the first
                // match wins. "notes.txt.pdf" gets the txt icon, and "a.docx" matches ".doc". A
                // name that matches nothing keeps whatever icon the recycled row or the layout
                // already had.
                if (file.getName().contains(".txt"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_txt);
                }
                else if (file.getName().contains(".pdf"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_pdf);
                }
                else if (file.getName().contains(".doc") || file.getName().contains(".docx"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_doc);
                }
                else if (file.getName().contains(".xls") || file.getName().contains(".xlsx"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_xls);
                }
                else if (file.getName().contains(".ppt") || file.getName().contains(".pptx"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_ppt);
                }
                else if (file.getName().contains(".html"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_html);
                }
                else if (file.getName().contains(".xml"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_xml);
                }
                else if (file.getName().contains(".css"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_css);
                }
                else if (file.getName().contains(".psd"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_psd);
                }
                else if (file.getName().contains(".svg"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_svg);
                }
                else if (file.getName().contains(".zip"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_zip);
                }
                else if (file.getName().contains(".rar"))
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_rar);
                }
                holder.nameLabel.setText("" + new File(path).getName());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The listener is set again on every bind, so it captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view)
                {
                    if (selectionMode)
                    {
                        // Toggles this position's flag and updates the overlay on the tapped row
                        // at once, without waiting for a rebind.
                        final boolean newState = !selection.get(position);
                        View alphaView = view.findViewById(R.id.view_alpha);
                        if (newState == false)
                            alphaView.setBackgroundResource(0);
                        if (newState == true)
                            alphaView.setBackground(MainActivity.iconDrawable);
                        selection.put(position, newState);
                        // While any item is selected, the action bar with unhide and delete
                        // replaces the add button. When the count drops to zero, selection mode
                        // ends and the bar is hidden.
                        if (countSelected() > 0)
                        {
                            actionLayout.setVisibility(View.VISIBLE);
                            unhideText.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            // The label shows the count. With two items selected it reads "UNHIDE
                            // (2)".
                            unhideText.setText("UNHIDE (" + String.valueOf(adapter.getSelectedCount() + ")"));
                        }
                        else if (countSelected() == 0)
                        {
                            selectionMode = false;
                            unhideText.setText("UNHIDE");
                            unhideText.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            unhideText.setText("UNHIDE");
                            unhideText.setVisibility(View.GONE);
                            deleteText.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Opens the file in another app through a content uri from FileProvider,
                        // using the authority package name plus ".provider", and grants read
                        // access. If no app handles the type, the exception is caught and a toast
                        // is shown.
                        String mimeType = getMimeType(items.get(position));

                        Uri documentUri = FileProvider.getUriForFile(context, getContext().getPackageName() + ".provider", new File(items.get(position)));
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(documentUri, mimeType);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        }catch (Exception e)
                        {
                            Toast.makeText(context, "No Application is Found to Open this Document", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Enters selection mode, then calls performClick so the click listener above
                    // selects the long-pressed item as the first selection. Returning true stops a
                    // plain click from also firing.
                    selectionMode = true;
                    v.performClick();
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the name label, icon and selection overlay of one grid cell. The holder is stored as
     * the cell's tag.
     */
    public class ViewHolder
    {
        TextView nameLabel;
        ImageView thumbnail;
        View alphaOverlay;
    }
}
