package com.stream.murotal.alquran;

import android.view.View;

/**
 * Makes the current-time view blink: each run shows or hides it, then flips hasTrackHtml for the next
 * run.
 */
final class PodcastVisibilityToggleRunnable implements Runnable {
	final Podcast17068 activity;
	
	PodcastVisibilityToggleRunnable(Podcast17068 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        if (activity.timeCurrentView != null) {
			if (activity.hasTrackHtml)
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
				
			activity.hasTrackHtml = !activity.hasTrackHtml;
        }
	}
}
