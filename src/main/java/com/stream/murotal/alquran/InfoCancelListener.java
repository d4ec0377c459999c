/*
 * Cancelling Podcast17078's track info dialog clears showingTrackInfo, so the screen treats the
 * dialog as closed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener 
{
	final Podcast17078 podcast;
	
	InfoCancelListener(Podcast17078 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		podcast.showingTrackInfo = false;
	}
}
