/*
 * Opens whichever activity the manifest marks as launcher, found at run time rather than by name,
 * and lets Robolectric create and lay it out. It then draws that activity's window into a bitmap
 * and writes it out as a PNG. NATIVE graphics mode is what makes the Canvas draw real pixels.
 */
package com.miledor.epayslips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README), not a test: opens the manifest's launcher activity under Robolectric
 * and saves a PNG of the screen it shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This gives the package's MAIN/LAUNCHER activity. A manifest without one gives null, and
        // the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup lays the window out, so the decor view has the width and height the bitmap needs;
        // createBitmap throws on a zero size.
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        // PNG ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
