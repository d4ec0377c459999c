package com.stream.murotal.alquran;

import android.view.View;

final class ProgressListener implements Runnable 
{
	final Podcast17080_Episode episode;
	
	ProgressListener(Podcast17080_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Shows the time when seeking is set, then flips the flag, so repeated runs make the
	 * label blink.
	 */
	@Override
	public void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.seeking)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			
			episode.seeking = !episode.seeking;
		}
	}
}
