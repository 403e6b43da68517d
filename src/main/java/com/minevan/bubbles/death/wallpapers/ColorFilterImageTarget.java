/*
 * Glide image-view target that tints each image it shows, placeholders included, through one
 * ColorMatrix, and can change the tint after loading. When a resource arrives, showGif may wrap a
 * near-square still image in a SquaringDrawable, applies the filter, hands it to ImageViewTarget
 * for the transition and then starts it. The last resource is kept so that setColorMatrix can
 * re-tint it and onStop/onStart can pause and resume its animation.
 */
package com.minevan.bubbles.death.wallpapers;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

/**
 * Automatically applies a color matrix to the displayed image.
 */

public class ColorFilterImageTarget extends ImageViewTarget
{
	/**
	 * Last resource passed through showGif; null until the first load, and used by setColorMatrix,
	 * onStop and onStart.
	 */
	private GlideDrawable gifDrawable;

	private ColorMatrix colorMatrix;
	/**
	 * Passed to setLoopCount before each start; -1 is Glide's loop-forever value.
	 */
	private int loopCount = -1;

	public ColorFilterImageTarget(
			ImageView view,
			ColorMatrix colorMatrix)
	{
		super(view);

		this.colorMatrix = colorMatrix;
	}

	/**
	 * Only an image already loaded is re-tinted; passing null stores null, so later loads show
	 * untinted but the current image keeps its old filter.
	 */
	public final void setColorMatrix(ColorMatrix colorMatrix)
	{
		this.colorMatrix = colorMatrix;
		if (gifDrawable != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter
					= new ColorMatrixColorFilter(this.colorMatrix);

			// Mutating first keeps the filter on this drawable instead of on state it may share
			// with other drawables of the same image.
			gifDrawable.mutate();
			gifDrawable.setColorFilter(colorMatrixColorFilter);
			gifDrawable.setLoopCount(loopCount);
			showDrawable(gifDrawable);
		}
	}

	/** Load/set the drawable. */
	private void showDrawable(GlideDrawable drawable)
	{
		((ImageView) view).setImageDrawable(drawable);
	}

	/**
	 * Reached from the superclass's onResourceReady after showGif has tinted the drawable, so no
	 * filter is applied here; a resource that is not a GlideDrawable throws ClassCastException.
	 */
	@Override
	public final void setResource(Object resource)
	{
		GlideDrawable drawable = (GlideDrawable)resource;
		showDrawable(drawable);
	}

	@Override
	public final void onLoadStarted(Drawable placeholder)
	{
		super.onLoadStarted(placeholder);
	}

	@Override
	public final void setDrawable(Drawable placeholderDrawable)
	{
		// A null placeholder clears the image view, and with no matrix the placeholder shows
		// untinted.
		if (placeholderDrawable != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
			placeholderDrawable.mutate();
			placeholderDrawable.setColorFilter(colorMatrixColorFilter);
		}
		((ImageView) view).setImageDrawable(placeholderDrawable);
	}

	@Override
	public void onResourceReady(
			Object resource,
			GlideAnimation transition)
	{
		showGif((GlideDrawable)resource, (GlideAnimation<? super GlideDrawable>)transition);
	}

	public void showGif(
			GlideDrawable resource,
			GlideAnimation<? super GlideDrawable> glideAnimation)
	{
		// Only still images are checked: when view and image are both within 0.05 of square they
		// are drawn at the view's width, e.g. a 500x510 view (0.98) with a 300x300 image gives a
		// 500-wide SquaringDrawable. A zero height yields infinity or NaN, which fails the test.
		if (!resource.isAnimated()) {
			float wViewOnH = (float)((ImageView) view).getWidth()/((ImageView) view).getHeight();
			float wDrawableOnH = (float)resource.getIntrinsicWidth()/resource.getIntrinsicHeight();

			if (Math.abs(wViewOnH - 1f) <= 0.05f && Math.abs(wDrawableOnH - 1f) <= 0.05f) {
				resource = new SquaringDrawable(resource, ((ImageView) view).getWidth());
			}
		}

		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(colorMatrixColorFilter);
		}

		// The superclass runs the transition if there is one and calls setResource to put the
		// drawable in the view.
		super.onResourceReady(resource, glideAnimation);

		// Stored before starting, so onStop and onStart can stop and restart it with the lifecycle.
		gifDrawable = resource;
		// The loop count is set before start so the animation begins with it.
		resource.setLoopCount(loopCount);
		resource.start();
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable)
	{
		super.onLoadFailed(e, errorDrawable);
	}

	@Override
	public void onLoadCleared(Drawable placeholderDrawable)
	{
		super.onLoadCleared(placeholderDrawable);
	}

	@Override
	public final void onStop()
	{
		// Animation stops while the target is stopped and resumes in onStart.
		if (gifDrawable != null) {
			gifDrawable.stop();
		}
	}

	@Override
	public final void onStart()
	{
		if (gifDrawable != null) {
			gifDrawable.start();
		}
	}
}
