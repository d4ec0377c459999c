package com.stream.murotal.alquran;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadRunnable implements Runnable {

	final IconLoader owner;

	private IconLoadRunnable(final IconLoader owner) {
		super();
		this.owner = owner;
	}

	IconLoadRunnable(final IconLoader owner, final byte b) {
		this(owner);
	}

	@Override
	public final void run() {
		// Holding this object's lock lets only one run drain the queue at a time. Requests are
		// taken from the front, in FIFO order.
		final IconLoadRunnable threadRunner = this;
		synchronized (threadRunner) {
			while (owner.pendingRequests.size() > 0) {
				final IconRequest request = (IconRequest) owner.pendingRequests
						.remove(0);
				if (request != null) {
					// if we've already loaded, we don't need to do any actual
					// work
					if (owner.cache.containsDrawable(request.iconResId)
							&& owner.cache
									.getDrawable(request.iconResId) != null) {
						// we're running in the background thread, we need to
						// post this
						owner.handler.post(new DeliverCachedRunnable(
								IconLoadRunnable.this, request));
						continue;
					}
					// arguably, context could be null
					Context context1 = null;
					if (owner.contextRef != null) {
						context1 = (Context) owner.contextRef.get();
					}

					TypedArray typedArray1 = null;
					if (owner.iconArrayRef != null) {
						typedArray1 = (TypedArray) owner.iconArrayRef.get();
					}

					// if the array is gone, reload it from the context
					if ((typedArray1 == null) && (context1 != null)) {
						owner.reloadIcons(context1.getResources());

						if (owner.iconArrayRef != null) {
							typedArray1 = (TypedArray) owner.iconArrayRef.get();
						}
					}

					// If there is still no context or array, the request is dropped without a
					// callback.
					if ((context1 != null) && (typedArray1 != null)) {

						if (request != null) {
							// skip indices outside the supported range
							if ((request.iconResId < 0)
									|| (request.iconResId >= 0xFFFFFF)) {
								continue;
							}

							if (request.iconResId < typedArray1.length()) {
								Drawable d = null;
								try {
									d = typedArray1
											.getDrawable(request.iconResId);
									if (d != null) {
										// The drawable is cached first and then delivered on the
										// handler thread, not the loader thread.
										owner.cache.putDrawable(
												request.iconResId, d);
										// deliver the icon on the handler
										owner.handler
												.post(new DeliverDrawableRunnable(
														IconLoadRunnable.this,
														request, d));
									}
								} catch (final Resources.NotFoundException ignore) {
									// the icon is simply not delivered
								}
							}
						}
					}
				}
			}
		}
	}
}
