/*
 * Starts one activity from the command line, as a phone's host would, using GraphicsMode NATIVE so
 * drawing gives real pixels. It builds an intent from system properties and runs the full life
 * cycle. It then lets background work settle, lays the window out at a fixed size and writes it as
 * a PNG. Finally it prints the next started activity and every visible, non-empty text, walking
 * the view tree depth first.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host: starts the activity named by -Dactivity (default MainActivity) with the extras of
 * -Dextras ("key=value,key=value"; whole numbers and true/false are typed), runs its life cycle,
 * saves a PNG of its window under target/ and prints the path and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Device.prepare();
        String name = System.getProperty("activity", "MainActivity");
        // A name starting with "com." is taken as a full class name; any other is prefixed with
        // the app's package.
        Class<?> type = Class.forName(name.startsWith("com.") ? name : "com.example.project.filemanager." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extras = System.getProperty("extras", "");
        // An empty property splits to one empty string, which has no '=' and is skipped.
        for (String pair : extras.split(",")) {
            if (!pair.contains("=")) continue;
            // The split is at the first '=', so a value may itself contain '='.
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // "5" becomes an int, "true" a boolean, and "1.5" or "abc" stay strings. Digits beyond
            // the int range make parseInt throw.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        Device.settle();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Exact 1080×1920 measure specs and layout size the views to match the bitmap before
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File png = new File("target/" + type.getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; window saved to " + png);
        // peekNextStartedActivity leaves the intent in place, unlike getNextStartedActivity.
        System.out.println("Next activity: " + shadowOf(activity).peekNextStartedActivity());
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
