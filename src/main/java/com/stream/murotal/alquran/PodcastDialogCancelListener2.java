/*
 * When the dialog is cancelled, cancels the podcast's current task with interruption allowed, then
 * resets track info, hides the refresh progress and removes dialog 3. With currentTask null,
 * nothing happens.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastDialogCancelListener2
				implements android.content.DialogInterface.OnCancelListener
			{

				final Podcast17060 podcast;

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					if(podcast.currentTask != null)
					{
						podcast.currentTask.cancel(true);
						podcast.resetTrackInfo();
						podcast.hideRefreshProgress();
						podcast.removeDialog(3);
					}
				}

			PodcastDialogCancelListener2(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
