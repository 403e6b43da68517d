/*
 * Finds the launcher activity by querying the package manager for this package's MAIN/LAUNCHER
 * intent, so the activity class is never named in the code. It builds that activity with
 * Robolectric and drains the main looper. It then lists the adapter items of the ListView that is
 * the first child of the content frame. Finally it draws the decor view into an ARGB_8888 bitmap,
 * which NATIVE graphics mode fills with real pixels.
 */
package com.minevan.bubbles.death.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, prints what the home screen shows and saves a picture of
 * it as target/home-screen.png. The README's start command runs it; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * It is a JUnit method only so that the Robolectric runner sets up the app's environment and
     * resources.
     */
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; the package filter limits the matches to this app's activities,
        // and get(0) throws if there are none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The resolved class name is loaded by reflection, so whichever activity the manifest
        // marks as launcher is the one started.
        Activity home = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + info.activityInfo.name);
        System.out.println("Title: " + home.getTitle());
        // The cast assumes the layout's root view is a ListView; any other root throws a
        // ClassCastException here.
        ListView list = (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }

        View root = home.getWindow().getDecorView();
        // The decor view's size comes from the layout done during setup; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and FileOutputStream throws
        // if the target folder is missing.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
