package com.minevan.bubbles.death.wallpapers;

import static com.minevan.bubbles.death.wallpapers.TestSupport.asset;
import static com.minevan.bubbles.death.wallpapers.TestSupport.chooseFromContextMenu;
import static com.minevan.bubbles.death.wallpapers.TestSupport.idle;
import static com.minevan.bubbles.death.wallpapers.TestSupport.offered;
import static com.minevan.bubbles.death.wallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final File saved = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Death Wallpapers");
    private ActivityController<Gallery210883> controller;
    private Gallery210883 gallery;
    private RecyclerView grid;

    @Before
    public void openGallery() {
        controller = Robolectric.buildActivity(Gallery210883.class).setup();
        gallery = controller.get();
        grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        idle();
    }

    @After
    public void resetSettings() {
        WallpaperUtils.manualFallback = false;
    }

    private ImageView thumbnail(int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void gridShowsASquareSpacedThumbnailOfEveryPhoto() throws Exception {
        assertEquals(4, grid.getChildCount());
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                if (!(thumbnail(i).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 4; i++) {
            assertEquals(thumbnail(i).getWidth(), thumbnail(i).getHeight());
            // The thumbnail file, not the full photo, is what the grid shows.
            assertEquals(120, ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getWidth());
        }
        assertEquals(80, thumbnail(0).getWidth());
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void thumbnailIsShownOnlyInAViewStillTaggedWithItsPath() throws Exception {
        ImageView current = new ImageView(gallery);
        ImageView rebound = new ImageView(gallery);
        current.setTag("Gallery210883/gallery_0/thumb_1.jpg");
        rebound.setTag("Gallery210883/gallery_0/thumb_2.jpg");
        ThumbnailLoader forCurrent = new ThumbnailLoader(current, "Gallery210883/gallery_0/thumb_1.jpg");
        ThumbnailLoader forRebound = new ThumbnailLoader(rebound, "Gallery210883/gallery_0/thumb_1.jpg");
        forCurrent.execute();
        forRebound.execute();
        waitFor(() -> forCurrent.getStatus() == AsyncTask.Status.FINISHED
                && forRebound.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(current.getDrawable());
        assertNull(rebound.getDrawable());
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        grid.getChildAt(2).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210883_Content.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenSavesThePhotoAndOffersIt() throws Exception {
        chooseFromContextMenu(grid.getChildAt(1), "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        shadowOf(gallery).getNextStartedActivity();

        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(saved, "wallpaper.jpg").exists());

        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("Gallery210883/gallery_0/photo_2.jpg"),
                Files.readAllBytes(new File(saved, "wallpaper.jpg").toPath()));
        Intent setAs = offered(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        try (InputStream entry = app.getContentResolver().openInputStream(setAs.getData())) {
            assertArrayEquals(asset("Gallery210883/gallery_0/photo_2.jpg"), entry.readAllBytes());
        }

        // Granted now, so the next one goes straight on, under a free name.
        chooseFromContextMenu(grid.getChildAt(3), "Set as wallpaper");
        assertArrayEquals(asset("Gallery210883/gallery_0/photo_4.jpg"),
                Files.readAllBytes(new File(saved, "wallpaper1.jpg").toPath()));
        assertNotNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void withNoAppForThePictureTheWallpaperIsSetDirectlyAndConfirmed() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertNull(ShadowToast.getLatestToast());

        chooseFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAManualFallbackTheHintIsShownInsteadOfSettingIt() {
        WallpaperUtils.manualFallback = true;
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        chooseFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
        assertEquals(gallery.getString(R.string.wallpaper_manual_fallback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() {
        chooseFromContextMenu(grid.getChildAt(1), "Share");
        Intent send = offered(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.minevan.bubbles.death.wallpapers.provider.FileAssetProvider/"
                + "Gallery210883/gallery_0/photo_2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingTheGalleryDropsTheGridsAdapter() {
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }
}
