/*
 * Click handler that calls the episode's pausePlayback; the clicked view is not used.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener5 implements View.OnClickListener {
	final Podcast17067_Episode episode;
	
	private EpisodePlayClickListener5(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * The byte argument is ignored; it only separates this constructor from the private one.
	 */
	EpisodePlayClickListener5(Podcast17067_Episode episode, byte ignored) {
		this(episode);
	}
	
    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
