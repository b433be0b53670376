/*
 * Shows a full-screen delete confirmation from the dialog_delete layout, with the icon, progress
 * bar and buttons tinted in MainActivity.accentColor. Tapping delete hands the sub-text view and
 * progress bar to the listener so it can show progress in this dialog. After that, both buttons
 * are faded and ignore further taps. Tapping no calls the listener's onCancel and then dismisses
 * the dialog.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.MainActivity;
import com.infinite.android.filemanagerapp.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@SuppressLint("ValidFragment")
public class ProgressDeleteDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    ImageView deleteButton;
    Dialog dialog;
    ProgressDeleteListener listener;
    ImageView noButton;
    TextView subText;
    /**
     * Starts true and becomes false only after onDelete returns normally. From then on both
     * buttons are inert.
     */
    Boolean clickable = true;
    MaterialProgressBar progressBar;

    public interface ProgressDeleteListener {
        void onCancel(View view, Dialog dialog, TextView textView);

        /**
         * textView is the dialog's sub-text and materialProgressBar is its progress bar, both
         * handed over so the listener can update them while deleting.
         */
        void onDelete(View view, Dialog dialog, TextView textView, MaterialProgressBar materialProgressBar);
    }

    public ProgressDeleteDialog(ProgressDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.context = getContext();
        this.dialog = new Dialog(getActivity());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_delete);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(params);
        this.progressBar = this.dialog.findViewById(R.id.progressbar);
        this.subText = this.dialog.findViewById(R.id.delete_dialog_sub_tv);
        ((ImageView) this.dialog.findViewById(R.id.delete_dialog_img)).setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        this.progressBar.setProgressTintList(ColorStateList.valueOf(MainActivity.accentColor));
        this.noButton = this.dialog.findViewById(R.id.delete_dialog_no_btn);
        this.noButton.setOnClickListener(this);
        this.deleteButton = this.dialog.findViewById(R.id.delete_dialog_delete_btn);
        this.deleteButton.setOnClickListener(this);
        this.noButton.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        this.deleteButton.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        this.dialog.show();
        return this.dialog;
    }

    @Override
    public void onClick(View view) {
        // If onDelete throws, the catch skips the fading and the flag change, so the buttons stay
        // active and another tap calls onDelete again.
        if (view.getId() == R.id.delete_dialog_delete_btn && this.clickable) {
            try {
                // The dialog is not dismissed here. It stays open for the listener to report
                // progress and close it.
                this.listener.onDelete(view, this.dialog, this.subText, this.progressBar);
                // Dim both buttons (accent color with alpha 0x60) once deletion has started.
                this.deleteButton.setImageTintList(ColorStateList.valueOf((0xFFFFFF & MainActivity.accentColor) | 0x60000000));
                this.noButton.setImageTintList(ColorStateList.valueOf((0xFFFFFF & MainActivity.accentColor) | 0x60000000));
                // Set only after both buttons are faded, so a fast second tap is dropped by the
                // clickable check.
                this.clickable = false;
            } catch (Exception e) {
            }
        }
        if (view.getId() == R.id.delete_dialog_no_btn && this.clickable) {
            // Cancel works only before a delete has started. The listener runs first, then this
            // fragment dismisses itself.
            this.listener.onCancel(view, this.dialog, this.subText);
            dismiss();
        }
    }
}
