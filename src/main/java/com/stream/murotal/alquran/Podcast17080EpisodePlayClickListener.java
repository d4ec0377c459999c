package com.stream.murotal.alquran;

import android.view.View;

/**
 * Listener for the progress button, applies the current play mode
 */
final class Podcast17080EpisodePlayClickListener implements View.OnClickListener 
{
	final Podcast17080_Episode episode;
	
	Podcast17080EpisodePlayClickListener(Podcast17080_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Uses the stored playMode, so the action follows whichever mode was last set.
	 */
	@Override
	public void onClick(View v) 
	{
		episode.startPlayback(episode.playMode);
	}
}
