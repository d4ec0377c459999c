/*
 * When the dialog is cancelled, cancels the podcast's pending task with interruption allowed, then
 * resets track info, hides the refresh progress and removes dialog 3. With pendingTask null,
 * nothing happens.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class EpisodeDialogCancelListener
				implements android.content.DialogInterface.OnCancelListener
			{
				final Podcast17059 podcast;

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					if(podcast.pendingTask != null)
					{
						podcast.pendingTask.cancel(true);
						podcast.resetTrackInfo();
						podcast.hideRefreshProgress();
						podcast.removeDialog(3);
					}
				}

			EpisodeDialogCancelListener(Podcast17059 podcast)
			{
				this.podcast = podcast;
			}
}
