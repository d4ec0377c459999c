package com.stream.murotal.alquran;

import android.view.View;

final class Podcast17080EpisodeBlinker implements Runnable 
{
	final Podcast17080_Episode episode;
	
	Podcast17080EpisodeBlinker(Podcast17080_Episode episode)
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
		if (episode.currentTimeText != null)
		{
			if (episode.blinkVisible)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
