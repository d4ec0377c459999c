package com.stream.murotal.alquran;

import android.view.View;

/** Blinks the elapsed time of Podcast17063's player screen. */
final class SpinnerListener implements Runnable {
	final Podcast17063_Episode episode;

	SpinnerListener(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/** Shows or hides the time by cacheLoaded, then flips it, so repeated runs alternate. */
	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.cacheLoaded ? View.VISIBLE : View.INVISIBLE);
			episode.cacheLoaded = !episode.cacheLoaded;
		}
	}
}
