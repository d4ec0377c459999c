/*
 * Click handler for an episode's action control; it starts playback in whatever player mode the
 * episode holds at click time.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener7 implements View.OnClickListener
{
	
	final Podcast17077_Episode episode;
	
	private EpisodeActionClickListener7(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; this overload only gives callers access to the private
	 * constructor.
	 */
	EpisodeActionClickListener7(Podcast17077_Episode episode, byte b) {
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
        // Handle the click according to the current player mode
        episode.startPlayback(episode.playerMode);
	}

}
