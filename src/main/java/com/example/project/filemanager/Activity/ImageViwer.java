/*
 * Shows images full screen in one of two modes chosen in onCreate: a single file from the
 * "imagePath" extra, shown in a zoomable GestureImageView, or a swipeable ViewPager over a
 * FileItem list decoded from the "JSonParrsing" JSON extra and opened at the "position" extra. The
 * position field tracks the image on screen. The page listener and the delete task keep it
 * current, and every toolbar action in onClick reads images.get(position). Taps on the image show
 * or hide the top and bottom bars together. Deleting with several images runs DeleteImageTask,
 * which removes the file and its list entry and rebuilds the pager; deleting the only image does
 * the work inline and closes the activity.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.example.project.filemanager.ImageViewerLib.ImageCropActivity;
import com.example.project.filemanager.ImageViewerLib.ImageViewerBaseActivity;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.adapter.ImagePagerAdapter;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.model.FileItem;
import com.example.project.filemanager.dialog.BottomListDialog;
import com.example.project.filemanager.dialog.FileInfoDialog;
import com.example.project.filemanager.storage.SdCardFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ImageViwer extends ImageViewerBaseActivity implements  View.OnClickListener ,ImagePagerAdapter.OnImageClickListener{
  ViewPager viewPager;
    ImagePagerAdapter adapter;
    ImageView backButton,infoButton;
    RelativeLayout sentButton,setAsButton,moreButton,cropButton,deleteButton;
    LinearLayout bottomLayout;
    RelativeLayout topLayout;
    TextView folderNameText,statusText;
    GestureImageView gestureImage;
    /**
     * Non-null only when the activity was opened on a single file; in that mode images holds just
     * that file and the pager gets no adapter.
     */
    String imagePath=null;

     /**
      * Index into images of the image on screen; it starts at 0 and stays 0 in single-file mode,
      * so the status there reads "1/1".
      */
     int position;
     /**
      * In list mode this is replaced by the Gson result; the delete task receives this same list
      * object and removes entries from it.
      */
     ArrayList<FileItem> images=new ArrayList<>();
    /**
     * Builds an ACTION_VIEW intent for a regular file, using a FileProvider content URI under the
     * authority package name + ".provider" and granting read access to the receiver. The MIME type
     * is looked up from the text after the last dot: "cat.png" gives "png". A name without a dot
     * makes lastIndexOf return -1, so the whole name is looked up. Returns null when the path is
     * not a regular file or building the URI throws, so callers must check for null.
     */
    public  static Intent createViewIntent(File file, Context context){

        try {
            if (file.isFile()){
                Intent viewIntent=new Intent(Intent.ACTION_VIEW);
                String fileName=file.getName();
                String extention=fileName.substring(fileName.lastIndexOf(".") +1);
                String mimeType =MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
                viewIntent.setDataAndType(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file),mimeType);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return viewIntent;

            }
        }catch (Exception e){

            e.printStackTrace();
        }

        return null;


    }
    /**
     * Only records the choice: the path becomes the sole entry of MainActivity.clipboardPaths, and
     * the mode flag is set to 1 for Move or 2 for Copy. Nothing is moved or copied here.
     */
    public void showMoveCopyDialog(final String path) {
        String[] options = {"Move", "Copy"};
        BottomListDialog dialog = BottomListDialog.newInstance("", options);
        dialog.show(getSupportFragmentManager(), "dialog");
        dialog.setOnItemSelectedListener(new BottomListDialog.OnItemSelectedListener() {
            public void onItemSelected(int which) {
                if (which == 0) {
                    MainActivity.clipboardPaths.clear();
                    MainActivity.clipboardPaths.add(path);
                    MainActivity.clipboardMode =1;
                    Toast.makeText(getApplicationContext(),"Move",Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.clipboardPaths.clear();
                    MainActivity.clipboardPaths.add(path);
                    MainActivity.clipboardMode =2;
                    Toast.makeText(getApplicationContext(),"Copy",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The two bars are always switched together, so the top bar's visibility alone decides which
     * way to flip both.
     */
    @Override
    public void onImageClick(int position) {
        if (topLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_sent:
                Intent sentIntent = null;
                File file = new File(images.get(position).getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String fileName = file.getName();
                    String extention = fileName.substring(fileName.lastIndexOf(".") + 1);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);

                    shareIntent.putExtra("android.intent.extra.STREAM",(FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file)));
                    shareIntent.setType(mimeType);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
                    return;

                } else {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.setType("image/*");

                    if (file.exists()) {
                        sentIntent = Intent.createChooser(intent, "Set as:");
                    } else {
                        return;
                    }
                }
                this.startActivity(sentIntent);
                break;

            case R.id.btn_set_as:

                Intent setAsIntent = null;
                File setAsFile = new File(images.get(position).getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // Reuses the view intent so the content URI, MIME type and read grant carry
                    // over; only the action and category change, turning it into an attach-data
                    // request.
                    setAsIntent = createViewIntent(setAsFile, this);
                    if (setAsIntent == null) {
                        return;
                    }
                    setAsIntent.setAction(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (setAsFile.exists()) {
                        setAsIntent = Intent.createChooser(setAsIntent, "Set as:");
                    }
                    else
                        return;
                } else {
                    Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                    attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    attachIntent.setDataAndType(Uri.fromFile(setAsFile), "image/*");
                    attachIntent.putExtra("mimeType", "image/*");

                    if (setAsFile.exists()) {
                        setAsIntent = Intent.createChooser(attachIntent, "Set as:");
                    } else {

                        return;
                    }
                }
                this.startActivity(setAsIntent);
                break;

            case R.id.btn_more:
                // Only records the current path for a later move or copy.
                showMoveCopyDialog(images.get(position).getPath());
                break;

            case R.id.btn_crop:
                Intent intent = new Intent(getApplicationContext(), ImageCropActivity.class);
                intent.putExtra("path", images.get(position).getPath());
                startActivity(intent);
                break;

            case R.id.btn_delete:
                ProgressDeleteDialog progressDeleteDialog = null;
                // The list size picks the flow. More than one image deletes in the background and
                // stays open, exactly one deletes inline and finishes, and an empty list does
                // nothing.
                if (images.size() > 1) {
                    progressDeleteDialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView textView, MaterialProgressBar materialProgressBar) {
                            textView.setVisibility(View.GONE);
                            materialProgressBar.setVisibility(View.VISIBLE);
                            // The index is read when the dialog is confirmed, so the task deletes
                            // the image that was on screen at that moment.
                            new DeleteImageTask(ImageViwer.this,new File(images.get(position).getPath()),dialog,images,position).execute(new String[0]);
                        }
                        @Override
                        public void onCancel(View view, Dialog dialog, TextView textView) {
                            dialog.dismiss();
                        }
                    });
                } else if (images.size() == 1) {
                    progressDeleteDialog = new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                        @Override
                        public void onDelete(View view, Dialog dialog, TextView textView, MaterialProgressBar materialProgressBar) {
                            textView.setVisibility(View.GONE);
                            materialProgressBar.setVisibility(View.VISIBLE);

                            File file=new File(images.get(position).getPath());
                            // Paths on the primary emulated storage are deleted directly; any
                            // other path is deleted through SdCardFiles.
                            if (file.getAbsolutePath().contains("/storage/emulated/0/")) {
                                file.delete();
                            } else {
                                SdCardFiles.deleteFile(ImageViwer.this, file);
                            }
                            // Scanning the now-missing path yields its media store URI, if any.
                            // Deleting that row stops galleries from listing the removed image.
                            MediaScannerConnection.scanFile(ImageViwer.this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(final String path, final Uri uri) {
                                    if (uri != null) getContentResolver().delete(uri, null, null);
                                }
                            });

                            dialog.dismiss();
                            // Nothing is left to show after the only image is gone, so the viewer
                            // closes.
                            finish();

                        }

                        @Override
                        public void onCancel(View view, Dialog dialog, TextView textView) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    return;
                }

                progressDeleteDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.btn_info:
                FileInfoDialog fileInfoDialog = new FileInfoDialog();
                Bundle bundle = new Bundle();
                // Passes id 0 with the path. Any exception from show is ignored, so a failed
                // dialog leaves the viewer running.
                bundle.putInt("id", 0);
                bundle.putString("path", images.get(position).getPath());
                fileInfoDialog.setArguments(bundle);
                try {
                    fileInfoDialog.show(getSupportFragmentManager(), "jojo");
                } catch (Exception e) {
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            // Tap target of the single-file GestureImageView; it mirrors onImageClick, which the
            // pager adapter calls in list mode.
            case R.id.image_viewer:
                if (topLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }
                break;

        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All buttons share this activity as their listener, so onClick dispatches on the view
            // id.
            setContentView(R.layout.imageviewr_screen);
            viewPager =findViewById(R.id.pager);
            gestureImage=findViewById(R.id.image_viewer);
            topLayout=findViewById(R.id.top_layout);
            sentButton=findViewById(R.id.btn_sent);
            setAsButton=findViewById(R.id.btn_set_as);
            moreButton=findViewById(R.id.btn_more);
            cropButton=findViewById(R.id.btn_crop);
            deleteButton=findViewById(R.id.btn_delete);
            bottomLayout=findViewById(R.id.bottom_layout);
            backButton=findViewById(R.id.btn_back);
            infoButton=findViewById(R.id.btn_info);
            folderNameText=findViewById(R.id.tv_folder_name);
            statusText=findViewById(R.id.tv_current_status);

            backButton.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            sentButton.setOnClickListener(this);
            setAsButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            cropButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

           imagePath=getIntent().getStringExtra("imagePath");
        if (imagePath!=null){
            File file=new File(imagePath);
            // Builds a FileItem with id 0 and the parent directory's name as the folder name,
            // which the header then shows.
            FileItem imageItem=new FileItem(0,file.getName(),file.getPath(),file.getParent(),file.getParentFile().getName(),false);
            images.add(imageItem);
            try {
                gestureImage.setVisibility(View.VISIBLE);
                // Allows up to 6x zoom, with a double tap jumping to 3x.
                gestureImage.getController().getSettings().setMaxZoom(6f).setDoubleTapZoom(3f).setPanEnabled(true).setZoomEnabled(true);
                Glide.with(getApplicationContext()).load(imagePath).into(gestureImage);
                statusText.setText((position+1) + "/" +images.size());
                folderNameText.setText(images.get(position).getFolderName());
                gestureImage.setOnClickListener(this);
            } catch (Exception e) {

            }

        }
        else {

           Bundle bundle = getIntent().getExtras();
           Gson gson = new Gson();
           Type	type = new TypeToken<List<FileItem>>() {}.getType();
           // Gson rebuilds the FileItem list from the JSON string, using the generic list type
           // captured by the TypeToken.
           images = gson.fromJson(bundle.getString("JSonParrsing"), type);
           // The start index defaults to 0 when the extra is absent.
           position=getIntent().getIntExtra("position",0);

           //IMAGE VIEWPAGER CODE
           if (images.size()!=0){
               // Reached only for a non-empty list. The pager opens on the requested index and the
               // header shows it one-based, so index 2 of 7 reads "3/7".
               adapter=new ImagePagerAdapter(this,viewPager,getImageZoomHelper(),images);
               viewPager.setAdapter(adapter);
               viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
               viewPager.setCurrentItem(position);
               statusText.setText((position+1) + "/" +images.size());
               folderNameText.setText(images.get(position).getFolderName());
           }

        }


        // Keeps position in step with swipes so toolbar actions act on the visible image; the
        // label shows the new index one-based.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {

                statusText.setText((index+1) + "/" +images.size());
                position=index;
                folderNameText.setText(images.get(index).getFolderName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }


    /**
     * A non-static inner task, so it can rebuild the activity's adapter and labels when done. The
     * deletion runs in deleteFile on a background thread, and onDeleteFinished updates the screen
     * on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteImageTask extends AsyncTask {
        Context context;
        Boolean success = false;
        File file;
        Dialog dialog;
        ArrayList<FileItem> images;
        int position;

        /**
         * images is the activity's own list, so removals made here are seen by the activity.
         */
        DeleteImageTask(Context context, File file, Dialog dialog, ArrayList<FileItem> images, int position) {
            this.context = context;
            this.file = file;
            this.dialog = dialog;
            this.images = images;
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The empty argument array is passed through; deleteFile ignores it and uses the
            // stored file.
            return deleteFile((String[]) params);
        }

        @Override
        protected void onPostExecute( Object result) {
            // deleteFile returns null, so onDeleteFinished always receives null.
            onDeleteFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(  Object[] values) {
            showDeleteResult((String[]) values);
        }

        /**
         * Deletes the file with the same storage split as the single-image branch, removes its
         * entry from the shared list, and purges the media store row once the scan completes.
         */
        protected String deleteFile( String... params) {
            File file = new File(String.valueOf(this.file));
            if (file.getAbsolutePath().contains("/storage/emulated/0/")) {
                file.delete();
            } else {
                SdCardFiles.deleteFile(ImageViwer.this, file);
            }
            images.remove(position);
           MediaScannerConnection.scanFile(ImageViwer.this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                    if (uri != null) getContentResolver().delete(uri, null, null);
                }
            });
            return null;
        }

        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);

            // A new adapter over the shortened list replaces the old one, so the pager drops the
            // removed page.
            adapter = new ImagePagerAdapter(ImageViwer.this, viewPager, getImageZoomHelper(), images);
            viewPager.setAdapter(adapter);
            // If the deleted image was not the last, the next image has moved into the same index
            // and stays selected; otherwise the selection steps back by one. With 5 images,
            // deleting index 2 leaves 4 and stays on 2; deleting index 4 leaves 4 and selects 3.
            if(images.size()>position){

                try {
                    viewPager.setCurrentItem(position);
                }catch (Exception e){}
            }
            else {
                 viewPager.setCurrentItem(position -1);
            }
            // setAdapter already moved the pager to 0, so selecting 0 fires no onPageSelected; the
            // shown index and its label are therefore taken from the pager here.
            ImageViwer.this.position = viewPager.getCurrentItem();
            statusText.setText((ImageViwer.this.position + 1) + "/" + images.size());
            folderNameText.setText(images.get(ImageViwer.this.position).getFolderName());
            adapter.notifyDataSetChanged();
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        /**
         * The toast text depends only on the success flag.
         */
        protected void showDeleteResult( String... values) {
            String message;
            if (success) {
                message = "Delete Sucessfully";
            } else {
                message = "Fail";
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }


}
