package com.stream.murotal.alquran;

import android.view.View;

/** Blinks Podcast17062's elapsed time view. */
final class PlaylistLoaderCallback implements Runnable {
	final Podcast17062 podcast;

	PlaylistLoaderCallback(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Sets the time view visible when extraOptionEnabled is set, then flips the flag, so repeated
	 * runs make the view blink.
	 */
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(podcast.extraOptionEnabled ? View.VISIBLE : View.INVISIBLE);
			podcast.extraOptionEnabled = !podcast.extraOptionEnabled;
		}
	}
}
