/*
 * Click listener that passes the episode's current playMode to playWithMode.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeRepeatClickListener2 implements View.OnClickListener {
	final Podcast17073_Episode episode;

    private EpisodeRepeatClickListener2(Podcast17073_Episode episode) {
	    super();
		this.episode = episode;
	}

	/**
	 * The byte argument is unused and only selects this package-visible constructor.
	 */
	EpisodeRepeatClickListener2(Podcast17073_Episode episode, byte b) {
		this(episode);
	}

	@Override
	public void onClick(View v) {
	    episode.playWithMode(episode.playMode);
	}

}
