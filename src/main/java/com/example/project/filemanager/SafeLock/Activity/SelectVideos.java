/*
 * Reuses SelectImages with the video media store, the hidden Videos folder and the video layouts.
 */
package com.example.project.filemanager.SafeLock.Activity;

import android.provider.MediaStore;

import com.example.project.filemanager.database.MediaDatabaseHelper;
import com.infinite.android.filemanagerapp.R;

/**
 * SelectImages for videos: lists MediaStore.Video and hides the ticked files into the hidden
 * Videos folder, recording their origins with MediaDatabaseHelper.addVideo.
 */
public class SelectVideos extends SelectImages {
    {
        // The instance initializer runs after SelectImages' field initializers and before
        // onCreate, so these values are the ones onCreate reads.
        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        folderName = ".Videos/";
        layoutId = R.layout.safe_video_fragment;
        itemLayoutId = R.layout.safe_item_grid_video;
    }

    @Override
    void record(MediaDatabaseHelper database, String hiddenName, String originalPath) {
        // Records through addVideo instead of addImage.
        database.addVideo(hiddenName, originalPath);
    }
}
