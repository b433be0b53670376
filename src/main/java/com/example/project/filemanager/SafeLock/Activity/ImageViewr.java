/*
 * Full-screen, swipeable viewer for hidden images whose paths arrive in the "HideImages" extra,
 * opening at the "position" extra. Unhide looks up the image's earlier path in MediaDatabaseHelper
 * by file name and moves the file back there, or to the external storage root when none is stored.
 * It then registers the file with MediaStore and drops the database record. Delete, after a
 * confirm dialog, removes the file and its MediaStore row. Both handlers act on currentPosition,
 * which the page listener keeps in step. Each then shrinks hiddenImages, rebuilds the adapter on
 * it, and finishes the activity once the list is empty.
 */
package com.example.project.filemanager.SafeLock.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.project.filemanager.ImageViewerLib.ImageViewerBaseActivity;
import com.example.project.filemanager.SafeLock.SafeImageAdapter;
import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.example.project.filemanager.dialogs.ProgressDeleteDialog;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ImageViewr extends ImageViewerBaseActivity {

    SafeImageAdapter adapter;
    /**
     * Replaced in onCreate by the intent's list, and the adapter holds this same list object.
     */
    ArrayList<String> hiddenImages = new ArrayList<>();
    ImageView backButton;
    RelativeLayout deleteLayout;
    ViewPager pager;
    /**
     * Index of the page on screen; the unhide and delete handlers act on the image at this index.
     */
    int currentPosition = 0;
    RelativeLayout unhideLayout;

    /**
     * The scan resolves a content uri for the path (none once it is gone), and the callback deletes that MediaStore row.
     * Both happen asynchronously, after this method returns.
     */
    private void removeFromMediaStore(File fileOrDirectory) {
        MediaScannerConnection.scanFile(this, new String[]{fileOrDirectory.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) ImageViewr.this.getContentResolver().delete(uri, null, null);
            }
        });
    }

    /**
     * Makes the folder and any missing parents when the path is absent or is not a directory.
     * Success or failure is only printed, and callers go on either way.
     */
    public void createDirectory(String hiddenPath) {
        File hiddenDirectory = new File(hiddenPath);
        if (!hiddenDirectory.exists() || !hiddenDirectory.isDirectory()) {
            try {
                if (hiddenDirectory.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_imageviewr);
        pager = findViewById(R.id.pager);
        unhideLayout = findViewById(R.id.mrl_imageviewr_unhide);
        deleteLayout = findViewById(R.id.mrl_imageviewr_delete);
        backButton = findViewById(R.id.miv_imageviewr_back);
        hiddenImages = getIntent().getStringArrayListExtra("HideImages");
        adapter = new SafeImageAdapter(getApplicationContext(),pager,getImageZoomHelper(),hiddenImages);
        pager.setAdapter(adapter);
        currentPosition = getIntent().getIntExtra("position",0);
        // Opens on the page the caller chose, defaulting to the first.
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                     public void onPageScrollStateChanged(int state) {
                     }

                     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                     }

                     public void onPageSelected(int position) {
                         // Keeps the index the buttons act on equal to the visible page.
                         currentPosition = position;
                     }
                 });
        unhideLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // All the unhide work runs inside this click
                                                // handler, and the dialog is dismissed at its end.
                                                final ProgressDialog progressDialog =new ProgressDialog(ImageViewr.this);
                                                progressDialog.setMessage("Unhiding photos... ");
                                                progressDialog.show();
                                                File fromfile = new File(hiddenImages.get(currentPosition));

                                                MediaDatabaseHelper databaseHelper=new MediaDatabaseHelper(getApplicationContext());
                                                databaseHelper.open();

                                                // The earlier location is keyed by the hidden file's
                                                // name alone, not its full path.
                                                String path=databaseHelper.getImagePath(fromfile.getName());
                                                String unhidepath;
                                                if(TextUtils.isEmpty(path)) {
                                                    // With no stored path, the file goes to the external
                                                    // storage root.
                                                    unhidepath = Environment.getExternalStorageDirectory().getPath();
                                                }else {
                                                    unhidepath=new File(path).getParent();
                                                }

                                                // The target folder is made first so the rename or
                                                // move has somewhere to land.
                                                createDirectory(unhidepath);
                                                // The file goes back to the stored path itself. E.g. a stored path
                                                // "/sdcard/DCIM/a.jpg" and hidden file ".../a.jpg"
                                                // give unhidepath "/sdcard/DCIM" and target
                                                // "/sdcard/DCIM/a.jpg".
                                                File file = new File(TextUtils.isEmpty(path) ? unhidepath+"/"+fromfile.getName() : path);
                                                // File.renameTo generally fails across file systems,
                                                // for example between internal storage and an SD
                                                // card, so the else branch moves the file instead.
                                                if(fromfile.renameTo(file))
                                                {
                                                    ContentValues contentValues=new ContentValues();
                                                    contentValues.put(MediaStore.Images.Media.DATA,file.getPath());
                                                    // DATE_TAKEN gets the file's last-modified time in
                                                    // milliseconds, read after the rename.
                                                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN,file.lastModified());

                                                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                                                    // The database record is dropped only after a
                                                    // successful move, so a failed unhide can be tried
                                                    // again.
                                                    databaseHelper.removeImage(fromfile.getName());
                                                }else {
                                                    // This move targets unhidepath with the hidden
                                                    // file's own name, not the stored path. A stored
                                                    // "/sdcard/DCIM/b.jpg" with hidden ".../a.jpg" ends
                                                    // as "/sdcard/DCIM/a.jpg".
                                                    if (SdCardFiles.moveFile(getApplicationContext(),fromfile, new File(unhidepath))) {
                                                        removeFromMediaStore(fromfile);
                                                        // The old path's MediaStore row is removed and the
                                                        // new path is scanned, both asynchronously.
                                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{new File(unhidepath, fromfile.getName()).getPath()}, null, null);
                                                        databaseHelper.removeImage(fromfile.getName());

                                                        // The source is deleted explicitly, and the
                                                        // existence check below decides whether the list
                                                        // entry goes.
                                                        fromfile.delete();
                                                    }

                                                }
                                                databaseHelper.close();

                                                // If the hidden file is still there the unhide
                                                // failed, so its entry stays in the list.
                                                if (!fromfile.exists()) hiddenImages.remove(currentPosition);
                                                if(hiddenImages.size()==0)
                                                {
                                                    // finish only schedules the close, and the adapter
                                                    // is still rebuilt below.
                                                    ImageViewr.this.finish();
                                                }
                                                adapter = new SafeImageAdapter(getApplicationContext(),pager,getImageZoomHelper(),hiddenImages);
                                                pager.setAdapter(adapter);
                                                // ViewPager clamps an index past the end to the last
                                                // page. Removing index 2 of 3 leaves 2 items,
                                                // setCurrentItem(2) lands on 1, and the next line
                                                // reads 1 back.
                                                pager.setCurrentItem(currentPosition);
                                                currentPosition = pager.getCurrentItem();
                                                if(progressDialog.isShowing())
                                                    progressDialog.dismiss();
                                            }
                                        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new ProgressDeleteDialog(new ProgressDeleteDialog.ProgressDeleteListener() {
                                                    @Override
                                                    public void onCancel(View view, Dialog dialog, TextView textView) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onDelete(View view, Dialog dialog, TextView textView, MaterialProgressBar materialProgressBar) {

                                                        // Captures the image shown when Delete is pressed.
                                                        File fromfile = new File(hiddenImages.get(currentPosition));
                                                        MediaDatabaseHelper helper=new MediaDatabaseHelper(getApplicationContext());
                                                        helper.open();
                                                        helper.getImagePath(fromfile.getName());
                                                        helper.close();

                                                        File file = new File(String.valueOf(fromfile));
                                                        // The file goes first. The scan that follows
                                                        // resolves any MediaStore row still kept for the
                                                        // path, and its callback deletes that row.
                                                        file.delete();
                                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri) {
                                                                try {
                                                                    if (uri != null) getContentResolver().delete(uri, null, null);

                                                                } catch (Exception e) {

                                                                }

                                                            }
                                                        });
                                                        // Removed from the list whether or not the file
                                                        // delete succeeded, unlike unhide, which checks
                                                        // existence.
                                                        hiddenImages.remove(currentPosition);
                                                        if(hiddenImages.size()==0)
                                                        {
                                                            ImageViewr.this.finish();
                                                        }
                                                        // Same rebuild and end-of-list clamp as in unhide.
                                                        adapter = new SafeImageAdapter(getApplicationContext(),pager,getImageZoomHelper(),hiddenImages);
                                                        pager.setAdapter(adapter);
                                                        pager.setCurrentItem(currentPosition);
                                                        currentPosition = pager.getCurrentItem();
                                                        try {
                                                            // Dismiss failures are ignored, since the list and
                                                            // pager are already updated.
                                                            dialog.dismiss();
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }).show(getSupportFragmentManager(),"");
                                            }
                                        });
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Closes the viewer without touching any file.
                                              ImageViewr.this.finish();
                                          }
                                      }
        );

    }

}
