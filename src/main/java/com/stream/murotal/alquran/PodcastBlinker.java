package com.stream.murotal.alquran;

import android.view.View;

final class PodcastBlinker implements Runnable
{
	final Podcast17057 podcast;
	
	PodcastBlinker(Podcast17057 podcast)
	{
		this.podcast = podcast;
	}
	
	/**
	 * Sets the time view visible when blinkVisible is set, then flips the flag, so repeated
	 * runs make the view blink.
	 */
	@Override
	public void run()
	{
		if (podcast.timeCurrentView != null) 
		{
			if (podcast.blinkVisible)
			{
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
