/*
 * Dialog click handler that clears the podcast screen's showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastOkListener implements DialogInterface.OnClickListener 
{
	final Podcast17057 podcast;
	
	PodcastOkListener(Podcast17057 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
