/*
 * Asks for a new name, prefilled from the "DirectoryName" argument, and hands it to the
 * RenameCallback given in the constructor. While the field is empty, rename is disabled and the
 * clear icon hidden. Either button dismisses the dialog; rename dismisses it only after the
 * callback runs.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.infinite.android.filemanagerapp.R;

@SuppressLint("ValidFragment")
public class RenameDialogFragment extends DialogFragment implements View.OnClickListener{
    Button renameButton;
    Button cancelButton;
    EditText nameInput;
    RenameCallback callback;
    ImageView clearButton;
    Dialog dialog;
    Context context;
    public interface RenameCallback {
        void onRename(View view, Dialog dialog, String newName);
    }

    public RenameDialogFragment(RenameCallback callback) {
        this.callback = callback;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context=getContext();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rename);
        renameButton = dialog.findViewById(R.id.btn_rename);
        renameButton.setOnClickListener(this);
        nameInput = dialog.findViewById(R.id.ed_name);
        // Needs arguments holding "DirectoryName". The text is set before the watcher is added, so
        // it does not run onTextChanged, and the starting button states come from the layout.
        nameInput.setText(getArguments().getString("DirectoryName"));
        clearButton = dialog.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.setText("");
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text hides the clear icon and disables rename. Any other text shows and
                // enables both, returning early when they already are, so typing a second letter
                // changes nothing.
                if(charSequence.toString().isEmpty()){
                    clearButton.setVisibility(View.INVISIBLE);
                    renameButton.setEnabled(false);
                }
                else if(clearButton.getVisibility()==View.VISIBLE && renameButton.isEnabled())
                    return;
                else{
                    clearButton.setVisibility(View.VISIBLE);
                    renameButton.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.btn_rename) {
            // The callback gets the raw text, untrimmed and unchecked, and runs before dismiss, so
            // it can still use the dialog.
            callback.onRename(view, dialog, nameInput.getText().toString());
            dialog.dismiss();
        }
        if(view.getId()==R.id.btn_cancel)
            dialog.dismiss();
    }

}
