/*
 * Glide target that draws nothing: every load callback is empty and only the request slot is used,
 * which it keeps in a shared RequestHolder instead of in the target itself.
 */
package com.minevan.bubbles.death.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z>
{
	private RequestHolder delegate;

	public ClearingTarget(RequestHolder delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void getSize(SizeReadyCallback cb)
	{
		cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable)
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void onLoadStarted(Drawable placeholderDrawable)
	{
	}

	@Override
	public void onLoadCleared(Drawable placeholderDrawable)
	{
	}

	@Override
	public void onResourceReady(Z result, GlideAnimation<? super Z> glideAnimation)
	{
	}

	/**
	 * Reads the request from the holder given to the constructor, so targets sharing one holder
	 * all see the last request that was set.
	 */
	@Override
	public Request getRequest()
	{
		return delegate.getRequest();
	}

	/**
	 * Writes into the holder, replacing whatever request another target sharing it stored before.
	 */
	@Override
	public void setRequest(Request request)
	{
		delegate.setRequest(request);
	}
}
