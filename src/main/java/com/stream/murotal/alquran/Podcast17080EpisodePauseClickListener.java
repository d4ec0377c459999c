/*
 * Pauses the episode's playback through pausePlayback whenever the view this listener is set on is
 * clicked.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17080EpisodePauseClickListener implements View.OnClickListener 
{
	final Podcast17080_Episode episode;
	
	Podcast17080EpisodePauseClickListener(Podcast17080_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onClick(View v) 
	{
		episode.pausePlayback();
	}
}
