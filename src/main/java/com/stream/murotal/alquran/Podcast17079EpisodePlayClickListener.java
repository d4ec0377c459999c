/*
 * Code in the package builds it through the constructor with an unused byte, which delegates to
 * the private one; the clicked view is never read.
 */
package com.stream.murotal.alquran;

import android.view.View;

/**
 * Pause button handler. Each click pauses playback of the episode.
 */
final class Podcast17079EpisodePlayClickListener implements View.OnClickListener {

	final Podcast17079_Episode episode;
	
	private Podcast17079EpisodePlayClickListener(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}

	Podcast17079EpisodePlayClickListener(Podcast17079_Episode episode, byte unused) {
		
		this(episode);
		
	}

	@Override
	public void onClick(View v) {

		episode.pausePlayback();
		
	}

}
