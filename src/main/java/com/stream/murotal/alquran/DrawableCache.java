package com.stream.murotal.alquran;

import android.graphics.drawable.Drawable;

/**
 * Drawables are keyed by int id. Callers must handle null from getDrawable even after
 * containsDrawable returns true.
 */
public interface DrawableCache {
	// returns null if the drawable is not available
	public abstract Drawable getDrawable(final int drawableResId);

	public abstract void putDrawable(final int drawableResId,
			final Drawable drawable);

	public abstract boolean containsDrawable(final int drawableResId);
}
