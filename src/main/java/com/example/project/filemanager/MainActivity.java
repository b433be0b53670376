/*
 * The app's home screen: onCreate applies the saved theme and copies its colors into static
 * fields, then shows used and total space for internal storage and any SD card as text and
 * progress rings. It also loads a native ad when AdPrefs allows it and routes every card and
 * drawer item to onClick, which opens the category, directory, search, safe, theme or lock
 * screens. Lock screens and the SD card access prompt report back through onActivityResult, keyed
 * by request code. Static fields hold the theme colors, the SD card root and the preference
 * handles, so they outlive any one instance.
 */
package com.example.project.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balram.locker.view.AppLocker;
import com.balram.locker.view.LockActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.project.filemanager.Activity.Directory;
import com.example.project.filemanager.Activity.MainMenu;
import com.example.project.filemanager.Activity.Safe;
import com.example.project.filemanager.Activity.Search;
import com.example.project.filemanager.Activity.Theme_Activity;
import com.example.project.filemanager.dialogs.ThemeUtils;
import com.example.project.filemanager.storage.SdCardFiles;
import com.orhanobut.hawk.Hawk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.infinite.android.filemanagerapp.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * SD card root found by updateExternalStorageInfo, or null when there is none; onClick passes
     * it as the "storage" extra for the external storage menu, which is hidden in the null case.
     */
    public static String externalStoragePath;
    public static int clipboardMode;
    public static int accentColor;
    public static int actionModeBackground;
    public static int controlHighlightColor;
    public static Drawable iconDrawable;
    public static ArrayList<String> clipboardPaths = new ArrayList<>();
    public static List<String> scanPaths = new ArrayList<>();
    public static List<String> removedPaths = new ArrayList<>();
    /**
     * Handle to the "VALUES" preference file, which also holds the saved "THEME" index;
     * valuesEditor comes from it in onCreate.
     */
    public static SharedPreferences valuesPrefs;
    public static SharedPreferences.Editor valuesEditor;
    /**
     * Checked and cleared in onResume; when true, the activity finishes and starts again so
     * onCreate reapplies the theme.
     */
    public static Boolean restartRequested = false;
    static SharedPreferences appPrefs;
    CardView imagesCard, audioCard, videoCard, documentCard, archiveCard, applicationCard, downloadCard, moreAppCard, safeCard;
    TextView internalStorageText, externalStorageText;
    CircleProgressbar internalStorageProgress, externalStorageProgress;
    LinearLayout internalStorageMenu, externalStorageMenu, themeMenu, passwordMenu, changePasswordMenu, rateMenu;
    RelativeLayout contentLayout, titleLayout;
    ImageView mainImage;
    /**
     * Sizes in StorageUnit.GB units; each total is used plus available, so used over total gives
     * the ring's percentage.
     */
    float internalTotal, externalTotal, internalUsed, externalUsed;
    ImageView menuButton, closeButton, searchIcon, passwordStatusIcon, searchActionButton, ovalImage;
    TextView appTitleText;
    ImageView internalStorageIcon, externalStorageIcon, themeIcon, passwordIcon, changePasswordIcon, rateIcon;
    Boolean externalStorageAvailable = false;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;


    /**
     * Used bytes are all blocks minus available blocks, times block size, divided by
     * unit.getBytes(). For example, 1000 blocks with 400 available at 4096 bytes gives 600 * 4096
     * = 2,457,600 bytes before the division. Doubles keep the product from overflowing long
     * arithmetic.
     */
    public static float getUsedSpace(String path, StorageUnit unit) {
        StatFs statFs = new StatFs(path);
        double availableBlocks = statFs.getAvailableBlocksLong();
        double blockSize = statFs.getBlockSizeLong();
        return (float) ((statFs.getBlockCountLong() * blockSize - availableBlocks * blockSize) / unit.getBytes());
    }

    public static BigDecimal roundToTwoDecimals(float value) {
        // Going through Float.toString uses the float's shortest decimal form, and scale 2 with
        // ROUND_HALF_UP rounds it. For example, 1.005f becomes "1.005" and then 1.01.
        // Built straight from the binary value it would be 1.00499... and round to 1.00.
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The preference file name is String.valueOf(appPrefs), so this and isAdsEnabled read and
     * write the same file only while appPrefs stays the same between calls.
     */
    public static void setAdsEnabled(Context context, Boolean adsEnabled) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(String.valueOf(appPrefs), MODE_PRIVATE).edit();
        prefsEditor.putBoolean("ntvads", adsEnabled);
        prefsEditor.apply();
    }

    /**
     * A missing "ntvads" key counts as true, so ads are on until setAdsEnabled stores false.
     */
    public static boolean isAdsEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(appPrefs), MODE_PRIVATE);
        Boolean adsEnabled = prefs.getBoolean("ntvads", true);
        return adsEnabled;
    }

    /**
     * Only blocks the app may use are counted (getAvailableBlocksLong, not the free count), times
     * block size, divided by the unit's byte count; the cast to double comes before the multiply.
     */
    public static float getAvailableSpace(String path, StorageUnit unit) {
        StatFs statFs = new StatFs(path);
        return (float) ((double) statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / unit.getBytes());
    }

    public static String getExternalSdCardPath(Context context) {

        // getExternalFilesDirs gives one app folder per mounted volume, with the primary one equal
        // to getExternalFilesDir; entries can be null for volumes that are not available, hence
        // the null check.
        File[] paths = context.getExternalFilesDirs("external");
        for (File file : paths) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                // The volume root is the part before "/Android/data":
                // "/storage/XXXX-XXXX/Android/data/<package>/files/external" becomes
                // "/storage/XXXX-XXXX". The first secondary volume that matches wins.
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {

                    return new File(file.getAbsolutePath().substring(0, index)).getPath();
                }
            }
        }
        // No secondary volume with an app folder means no SD card; callers treat null as "no SD
        // card".
        return null;
    }

    private boolean isSdCardRoot(Uri uri) {
        // All three tests must pass: the URI comes from the external storage provider, points at a
        // volume root, and is not the primary (internal) volume.
        return (this.isExternalStorageAuthority(uri) && this.isTreeDocumentRoot(uri) && !this.isPrimaryStorage(uri));
    }

    private boolean isTreeDocumentRoot(Uri uri) {
        String treeDocumentId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        // A tree document id is "<volume>:<path>", so an id ending in ":" has an empty path and
        // names the whole volume; "primary:" would pass here, and isPrimaryStorage rules it out.
        if (treeDocumentId.endsWith(":")) return true;
        else return false;
    }

    private void loadNativeAd() {

        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        // Views are bound only once the ad arrives: the layout is inflated into the container,
        // filled with the ad's text, icon and media, and given an AdChoices view. Only the title
        // and call-to-action button are registered as clickable.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    adContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                    adContainer.addView(adView);

                    ImageView adIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = adView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                    adMedia.setNativeAd(nativeAd);

                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The load runs asynchronously; until onAdLoaded runs, the ad container stays empty.
        nativeAd.loadAd();

    }

    private void requestStoragePermission() {
        // Request code 1 is the same number the lock screen uses, but permission results go to
        // onRequestPermissionsResult, so they never reach onActivityResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);

    }

    // Asks the user for write access to the SD card
    public void requestStorageAccess(Activity context) {
        // From Android N the per-volume access intent is used; on Lollipop through M the request
        // is handed to SdCardFiles; below Lollipop nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestSdCardAccess();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SdCardFiles.requestSdCardAccess(context);
        }
    }

    public boolean isPrimaryStorage(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Primary tree ids start with "primary", for example "primary:" or "primary:Download",
            // so contains() matches any folder on internal storage, not just its root.
            return isExternalStorageAuthority(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
        } else return false;
    }

    public boolean isExternalStorageAuthority(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public void loadTheme() {
        valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        // With no saved value, theme index 0 is used; onCreate calls this before setContentView,
        // so whatever ThemeUtils applies is in effect when the layout is inflated.
        int theme = valuesPrefs.getInt("THEME", 0);
        ThemeUtils.applyTheme(this, theme);
    }

    public void resolveThemeAttributes() {
        // One TypedValue is reused for each lookup; actionModeBackground and icon need resourceId
        // (a reference to a resource), while the two colors need data (the resolved ARGB value).
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.actionModeBackground, typedValue, true);
        actionModeBackground = typedValue.resourceId;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
        controlHighlightColor = typedValue.data;

        theme.resolveAttribute(R.attr.icon, typedValue, true);
        // This must run after loadTheme, since getTheme() then reflects the chosen theme; the
        // colors stored here tint the views built later in onCreate.
        iconDrawable = getResources().getDrawable(typedValue.resourceId);
    }

    public void updateInternalStorageInfo() {

        // Environment.getDataDirectory is the internal data partition, so the ring reflects
        // app-visible internal storage.
        File dataDirectory = Environment.getDataDirectory();
        internalTotal = getUsedSpace(dataDirectory.getPath(), StorageUnit.GB) + getAvailableSpace(dataDirectory
                .getPath(), StorageUnit.GB);
        // The label and the progress ring both show used over total.
        internalUsed = getUsedSpace(dataDirectory.getPath(), StorageUnit.GB);

        internalStorageText.setText(roundToTwoDecimals(internalUsed) + "GB/" + roundToTwoDecimals(internalTotal) + "GB");

        // Percentage as an int, truncated: 48 GB used of 64 GB gives 4800 / 64 = 75, which keeps
        // accent colors; 56 of 64 gives 87, which switches to red.
        int internalProgress = (int) (internalUsed * 100 / internalTotal);
        if (internalProgress < 80) {
            // The background ring is the accent color with its alpha replaced by 0x3A: masking
            // with 0xFFFFFF keeps the RGB, and 0x3A << 24 sets the alpha byte, so 0xFF2196F3
            // becomes 0x3A2196F3.
            internalStorageProgress.setBackgroundProgressColor((accentColor & 0xFFFFFF) | (0x3A << 24));
            internalStorageProgress.setForegroundProgressColor(accentColor);
        } else {
            internalStorageProgress.setBackgroundProgressColor(getResources().getColor(R.color.red_transprant));
            internalStorageProgress.setForegroundProgressColor(Color.RED);
        }
        internalStorageProgress.setProgress(internalProgress);
    }

    // Handles results from the lock screen and from the SD card access request
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 0 and 1 match the lock type onClick sent: 0 comes from setting a passcode
        // and 1 from the other lock path. Code 2, from change passcode, has no case, so the icon
        // stays as it was.
        switch (requestCode) {
            case 0:
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green_flag)));
                changePasswordMenu.setVisibility(LinearLayout.VISIBLE);
                break;
            case 1:
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_flag)));
                changePasswordMenu.setVisibility(LinearLayout.GONE);
                break;
            case 1001:
                try {
                    Uri treeUri = data.getData();
                    // Only the root of the SD card is accepted; choosing any other folder shows a
                    // toast and asks again, so the prompt repeats until the root is chosen.
                    if (isSdCardRoot(data.getData())) {
                        SdCardFiles.saveSdCardUri(getApplicationContext(), treeUri);
                        ContentResolver contentResolver = getContentResolver();
                        int perm = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // Taking the persistable grant keeps read and write access to the tree
                        // after the app restarts; the URI is saved first so SdCardFiles can find
                        // it later.
                        contentResolver.takePersistableUriPermission(treeUri, perm);
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                        requestStorageAccess(this);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // MainMenu is the default target; the category cards only add an "id" extra, and other
        // cases replace the intent.
        Intent intent = new Intent(this, MainMenu.class);
        switch (v.getId()) {
            case R.id.main_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_search:
            case R.id.iv_searchbtn:
                intent = new Intent(this, Search.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.card_images:
                // Category ids run 0 to 5 in card order: images, audio, video, document, archive,
                // application.
                intent.putExtra("id", 0);
                startActivity(intent);
                break;
            case R.id.card_audio:
                intent.putExtra("id", 1);
                startActivity(intent);
                break;
            case R.id.card_video:
                intent.putExtra("id", 2);
                startActivity(intent);
                break;
            case R.id.card_document:
                intent.putExtra("id", 3);
                startActivity(intent);
                break;
            case R.id.card_archive:
                intent.putExtra("id", 4);
                startActivity(intent);
                break;
            case R.id.card_applection:
                intent.putExtra("id", 5);
                startActivity(intent);
                break;
            case R.id.card_download:
                intent = new Intent(this, Directory.class);
                // Download and internal storage open fixed paths under /storage/emulated/0 rather
                // than a path looked up at run time.
                intent.putExtra("storage", "/storage/emulated/0/Download/");
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.card_more_app:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample%20Publisher&hl=en"));
                startActivity(intent);
                break;
            case R.id.card_safe:
                Intent safeIntent = new Intent(this, Safe.class);
                safeIntent.putExtra("id", 0);
                startActivity(safeIntent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.na_menu_internal_storage:
                intent = new Intent(this, Directory.class);
                intent.putExtra("storage", "/storage/emulated/0/");
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.na_menu_external_storage:
                intent = new Intent(this, Directory.class);
                intent.putExtra("storage", externalStoragePath);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.na_menu_theme:
                intent = new Intent(this, Theme_Activity.class);
                startActivity(intent);
                break;
            case R.id.na_menu_password:
                int type;

                // Type 0 (no passcode yet) or 1 (a passcode exists) goes both in the "type" extra
                // and as the request code, so onActivityResult can tell which flow ended.
                if (!AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                    type = 0;
                } else {
                    type = 1;
                }
                // When the password offer is active, opening the lock screen grants ad removal and
                // clears all four offer flags, so no other offer can grant it again.
                if (PasswordState.passwordOffer) {
                    AdPrefs.removeAds(getApplicationContext());
                    PasswordState.introOffer = false;
                    PasswordState.rateOffer = false;
                    PasswordState.passwordOffer = false;
                    PasswordState.extraOffer = false;
                }

                Intent lockIntent = new Intent(this, LockActivity.class);
                lockIntent.putExtra("type", type);
                startActivityForResult(lockIntent, type);

                break;
            case R.id.na_menu_change_password:
                Intent changePasswordIntent = new Intent(this, LockActivity.class);
                changePasswordIntent.putExtra("type", 2);
                changePasswordIntent.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(changePasswordIntent, 2);
                break;
            case R.id.na_menu_rate_as:
                // The rating offer grants ad removal in the same way before the store page opens,
                // and clears every offer flag.
                if (PasswordState.rateOffer) {
                    AdPrefs.removeAds(getApplicationContext());
                    PasswordState.rateOffer = false;
                    PasswordState.introOffer = false;
                    PasswordState.passwordOffer = false;
                    PasswordState.extraOffer = false;
                }
                // The market: scheme opens this app's own listing by package name.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
                break;
            case R.id.na_menu_close:
                drawerLayout.closeDrawer(Gravity.START);
                break;

        }
    }

    @Override
    @SuppressLint({"SetTextI18n", "CommitPrefEdits"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the theme and layout steps, so failures there can be
        // reported.
        Fabric.with(this, new Crashlytics());

        // The theme must be set and its attributes resolved before setContentView; the views are
        // then inflated with the chosen theme, and accentColor is ready for the tints below.
        loadTheme();
        resolveThemeAttributes();

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Main Activity"));
        }

        setContentView(R.layout.activity_main);

        // AdPrefs is initialised before shouldShowAds is asked; when ads are off, the container is
        // hidden so no empty space is left for it.
        AdPrefs.init(getApplicationContext());

        try {
            if (AdPrefs.shouldShowAds(getApplicationContext()) == true) {
                loadNativeAd();
            } else {
                adContainer = findViewById(R.id.native_ad_container);
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Hawk is built here, before any other screen opened from this one would use it.
        Hawk.init(this).build();
        valuesPrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        valuesEditor = valuesPrefs.edit();

        contentLayout = findViewById(R.id.flContent);

        internalStorageText = findViewById(R.id.nv_internal_storage);
        externalStorageText = findViewById(R.id.nv_external_storage);

        internalStorageProgress = findViewById(R.id.pb_internal_storage);
        externalStorageProgress = findViewById(R.id.pb_external_Storage);

        internalStorageMenu = findViewById(R.id.na_menu_internal_storage);
        externalStorageMenu = findViewById(R.id.na_menu_external_storage);
        themeMenu = findViewById(R.id.na_menu_theme);
        passwordMenu = findViewById(R.id.na_menu_password);
        changePasswordMenu = findViewById(R.id.na_menu_change_password);
        rateMenu = findViewById(R.id.na_menu_rate_as);

        imagesCard = findViewById(R.id.card_images);
        audioCard = findViewById(R.id.card_audio);
        videoCard = findViewById(R.id.card_video);
        documentCard = findViewById(R.id.card_document);
        archiveCard = findViewById(R.id.card_archive);
        applicationCard = findViewById(R.id.card_applection);
        downloadCard = findViewById(R.id.card_download);
        moreAppCard = findViewById(R.id.card_more_app);
        safeCard = findViewById(R.id.card_safe);

        drawerLayout = findViewById(R.id.nv_drawar_layout);
        navigationView = findViewById(R.id.nv_drawar);
        titleLayout = findViewById(R.id.navigation_title);

        menuButton = findViewById(R.id.main_menu);
        closeButton = findViewById(R.id.na_menu_close);
        searchIcon = findViewById(R.id.iv_search);
        passwordStatusIcon = findViewById(R.id.iv_password_status);
        searchActionButton = findViewById(R.id.iv_searchbtn);
        mainImage = findViewById(R.id.iv_mainimage);
        mainImage.setColorFilter(controlHighlightColor);

        // Both storage updates write into the text and progress views, so they must come after
        // those views are found and after resolveThemeAttributes sets accentColor.
        updateInternalStorageInfo();
        updateExternalStorageInfo();

        try {
            // The green or red icon and the visibility of the change passcode option follow
            // whether a passcode is set; onResume repeats this check.
            if (AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green_flag)));
                changePasswordMenu.setVisibility(LinearLayout.VISIBLE);
            } else {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_flag)));
                changePasswordMenu.setVisibility(LinearLayout.GONE);
            }
        } catch (Exception e) {
        }

        appTitleText = findViewById(R.id.tv_filemanager);
        Typeface face = Typeface.createFromAsset(getAssets(), "samsung.ttf");
        appTitleText.setTypeface(face);
        ImageView mainBackground = findViewById(R.id.iv_main_background);
        // The header art and title bar take the accent color, matching the progress rings.
        mainBackground.setImageTintList(ColorStateList.valueOf(accentColor));
        ovalImage = findViewById(R.id.iv_ovel);
        ovalImage.setImageTintList(ColorStateList.valueOf(accentColor));

        titleLayout.setBackgroundColor(accentColor);

        internalStorageIcon = findViewById(R.id.ic_nv_internal_storage);
        externalStorageIcon = findViewById(R.id.ic_nv_external_storage);
        themeIcon = findViewById(R.id.na_theme_menu_img);
        passwordIcon = findViewById(R.id.na_password_menu_img);
        changePasswordIcon = findViewById(R.id.na_change_pass_menu_img);
        rateIcon = findViewById(R.id.na_rateas_menu_img);


        // Every listener is this activity, so all taps go through onClick, which switches on the
        // view id.
        menuButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchActionButton.setOnClickListener(this);

        imagesCard.setOnClickListener(this);
        audioCard.setOnClickListener(this);
        videoCard.setOnClickListener(this);
        documentCard.setOnClickListener(this);
        archiveCard.setOnClickListener(this);
        applicationCard.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        moreAppCard.setOnClickListener(this);
        safeCard.setOnClickListener(this);

        internalStorageMenu.setOnClickListener(this);
        externalStorageMenu.setOnClickListener(this);
        themeMenu.setOnClickListener(this);
        passwordMenu.setOnClickListener(this);
        changePasswordMenu.setOnClickListener(this);
        rateMenu.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permission is requested on every start until granted; the system dialog only pauses the
        // screen, so closing it does not ask again. Its result goes to the permission
        // callback, not onActivityResult, so the code 1 here does not clash with the lock screen's
        // code 1.
        if (!hasStoragePermission()) requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so the new instance does not restart again;
        // finish then startActivity(getIntent()) rebuilds the screen through onCreate with the
        // current theme.
        if (restartRequested) {
            restartRequested = false;
            finish();
            startActivity(getIntent());

        }
        try {
            // Refreshed on every resume, since the passcode may have been set or removed on
            // another screen while this one was paused.
            if (AppLocker.getInstance().getAppLock().isPasscodeSet()) {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green_flag)));
                changePasswordMenu.setVisibility(LinearLayout.VISIBLE);
            } else {
                passwordStatusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_flag)));
                changePasswordMenu.setVisibility(LinearLayout.GONE);
            }
        } catch (Exception e) {

        }
    }

    public void updateExternalStorageInfo() {

        // Runs on every call from onCreate, so a card inserted or removed since the last launch is
        // picked up when the screen is created again.
        externalStoragePath = getExternalSdCardPath(this);
        externalStorageAvailable = (externalStoragePath != null) ? true : false;

        if (externalStorageAvailable) {
            externalTotal = getUsedSpace(externalStoragePath, StorageUnit.GB) + getAvailableSpace(externalStoragePath, StorageUnit.GB);
            externalUsed = getUsedSpace(externalStoragePath, StorageUnit.GB);


            externalStorageText.setText(roundToTwoDecimals(externalUsed) + "GB/" + roundToTwoDecimals(externalTotal) + "GB");

            // Same truncated percentage and 80 percent color threshold as internal storage.
            int externalProgress = (int) (externalUsed * 100 / externalTotal);
            if (externalProgress < 80) {
                externalStorageProgress.setBackgroundProgressColor((accentColor & 0xFFFFFF) | (0x3A << 24));
                externalStorageProgress.setForegroundProgressColor(accentColor);
            } else {
                externalStorageProgress.setBackgroundProgressColor(getResources().getColor(R.color.red_transprant));
                externalStorageProgress.setForegroundProgressColor(Color.RED);
            }
            externalStorageProgress.setProgress(externalProgress);
        } else {
            // With no SD card, the external storage entry is hidden, so onClick never sends a null
            // path from it.
            externalStorageMenu.setVisibility(LinearLayout.GONE);
        }
    }

    public boolean hasStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; onStart asks for it whenever this returns false.
        return ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public void requestSdCardAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        StorageManager storageManager = null;
        try {
            storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
            // With no SD card, getExternalSdCardPath returns null, and new File(null) throws; the
            // catch absorbs it, so no prompt is shown.
            StorageVolume storageVolume = storageManager.getStorageVolume(new File(getExternalSdCardPath(this)));
            if (storageVolume != null) {
                // Passing null asks for the whole volume rather than one folder; the answer comes
                // back under request code 1001, which onActivityResult checks for the SD card
                // root.
                Intent intent = storageVolume.createAccessIntent(null);
                startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {

        }

    }
}
