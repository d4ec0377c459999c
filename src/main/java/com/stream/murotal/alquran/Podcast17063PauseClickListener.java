/*
 * Passes each click on the pause view to the player screen it was built for.
 */
package com.stream.murotal.alquran;

import android.view.View;

/** Pause on Podcast17063's player screen. */
final class Podcast17063PauseClickListener implements View.OnClickListener {
	final Podcast17063_Episode episode;

	Podcast17063PauseClickListener(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		// No player state is checked here, so pausePlayback alone decides what the click does.
		episode.pausePlayback();
	}
}
