/*
 * Implements DrawableCache on Picasso's LruCache, storing bitmaps under the decimal string of the
 * integer id and turning them back into BitmapDrawables on read. Reads need the weakly held
 * context for its Resources, so once that context is gone getDrawable returns null even for cached
 * ids while containsDrawable still reports true.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private WeakReference contextRef;
	private final LruCache lruCache;

	public LruDrawableCache(final Context context) {
		contextRef = null;
		lruCache = new LruCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final Drawable getDrawable(final int drawableResId) {
		// Id 42 is stored and looked up under the key "42".
		final Bitmap bitmap = lruCache.get(Integer.toString(drawableResId));
		Context context;
		Resources resources = null;
		if ((this.contextRef != null)
				&& ((context = (Context) this.contextRef.get()) != null)) {
			resources = context.getResources();
		}

		return ((bitmap != null) && (resources != null)) ? new BitmapDrawable(
				resources, bitmap) : null;
	}

	// Converts the drawable to a bitmap if needed and stores it in the cache
	@Override
	public final void putDrawable(final int drawableResId,
			final Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn
			// into a 1x1 bitmap, since createBitmap rejects zero or negative sizes.
			int cx = drawable.getIntrinsicWidth();
			if (cx <= 0) {
				cx = 1;
			}
			int cy = drawable.getIntrinsicHeight();
			if (cy <= 0) {
				cy = 1;
			}

			bitmap = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			// Without these bounds the drawable keeps its current bounds, which may be empty, and
			// the bitmap would stay blank.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		if (bitmap != null) {
			lruCache.set(Integer.toString(drawableResId), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(final int drawableResId) {
		return (lruCache.get(Integer.toString(drawableResId)) != null);
	}

}
