package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.MainActivity;
import com.infinite.android.filemanagerapp.R;

/**
 * Reuses the delete layout but relabels it as a crop confirmation, with "Cancel", "Crop" and a
 * crop icon. onDelete fires for the crop action.
 */
@SuppressLint("ValidFragment")
public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    Dialog dialog;
    DeleteConfirmListener listener;

    public interface DeleteConfirmListener {
        void onCancel(View view, Dialog dialog);

        void onDelete(View view, Dialog dialog);
    }

    public DeleteConfirmDialog(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public Dialog onCreateDialog(Bundle bundle) {
        this.context = getContext();
        this.dialog = new Dialog(getContext());
        this.dialog.requestWindowFeature(1);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setContentView(R.layout.dialog_delete);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        // -1 is MATCH_PARENT on both axes.
        params.width = -1;
        params.height = -1;
        this.dialog.getWindow().setAttributes(params);
        ((TextView) this.dialog.findViewById(R.id.cancle_tv)).setText("Cancel");
        ((TextView) this.dialog.findViewById(R.id.delete_tv)).setText("Crop");
        ((TextView) this.dialog.findViewById(R.id.delete_dialog_sub_tv)).setText("Crop the selected area?");
        ImageView crop_iv = (ImageView) this.dialog.findViewById(R.id.delete_dialog_img);
        crop_iv.setPadding(30, 30, 30, 30);
        crop_iv.setImageResource(R.drawable.ic_crop_images_tool);
        // setImageTintList exists only from API 21, so older devices keep the untinted icons.
        // Example: accent 0xFF2196F3 becomes 0x602196F3 for the crop icon.
        if (Build.VERSION.SDK_INT >= 21) {
            // Accent color with its alpha replaced by 0x60.
            crop_iv.setImageTintList(ColorStateList.valueOf((16777215 & MainActivity.accentColor) | 1610612736));
        }
        ImageView no = (ImageView) this.dialog.findViewById(R.id.delete_dialog_no_btn);
        if (Build.VERSION.SDK_INT >= 21) {
            no.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        }
        no.setOnClickListener(this);
        ImageView del = (ImageView) this.dialog.findViewById(R.id.delete_dialog_delete_btn);
        if (Build.VERSION.SDK_INT >= 21) {
            del.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        }
        del.setOnClickListener(this);
        this.dialog.show();
        return this.dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog never dismisses itself; both callbacks get the dialog so the listener can
        // close it.
        if (view.getId() == R.id.delete_dialog_delete_btn) {
            this.listener.onDelete(view, this.dialog);
        }
        if (view.getId() == R.id.delete_dialog_no_btn) {
            this.listener.onCancel(view, this.dialog);
        }
    }
}
