package com.stream.murotal.alquran;

import android.graphics.drawable.Drawable;

/**
 * The callback receives the drawable. Both delivery runnables call it only when a target is set.
 */
public interface DrawableTarget {

	// code for whatever wants a drawable
	public abstract void onDrawableLoaded(Drawable drawable);

}
