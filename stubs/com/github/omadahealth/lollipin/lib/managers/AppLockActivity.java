// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.managers.AppLockActivity, written
// for this project: the PIN screen, built in code (logo ImageView R.id.pin_code_logo_imageview,
// message, PIN field, OK and "Forgot?" buttons). Extra "type": 0 sets a PIN (enter, then confirm),
// 2 changes it (current, then new and confirm), 4 unlocks. The PIN is kept in the default
// SharedPreferences under "PASSCODE". A wrong current PIN calls onPinFailure(attempts); a finished
// task calls onPinSuccess(attempts), sets RESULT_OK and finishes. "Forgot?" calls showForgotDialog().
package com.github.omadahealth.lollipin.lib.managers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.infinite.android.filemanagerapp.R;

public abstract class AppLockActivity extends AppCompatActivity {

    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int type;
    private int step;
    private int attempts = 1;
    private String newPin;
    private TextView messageView;
    private EditText pinView;
    private Button forgotButton;

    public abstract void showForgotDialog();

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    public int getPinLength() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockManager.remember(this);
        type = getIntent().getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ImageView logo = new ImageView(this);
        logo.setId(R.id.pin_code_logo_imageview);
        layout.addView(logo, new LinearLayout.LayoutParams(4 * padding, 4 * padding));

        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);

        pinView = new EditText(this);
        pinView.setGravity(Gravity.CENTER);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getPinLength())});
        layout.addView(pinView);

        Button okButton = new Button(this);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(pinView.getText().toString());
            }
        });
        layout.addView(okButton);

        forgotButton = new Button(this);
        forgotButton.setText("Forgot?");
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotDialog();
            }
        });
        layout.addView(forgotButton);
        setContentView(layout);

        if (type == AppLock.ENABLE_PINLOCK) {
            showStep(STEP_NEW, "Enter a new PIN");
        } else {
            showStep(STEP_CURRENT, "Enter your PIN");
        }
    }

    private void onPinEntered(String pin) {
        if (pin.length() != getPinLength()) {
            showStep(step, "Enter " + getPinLength() + " digits");
            return;
        }
        switch (step) {
            case STEP_CURRENT:
                if (!pin.equals(LockManager.preferences(this).getString(AppLock.PASSCODE_KEY, null))) {
                    onPinFailure(attempts++);
                    showStep(STEP_CURRENT, "Wrong PIN, try again");
                } else if (type == AppLock.CHANGE_PIN) {
                    showStep(STEP_NEW, "Enter a new PIN");
                } else {
                    succeed();
                }
                break;
            case STEP_NEW:
                newPin = pin;
                showStep(STEP_CONFIRM, "Confirm the PIN");
                break;
            default:
                if (pin.equals(newPin)) {
                    // The PIN is stored and compared as plain text; Lollipin stores a salted hash
                    // of it instead.
                    LockManager.preferences(this).edit().putString(AppLock.PASSCODE_KEY, pin).apply();
                    succeed();
                } else {
                    showStep(STEP_NEW, "PINs do not match, enter a new PIN");
                }
                break;
        }
    }

    private void showStep(int step, String message) {
        this.step = step;
        messageView.setText(message);
        pinView.setText("");
        forgotButton.setVisibility(step == STEP_CURRENT ? View.VISIBLE : View.GONE);
    }

    private void succeed() {
        onPinSuccess(attempts);
        setResult(RESULT_OK);
        finish();
    }
}
