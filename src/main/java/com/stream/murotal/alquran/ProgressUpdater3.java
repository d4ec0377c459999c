package com.stream.murotal.alquran;

import android.view.View;

/**
 * The Podcast17061 player screen's time blinker, run by its ProgressTimer.
 */
final class ProgressUpdater3 implements Runnable {

	final Podcast17061_Episode episode;

	ProgressUpdater3(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Shows the elapsed time while audioCacheAvailable is set, then flips it, so repeated runs
	 * make the label blink.
	 */
	@Override
	public void run() {
		if (episode.currentTimeView != null) {
			if (episode.audioCacheAvailable) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}

			episode.audioCacheAvailable = !episode.audioCacheAvailable;
		}
	}
}
