package com.stream.murotal.alquran;

import android.view.View;

/**
 * The Podcast17061 player screen's time blinker, run by its ProgressTimer.
 */
final class Podcast17061EpisodeBlinker implements Runnable {

	final Podcast17061_Episode episode;

	Podcast17061EpisodeBlinker(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Shows the elapsed time while blinkVisible is set, then flips it, so repeated runs
	 * make the label blink.
	 */
	@Override
	public void run() {
		if (episode.currentTimeView != null) {
			if (episode.blinkVisible) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}

			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
