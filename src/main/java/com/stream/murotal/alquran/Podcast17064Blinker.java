package com.stream.murotal.alquran;

import android.view.View;

/** Blinks Podcast17064's elapsed time view. */
final class Podcast17064Blinker implements Runnable {
	final Podcast17064 podcast;

	Podcast17064Blinker(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	/** Shows the time view when blinkVisible is set, then flips it, so repeated runs blink. */
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(podcast.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
