package com.stream.murotal.alquran;

import android.view.View;

/**
 * Play button handler: starts the shown track in the play mode from the preferences. The clicked
 * view itself is not used.
 */
final class Podcast17079EpisodeOptionsListener implements View.OnClickListener {

	final Podcast17079_Episode episode;
	
	private Podcast17079EpisodeOptionsListener(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}

	Podcast17079EpisodeOptionsListener(Podcast17079_Episode episode, byte unused) {
		
		this(episode);
		
	}
	
	@Override
	public void onClick(View v) {

		episode.startPlayback(episode.playbackMode);
		
	}

}
