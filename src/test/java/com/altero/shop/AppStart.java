/*
 * Robolectric test that can sign a seed user in, then starts the launcher activity and moves on to
 * the next started activity if the first finishes at once. It lets the app run for two seconds and
 * saves the window as a PNG.
 */
package com.altero.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the launcher activity against the server replacement and
 * writes a PNG of what it shows. -Dstart.user=ID starts with that seed user signed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        // An empty value, the default, starts signed out.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            signIn(user);
        }
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(launch);
        // A launcher that finishes during setup has already started its successor, and that one is
        // captured instead.
        if (activity.isFinishing()) {
            activity = next(activity);
        }
        long settle = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall-clock time while waitFor keeps running the looper and moving
        // the app's clock.
        waitFor(() -> System.currentTimeMillis() > settle);

        View decor = activity.getWindow().getDecorView();
        // With the configured 360x640dp screen at xhdpi, density 2, the bitmap is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path comes from -Dstart.png and defaults to target/start.png under the working
        // directory.
        File out = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Start screen (" + activity.getClass().getSimpleName() + "): " + out);
    }
}
