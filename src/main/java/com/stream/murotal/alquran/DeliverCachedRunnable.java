/*
 * Posted by IconLoadRunnable when an icon is already cached; when run, it fetches the drawable
 * from the cache again and passes it to the request's target, delivering nothing if either is
 * null.
 */
package com.stream.murotal.alquran;

import android.graphics.drawable.Drawable;

final class DeliverCachedRunnable implements Runnable {

	IconRequest request;

	final IconLoadRunnable loader;

	DeliverCachedRunnable(final IconLoadRunnable loader,
			final IconRequest request) {
		super();
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.target != null) {
			final Drawable d = loader.owner.cache
					.getDrawable(request.iconResId);
			if (d != null) {
				request.target.onDrawableLoaded(d);
			}
		}
	}
}
