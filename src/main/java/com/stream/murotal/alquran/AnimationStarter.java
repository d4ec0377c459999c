package com.stream.murotal.alquran;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

// Starts an animation on a weakly held view unless the view is gone
final class AnimationStarter implements Runnable {

	/**
	 * The view is held weakly so a posted runnable does not keep a discarded view alive.
	 */
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(final View view, final Animation anim) {
		viewRef = new WeakReference<View>(view);
		animation = anim;
	}

	@Override
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation anim = animation;
		if ((view != null) && (anim != null)) {
			// Only GONE views are skipped. INVISIBLE views still start the animation.
			if (view.getVisibility() == View.GONE) {
				// Do nothing
			} else {
				view.startAnimation(anim);
			}
		}
	}
}
