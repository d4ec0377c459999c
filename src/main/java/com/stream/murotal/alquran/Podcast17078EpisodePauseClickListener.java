/*
 * Forwards clicks on the view it is set on to the episode screen's pauseIfPlaying, so the pause
 * logic stays in that screen.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17078EpisodePauseClickListener implements View.OnClickListener 
{
	final Podcast17078_Episode episode;
	
	Podcast17078EpisodePauseClickListener(Podcast17078_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onClick(View v) 
	{
		episode.pauseIfPlaying();
	}
}
