package com.stream.murotal.alquran;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that aborts a pending track info request
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast17078 podcast;
	
	ProgressCancelListener(Podcast17078 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Does nothing when no task is pending. Otherwise it cancels the task, then clears the
		// task and dialog 3.
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
