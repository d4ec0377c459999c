package com.stream.murotal.alquran;

import android.view.View;

/**
 * The pause button's listener on the Podcast17061 player screen.
 */
final class PauseClickListener implements View.OnClickListener {

	final Podcast17061_Episode episode;

	PauseClickListener(Podcast17061_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Every click goes to pausePlayback, whatever the player state.
	 */
	@Override
	public void onClick(View view) {
		episode.pausePlayback();
	}
}
