/*
 * Drives the Gallery210883_Content activity, a ViewPager of PhotoViewerFragment pages, under
 * Robolectric. Each test starts at index 2 through the "index_position" extra and reaches the
 * shown page by asking the adapter for the fragment at the current item. The tests cover titles
 * and captions, Glide loading, captions staying hidden across recreation, a wallpaper flow gated
 * on the storage permission, and sharing through a FileProvider. Both the action-bar items and the
 * photo's long-press menu end in a chooser, whose inner intent TestSupport.offered unwraps.
 */
package com.minevan.bubbles.death.wallpapers;

import static com.minevan.bubbles.death.wallpapers.TestSupport.asset;
import static com.minevan.bubbles.death.wallpapers.TestSupport.chooseFromContextMenu;
import static com.minevan.bubbles.death.wallpapers.TestSupport.idle;
import static com.minevan.bubbles.death.wallpapers.TestSupport.offered;
import static com.minevan.bubbles.death.wallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that recreate() can rebuild the activity; pager() reads
     * controller.get() on every call because recreation replaces the instance.
     */
    private ActivityController<Gallery210883_Content> controller;

    @Before
    public void openAtTheThirdPhoto() {
        // setup() runs the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(Gallery210883_Content.class,
                new Intent(app, Gallery210883_Content.class).putExtra("index_position", 2)).setup();
        // Runs work posted to the main looper, so the pager's pages exist before the tests read
        // them.
        idle();
    }

    private Gallery210883_Content pager() {
        return controller.get();
    }

    private View page() {
        // Relies on instantiateItem handing back the fragment already shown at the current
        // position, so that its getView is the page on screen.
        return ((PhotoViewerFragment) pager().pagerAdapter.instantiateItem(pager().pager,
                pager().pager.getCurrentItem())).getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheChosenPhotoAndPagesThroughAllWithTitlesAndCaptions() throws Exception {
        // Index 2 comes from the intent extra; the four pages run from 0 to 3.
        assertEquals(2, pager().pager.getCurrentItem());
        assertEquals(4, pager().pagerAdapter.getCount());
        assertEquals("Blue", text(R.id.title));
        assertEquals("A blue placeholder photo.", text(R.id.caption));
        ImageView photo = (ImageView) page().findViewById(R.id.photo);
        // Glide decodes off the main thread, so waitFor alternates sleeps with looper idles until
        // the bitmap drawable arrives.
        waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        // GlideConfiguration asks for full colour instead of Glide's RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        // Each page change is followed by idle, so the pager builds the new page before its title
        // is read.
        pager().pager.setCurrentItem(3);
        idle();
        assertEquals("Purple", text(R.id.title));
        pager().pager.setCurrentItem(0);
        idle();
        assertEquals("Red", text(R.id.title));
    }

    @Test
    public void captionsStayHiddenAcrossRecreationAndTheirItemIsNotOffered() {
        assertEquals(View.GONE, page().findViewById(R.id.captions).getVisibility());
        // RoboMenu lets the test create the options menu itself and look items up by id: the
        // captions toggle is absent, while the wallpaper and share items are present and share has
        // an icon.
        RoboMenu menu = new RoboMenu(pager());
        pager().onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());

        // recreate() destroys and rebuilds the activity as a configuration change would; both the
        // page index and the hidden captions must survive it.
        controller.recreate();
        idle();
        assertEquals(2, pager().pager.getCurrentItem());
        assertEquals(View.GONE, page().findViewById(R.id.captions).getVisibility());
    }

    @Test
    public void setAsWallpaperSavesTheCurrentPhotoOnceStorageIsGranted() throws Exception {
        // The first click only requests WRITE_EXTERNAL_STORAGE; the photo is saved once the result
        // arrives.
        assertTrue(shadowOf(pager()).clickMenuItem(R.id.set_as_wallpaper));
        ShadowActivity.PermissionsRequest request = shadowOf(pager()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Consumes one started activity, if there is one, so that the null check after the denial
        // sees only what the denial started.
        shadowOf(pager()).getNextStartedActivity();
        pager().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(pager()).getNextStartedActivity());

        // The permission is granted in the shadow application as well as reported in the result
        // array below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Page index 2 shows photo_3, so the ATTACH_DATA data URI, read back through the content
        // resolver, must yield that asset's exact bytes.
        Intent setAs = offered(shadowOf(pager()).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        try (InputStream entry = app.getContentResolver().openInputStream(setAs.getData())) {
            assertArrayEquals(asset("Gallery210883/gallery_0/photo_3.jpg"), entry.readAllBytes());
        }

        // The photo's long-press menu runs the same flow.
        chooseFromContextMenu(page().findViewById(R.id.photo), "Set as wallpaper");
        // Storage is already granted here, so the long-press goes straight to the chooser without
        // another permission request.
        assertEquals(Intent.ACTION_ATTACH_DATA, offered(shadowOf(pager()).getNextStartedActivity()).getAction());
    }

    @Test
    public void shareCopiesTheCurrentPhotoAndOffersItThroughTheFileProvider() throws Exception {
        chooseFromContextMenu(page().findViewById(R.id.photo), "Share");
        Intent send = offered(shadowOf(pager()).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SEND intent grants read access to its URI, so the receiving app can open the
        // provider's copy.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the package name plus ".provider", and its content is a
        // byte-for-byte copy of photo_3.
        assertEquals("com.minevan.bubbles.death.wallpapers.provider", stream.getAuthority());
        try (InputStream shared = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("Gallery210883/gallery_0/photo_3.jpg"), shared.readAllBytes());
        }

        // The action-bar Share item gives the same kind of SEND intent as the long-press menu.
        assertTrue(shadowOf(pager()).clickMenuItem(R.id.share));
        assertEquals(Intent.ACTION_SEND, offered(shadowOf(pager()).getNextStartedActivity()).getAction());
    }
}
