/*
 * Holds the zoom helper that the viewer subclasses reach through getImageZoomHelper.
 */
package com.example.project.filemanager.ImageViewerLib;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the full-screen image viewers. It owns the one zoom helper that every page of the
 * viewer's gesture pager is attached to; subclasses set their own content view in onCreate.
 */
public class ImageViewerBaseActivity extends AppCompatActivity {
    /**
     * Final and created with the activity, so every caller gets the same instance.
     */
    private final ImageZoomHelper imageZoomHelper = new ImageZoomHelper();

    public ImageZoomHelper getImageZoomHelper() {
        return imageZoomHelper;
    }
}
