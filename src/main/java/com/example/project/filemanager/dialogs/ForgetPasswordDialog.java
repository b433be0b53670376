/*
 * Shows a full-screen dialog asking the security question stored at "SecurityIndex" in the default
 * shared preferences, with a field for the answer. Done is enabled only while the answer has at
 * least three characters. Tapping Done hands the dialog and the answer's EditText to the listener,
 * which must check the answer and close the dialog. Cancel closes the dialog directly.
 */
package com.example.project.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ForgetPasswordDialog extends DialogFragment implements View.OnClickListener {

    Dialog dialog;
    Button doneButton;
    Button cancelButton;
    TextView questionText;
    EditText keyInput;
    ForgetPasswordListener listener;
    SharedPreferences preferences;

    public interface ForgetPasswordListener {
        /**
         * The listener gets the EditText itself rather than its text, so it can read, clear or
         * flag the field.
         */
        void onSubmit(View view, Dialog dialog, EditText editText);
    }

    public ForgetPasswordDialog(ForgetPasswordListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            // Done leaves the dialog open. Only the listener or Cancel closes it.
            this.listener.onSubmit(view, this.dialog, this.keyInput);
        }
        if (view.getId() == R.id.cancel) {
            this.dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE must be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_forgetpassword);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.getWindow().setAttributes(params);
        // Same questions in the same order as in CreateForgetPinDialog, so a stored index there
        // selects the same question here.
        List<String> questions = new ArrayList<>();
        questions.add("Whats your father name ?");
        questions.add("Whats your mother name ?");
        questions.add("Whats your favorite movie ?");
        questions.add("Whats your dream job ?");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.questionText = this.dialog.findViewById(R.id.tv);
        // With no stored value the default 0 picks the first question. A stored value outside 0 to
        // 3 makes get throw IndexOutOfBoundsException.
        this.questionText.setText(questions.get(this.preferences.getInt("SecurityIndex", 0)));
        this.doneButton = this.dialog.findViewById(R.id.done);
        this.doneButton.setOnClickListener(this);
        this.cancelButton = this.dialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.keyInput = this.dialog.findViewById(R.id.get_security_key);
        this.keyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                boolean keyLongEnough;
                // Same threshold as the PIN setup dialog. For example, a three-character answer
                // such as "abc" enables Done, and deleting back to "ab" disables it again.
                if (text.toString().length() > 2) {
                    keyLongEnough = true;
                } else {
                    keyLongEnough = false;
                }
                ForgetPasswordDialog.this.doneButton.setEnabled(keyLongEnough);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return this.dialog;
    }
}
