/*
 * Lists document files from the device media store in a three-column selectable grid and runs
 * share, move, copy, delete and info actions on the selected items. Loader 3 is started in
 * onActivityCreated, onCreateLoader queries the external files table, and onLoadFinished hands the
 * cursor to loadFiles, which filters rows into files and builds a new adapter. The adapter is
 * built with this fragment, which implements its tap, long-press and selection-count callbacks,
 * and those callbacks switch the static bars on MainMenu. Tabs on the horizontal bar act on the
 * selected positions, which index into files. Move and copy only fill MainActivity.clipboardPaths
 * and clipboardMode, while delete runs DeleteTask in the background behind a ProgressDeleteDialog.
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
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.adapter.DocumentAdapter2;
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

public class FileListFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, DocumentAdapter2.DocumentSelectionListener,NavigationTabBar.OnTabBarSelectedIndexListener {
    /**
     * Cleared and refilled on each load; the same list object is given to every new adapter, so
     * adapter positions index straight into it.
     */
    ArrayList<FileItem> files = new ArrayList<>();
    /**
     * Stays null until a load finds at least one document; onClick, onStartTabSelected and
     * onSelectionCountChanged dereference it.
     */
    DocumentAdapter2 adapter;
    DragSelectRecyclerView recyclerView;
    /**
     * The tab view inside MainMenu.horizontalTabBar; DeleteTask deselects it after a delete
     * finishes.
     */
    NavigationTabBar tabBar;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is registered with the activity's LoaderManager, not the fragment's, so it is
        // destroyed here by the same id 3 used in onActivityCreated and onCreateLoader.
        getActivity().getLoaderManager().destroyLoader(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_menu_container,container,false);
        recyclerView=v.findViewById(R.id.list);
        // Three columns per row.
        GridLayoutManager layoutManager=new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layoutManager);
        // The select-all and clear-selection icons live on MainMenu and are shared, so this
        // fragment claims their clicks each time its view is created; onClick tells them apart by
        // view id.
        MainMenu.multiSelectionIcon.setOnClickListener(this);
        MainMenu.multiSelectedRemoveIcon.setOnClickListener(this);

        tabBar=MainMenu.horizontalTabBar.findViewById(R.id.horizontal_navingation_tab);
        // This fragment receives tab picks from the horizontal bar, which onSelectionCountChanged
        // shows only while something is selected.
        tabBar.setOnTabBarSelectedIndexListener(this);

        return v;
    }

    @Override
    public void onItemClicked(int position) {
        // While any item is selected, a tap changes the selection instead of opening the file.
        if(adapter.getSelectedPositions().size()>0)
        {
            adapter.toggleSelection(position);
        }
        else {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            try
            {
                // From Android N on, the file is passed as a content URI from this app's
                // FileProvider with a read grant; older versions get a plain file URI.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.N)
                {
                    // getExtension holds the dot, as in ".pdf", so substring(1) gives "pdf" for
                    // the lookup.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(files.get(position).getExtension().substring(1));
                    Uri fileUri = FileProvider.getUriForFile(getContext(),getActivity().getPackageName() + ".provider", new File(files.get(position).getPath()));

                    Intent viewIntent = new Intent();
                    viewIntent.setDataAndType(fileUri, mimeType);
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(viewIntent);
                }
                else {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(files.get(position).getExtension().substring(1));

                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(Uri.fromFile(new File(files.get(position).getPath())),mimeType);
                    startActivity(viewIntent);
                }
            }catch (Exception ex){ex.printStackTrace();}
        }
    }

    public void loadFiles(Loader<Cursor> loader, Cursor data){
        files.clear();
        // An empty load sets no new adapter, so the one showing the cleared list is told of it.
        if (adapter != null) adapter.notifyDataSetChanged();

        try{
            // An empty cursor skips the loop and leaves files empty, which shows the empty text
            // below.
            if (data.moveToFirst())
            {
                do
                {
                    // Each row has its own try, so a row that throws is skipped and the rest still
                    // load.
                    try
                    {
                        String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        File file = new File(path);

                        // only document types outside hidden folders
                        if(file.getParentFile().getName().charAt(0)!='.')
                        {
                            // Matching is on the path ending and is case sensitive, so
                            // "REPORT.PDF" is not listed.
                            if (path.endsWith(".txt") || path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx")
                                    ||    path.endsWith(".ppt")   ||    path.endsWith(".pptx")    ||    path.endsWith(".html")  ||    path.endsWith(".xml")
                                    ||    path.endsWith(".css")   ||    path.endsWith(".psd")   ||    path.endsWith(".svg"))
                            {
                                // This takes the text from the last dot on, so "/docs/report.pdf"
                                // gives ".pdf". onItemClicked drops the dot with substring(1) to get
                                // "pdf" for MimeTypeMap.
                                String extension = path.substring(path.lastIndexOf("."));

                                // FileItem is built from the row's id, title, path and date added,
                                // plus the extension and false.
                                files.add(new FileItem(data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                                        data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)), path,
                                        data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)), extension, false));
                            }
                        }

                    }
                    catch (Exception ex) {}
                } while (data.moveToNext());
            }
        }
        catch(Exception e){}

        // With no documents the old adapter stays attached and only the empty text is shown;
        // otherwise a fresh adapter replaces it, which also drops any earlier selection.
        if(files.size()==0)
            MainMenu.emptyText.setVisibility(View.VISIBLE);
        else {
            MainMenu.emptyText.setVisibility(View.GONE);
            adapter = new DocumentAdapter2(this, files);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemLongClicked(int position) {
        // A long press starts drag selection from the pressed item.
        recyclerView.setDragSelectActive(true,position);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // The first selection swaps the vertical bar for the horizontal tool bar and shows the
        // toolbar with the count.
        if(count>0)
        {
            if(MainMenu.verticalTabBar.getVisibility()==View.VISIBLE)
                MainMenu.verticalTabBar.setVisibility(View.GONE);

            if(MainMenu.horizontalTabBar.getVisibility()==View.GONE) {
                // Deselected before showing so no tool tab appears active from an earlier use.
                MainMenu.horizontalTabBar.deselect();
                MainMenu.horizontalTabBar.setVisibility(View.VISIBLE);
            }

            if(MainMenu.toolbarLayout.getVisibility()==View.GONE)
                MainMenu.toolbarLayout.setVisibility(View.VISIBLE);
        }

        // Clearing the selection restores the vertical bar and hides the tools, then redraws every
        // item.
        if(count==0)
        {
            if(MainMenu.verticalTabBar.getVisibility()==View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);

            if(MainMenu.horizontalTabBar.getVisibility()==View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);

            if(MainMenu.toolbarLayout.getVisibility()==View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }

        MainMenu.selectedCountText.setText("Selected  "+count);

        // Going from none to one selected redraws the whole grid, not only the tapped item.
        if(count==1)
            adapter.notifyDataSetChanged();

        // When every item is selected the icon switches to the select-all image; with 5 files and
        // 5 selected it does, with 4 selected it does not.
        if(count==files.size())
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_all);
        else
            MainMenu.multiSelectionIcon.setImageResource(R.drawable.ic_select_files);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getLoaderManager().initLoader(3,null,this);
    }

    @Override
    public void onClick(View v) {
        // Both icons were given this listener in onCreateView; any other view id is ignored.
        switch (v.getId())
        {
            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;

            case R.id.multi_selection:
                adapter.selectAll();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id==3)
        {
            // A null projection, selection and sort order fetch every column of every external
            // file row; narrowing to documents happens in loadFiles.
            Uri table = MediaStore.Files.getContentUri("external");
            return new CursorLoader(getActivity(), table, null, null, null, null);
        }

        // Only id 3 is handled; any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared without type arguments, so the result arrives as Object and
        // is cast back to the Cursor from the CursorLoader.
        loadFiles(loader,(Cursor)data);
    }

    /**
     * loadFiles copies values out of the cursor into FileItem objects and keeps no reference to
     * it, so there is nothing to drop on reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onStartTabSelected(NavigationTabBar.Model model, int selectedIndex) {
        // Tabs by index: 0 share, 1 move, 2 copy, 3 delete, 4 info.
        if(selectedIndex==0)
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            // The selection can mix document types, so no single type is declared.
            shareIntent.setType("*/*");
            List<Integer> positions=adapter.getSelectedPositions();
            ArrayList<Uri> uris = new ArrayList<Uri>();

            // Every selected file is shared as a FileProvider content URI here, whatever the
            // Android version.
            for (int i=0;i<positions.size();i++)
            {
                uris.add(FileProvider.getUriForFile(getContext(),getActivity().getPackageName() + ".provider", new File(files.get(positions.get(i)).getPath())));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            startActivity(shareIntent);
            // Clearing the selection afterwards brings back the normal bars through
            // onSelectionCountChanged.
            adapter.clearSelection();
        }

        else if(selectedIndex==1)
        {
            List<Integer> positions=adapter.getSelectedPositions();
            // The shared list is emptied first, so a move replaces any earlier move or copy.
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < positions.size(); i++){
                // The shared list is replaced by the selected paths.
                MainActivity.clipboardPaths.add(files.get(positions.get(i)).getPath());
            }

            // Mode 1 marks the clipboard as a move; copy below uses 2 and a finished delete resets
            // it to 0.
            MainActivity.clipboardMode=1;

            adapter.clearSelection();
            Toast.makeText(getContext(),"Documents Move",Toast.LENGTH_SHORT).show();
        }

        else if(selectedIndex==2)
        {
            List<Integer> positions=adapter.getSelectedPositions();
            // Same as the move branch, but the mode set is copy.
            MainActivity.clipboardPaths.clear();
            for (int i = 0; i < positions.size(); i++){
                MainActivity.clipboardPaths.add(files.get(positions.get(i)).getPath());
            }

            MainActivity.clipboardMode=2;

            adapter.clearSelection();
            Toast.makeText(getContext(),"Documents Copy",Toast.LENGTH_SHORT).show();
        }

        else if(selectedIndex==3)
        {
            // Paths are gathered only when the user confirms in the dialog, so they reflect the
            // selection at that moment.
            ProgressDeleteDialog dialog=new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                @Override
                public void onDelete(View view, Dialog dialog, TextView textView, MaterialProgressBar progressBar) {
                    List<Integer> positions = adapter.getSelectedPositions();
                    ArrayList<String> paths=new ArrayList<>();
                    for (int i = 0; i < positions.size(); i++) {
                        paths.add(files.get(positions.get(i)).getPath());
                    }
                    // The paths go through the constructor; the empty String array only fills the
                    // execute arguments, and doInBackground's String[] cast holds because this
                    // array object is passed on as is.
                    new DeleteTask(getActivity(),paths,dialog,textView,progressBar).execute(new String[0]);
                }

                @Override
                public void onCancel(View view, Dialog dialog,TextView textView ) {
                    MainMenu.horizontalTabBar.deselect();
                }
            });
            // The dialog can only be closed through its own delete or cancel actions.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(),"");
        }

        else if (selectedIndex==4)
        {
            List<Integer> positions=adapter.getSelectedPositions();
            // One selected item opens the file info dialog; any other count, zero included, goes
            // to the multi-path dialog.
            if(positions.size()==1)
            {
                FileInfoDialog infoDialog=new FileInfoDialog();
                Bundle args=new Bundle();
                // Both dialogs get id 3 along with the path or path list.
                args.putInt("id",3);
                args.putString("path",files.get(positions.get(0)).getPath());
                infoDialog.setArguments(args);

                // A failure to show the dialog is ignored and the tab is still deselected below.
                try {infoDialog.show(getFragmentManager(), "info Dialog");
                } catch (Exception e) {}
            }
            else
            {  ArrayList<String>  pathList=new ArrayList<>();
                for (int i=0;i<positions.size();i++)
                {
                    pathList.add(files.get(positions.get(i)).getPath());
                }

                FolderInfoDialog folderInfoDialog=new FolderInfoDialog();
                Bundle args=new Bundle();
                args.putStringArrayList("pathlist",pathList);
                args.putInt("id",3);
                folderInfoDialog.setArguments(args);
                try {folderInfoDialog.show(getFragmentManager(),"info Dialog");} catch (Exception e) {}
            }
            // Deselected so the same tool can be tapped again while the selection stays.
            MainMenu.horizontalTabBar.deselect();
        }
    }

    @Override
    public void onEndTabSelected(NavigationTabBar.Model model, int selectedIndex) {
    }


    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask{
        Activity activity;
        ArrayList<String> paths;
        Dialog dialog;
        /**
         * Set when any one path is deleted, so the success toast shows even if others fail.
         */
        Boolean deleted=false;
        TextView statusText=null;
        MaterialProgressBar progressBar;

        DeleteTask(Activity activity, ArrayList<String> paths, Dialog dialog, TextView status
                ,MaterialProgressBar progressBar)
        {
            this.activity=activity;
            this.paths=paths;
            this.dialog=dialog;
            this.statusText=status;
            this.progressBar=progressBar;
        }

        protected String deleteFiles(String... strings)
        {
            // Paths are deleted one after another; a failed delete only leaves that path's media
            // store row alone.
            for (int k=0;k<paths.size();k++){
                File file=new File(paths.get(k));

                // internal storage is deleted directly, other volumes through SdCardFiles
                if(file.getAbsolutePath().contains("/storage/emulated/0"))
                {
                    if (file.delete()) {
                        deleted = true;
                        // After a delete, a media scan of the path gives its media store URI, and
                        // that row is removed and observers notified so listings drop the file.
                        MediaScannerConnection.scanFile(getContext(), new String[]{paths.get(k)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    getActivity().getContentResolver().delete(uri, null, null);
                                    getContext().getContentResolver().notifyChange(uri, null);
                                }
                            }
                        });
                    }
                }
                else {
                    if (SdCardFiles.deleteFile(activity, file)) {
                        deleted = true;

                        MediaScannerConnection.scanFile(getContext(), new String[]{paths.get(k)}, null, new MediaScannerConnection.OnScanCompletedListener() {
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
            // The result is always null; showResult only reads the deleted field.
            return null;
        }

        protected void showResult(String result)
        {
            // Runs on the main thread from onPostExecute, first lifting the touch block that
            // onPreExecute set on both windows.
            super.onPostExecute(result);
            try {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {}

            // The bars go back to their no-selection state straight away, whatever the outcome.
            if(MainMenu.verticalTabBar.getVisibility()==View.GONE)
                MainMenu.verticalTabBar.setVisibility(View.VISIBLE);

            if(MainMenu.horizontalTabBar.getVisibility()==View.VISIBLE)
                MainMenu.horizontalTabBar.setVisibility(View.GONE);

            if(MainMenu.toolbarLayout.getVisibility()==View.VISIBLE)
                MainMenu.toolbarLayout.setVisibility(View.GONE);

            // The dialog, clipboard reset, toast and selection are only touched while the activity
            // is still alive.
            if(!activity.isFinishing())
            {
                try{dialog.dismiss();}
                catch (Exception e){}

                // A finished delete also clears any pending move or copy mode.
                MainActivity.clipboardMode=0;

                if(deleted)
                    Toast.makeText(activity,"Delete Sucessfully",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity,"Can't Delete",Toast.LENGTH_SHORT).show();

                tabBar.deselect();
                adapter.clearSelection();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Touches on the dialog, its container and the activity are blocked while files
                // are deleted; setFlags with the same flag twice changes only that flag.
                if (dialog.getWindow().getContainer() != null) dialog.getWindow().getContainer().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {}

            dialog.setCancelable(false);
            // The dialog's status text is swapped for the progress bar until showResult dismisses
            // the dialog.
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs deleteFiles on a background thread; the argument array is not used there.
            return deleteFiles((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the main thread, the null result is passed on to showResult.
            showResult((String)result);
        }
    }
}
