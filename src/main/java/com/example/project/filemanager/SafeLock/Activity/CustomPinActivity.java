/*
 * Lock screen built on lollipin's AppLockActivity, with a safe icon as logo and a recovery path.
 * The forgot dialog compares the typed text with the "password" value in the default
 * SharedPreferences. On a match it drops the lock's stored keys, turns pinEnable off, disables the
 * app lock, opens Safe and closes itself. Back works only when the "OnBackPress" preference is
 * true, and then sets Safe.shouldFinishOnResume. onBackPressed reads the preferences field that
 * onCreate sets.
 */
package com.example.project.filemanager.SafeLock.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.dialogs.ForgetPasswordDialog;
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.infinite.android.filemanagerapp.R;

import java.util.Objects;

public class CustomPinActivity extends AppLockActivity
{

    SharedPreferences preferences;

    @Override
    public void showForgotDialog() {
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ForgetPasswordDialog forgetDialog =new ForgetPasswordDialog(new ForgetPasswordDialog.ForgetPasswordListener() {
            @Override
            public void onSubmit(View view, Dialog dialog, EditText editText) {
                // Exact, case-sensitive match against the stored "password" string.
                if(Objects.equals(editText.getText().toString(),preferences.getString("password","")))
                {
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putBoolean("firstTime",false);
                    // remove returns the same editor, so this apply commits the firstTime flag set
                    // above together with all the removed keys.
                    editor.remove("PASSCODE")
                            .remove("LAST_ACTIVE_MILLIS")
                            .remove("ALGORITHM")
                            .remove("TIMEOUT_MILLIS_PREFERENCE_KEY")
                            .remove("LOGO_ID_PREFERENCE_KEY")
                            .remove("SHOW_FORGOT_PREFERENCE_KEY")
                            .remove("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY")
                            .remove("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY").apply();
                    editor.putBoolean("pinEnable",false);
                    // A second apply on the same editor commits pinEnable=false.
                    editor.apply();

                    new com.github.omadahealth.lollipin.lib.managers.LockManager<>().disableAppLock();


                    // Safe opens first and this screen then finishes, so back from Safe does not
                    // return here.
                    startActivity(new Intent(CustomPinActivity.this, Safe.class));
                    CustomPinActivity.this.finish();
                    Toast.makeText(getApplicationContext(),"Password Forget Sucessfully ",Toast.LENGTH_SHORT).show();
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }


                }else {
                    // On a mismatch the dialog stays open and only the field shows the error.
                    editText.setError("password didn't match !!!");
                }
            }
        });

        // If showing throws, the exception is swallowed and no dialog appears.
        try {
            forgetDialog.show(getFragmentManager(), "");
        } catch (Exception e) {
        }

    }

    @Override
    public void onPinFailure(int attempts) {
        // The attempt count is ignored, so every failure shows the same toast.
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void onPinSuccess(int attempts) {

    }

    @Override
    public void onBackPressed() {
        // When the preference is false the press is ignored, so back can't leave the lock screen.
        if(preferences.getBoolean("OnBackPress",false))
        {
            // Leaving the unlock screen (type 4) leaves the vault beneath it too, so it stays locked.
            Safe.shouldFinishOnResume = getIntent().getIntExtra("type", AppLock.UNLOCK_PIN) == AppLock.UNLOCK_PIN;
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = findViewById(R.id.pin_code_logo_imageview);
        logo.setImageResource(R.drawable.ic_safe);

       preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }


}
