package com.stream.murotal.alquran;

import android.view.View;

/** Blinks Podcast17062's elapsed time view. */
final class Podcast17062Blinker implements Runnable {
	final Podcast17062 podcast;

	Podcast17062Blinker(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Sets the time view visible when blinkVisible is set, then flips the flag, so repeated
	 * runs make the view blink.
	 */
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(podcast.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
