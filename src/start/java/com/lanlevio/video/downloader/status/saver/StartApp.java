/*
 * Starts the app as a command-line program: main runs this class through JUnitCore, and the one
 * test builds the launcher activity on a fixed 360 by 640 dp xhdpi screen with native graphics, so
 * that the window can be drawn to a bitmap. It walks the window's views, and those of a dialog
 * still showing, to print their texts before saving the picture.
 */
package com.lanlevio.video.downloader.status.saver;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: its host, Robolectric, creates AppController from the manifest and launches the
 * launcher activity, MainActivity. It prints what the home screen shows and saves a picture of it
 * as target/home.png. Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // The exit code is 0 when the test passed and 1 on any failure or error.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible, which
        // lays out the window that is drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("App: " + activity.getApplication().getClass().getSimpleName()
                + ", screen: " + activity.getLocalClassName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "Home shows: ");
        // Null when no dialog has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "Dialog over it: ");
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which must be positive for
        // createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }

    private static void print(View view, String prefix) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
