/*
 * Builds the crop screen in code: an image view, a crop overlay tied to it, and a Crop button. The
 * button opens a confirmation whose confirm callback runs saveCroppedImage. decodeImage caps the
 * bitmap size before the image reaches the view.
 */
package com.example.project.filemanager.ImageViewerLib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alexvasilkov.gestures.commons.CropAreaView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.example.project.filemanager.dialogs.DeleteConfirmDialog;
import com.example.project.filemanager.storage.TimestampNamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "path" extra: the image is moved and zoomed under a fixed crop area, and
 * after the Crop confirmation the area is saved next to the original under a timestamped name,
 * media-scanned, and the screen closes.
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Larger images are decoded at a power-of-two fraction, so the bitmap can still be drawn.
     */
    private static final int MAX_SIDE = 4096;
    GestureImageView imageView;
    CropAreaView cropView;
    /**
     * Read once in onCreate and used again when saving, so it decides both the output folder and
     * the output format.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new GestureImageView(this);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cropView = new CropAreaView(this);
        // The 80dp bottom padding, against 24dp elsewhere, keeps the crop area clear of the button
        // that sits 16dp above the bottom edge.
        cropView.setPadding((int) (24 * density), (int) (24 * density), (int) (24 * density), (int) (80 * density));
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (16 * density);
        root.addView(cropButton, params);
        setContentView(root);

        // Links the overlay to the image view so the image is moved and zoomed inside the area;
        // two rules each way split the area into thirds.
        cropView.setImageView(imageView);
        cropView.setRulesCount(2, 2);
        // The area starts with the image's own proportions, so an unchanged crop keeps the whole image.
        cropView.setAspect(CropAreaView.ORIGINAL_ASPECT);
        // An unreadable file leaves the view empty; Crop then reports that nothing can be cropped.
        Bitmap bitmap = decodeImage(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        cropButton.setOnClickListener(this);
    }

    /**
     * Two passes: the first reads only the size, the sample size then doubles until both sides
     * divided by it fit MAX_SIDE, and the second pass decodes. For a 10000x3000 image, 10000/1 and
     * 10000/2 exceed 4096 while 10000/4 = 2500 fits, so it decodes at about 2500x750.
     */
    private static Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // A file that can't be read gives sizes of -1, so the loop never runs and the second
        // decode returns null.
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View view) {
        // The delete confirmation dialog serves as the crop confirmation: its delete callback
        // saves, its cancel callback only dismisses, and it is not shown once the activity is
        // finishing.
        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(new DeleteConfirmDialog.DeleteConfirmListener() {
            @Override
            public void onCancel(View view, Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDelete(View view, Dialog dialog) {
                dialog.dismiss();
                saveCroppedImage();
            }
        });
        if (!isFinishing()) {
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * "photo.jpg" is saved as "photo_<millis>.jpg" in the same folder; PNG stays PNG, anything
     * else is written as JPEG.
     */
    void saveCroppedImage() {
        // A null result stops here, before any file is created.
        Bitmap cropped = imageView.crop();
        if (cropped == null) {
            Toast.makeText(this, "Can't Crop", Toast.LENGTH_SHORT).show();
            return;
        }
        File source = new File(path);
        // The target sits in the source's folder under the name TimestampNamer returns, so the
        // original file is kept.
        File target = new File(source.getParent(), TimestampNamer.addTimestampSuffix(source.getName()));
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(target)) {
            // Quality 100 matters for JPEG only; PNG compression is lossless and ignores it.
            cropped.compress(format, 100, out);
        } catch (IOException e) {
            // On a write error the screen stays open, so the user can try again.
            Toast.makeText(this, "Can't Save", Toast.LENGTH_SHORT).show();
            return;
        }
        // Scanning adds the new file to the media store so galleries list it; no completion
        // callback is needed.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{target.getAbsolutePath()}, null, null);
        Toast.makeText(this, "Saved " + target.getName(), Toast.LENGTH_SHORT).show();
        finish();
    }
}
