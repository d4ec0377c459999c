package com.stream.murotal.alquran;

import android.view.View;

/**
 * Runnable that toggles visibility of the currentTimeText each time it runs
 *
 */
final class EpisodeVisibilityToggle implements Runnable
{
	final Podcast17077_Episode episode;
	
	EpisodeVisibilityToggle(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Each run shows the text when cacheServiceBound is true and hides it otherwise, then inverts
	 * the flag, so repeated runs make it blink.
	 */
	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.flag)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			
			// Flip the flag for the next run
			episode.flag = !episode.flag;
		}
	}
}
