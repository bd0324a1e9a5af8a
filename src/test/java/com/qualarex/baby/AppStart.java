/*
 * Runs the app in Robolectric with native graphics on a 360×640 dp xhdpi screen, follows the chain
 * of started activities until one stays open, then prints its visible texts and draws its decor
 * view into a PNG. The server rule is built from the text of stubs/seed.json; a read failure is
 * rethrown as IllegalStateException, which makes the test class fail while it is being
 * constructed.
 */
package com.qualarex.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualarex.baby.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server with stubs/seed.json, then MainActivity in
 * Robolectric; follows the screens it opens, prints the texts of the last one and saves its
 * screenshot to target/screenshots/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Rule
    public ServerRule server = new ServerRule(seed());

    private static String seed() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<? extends Activity> controller = null;
        while (next != null) {
            // The class to launch is taken from the component of the intent that was started, and
            // that same intent is passed in so the screen gets its extras.
            controller = ServerRule.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            // Each screen gets 3 s of real time: the main looper is idled in 20 ms steps with 20
            // ms sleeps in between, so work on other threads has time to post its results back.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // The chain continues only while the current screen is finishing; an open screen ends
            // it. If a finishing screen started nothing, getNextStartedActivity gives null and the
            // loop ends with controller still on that screen.
            next = controller.get().isFinishing() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
        }
        View root = controller.get().getWindow().getDecorView();
        System.out.println("Screen: " + controller.get().getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the root's laid-out width and height, so the screen must have been laid
        // out during the idle loop.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // getGlobalVisibleRect is false for views not visible on screen, so a hidden subtree is
        // skipped whole, children included.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons are TextViews, so their labels print too; a TextView with empty text prints
        // nothing, and only ViewGroups are descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
