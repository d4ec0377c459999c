package com.stream.murotal.alquran;

import android.view.View;

/**
 * Runnable that toggles visibility of the timeCurrentView each time it runs
 */
final class PlaylistVisibilityToggle implements Runnable
{
	final Podcast17078 podcast;


	PlaylistVisibilityToggle(Podcast17078 podcast) {
		this.podcast = podcast;
	}
	
	/**
	 * Each run shows the view when blinkVisible is true and hides it otherwise, then inverts the
	 * flag, so repeated runs make it blink.
	 */
	@Override
	public final void run()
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
			
			// Flip the flag for the next run
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
