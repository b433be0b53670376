/*
 * Shows a dialog for typing a new folder name. A clear icon empties the field, and the Done button
 * is enabled only while the field has text. Done passes the typed name to the listener and then
 * dismisses the dialog. Cancel just dismisses it. Unlike the other full-screen dialogs in this
 * package, the window size is not set to MATCH_PARENT, so the layout and Dialog defaults decide
 * it.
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
public class NewFolderDialog extends DialogFragment implements View.OnClickListener {
    Button cancelButton;
    Context context;
    Button doneButton;
    Dialog dialog;
    ImageView clearButton;
    NewFolderListener listener;
    EditText nameInput;

    public interface NewFolderListener {
        void onNameEntered(View view, Dialog dialog, String name);
    }

    public NewFolderDialog(NewFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.context = getContext();
        this.dialog = new Dialog(getContext());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_newfolder);
        this.doneButton =  this.dialog.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(this);
        this.nameInput =  this.dialog.findViewById(R.id.ed_name);
        this.clearButton =  this.dialog.findViewById(R.id.iv_clear);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which then hides this icon and disables
                // Done.
                NewFolderDialog.this.nameInput.setText("");
            }
        });
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean enabled = false;
                // INVISIBLE, so the icon keeps its space in the layout.
                if (charSequence.toString().isEmpty()) {
                    NewFolderDialog.this.clearButton.setVisibility(View.INVISIBLE);
                    NewFolderDialog.this.doneButton.setEnabled(false);
                } else if (NewFolderDialog.this.clearButton.getVisibility() != View.VISIBLE || !NewFolderDialog.this.doneButton.isEnabled()) {
                    NewFolderDialog.this.clearButton.setVisibility(View.VISIBLE);
                    if (charSequence.toString().length() > 0) {
                        enabled = true;
                    }
                    NewFolderDialog.this.doneButton.setEnabled(enabled);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.cancelButton =  this.dialog.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        return this.dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            // The name is passed untrimmed, so a single space counts as a name. The dialog closes
            // after the listener returns.
            this.listener.onNameEntered(view, this.dialog, this.nameInput.getText().toString());
            this.dialog.dismiss();
        }
        if (view.getId() == R.id.btn_cancel) {
            this.dialog.dismiss();
        }
    }
}
