package com.stream.murotal.alquran;

import android.view.View;

/** Blinks Podcast17064's elapsed time view. */
final class MetadataListener implements Runnable {
	final Podcast17064 podcast;

	MetadataListener(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	/** Shows the time view when trackInfoRequested is set, then flips it, so repeated runs blink. */
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(podcast.trackInfoRequested ? View.VISIBLE : View.INVISIBLE);
			podcast.trackInfoRequested = !podcast.trackInfoRequested;
		}
	}
}
