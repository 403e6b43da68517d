package com.minevan.bubbles.death.wallpapers;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Automatically applies a color matrix to the displayed image.
 */

public class ColorFilterImageTarget extends com.bumptech.glide.f.b.c
{
	/**
	 * Last animated drawable shown; needed to restart, stop or refilter it later.
	 */
	private com.bumptech.glide.load.resource.a.b gifDrawable;

	private ColorMatrix colorMatrix;
	/**
	 * -1 is passed to the drawable as its loop count on every show and refilter.
	 */
	private int loopCount = -1;

	public ColorFilterImageTarget(
			ImageView view,
			ColorMatrix colorMatrix)
	{
		super(view);

		this.colorMatrix = colorMatrix;
	}

	public final void setColorMatrix(ColorMatrix colorMatrix)
	{
		this.colorMatrix = colorMatrix;
		// A new matrix is applied to the current drawable right away; a null matrix leaves the
		// current filter on it.
		if (gifDrawable != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter
					= new ColorMatrixColorFilter(this.colorMatrix);

			// mutate before filtering so drawables sharing the same constant state are not tinted
			// too.
			gifDrawable.mutate();
			gifDrawable.setColorFilter(colorMatrixColorFilter);
			gifDrawable.a(loopCount);
			showDrawable(gifDrawable);
		}
	}

	/** Load/set the drawable. */
	private void showDrawable(com.bumptech.glide.load.resource.a.b drawable)
	{
		((ImageView) a).setImageDrawable(drawable);
	}

	@Override
	public final void a(Object errorDrawable)
	{
		com.bumptech.glide.load.resource.a.b drawable = (com.bumptech.glide.load.resource.a.b)errorDrawable;
		showDrawable(drawable);
	}

	@Override
	public final void a(Drawable errorDrawable)
	{
		super.a(errorDrawable);
	}

	@Override
	public final void c(Drawable placeholderDrawable)
	{
		// The placeholder is tinted with the same matrix so it matches the final image.
		if (placeholderDrawable != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
			placeholderDrawable.mutate();
			placeholderDrawable.setColorFilter(colorMatrixColorFilter);
		}
		((ImageView) a).setImageDrawable(placeholderDrawable);
	}

	@Override
	public void a(
			Object resource,
			com.bumptech.glide.f.a.c transition)
	{
		showGif((com.bumptech.glide.load.resource.a.b)resource, (com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b>)transition);
	}

	public void showGif(
			com.bumptech.glide.load.resource.a.b resource,
			com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> glideAnimation)
	{
		// A nearly square image in a nearly square view is wrapped to the view width; e.g. a
		// 100x103 view gives 0.97, within 0.05 of 1.
		if (!resource.a()) {
			float wViewOnH = (float)((ImageView) a).getWidth()/((ImageView) a).getHeight();
			float wDrawableOnH = (float)resource.getIntrinsicWidth()/resource.getIntrinsicHeight();

			if (Math.abs(wViewOnH - 1f) <= 0.05f && Math.abs(wDrawableOnH - 1f) <= 0.05f) {
				resource = new com.bumptech.glide.f.b.h(resource, ((ImageView) a).getWidth());
			}
		}

		// The filter goes on before the superclass shows the drawable, so it never appears
		// untinted.
		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(colorMatrixColorFilter);
		}

		super.a(resource, glideAnimation);

		// Stored before starting, so c and b can stop and restart it with the lifecycle.
		gifDrawable = resource;
		resource.a(loopCount);
		resource.start();
	}

	@Override
	public void a(Exception e, Drawable errorDrawable)
	{
		super.a(e, errorDrawable);
	}

	@Override
	public void b(Drawable placeholderDrawable)
	{
		super.b(placeholderDrawable);
	}

	@Override
	public final void c()
	{
		// Animation stops while the target is stopped and resumes in b.
		if (gifDrawable != null) {
			gifDrawable.stop();
		}
	}

	@Override
	public final void b()
	{
		if (gifDrawable != null) {
			gifDrawable.start();
		}
	}
}
