/*
 * Cancel handler that acts only when a track info task is pending. It cancels that task with
 * interruption allowed, clears the task reference, hides progress and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that aborts a pending track info request
 */
final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast17057 podcast;
	
	PodcastDialogCancelListener(Podcast17057 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		if (podcast.getTrackInfoTask != null)
		{
			podcast.getTrackInfoTask.cancel(true);
			podcast.clearTrackInfoTask();
			podcast.hideProgress();
			podcast.removeDialog(3);
		}
	}
}
