package com.stream.murotal.alquran;

import android.view.View;

/**
 * Listener for the progress button, applies the current play mode
 */
final class Podcast17078EpisodePlayClickListener implements View.OnClickListener 
{
	final Podcast17078_Episode episode;
	
	Podcast17078EpisodePlayClickListener(Podcast17078_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Uses the stored playMode, so the action follows whichever mode was last set.
	 */
	@Override
	public void onClick(View v) 
	{
		episode.playWithMode(episode.playMode);
	}
}
