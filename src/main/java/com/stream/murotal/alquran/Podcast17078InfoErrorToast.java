/*
 * Closes progress dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class Podcast17078InfoErrorToast implements Runnable
{
	final Podcast17078 podcast;
	
	Podcast17078InfoErrorToast(Podcast17078 podcast)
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
