/*
 * Posted by IconLoadRunnable after an icon is read from the array, it hands that drawable to the
 * request's target on the handler's thread unless the target is null.
 */
package com.stream.murotal.alquran;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {

	IconRequest request;
	Drawable drawable;

	final IconLoadRunnable loader;

	DeliverDrawableRunnable(final IconLoadRunnable loader,
			final IconRequest request, final Drawable drawable) {
		super();
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.target != null) {
			request.target.onDrawableLoaded(drawable);
		}
	}
}
