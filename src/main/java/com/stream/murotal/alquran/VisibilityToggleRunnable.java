package com.stream.murotal.alquran;

import android.view.View;

/**
 * Makes the current-time view blink: each run shows or hides it, then flips blinkVisible for the
 * next run.
 */
final class VisibilityToggleRunnable implements Runnable {
	final Podcast17067 activity;
	
	VisibilityToggleRunnable(Podcast17067 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        if (activity.currentTimeView != null) {
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
				
			activity.blinkVisible = !activity.blinkVisible;
        }
	}
}
