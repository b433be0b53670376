/*
 * Hosts the category browser. A vertical tab bar has six tabs, and each one swaps a new list
 * fragment into container_layout; a horizontal bar holds five tool icons with no handlers
 * attached. onCreate first flips the ad setting when a toggle was requested. It then assigns
 * several toolbar views to static fields, builds the tabs and asks for SD card access. The answer
 * returns to onActivityResult under request code 1001. There a tree URI is accepted only if it is
 * the root of a non-primary external storage volume, and it is then saved and kept with
 * persistable permissions.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.project.filemanager.AdPrefs;
import com.example.project.filemanager.AdsEnabler;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.archive.ApkListFragment;
import com.example.project.filemanager.archive.ArchiveListFragment;
import com.example.project.filemanager.archive.AudioListFragment;
import com.example.project.filemanager.archive.FileListFragment;
import com.example.project.filemanager.archive.ImageListFragment;
import com.example.project.filemanager.archive.VideoFragment;
import com.example.project.filemanager.storage.SdCardFiles;
import com.infinite.android.filemanagerapp.R;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.File;
import java.util.ArrayList;

public class MainMenu extends AppCompatActivity {

    RelativeLayout containerLayout;
    /**
     * Static, so code outside this activity can reach the bars; they hold the views of the most
     * recently created instance.
     */
    public static NavigationTabBar verticalTabBar,horizontalTabBar;
    /**
     * Like the other static views below, this is assigned from the layout in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout toolbarLayout;
    @SuppressLint("StaticFieldLeak")
    public static TextView selectedCountText;
    @SuppressLint("StaticFieldLeak")
    public static TextView emptyText;
    @SuppressLint("StaticFieldLeak")
    public static ImageView multiSelectionIcon, multiSelectedRemoveIcon;

    /**
     * A tree URI qualifies only when it comes from the external storage provider, points at a
     * volume root and is not primary storage. For example, a tree document id "ABCD-1234:" passes,
     * "primary:" fails as primary storage, and "ABCD-1234:DCIM" fails as a subfolder.
     */
    private boolean isSdCardRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isTreeRootUri(uri) && !isPrimaryStorage(uri);
    }

    /**
     * Tree document ids have the form volume:path, so a root has an empty path and ends with the
     * colon.
     */
    private boolean isTreeRootUri(Uri uri) {
        String documentId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? DocumentsContract.getTreeDocumentId(uri) : null;
        return documentId.endsWith(":");
    }

    private void setupNavigationTabs() {
        String[] colors = this.getResources().getStringArray(R.array.vertical_ntb);
        this.verticalTabBar = this.findViewById(R.id.virtical_navingation_tab);

        verticalTabBar.setBgColor( MainActivity.accentColor);
        verticalTabBar.setActiveColor( MainActivity.accentColor);

        // The tab order here must match the index checks in the listener below: images, audios,
        // videos, documents, archives, apks.
        ArrayList<NavigationTabBar.Model> models = new ArrayList();

        NavigationTabBar.Model model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_images), Color.WHITE)
                .title("ic_images")
                .selectedIcon(this.getResources().getDrawable(R.drawable.ic_images))
                .build();
        models.add(model);
               model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_audios), Color.WHITE)
               .selectedIcon(this.getResources().getDrawable(R.drawable.ic_audios))
               .title("ic_audios")
               .build();
        models.add(model);
               model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_videos), Color.WHITE)
               .selectedIcon(this.getResources().getDrawable(R.drawable.ic_videos))
               .title("ic_videos")
               .build();
        models.add(model);
               model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_documents), Color.WHITE)
               .selectedIcon(this.getResources().getDrawable(R.drawable.ic_documents))
               .title("ic_documents")
               .build();
        models.add(model);
               model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_archives), Color.WHITE)
               .selectedIcon(this.getResources().getDrawable(R.drawable.ic_archives))
               .title("ic_archives")
               .build();
        models.add(model);
               model=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_apks), Color.WHITE)
               .selectedIcon(this.getResources().getDrawable(R.drawable.ic_apks))
               .title("ic_apks")
               .build();
        models.add(model);


        verticalTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

                // Each selection builds a fresh fragment, so the previous list's state is
                // discarded.
                if (index == 0) {
                    showImagesFragment();
                } else if (index == 1) {
                    showAudiosFragment();
                } else if (index == 2) {
                    showVideosFragment();
                } else if (index == 3) {
                    showDocumentsFragment();
                } else if (index == 4) {
                    showArchivesFragment();
                } else if (index == 5) {
                    showApksFragment();
                }
            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {

            }
        });

        verticalTabBar.setModels(models);

        // The launcher passes the starting tab as the "id" extra; when the extra is absent this is
        // 0, the images tab.
        int tabIndex = this.getIntent().getIntExtra("id", 0);

        verticalTabBar.setModelIndex(tabIndex);

        this.horizontalTabBar = this.findViewById(R.id.horizontal_navingation_tab);

        horizontalTabBar.setBgColor( MainActivity.accentColor);
        horizontalTabBar.setActiveColor( MainActivity.accentColor);

        ArrayList<NavigationTabBar.Model> hmodels = new ArrayList();

        // Tool icons carry no titles or handlers; only the delete icon is tinted red.
        NavigationTabBar.Model hmodel=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_sent_images_tool), Color.WHITE)
        .build();
        hmodels.add(hmodel);
        hmodel=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_move_images_tool), Color.WHITE)
                .build();
        hmodels.add(hmodel);
        hmodel=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_copy_images_tool), Color.WHITE)
                .build();
        hmodels.add(hmodel);
        hmodel=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_delete_images_tool), Color.RED)
                .build();
        hmodels.add(hmodel);
        hmodel=new NavigationTabBar.Model.Builder(this.getResources().getDrawable(R.drawable.ic_info_images_tool), Color.WHITE)
                .build();
        hmodels.add(hmodel);

        // Titles appear only on the active tab.
        horizontalTabBar.setTitleMode(NavigationTabBar.TitleMode.ACTIVE);
        horizontalTabBar.setTitleSize(10F);
        horizontalTabBar.setBadgeTitleColor(Color.BLACK);
        horizontalTabBar.setModels(hmodels);
        horizontalTabBar.setBadgeTitleColor(Color.BLACK);

        horizontalTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {

            }
        });
    }

    /**
     * API 24 and up asks for the SD card volume through StorageVolume, API 21 to 23 leaves the
     * request to SdCardFiles, and older versions request nothing.
     */
    public void requestSdCardAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            launchStorageAccessIntent();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SdCardFiles.requestSdCardAccess(activity);
        }
    }

    public boolean isPrimaryStorage(Uri uri) {
        // Tree document ids need Lollipop, so below it nothing counts as primary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isExternalStorageDocument(uri) || !DocumentsContract.getTreeDocumentId(uri).contains("primary")) {
            return false;
        }
        return true;
    }

    public boolean isExternalStorageDocument(Uri uri) {
        // Comparing from the constant side makes a null authority give false instead of throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * replace removes whatever fragment was in container_layout before adding the new one.
     */
    public void showImagesFragment() {
        ImageListFragment fragment=new ImageListFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout,fragment);
        transaction.commit();
    }


    public void showAudiosFragment() {
        AudioListFragment fragment=new AudioListFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout,fragment);
        transaction.commit();
    }

    public void showVideosFragment() {
        VideoFragment fragment=new VideoFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout,fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1001 is the request code used by launchStorageAccessIntent.
        if (requestCode == 1001) {
            try {
                Uri data = intent.getData();
                // Any exception in this block, such as one from a missing result intent, is caught
                // and the result is ignored.
                if (isSdCardRoot(intent.getData())) {
                    SdCardFiles.saveSdCardUri(getApplicationContext(), data);
                    // Taking it persistently keeps SD card access after restarts.
                    getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    return;
                }
                // A wrong folder shows a toast and asks again, which repeats until a root is
                // chosen or the user cancels.
                Toast.makeText(getApplicationContext(), "Wrong Folder Selected, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                requestSdCardAccess(MainMenu.this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        try {
            // A pending toggle request flips the ad state, enabled to disabled or disabled to
            // enabled; without a request nothing changes. Errors are ignored.
            if (MainActivity.isAdsEnabled(getApplicationContext())) {
                if (AdPrefs.isToggleRequested(getApplicationContext())) {
                    AdPrefs.disable(getApplicationContext() );
                    MainActivity.setAdsEnabled(getApplicationContext(), false);
                }
            } else if (AdPrefs.isToggleRequested(getApplicationContext())) {
                AdsEnabler.enable(getApplicationContext());
                MainActivity.setAdsEnabled( getApplicationContext(), true);
            }
        } catch (Exception e) {
        }
        // Assigns the shared static views from this layout before the tabs are built.
        this.containerLayout = findViewById(R.id.container_layout);
        this.toolbarLayout = findViewById(R.id.toolbarlayout);
        this.selectedCountText = findViewById(R.id.count_selected_item);
        this.multiSelectionIcon = findViewById(R.id.multi_selection);
        this.multiSelectedRemoveIcon = findViewById(R.id.multi_selected_remove);
        this.emptyText = findViewById(R.id.tv_empty);
        setupNavigationTabs();
         toolbarLayout.setBackgroundColor( MainActivity.accentColor);
        // On API 24 and up this launches the access prompt on every creation of the activity.
        requestSdCardAccess(this);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // System.gc is only a hint to the runtime.
            System.gc();
        } catch (Exception e) {
        }
    }

    public void showDocumentsFragment() {
        FileListFragment fragment=new FileListFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout,fragment);
        transaction.commit();
    }

    public void showArchivesFragment() {
        ArchiveListFragment archiveListFragment = new ArchiveListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout, archiveListFragment);
        transaction.commit();
    }


    public void showApksFragment() {
        ApkListFragment apkListFragment = new ApkListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_layout, apkListFragment);
        transaction.commit();
    }

    /**
     * Looks up the volume that holds the SD card path. createAccessIntent(null) asks for the whole
     * volume rather than one directory. Failures, such as no matching volume, are caught, and then
     * nothing is launched.
     */
    public void launchStorageAccessIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
                StorageVolume sv = sm.getStorageVolume(new File(MainActivity.getExternalSdCardPath(this)));
                startActivityForResult(sv.createAccessIntent(null), 1001);
            } catch (Exception e) {
            }
        }

    }

}
