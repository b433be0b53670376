// Stand-in for com.balram.locker.view.LockActivity, written for this project: the app passcode
// screen, built in code (message, 4-digit field, OK button). Extra "type": 0 sets a passcode
// (enter, then confirm), 1 disables it (asks the current one), 2 changes it (current, then new and
// confirm), 3 unlocks the app (Back leaves the app). Extra "message" replaces the first prompt.
// On success it sets RESULT_OK and finishes.
package com.balram.locker.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balram.locker.utils.Locker;

public class LockActivity extends AppCompatActivity {

    private static final int PASSCODE_LENGTH = 4;
    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private Locker locker;
    private int type;
    private int step;
    private String newPasscode;
    private TextView messageView;
    private EditText passcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locker = AppLocker.getInstance().getAppLock();
        type = getIntent().getIntExtra(Locker.TYPE, Locker.UNLOCK_PASSWORD);
        step = type == Locker.ENABLE_PASSLOCK ? STEP_NEW : STEP_CURRENT;

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);

        passcodeView = new EditText(this);
        passcodeView.setGravity(Gravity.CENTER);
        passcodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passcodeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSCODE_LENGTH)});
        layout.addView(passcodeView);

        Button okButton = new Button(this);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasscodeEntered(passcodeView.getText().toString());
            }
        });
        layout.addView(okButton);
        setContentView(layout);

        String message = getIntent().getStringExtra(Locker.MESSAGE);
        if (message == null) {
            message = step == STEP_NEW ? "Enter a new passcode" : "Enter your passcode";
        }
        showMessage(message);
    }

    private void onPasscodeEntered(String passcode) {
        if (passcode.length() != PASSCODE_LENGTH) {
            showMessage("Enter " + PASSCODE_LENGTH + " digits");
            return;
        }
        switch (step) {
            case STEP_CURRENT:
                if (!locker.checkPasscode(passcode)) {
                    showMessage("Wrong passcode, try again");
                } else if (type == Locker.DISABLE_PASSLOCK) {
                    locker.disable();
                    succeed();
                } else if (type == Locker.CHANGE_PASSWORD) {
                    step = STEP_NEW;
                    showMessage("Enter a new passcode");
                } else {
                    succeed();
                }
                break;
            case STEP_NEW:
                newPasscode = passcode;
                step = STEP_CONFIRM;
                showMessage("Confirm the passcode");
                break;
            default:
                if (passcode.equals(newPasscode)) {
                    locker.setPasscode(passcode);
                    succeed();
                } else {
                    step = STEP_NEW;
                    showMessage("Passcodes do not match, enter a new passcode");
                }
                break;
        }
    }

    private void showMessage(String message) {
        messageView.setText(message);
        passcodeView.setText("");
    }

    private void succeed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (type == Locker.UNLOCK_PASSWORD) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
