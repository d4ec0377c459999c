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
	 * Each run shows the text when blinkVisible is true and hides it otherwise, then inverts
	 * the flag, so repeated runs make it blink.
	 */
	@Override
	public final void run()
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
			
			// Flip the flag for the next run
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
