/*
 * Click handler that pauses the episode's playback by delegating to pausePlayback.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener
{
	final Podcast17077_Episode episode;
	
	private EpisodeControlClickListener(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; this overload only exposes the private constructor.
	 */
	EpisodeControlClickListener(Podcast17077_Episode episode, byte b) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
	

}
