/*
 * Applies the shared fit settings to one gesture image view and resets it.
 */
package com.example.project.filemanager.ImageViewerLib;

import android.view.Gravity;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * The zoom behaviour shared by all pages of one viewer. The adapters set max zoom, double-tap zoom
 * and pager scrolling themselves; attaching adds the common fit settings and starts a (possibly
 * recycled) page from its unzoomed state.
 */
public class ImageZoomHelper {

    public void attachImageView(GestureImageView imageView) {
        // INSIDE fits the whole image into the view, centred; the settings are set before
        // resetState so the reset already uses them.
        imageView.getController().getSettings()
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);
        imageView.getController().resetState();
    }
}
