/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class PodcastErrorToast implements Runnable
{
	final Podcast17057 podcast;
	
	PodcastErrorToast(Podcast17057 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void run() 
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
