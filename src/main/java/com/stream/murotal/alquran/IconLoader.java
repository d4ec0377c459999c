/*
 * Holds the state that IconLoadRunnable works on: a queue of pending icon requests, the
 * DrawableCache, a Handler for posting results, and weak references to the context and to the
 * TypedArray of icons. The constructor builds the worker thread but does not start it. When the
 * weakly held array has been cleared, reloadIcons recycles any remaining array and obtains a fresh
 * one from the same resource.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Loads icons from a typed array resource and caches them
public final class IconLoader {
	final Handler handler;
	final IconLoadRunnable loaderRunnable;
	private int iconArrayResId;
	Thread loaderThread;
	WeakReference iconArrayRef;
	WeakReference contextRef;
	final DrawableCache cache;
	final ArrayList pendingRequests;

	IconLoader(final DrawableCache drawableCache, final Context context) {
		// new Handler() binds to the constructing thread's Looper, so construction needs a thread
		// that has one, and delivered icons run on that thread.
		handler = new Handler();
		loaderRunnable = new IconLoadRunnable(this, (byte) 0);
		iconArrayRef = null;
		contextRef = null;
		iconArrayResId = 0;
		loaderThread = new Thread(loaderRunnable);
		cache = drawableCache;
		pendingRequests = new ArrayList();
		iconArrayResId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(context);
		final Resources resources = context.getResources();
		if (resources != null) {
			iconArrayRef = new WeakReference<TypedArray>(resources
					.obtainTypedArray(iconArrayResId));
		}
	}

	public final void recycleIcons() {
		if (iconArrayRef != null) {
			final TypedArray typedArray = (TypedArray) iconArrayRef.get();
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	public final void reloadIcons(final Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconArrayRef = new WeakReference<TypedArray>(resources
					.obtainTypedArray(iconArrayResId));
		}
	}
}
