package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17078EpisodeBlinkRunnable implements Runnable 
{
	final Podcast17078_Episode episode;
	
	Podcast17078EpisodeBlinkRunnable(Podcast17078_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Shows the time when blinkVisible is set, then flips the flag, so repeated runs make the
	 * label blink.
	 */
	@Override
	public void run()
	{
		if (episode.timeCurrent != null)
		{
			if (episode.blinkVisible)
			{
				episode.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
