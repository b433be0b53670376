package com.example.project.filemanager;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.project.filemanager.Activity.MainMenu;
import com.infinite.android.filemanagerapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryMediaTest {

    @Before
    public void setUp() {
        Device.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File file(String path) throws IOException {
        File file = new File(Device.STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private MainMenu open(int card, int id) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", -1));
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
        Device.settle();
        return menu;
    }

    @Test
    public void explore() throws Exception {
        file("DCIM/a.jpg");
        file("DCIM/b.png");
        file("Music/s.mp3");
        file("Movies/v.mp4");
        MainMenu menu = open(R.id.card_images, 0);
        RecyclerView grid = menu.findViewById(R.id.list);
        System.out.println("ADAPTER " + grid.getAdapter() + " count " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount()) + " children " + grid.getChildCount() + " w " + grid.getWidth() + " h " + grid.getHeight());
        System.out.println("EMPTY " + MainMenu.emptyText.getVisibility());
        System.out.println("VBAR " + MainMenu.verticalTabBar.getWidth() + "x" + MainMenu.verticalTabBar.getHeight() + " idx " + MainMenu.verticalTabBar.getModelIndex());
        MainMenu.verticalTabBar.setModelIndex(1);
        Device.settle();
        grid = menu.findViewById(R.id.list);
        System.out.println("AUDIO " + grid.getAdapter() + " count " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount()) + " children " + grid.getChildCount());
        MainMenu.verticalTabBar.setModelIndex(2);
        Device.settle();
        grid = menu.findViewById(R.id.list);
        System.out.println("VIDEO " + grid.getAdapter() + " count " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount()) + " children " + grid.getChildCount());
        MainMenu.verticalTabBar.setModelIndex(0);
        Device.settle();
        grid = menu.findViewById(R.id.list);
        System.out.println("IMAGES " + grid.getAdapter() + " count " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount()) + " children " + grid.getChildCount());
    }
}
