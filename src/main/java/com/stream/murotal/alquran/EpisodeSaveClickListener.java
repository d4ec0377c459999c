package com.stream.murotal.alquran;

import android.view.View;

/**
 * Listener for the progress button, applies the current play mode
 */
final class EpisodeSaveClickListener implements View.OnClickListener 
{
	final Podcast17057_Episode episode;
	
	EpisodeSaveClickListener(Podcast17057_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Uses the stored playMode, so the action follows whichever mode was last set.
	 */
	@Override
	public void onClick(View v) 
	{
		Podcast17057_Episode.playTrackFor(episode, episode.playMode);
	}
}
