/*
 * Click handler that calls the episode's pausePlayback for any click, whichever view was clicked.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener 
{
	final Podcast17057_Episode episode;
	
	EpisodePlayClickListener(Podcast17057_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onClick(View v) 
	{
		episode.pausePlayback();
	}
}
