package com.stream.murotal.alquran;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Delivers a loaded icon into an ImageView only if the view still carries the tag given at request
 * time.
 */
public final class DrawableImageTarget implements DrawableTarget {
	// The view that receives the drawable
	private final SoftReference<ImageView> viewRef;

	// the tag helps us see if the view now shows a different icon than what
	// we loaded
	private final int tagValue;

	public DrawableImageTarget(final ImageView view, final int tagValue) {
		viewRef = new SoftReference<ImageView>(view);
		this.tagValue = tagValue;
	}

	@Override
	public final void onDrawableLoaded(final Drawable drawable) {
		final ImageView localImageView = viewRef.get();
		if (null == localImageView)
			return;

		// Since the view may be recycled, we only set the drawable
		// if it still has the same tag we assigned before
		// Otherwise, the view's been reused for another item
		if (localImageView.getTag() == null)
			return;

		if (!(localImageView.getTag() instanceof Integer))
			return;

		final Integer viewTagInteger = (Integer) localImageView.getTag();
		// Unboxes and compares by value. A tag of Integer 5 matches a tagValue of 5 even when they
		// are different objects.
		if (viewTagInteger != tagValue)
			return;

		// clear the tag as we've set the value
		localImageView.setTag(null);

		// update the views to reflect the results
		localImageView.setImageDrawable(drawable);
	}
}
