/*
 * Hosts the hidden-file vault. It may flip the ad setting, sends the user to CustomPinActivity to
 * set up or unlock a PIN, and creates the vault folders on external storage. It then shows four
 * tabbed fragments (images, audios, videos, documents) in a ViewPager whose colour follows the
 * selected tab. PIN state lives in the default shared preferences: onCreate reads pinEnable and
 * firstTime to pick a screen, and the request-11 result writes them once a PIN is set, then asks
 * for a recovery answer if none is stored. Request 1001 handles the SD card folder picker and
 * keeps only a non-primary external-storage root. The public static shouldFinishOnResume flag,
 * when set, closes the screen on its next resume.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.project.filemanager.AdsEnabler;
import com.example.project.filemanager.AdPrefs;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.SafeLock.Activity.CustomPinActivity;
import com.example.project.filemanager.SafeLock.audio.SafeAudioFragment;
import com.example.project.filemanager.SafeLock.audio.HiddenImagesFragment;
import com.example.project.filemanager.SafeLock.audio.HiddenVideosFragment;
import com.example.project.filemanager.SafeLock.audio.SafeDocumentFragment;
import com.example.project.filemanager.dialogs.CreateForgetPinDialog;
import com.example.project.filemanager.storage.SdCardFiles;
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.infinite.android.filemanagerapp.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Safe extends AppCompatActivity {

    /**
     * Static, so the adapter outlives this instance; it is replaced on every onCreate.
     */
    public static Safe.SafePagerAdapter pagerAdapter;

    /**
     * Read and cleared in onResume, so setting it closes the activity at most once per set.
     */
    public static Boolean shouldFinishOnResume = false;

    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;

    @SuppressLint("StaticFieldLeak")
    public static SmartTabLayout tabLayout;

    RelativeLayout toolbarLayout;

    TextView titleView;

    ImageView optionMenuView;

    /**
     * onCreate points this and pinPrefs at the same default preferences file, so a key written
     * through one is read back through the other, e.g. OnBackPress is written here and read via
     * pinPrefs.
     */
    SharedPreferences recoveryPrefs;

    SharedPreferences pinPrefs;

    /**
     * A tree document id that ends in ':' names a volume root. For example, an id like
     * "1234-ABCD:" passes, while "1234-ABCD:DCIM" names a subfolder and fails.
     */
    private boolean isRootTreeUri(Uri treeUri) {
        String documentId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? DocumentsContract.getTreeDocumentId(treeUri) : null;
        return documentId.endsWith(":");
    }

    /**
     * Accepts only the root of a removable volume from the external storage provider: the right
     * provider, nothing after the colon, and not the primary (internal) volume.
     */
    private boolean isSdCardRoot(Uri treeUri) {
        return isExternalStorageUri(treeUri) && isRootTreeUri(treeUri) && !isPrimaryVolume(treeUri);
    }

    /**
     * Opens the system folder-tree picker. Its result arrives in onActivityResult as request 1001,
     * which calls back here when the wrong folder was picked, so the user is asked again until
     * they choose a card root or cancel.
     */
    public void requestSdCardAccess(Activity activity) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) : null;
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * The primary volume's tree id contains "primary", e.g. "primary:". Below Lollipop the first
     * test fails, so the method returns false without reading the id.
     */
    public boolean isPrimaryVolume(Uri treeUri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageUri(treeUri) && DocumentsContract.getTreeDocumentId(treeUri).contains("primary");
    }

    /**
     * Matches the authority of the platform's external storage documents provider, which serves
     * both internal and SD card volumes.
     */
    public boolean isExternalStorageUri(Uri treeUri) {
        return "com.android.externalstorage.documents".equals(treeUri.getAuthority());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code; codes other than 11 and 1001 do nothing beyond the super
        // call.
        switch (requestCode) {
            // Result of the PIN setup screen started with code 11. Only a set PIN (RESULT_OK) runs this
            // and marks the PIN as set up, so the next onCreate takes the unlock path instead of
            // setup.
            case 11:
                if (resultCode != RESULT_OK) break;
                Toast.makeText(this, "PinCode enabled", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = pinPrefs.edit();
                editor.putBoolean("firstTime", true);
                editor.putBoolean("pinEnable", true);
                editor.apply();
                // The recovery dialog is offered only when no recovery answer is stored yet.
                if (!recoveryPrefs.getBoolean("recovery_set", false)) {

                    CreateForgetPinDialog pinDialog = new CreateForgetPinDialog(new CreateForgetPinDialog.CreatePinListener() {
                        @Override
                        public void onSubmit(View v, Dialog dialog, String password, int index) {
                            SharedPreferences.Editor editor = recoveryPrefs.edit();
                            editor.putBoolean("recovery_set", true);
                            editor.putString("password", password);
                            editor.putInt("SecurityIndex", index);
                            // Unlike the recovery listener in onCreate, this one also sets
                            // OnBackPress, which onBackPressed needs before it lets the user leave
                            // this screen.
                            editor.putBoolean("OnBackPress", true);
                            editor.apply();
                            try {
                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // If showing fails, the PIN stays set with no recovery answer. recovery_set
                    // then stays false, so the next onCreate offers the dialog again.
                    try {
                        pinDialog.show(getFragmentManager(), "");
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
                    if (data != null) {
                        Uri treeUri = data.getData();

                        // The wrong folder is rejected before anything is saved, and the picker
                        // reopens at once.
                        if (!isSdCardRoot(data.getData())) {
                            Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                            requestSdCardAccess(this);
                            return;
                        }
                        // The URI is stored for later use, and the persistable grant keeps read
                        // and write access to the tree across restarts.
                        SdCardFiles.saveSdCardUri(getApplicationContext(), treeUri);
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Toast.makeText(getApplicationContext(), R.string.got_permission_wr_sdcard, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until OnBackPress is true. Only the recovery dialog submitted after a
        // first PIN setup writes that key.
        if (pinPrefs.getBoolean("OnBackPress", false)) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        // Carries out a pending ad toggle by flipping the current state: enabled becomes disabled,
        // and disabled becomes enabled. With no toggle requested, nothing changes. Any exception
        // is swallowed, so the screen still opens.
        try {
            if (MainActivity.isAdsEnabled(getApplicationContext())) {
                if (AdPrefs.isToggleRequested(getApplicationContext())) {
                    AdPrefs.disable(getApplicationContext());
                    MainActivity.setAdsEnabled(getApplicationContext(), false);
                }
            } else {
                if (AdPrefs.isToggleRequested(getApplicationContext())) {
                    AdsEnabler.enable(getApplicationContext());
                    MainActivity.setAdsEnabled(getApplicationContext(), true);
                }
            }
        } catch (Exception ignored) {
        }

        // The lock library's manager; the options menu uses it to test whether the app lock is on
        // and to turn it off.
        final LockManager lockManager = new LockManager<>();

        recoveryPrefs = PreferenceManager.getDefaultSharedPreferences(Safe.this);
        pinPrefs = PreferenceManager.getDefaultSharedPreferences(Safe.this);

        // pinEnable defaults to true, so a fresh install goes through the PIN flow. Only the
        // disable_password menu action writes false, and that skips both the setup and unlock
        // screens.
        if (pinPrefs.getBoolean("pinEnable", true)) {
            try {
                // firstTime is set only after request 11 returns. Before that, the setup screen
                // (type 0) starts for a result. Afterwards, the unlock screen (type 4) starts, and
                // the recovery dialog is shown as well while no recovery answer exists.
                if (pinPrefs.getBoolean("firstTime", false)) {
                    if (recoveryPrefs.getBoolean("recovery_set", false)) {
                        Intent lockpin = new Intent(Safe.this, CustomPinActivity.class);
                        lockpin.putExtra("type", AppLock.UNLOCK_PIN);
                        startActivity(lockpin);
                    } else {
                        // The unlock screen starts and the recovery dialog is shown here as well,
                        // so a user whose recovery answer was never saved is asked again.
                        startActivity(new Intent(Safe.this, CustomPinActivity.class).putExtra("type", AppLock.UNLOCK_PIN));

                        CreateForgetPinDialog pinDialog = new CreateForgetPinDialog(new CreateForgetPinDialog.CreatePinListener() {
                            @Override
                            public void onSubmit(View v, Dialog dialog, String password, int index) {
                                SharedPreferences.Editor editor = recoveryPrefs.edit();
                                editor.putBoolean("recovery_set", true);
                                editor.putString("password", password);
                                editor.putInt("SecurityIndex", index);
                                editor.apply();
                                try {
                                    dialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        try {
                            pinDialog.show(getFragmentManager(), "");
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    Intent lockpin = new Intent(Safe.this, CustomPinActivity.class);
                    lockpin.putExtra("type", AppLock.ENABLE_PINLOCK);
                    startActivityForResult(lockpin, 11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        toolbarLayout = findViewById(R.id.toolbarlayout);
        titleView = findViewById(R.id.title);
        titleView.setText("Safe");
        optionMenuView = findViewById(R.id.iv_option_menu);
        optionMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(Safe.this, view);
                popup.inflate(R.menu.password_menu);

                MenuItem item;
                // Greys out entries by position in the inflated menu: the item at index 0 when the
                // app lock is on, otherwise the items at indexes 1 and 2.
                if (lockManager.isAppLockEnabled())
                    item = popup.getMenu().getItem(0);
                else {
                    popup.getMenu().getItem(1).setEnabled(false);
                    item = popup.getMenu().getItem(2);
                }
                item.setEnabled(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.create_password) {
                            // Same setup screen and request code as the first run, so a new PIN
                            // also goes through the case-11 handling in onActivityResult.
                            Intent lockpin = new Intent(Safe.this, CustomPinActivity.class);
                            lockpin.putExtra("type", AppLock.ENABLE_PINLOCK);
                            startActivityForResult(lockpin, 11);
                            Toast.makeText(getApplicationContext(), "Create Password", Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (id == R.id.change_password) {
                            Intent lockpin = new Intent(Safe.this, CustomPinActivity.class);
                            lockpin.putExtra("type", AppLock.CHANGE_PIN);
                            startActivity(lockpin);
                            return false;
                        } else if (id == R.id.disable_password) {
                            SharedPreferences.Editor editor = pinPrefs.edit();
                            // Removes the lock library's stored keys from the default preferences.
                            // The same editor then writes pinEnable false and applies again, so
                            // onCreate stops asking for a PIN.
                            editor.remove("PASSCODE")
                                    .remove("LAST_ACTIVE_MILLIS")
                                    .remove("ALGORITHM")
                                    .remove("TIMEOUT_MILLIS_PREFERENCE_KEY")
                                    .remove("LOGO_ID_PREFERENCE_KEY")
                                    .remove("SHOW_FORGOT_PREFERENCE_KEY")
                                    .remove("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY")
                                    .remove("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY")
                                    .apply();
                            editor.putBoolean("pinEnable", false);
                            editor.apply();
                            lockManager.disableAppLock();
                            Toast.makeText(getApplicationContext(), "Disable Password", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        viewPager = findViewById(R.id.viewpager);

        // Vault folders sit in a dot-named folder under the external storage root, e.g. photos in
        // <root>/.com.infinite.android.filemanagerapp/.Photos/. The parent is created before the
        // four subfolders.
        File vaultDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp");
        SdCardFiles.createDirectory(getApplicationContext(), vaultDir);

        File photosDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/" + ".Photos/");
        SdCardFiles.createDirectory(getApplicationContext(), photosDir);

        File audiosDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/" + ".Audios/");
        SdCardFiles.createDirectory(getApplicationContext(), audiosDir);

        File videosDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/" + ".Videos/");
        SdCardFiles.createDirectory(getApplicationContext(), videosDir);

        File documentsDir = new File(Environment.getExternalStorageDirectory() + "/.com.infinite.android.filemanagerapp/" + ".Documents/");
        SdCardFiles.createDirectory(getApplicationContext(), documentsDir);

        SdCardFiles.init(this);

        // The order of these addFragment calls fixes the page positions 0 to 3 that onPageSelected
        // maps to colours. All four are added before setAdapter reads the count.
        pagerAdapter = new Safe.SafePagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new HiddenImagesFragment(), "Images");
        pagerAdapter.addFragment(new SafeAudioFragment(), "Audios");
        pagerAdapter.addFragment(new HiddenVideosFragment(), "Videos");
        pagerAdapter.addFragment(new SafeDocumentFragment(), "Documents");
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.viewpagertab);
        tabLayout.setViewPager(viewPager);

        // Colours are set up front for position 0, the page shown first.
        int currentIndexColor = getResources().getColor(R.color.fragment_images);
        tabLayout.setBackgroundColor(currentIndexColor);
        toolbarLayout.setBackgroundColor(currentIndexColor);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int position) {
                //Operation based on selected page
                int color;
                // Each position paints the tab strip and toolbar the same colour; any position
                // outside 0 to 3 leaves them unchanged.
                if (position == 0) {
                    color = getResources().getColor(R.color.fragment_images);
                    tabLayout.setBackgroundColor(color);
                    toolbarLayout.setBackgroundColor(color);
                } else if (position == 1) {
                    color = getResources().getColor(R.color.fragment_audio);
                    tabLayout.setBackgroundColor(color);
                    toolbarLayout.setBackgroundColor(color);
                } else if (position == 2) {
                    color = getResources().getColor(R.color.fragment_video);
                    tabLayout.setBackgroundColor(color);
                    toolbarLayout.setBackgroundColor(color);
                } else if (position == 3) {
                    color = getResources().getColor(R.color.fragment_document);
                    tabLayout.setBackgroundColor(color);
                    toolbarLayout.setBackgroundColor(color);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The main_menu view simply closes the vault and returns to the previous screen.
        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            System.gc();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so it takes effect once.
        if (shouldFinishOnResume) {
            shouldFinishOnResume = false;
            finish();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists: index i of one belongs with index i of the
     * other, and getCount follows the fragment list.
     */
    public class SafePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        private final List<String> titles = new ArrayList<>();

        SafePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab labels shown by the SmartTabLayout; a position past the added
            // titles throws.
            return titles.get(position);
        }
    }
}
