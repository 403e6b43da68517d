package com.minevan.bubbles.death.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that draws nothing and only stores its request in the RequestHolder, so the request
 * can be found and cleared later.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z>
{
	private RequestHolder delegate;

	public ClearingTarget(RequestHolder delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void a(com.bumptech.glide.f.b.g cb)
	{
		// Reports the original size before throwing, so any size request ends in an exception.
		cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public void a(Exception e, Drawable errorDrawable)
	{
	}

	@Override
	public void c()
	{
	}

	@Override
	public void b()
	{
	}

	@Override
	public void d_()
	{
	}

	@Override
	public void a(Drawable placeholderDrawable)
	{
	}

	@Override
	public void b(Drawable placeholderDrawable)
	{
	}

	@Override
	public void a(Z result, com.bumptech.glide.f.a.c<? super Z> glideAnimation)
	{
	}

	@Override
	public com.bumptech.glide.f.b_2 e()
	{
		// The request lives in the holder, not here, so targets sharing a holder see the same
		// request.
		return delegate.getRequest();
	}

	@Override
	public void a(b_2 request)
	{
		delegate.setRequest(request);
	}
}
