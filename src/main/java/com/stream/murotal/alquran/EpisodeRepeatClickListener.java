package com.stream.murotal.alquran;

import android.view.View;

/**
 * Click handler that passes the current playMode to play. The byte argument is ignored.
 */
final class EpisodeRepeatClickListener implements View.OnClickListener {
	final Podcast17067_Episode episode;
	
	private EpisodeRepeatClickListener(Podcast17067_Episode episode) {
		this.episode = episode;
	}
	
	EpisodeRepeatClickListener(Podcast17067_Episode episode, byte ignored) {
		this(episode);
	}
	
	@Override
	public final void onClick(View view) {
        episode.play(episode.playMode);			
	}
}
