/*
 * Builds a full-screen confirmation dialog from the dialog_delete layout, relabelled as a crop
 * prompt with "Cancel", "Crop" and a crop icon. On API 21 and above, the icon and both buttons are
 * tinted with MainActivity.accentColor. The two buttons forward to the listener's onCancel or
 * onDelete together with the dialog. The dialog does not dismiss itself, so closing it is left to
 * the listener.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project.filemanager.MainActivity;
import com.infinite.android.filemanagerapp.R;

@SuppressLint("ValidFragment")
public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    Dialog dialog;
    DeleteConfirmListener listener;

    /**
     * Both callbacks get the dialog so the receiver can close it. Neither is called for taps
     * outside the two buttons.
     */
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
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_delete);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(params);
        ((TextView) this.dialog.findViewById(R.id.cancle_tv)).setText("Cancel");
        ((TextView) this.dialog.findViewById(R.id.delete_tv)).setText("Crop");
        ((TextView) this.dialog.findViewById(R.id.delete_dialog_sub_tv)).setText("Crop the selected area?");
        ImageView cropIcon = this.dialog.findViewById(R.id.delete_dialog_img);
        // These padding values are raw pixels, not dp, so the icon's inset varies with screen
        // density.
        cropIcon.setPadding(30, 30, 30, 30);
        cropIcon.setImageResource(R.drawable.ic_crop_images_tool);
        // Tinting uses setImageTintList, which exists only from API 21. Below that the icon keeps
        // its drawable colors. For example, accent 0xFF3F51B5 gives 0x603F51B5, about 38% opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Accent color with its alpha replaced by 0x60.
            cropIcon.setImageTintList(ColorStateList.valueOf((0xFFFFFF & MainActivity.accentColor) | 0x60000000));
        }
        ImageView noButton = this.dialog.findViewById(R.id.delete_dialog_no_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Full-opacity accent, unlike the faded icon above.
            noButton.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        }
        noButton.setOnClickListener(this);
        ImageView deleteButton = this.dialog.findViewById(R.id.delete_dialog_delete_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deleteButton.setImageTintList(ColorStateList.valueOf(MainActivity.accentColor));
        }
        deleteButton.setOnClickListener(this);
        this.dialog.show();
        return this.dialog;
    }

    @Override
    public void onClick(View view) {
        // The two ids are different, so at most one branch runs per tap.
        if (view.getId() == R.id.delete_dialog_delete_btn) {
            this.listener.onDelete(view, this.dialog);
        }
        if (view.getId() == R.id.delete_dialog_no_btn) {
            this.listener.onCancel(view, this.dialog);
        }
    }
}
