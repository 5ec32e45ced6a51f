/*
 * Resolves the launcher activity through the package manager instead of naming a class, so the
 * test follows whatever the manifest marks as the launcher. It then walks the decor view tree
 * depth first, printing switches and seek bars, and renders the same tree into a PNG. Native
 * graphics mode is what lets draw produce real pixels rather than a blank bitmap.
 */
package com.lantetor.watchwake;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The watch launcher's part under Robolectric: starts the launch activity that the manifest
 * declares, prints each control and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A watch always has a brightness setting.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The launch intent carries the component of the activity declared with the main action
        // and launcher category.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's size as laid out by setup(); createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/screen.png");
    }

    /**
     * Only switches and seek bars print a line; other leaf views print nothing. Groups recurse in
     * child order, so lines come out in layout order.
     */
    private static void print(View view) {
        if (view instanceof Switch) {
            Switch control = (Switch) view;
            System.out.println(control.getText() + ": " + (control.isChecked() ? "on" : "off")
                    + (control.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            System.out.println("Brightness: " + bar.getProgress() + " of " + bar.getMax()
                    + (bar.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
