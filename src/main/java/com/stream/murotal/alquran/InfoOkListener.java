/*
 * Pressing OK on Podcast17078's track info dialog clears showingTrackInfo, so the screen treats it
 * as closed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener 
{
	final Podcast17078 podcast;
	
	InfoOkListener(Podcast17078 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
