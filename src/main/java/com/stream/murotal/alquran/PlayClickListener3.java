package com.stream.murotal.alquran;

import android.view.View;

/** Play on Podcast17063's player screen: plays the shown track in the screen's play mode. */
final class PlayClickListener3 implements View.OnClickListener {
	final Podcast17063_Episode episode;

	PlayClickListener3(Podcast17063_Episode episode) {
		this.episode = episode;
	}

	/** The play mode is read at click time, so a mode changed in the preferences applies. */
	@Override
	public void onClick(View view) {
		episode.play(episode.playMode);
	}
}
