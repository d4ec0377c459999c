package com.stream.murotal.alquran;

import android.view.View;

/** Blinks the elapsed time of Podcast17063's player screen. */
final class Podcast17063EpisodeBlinker implements Runnable {
	final Podcast17063_Episode episode;

	Podcast17063EpisodeBlinker(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/** Shows or hides the time by blinkVisible, then flips it, so repeated runs alternate. */
	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
