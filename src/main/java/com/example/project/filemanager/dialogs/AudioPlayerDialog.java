/*
 * Shows a full-screen audio player dialog for the file given in the fragment arguments. It shows
 * the track name, and the file's embedded album art or a default thumbnail. The play and pause
 * buttons and the seek bar are handed to the shared MediaPlayerController singleton, which is
 * prepared for this file. Dismissing the dialog releases that controller, so the player lives only
 * as long as the dialog.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.infinite.android.filemanagerapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import media.player.control.MediaPlayerController;

@SuppressLint("ValidFragment")
public class AudioPlayerDialog extends DialogFragment {
    Context context;
    Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.context = getContext();
        if (this.context != null) {
            this.dialog = new Dialog(this.context);
        }
        // FEATURE_NO_TITLE must be requested before setContentView. A width and height of
        // MATCH_PARENT make the window fill the screen.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_audio);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(params);
        // The caller must pass an arguments bundle with the keys "path" and "name". The path goes
        // both to the metadata reader and to the player.
        String path = getArguments().getString("path");
        String name = getArguments().getString("name");

        RoundedImageView thumb = this.dialog.findViewById(R.id.song_thumb);
        // Use the embedded album art if present, otherwise the default audio thumbnail.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // getEmbeddedPicture returns null when the file has no art. art.length then throws,
            // and the catch loads the default thumbnail. A path the retriever cannot open throws
            // from setDataSource into the same catch.
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();
            Glide.with(this.context).load(BitmapFactory.decodeByteArray(art, 0, art.length)).into(thumb);
        } catch (Exception e) {
            Glide.with(this.context).load(R.drawable.thumb_audio).into(thumb);
        }


        TextView audioName = this.dialog.findViewById(R.id.song_name);
        audioName.setText(name);
        // MARQUEE scrolls a long name instead of cutting it off, but only while the TextView is
        // single-line and selected.
        audioName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        ImageView play = this.dialog.findViewById(R.id.play_btn);
        ImageView pause = this.dialog.findViewById(R.id.pause_btn);
        SeekBar seekbar = this.dialog.findViewById(R.id.seekbar);
        // The controller is bound to this file's Uri and to the three views before prepare(). The
        // same singleton is released in onDismiss.
        MediaPlayerController.getInstance().init(getContext(), Uri.parse(path)).setPlayView(play).setPauseView(pause).setSeekBar(seekbar).prepare();
        this.dialog.show();
        return this.dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Releases the controller prepared in onCreateDialog once the dialog goes away.
        MediaPlayerController.getInstance().release();
    }
}
