/*
 * Tests two Glide targets against a real ImageView. ColorFilterImageTarget puts the loaded
 * drawable into the view and turns a given ColorMatrix into a ColorMatrixColorFilter on it. It
 * loops and starts an animated drawable and stops and restarts it through onStop and onStart. It
 * wraps a still, near-square bitmap in a SquaringDrawable. ClearingTarget keeps its request in a
 * shared RequestHolder, so any ClearingTarget built over the same holder finds that request and
 * can clear it. AnimatedPhoto is a stub that records what the target calls on it.
 */
package com.minevan.bubbles.death.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SquaringDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideTargetsTest {
    /**
     * The request test only inspects the Request that Glide creates, so this asset photo is never
     * checked once loaded.
     */
    private static final Uri PHOTO = Uri.parse("file:///android_asset/Gallery210883/gallery_0/photo_1.jpg");

    /**
     * Robolectric's application is the Context for the views, the resources and Glide.with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An animated photo that records its filter, loop count and whether it runs. */
    static class AnimatedPhoto extends GlideDrawable {
        /**
         * These three are written only by the overridden setters and by start and stop, so the
         * test can read back what the target did to the drawable.
         */
        ColorFilter filter;
        int loopCount;
        boolean running;

        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
        /**
         * Reporting itself as animated makes the target take the animated path, which the test
         * checks through setLoopCount(LOOP_FOREVER) and start.
         */
        @Override public boolean isAnimated() { return true; }
        @Override public void setLoopCount(int loopCount) { this.loopCount = loopCount; }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
    }

    @Test
    public void colorFilterTargetTintsThePhotoAndRunsItsAnimationWithTheLifecycle() {
        ImageView view = new ImageView(app);
        ColorMatrix gray = new ColorMatrix();
        // Saturation 0 gives a grayscale matrix, but the test only checks that some
        // ColorMatrixColorFilter reaches the drawable, not its values.
        gray.setSaturation(0);
        ColorFilterImageTarget target = new ColorFilterImageTarget(view, gray);
        AnimatedPhoto photo = new AnimatedPhoto();
        // A null GlideAnimation means no transition, so the drawable is set straight away.
        target.onResourceReady(photo, null);
        assertSame(photo, view.getDrawable());
        assertTrue(photo.filter instanceof ColorMatrixColorFilter);
        assertEquals(GlideDrawable.LOOP_FOREVER, photo.loopCount);
        assertTrue(photo.running);
        // Glide's request manager would forward these lifecycle callbacks; here they are called
        // directly to check that the animation follows them.
        target.onStop();
        assertFalse(photo.running);
        target.onStart();
        assertTrue(photo.running);

        AnimatedPhoto untinted = new AnimatedPhoto();
        // With a null matrix no filter is ever set, so the stub's field stays null.
        new ColorFilterImageTarget(new ImageView(app), null).onResourceReady(untinted, null);
        assertNull(untinted.filter);
    }

    @Test
    public void aStillNearlySquarePhotoInANearlySquareViewIsSquared() {
        ImageView view = new ImageView(app);
        // A 100 by 103 view has a width-to-height ratio of about 0.97, which is 3% off square,
        // while the 100 by 100 bitmap is exactly square.
        view.layout(0, 0, 100, 103);
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A GlideBitmapDrawable is not animated, so this exercises the still-photo path.
        new ColorFilterImageTarget(view, null).onResourceReady(new GlideBitmapDrawable(app.getResources(), square), null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);
    }

    @Test
    public void aRequestIntoAClearingTargetIsKeptInItsHolderAndClearedFromThere() {
        RequestHolder holder = new RequestHolder();
        // override gives the request its size; the last assertion shows that without it the load
        // fails, because the target cannot report one.
        Glide.with(app).load(PHOTO).override(10, 10).into(new ClearingTarget<GlideDrawable>(holder));
        Request request = holder.getRequest();
        // A second ClearingTarget over the same holder returns the same request, so the request
        // lives in the holder and not in the target.
        assertSame(request, new ClearingTarget<GlideDrawable>(holder).getRequest());

        // Glide.clear gets the request through getRequest, clears it and then calls
        // setRequest(null), so clearing through yet another ClearingTarget still cancels it and
        // empties the shared holder.
        Glide.clear(new ClearingTarget<GlideDrawable>(holder));
        assertTrue(request.isCancelled());
        assertNull(holder.getRequest());

        // It has no size of its own to give.
        assertThrows(IllegalArgumentException.class,
                () -> Glide.with(app).load(PHOTO).into(new ClearingTarget<GlideDrawable>(new RequestHolder())));
    }
}
