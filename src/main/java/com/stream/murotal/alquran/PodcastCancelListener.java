/*
 * Cancel handler that clears the podcast screen's showingTrackInfo flag when the dialog is
 * cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener 
{
	final Podcast17057 podcast;
	
	PodcastCancelListener(Podcast17057 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		podcast.showingTrackInfo = false;
	}
}
