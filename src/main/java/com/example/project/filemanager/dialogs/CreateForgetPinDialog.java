/*
 * Shows a full-screen dialog where the user picks one of four security questions in a spinner and
 * types an answer as the security key. The Done button is enabled only while the answer has at
 * least three characters. Tapping Done passes the key text and the chosen question's index to the
 * listener given in the constructor. The dialog itself does not close, so the listener must
 * dismiss it.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

@SuppressLint("ValidFragment")
public class CreateForgetPinDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    Button doneButton;
    EditText keyInput;
    CreatePinListener listener;
    Dialog dialog;
    NiceSpinner spinner;


    /**
     * questionIndex is the spinner position, 0 to 3, following the order of the questions list
     * built in onCreateDialog. securityKey is the raw typed text, not trimmed.
     */
    public interface CreatePinListener {
        void onSubmit(View view, Dialog dialog, String securityKey, int questionIndex);
    }

    @SuppressLint("ValidFragment")
    public CreateForgetPinDialog(CreatePinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            // Only the Done id is handled. The listener receives the dialog so it can close it,
            // because nothing here calls dismiss.
            this.listener.onSubmit(view, this.dialog, this.keyInput.getText().toString(), this.spinner.getSelectedIndex());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        ArrayAdapter adapter;
        this.context = getActivity();
        this.dialog = new Dialog(getActivity());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_createforgetpin);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        // MATCH_PARENT both ways gives a full-screen window with a transparent background.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(params);
        this.spinner = this.dialog.findViewById(R.id.nice_spinner);
        // The order of this list matters. The index sent to onSubmit points into it, and
        // ForgetPasswordDialog looks up its question by a stored index in a list built in the same
        // order.
        List<String> questions = new ArrayList<>();
        questions.add("Whats your father name ?");
        questions.add("Whats your mother name ?");
        questions.add("Whats your favorite movie ?");
        questions.add("Whats your dream job ?");
        // Fragment.getContext() exists only from API 23; below it the activity is the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, questions);
        } else {
            adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, questions);
        }
        if (adapter != null) {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        // NiceSpinner takes the adapter's items as its choices. getSelectedIndex later returns a
        // position in this list.
        this.spinner.setAdapter(adapter);
        this.doneButton = this.dialog.findViewById(R.id.done);
        this.doneButton.setOnClickListener(this);
        this.keyInput = this.dialog.findViewById(R.id.get_security_key);
        this.keyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                boolean keyLongEnough;
                // More than two characters are required. For example, "ab" has length 2 and
                // disables Done, while "abc" enables it. Spaces count toward the length.
                if (text.toString().length() > 2) {
                    keyLongEnough = true;
                } else {
                    keyLongEnough = false;
                }
                CreateForgetPinDialog.this.doneButton.setEnabled(keyLongEnough);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return this.dialog;
    }
}
