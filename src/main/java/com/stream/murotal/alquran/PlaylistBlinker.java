package com.stream.murotal.alquran;

import android.view.View;

final class PlaylistBlinker implements Runnable
{
	final Podcast17058 podcast;
	
	PlaylistBlinker(Podcast17058 podcast)
	{
		this.podcast = podcast;
	}
	
	/**
	 * Sets the time view visible when blinkVisible is set, then flips the flag, so repeated runs
	 * make the view blink.
	 */
	@Override
	public void run()
	{
		if (podcast.currentTimeView != null) 
		{
			if (podcast.blinkVisible)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
