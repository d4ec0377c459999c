package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkTask3 implements Runnable {
	final Podcast17069_Episode episode;

	EpisodeBlinkTask3(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// Each run flips blinkVisible, so repeated runs make the time text blink.
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
